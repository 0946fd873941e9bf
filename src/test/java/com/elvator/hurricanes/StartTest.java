package com.elvator.hurricanes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@After
	public void serveAgain() {
		TestApp.failing = false;
	}

	@Test
	public void startShowsTheMainScreenLoadedFromTheFeed() throws Exception {
		MainActivity activity = TestApp.start();

		assertEquals(View.VISIBLE, activity.findViewById(R.id.main).getVisibility());
		assertEquals("Threat Meter, Ana, Tropics, Atlantic", TestApp.subnav(activity));
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frag_holder) instanceof ThreatFragment);
		activity.findViewById(R.id.news_btn).performClick();
		assertEquals("Top Stories, Photos, Video, Contact Us", TestApp.subnav(activity));
		activity.findViewById(R.id.prepare_btn).performClick();
		assertEquals("Get Ready, Storm Photos, How-To Videos", TestApp.subnav(activity));
	}

	@Test
	public void offlineStartAlertsAndOkLeaves() throws Exception {
		offline();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertAlert("You must be connected to the internet to use this application.");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void failedLoadAlertsAndOkLeaves() throws Exception {
		TestApp.serve();
		TestApp.failing = true;
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		assertAlert("Unable to retrieve data from the server.");
		assertTrue(activity.isFinishing());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.splash).getVisibility());
	}

	@Test
	public void feedIsKeptAcrossARestart() throws Exception {
		TestApp.serve();
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		TestApp.waitFor(() -> first.get().findViewById(R.id.splash).getVisibility() == View.GONE);
		Bundle state = new Bundle();
		first.saveInstanceState(state).pause().stop().destroy();

		offline();
		MainActivity second = Robolectric.buildActivity(MainActivity.class).setup(state).get();

		assertEquals("WHUR", second.data.station);
		assertEquals(2, second.data.maps.size());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** A sandbox of its own, so that the agent has not been set up by another test. */
	@Test
	@Config(instrumentedPackages = "crittercism")
	public void crashReportingIsSetUpOnceWithTheFeedsId() throws Exception {
		TestApp.serve();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		TestApp.waitFor(() -> controller.get().findViewById(R.id.splash).getVisibility() == View.GONE);
		controller.pause().stop().start().resume();
		TestApp.waitFor(() -> controller.get().findViewById(R.id.splash).getVisibility() == View.GONE);

		assertEquals(1, TestApp.logs("Crittercism", "Initializing Crittercism 5.0.6 for App ID 5a1b2c3d4e5f60718293a4b5"));
	}

	private static void offline() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(null);
	}

	private static void assertAlert(String message) {
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		assertEquals(message, shadowOf(alert).getMessage().toString());
		alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
