package com.elvator.hurricanes;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;

/**
 * Downloads the JSON text at the URL it is executed with, keeps it and parses it in the
 * background. The result is SUCCESS, or FAILURE when the download or the parse throws.
 */
public abstract class JSONLoader extends AsyncTask<String, Void, Integer> {
	public static final int SUCCESS = 0;
	public static final int FAILURE = 1;

	private volatile String json;

	public String getJSON() {
		return json;
	}

	public abstract void parseResponse(String result) throws JSONException;

	@Override
	protected Integer doInBackground(String... params) {
		try {
			InputStream in = new URL(params[0]).openStream();
			try {
				ByteArrayOutputStream buffer = new ByteArrayOutputStream(8192);
				byte[] b = new byte[8192];
				int n;
				while ((n = in.read(b, 0, b.length)) != -1) {
					buffer.write(b, 0, n);
				}
				json = buffer.toString("UTF-8");
			} finally {
				in.close();
			}
			parseResponse(json);
			return SUCCESS;
		} catch (Exception e) {
			e.printStackTrace();
			return FAILURE;
		}
	}
}
