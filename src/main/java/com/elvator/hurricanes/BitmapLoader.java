package com.elvator.hurricanes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the image at the URL it is executed with into its ImageView. A failed download shows
 * the fallback drawable, when there is one. A cancelled loader leaves the view alone.
 */
public class BitmapLoader extends AsyncTask<String, Void, Bitmap> {
	private ImageView imageView;
	private int fallbackResId;

	public BitmapLoader(ImageView imageView) {
		this(imageView, 0);
	}

	public BitmapLoader(ImageView imageView, int fallbackResId) {
		this.imageView = imageView;
		this.fallbackResId = fallbackResId;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		try {
			InputStream in = new URL(params[0]).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else if (fallbackResId != 0) {
			imageView.setImageResource(fallbackResId);
		}
	}
}
