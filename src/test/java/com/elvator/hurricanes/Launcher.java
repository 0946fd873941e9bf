package com.elvator.hurricanes;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: serves the sample feed, starts MainActivity under Robolectric as the host would,
 * and prints what the main screen shows once the feed has loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void start() throws Exception {
		MainActivity activity = TestApp.start();
		// Lets the threat meter's first animation run to its end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		ViewGroup nav = (ViewGroup) activity.findViewById(R.id.nav);
		StringBuilder screen = new StringBuilder("Nav:");
		for (int i = 0; i < nav.getChildCount(); i++) {
			screen.append(" [").append(((TextView) nav.getChildAt(i)).getText()).append("]");
		}
		screen.append("\nSubnav: ").append(TestApp.subnav(activity));
		Fragment shown = TestApp.shown(activity);
		screen.append("\nScreen: ").append(shown.getClass().getSimpleName());
		print(shown.getView(), "  ", screen);
		System.out.println(screen);
	}

	private static void print(View view, String indent, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("\n").append(indent).append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent, out);
			}
		}
	}
}
