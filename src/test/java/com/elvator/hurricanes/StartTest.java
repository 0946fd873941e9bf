/*
 * Robolectric tests of how MainActivity starts: a normal start that loads the sample feed from the
 * local FeedServer, an alert when offline or when the server fails, keeping a loaded feed across a
 * restart and a saved-state rebuild, a slow storms request that must not stall the main thread,
 * and crash reporting set up once. Most tests start the server through TestApp and then run the
 * main looper until the background load lands. FeedServer.failing is static state shared by all
 * tests, so it is cleared after each one.
 */
package com.elvator.hurricanes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import feed.FeedServer;

import java.net.ServerSocket;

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
		// The server and this flag outlive a test, so without this reset every later load would
		// get a 500.
		FeedServer.failing = false;
	}

	@Test
	public void startShowsTheMainScreenLoadedFromTheFeed() throws Exception {
		MainActivity activity = TestApp.start();

		assertEquals(View.VISIBLE, activity.findViewById(R.id.main).getVisibility());
		assertEquals("Threat Meter, Ana, Tropics, Atlantic", TestApp.subnav(activity));
		assertTrue(TestApp.shown(activity) instanceof ThreatFragment);
		activity.findViewById(R.id.news_btn).performClick();
		assertEquals("Top Stories, Photos, Video, Contact Us", TestApp.subnav(activity));
		activity.findViewById(R.id.prepare_btn).performClick();
		assertEquals("Get Ready, Storm Photos, How-To Videos", TestApp.subnav(activity));
	}

	@Test
	public void offlineStartAlertsAndOkLeaves() throws Exception {
		offline();
		// The network is cleared before the activity is built, so its start-up check already finds
		// no active network.
		assertAlertLeaves(Robolectric.buildActivity(MainActivity.class).setup().get(),
				"You must be connected to the internet to use this application.");
	}

	@Test
	public void failedLoadAlertsAndOkLeaves() throws Exception {
		TestApp.serve();
		// Set after serve(), so the server is running but answers each request with 500.
		FeedServer.failing = true;
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The alert comes only once the background load has failed, so the looper is run until a
		// dialog exists.
		TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertAlertLeaves(activity, "Unable to retrieve data from the server.");
	}

	@Test
	public void feedIsKeptAcrossARestart() throws Exception {
		TestApp.serve();
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		TestApp.waitLoaded(first.get());
		// Going offline before the restart means the main view can stay visible only by reusing
		// the feed already loaded.
		offline();
		first.pause().stop().restart().start().resume();
		assertEquals(View.VISIBLE, first.get().findViewById(R.id.main).getVisibility());
		Bundle state = new Bundle();
		first.saveInstanceState(state).pause().stop().destroy();

		// Still offline, so a visible main view, the feed's station and analytics id, and no alert
		// show that the data came from the saved bundle and not the network.
		MainActivity second = Robolectric.buildActivity(MainActivity.class).setup(state).get();
		assertEquals(View.VISIBLE, second.findViewById(R.id.main).getVisibility());
		assertEquals("WHUR", second.data.station);
		assertEquals("UA-1000-2", second.data.analyticsAppId);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aSlowStormsLoadDoesNotHoldTheMainThread() throws Exception {
		MainActivity activity = TestApp.start();
		// Port 0 picks a free port. This socket never answers HTTP, so a storms request to it
		// hangs until the thread closes it after 3000 ms.
		ServerSocket slow = new ServerSocket(0);
		new Thread(() -> {
			try {
				Thread.sleep(3000);
				slow.close();
			} catch (Exception e) {
			}
		}).start();
		DataManager data = new DataManager(activity);
		data.threatUrl = "http://localhost:8765/threat.json";
		data.stormsUrl = "http://localhost:" + slow.getLocalPort() + "/storms.json";
		long start = System.currentTimeMillis();
		// Called directly, as if the feed had just loaded, with threat and storms URLs pointed at
		// the feed server and the silent socket.
		data.onPostExecute(JSONLoader.SUCCESS);
		TestApp.waitFor(() -> data.threatNumber == 3);
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		// The run must finish in under 2000 ms while the storms request is held for 3000 ms, so
		// that request cannot have blocked the main thread.
		assertTrue(System.currentTimeMillis() - start < 2000);
	}

	/** A sandbox of its own, so that no other test has set the agent up. */
	@Test
	@Config(instrumentedPackages = "crittercism")
	public void crashReportingIsSetUpOnceWithTheFeedsId() throws Exception {
		TestApp.serve();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		TestApp.waitLoaded(controller.get());
		// A second start cycle, so that the single log line below shows set-up is not repeated.
		controller.pause().stop().start().resume();
		TestApp.waitLoaded(controller.get());

		assertEquals(1, TestApp.logs("Crittercism", "Initializing Crittercism 5.0.6 for App ID 5a1b2c3d4e5f60718293a4b5"));
	}

	private static void offline() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what the app's connectivity check sees as offline.
		shadowOf(manager).setActiveNetworkInfo(null);
	}

	private static void assertAlertLeaves(MainActivity activity, String message) {
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(message, shadowOf(alert).getMessage().toString());
		// The neutral button is the alert's only answer; idling the looper lets its click handler
		// run before the check.
		alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
