package com.elvator.hurricanes;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Serves the sample feed in stubs/feed on the port that json_url names, as the station's server
 * would, and starts MainActivity on it.
 */
final class TestApp {
	/** When set, the server answers every request with 500. */
	static volatile boolean failing;

	private static HttpServer server;

	static synchronized void serve() throws Exception {
		if (server != null) {
			return;
		}
		URL config = new URL(RuntimeEnvironment.getApplication().getString(R.string.json_url));
		try {
			server = HttpServer.create(new InetSocketAddress("localhost", config.getPort()), 0);
		} catch (BindException e) {
			return; // served already, by this JVM's other class loader
		}
		server.createContext("/", (HttpExchange exchange) -> {
			File file = new File("stubs/feed", exchange.getRequestURI().getPath());
			if (failing || !file.isFile()) {
				exchange.sendResponseHeaders(failing ? 500 : 404, -1);
			} else {
				String name = file.getName();
				exchange.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png"
						: name.endsWith(".html") ? "text/html" : name.endsWith(".xml") ? "application/rss+xml" : "application/json");
				byte[] body = Files.readAllBytes(file.toPath());
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		server.start();
	}

	/** Starts the app as the host would, and waits until the feed has loaded. */
	static MainActivity start() throws Exception {
		serve();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> activity.findViewById(R.id.splash).getVisibility() == View.GONE);
		return activity;
	}

	/** Runs the main looper until the condition holds, while background loads go on. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	/** Clicks a main nav button, then the subnav button with that text. */
	static void open(MainActivity activity, int navButton, String subnav) throws Exception {
		activity.findViewById(navButton).performClick();
		ViewGroup group = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.subnav_container)).getChildAt(0);
		for (int i = 0; i < group.getChildCount(); i++) {
			if (((TextView) group.getChildAt(i)).getText().toString().equals(subnav)) {
				group.getChildAt(i).performClick();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** How many log lines under that tag contain the text. */
	static int logs(String tag, String text) {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			count += item.msg.contains(text) ? 1 : 0;
		}
		return count;
	}

	/** The texts of the subnav buttons shown now, joined with ", ". */
	static String subnav(MainActivity activity) {
		ViewGroup group = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.subnav_container)).getChildAt(0);
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < group.getChildCount(); i++) {
			texts.append(i == 0 ? "" : ", ").append(((TextView) group.getChildAt(i)).getText());
		}
		return texts.toString();
	}
}
