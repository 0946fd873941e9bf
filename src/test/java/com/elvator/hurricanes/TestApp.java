package com.elvator.hurricanes;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import feed.FeedServer;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts MainActivity on the sample feed, as the host would, and works its screens.
 */
final class TestApp {
	static void serve() throws Exception {
		FeedServer.serve(RuntimeEnvironment.getApplication().getString(R.string.json_url));
	}

	/** Starts the app as the host would, and waits until the feed has loaded. */
	static MainActivity start() throws Exception {
		serve();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitLoaded(activity);
		return activity;
	}

	static void waitLoaded(MainActivity activity) throws Exception {
		waitFor(() -> activity.findViewById(R.id.splash).getVisibility() == View.GONE);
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

	/** Clicks a main nav button, then, as a user would a moment later, the subnav button with that text. */
	static void open(MainActivity activity, int navButton, String subnav) throws Exception {
		activity.findViewById(navButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup group = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.subnav_container)).getChildAt(0);
		for (int i = 0; i < group.getChildCount(); i++) {
			if (((TextView) group.getChildAt(i)).getText().toString().equals(subnav)) {
				group.getChildAt(i).performClick();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The fragment in frag_holder. */
	static Fragment shown(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.frag_holder);
	}

	/** The view of the fragment shown, which the support library wraps in a frame. */
	static View shownView(MainActivity activity) {
		return ((ViewGroup) shown(activity).getView()).getChildAt(0);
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
