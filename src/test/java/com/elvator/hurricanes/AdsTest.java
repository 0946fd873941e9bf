/*
 * Robolectric tests of MainActivity's ad banner, page-view tracking and location client. They
 * start the activity through TestApp and feed a fixed GPS location through the shadow
 * LocationManager. They then compare the counts TestApp.logs returns for a tag and message, under
 * PublisherAdView, Tracker and elnefenAd.
 */
package com.elvator.hurricanes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.common.ConnectionResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	/**
	 * Expected banner request message; a request that has a location appends ", location" and
	 * latitude,longitude, as asserted below.
	 */
	private static final String BANNER = "Ad request for /1000/whur_hurricanes, sizes [300x50, 320x50]";

	@Test
	public void everySubnavClickShowsABannerWithTheLatestLocation() throws Exception {
		MainActivity activity = TestApp.start();
		ViewGroup adFrame = (ViewGroup) activity.findViewById(R.id.ad_frame);
		assertEquals(1, adFrame.getChildCount());
		assertTrue(adFrame.getChildAt(0) instanceof PublisherAdView);
		// At start the one request has no location, and exactly one "No location yet" line is
		// expected.
		assertEquals(1, TestApp.logs("PublisherAdView", BANNER));
		assertEquals(1, TestApp.logs("elnefenAd", "No location yet"));

		fix(activity);
		TestApp.open(activity, R.id.news_btn, "Photos");
		assertEquals(1, adFrame.getChildCount());
		// After the fix the Photos click still leaves one child in the frame. Two located requests
		// are expected, and the unchanged "No location yet" count shows no further request went
		// out without a location.
		assertEquals(2, TestApp.logs("PublisherAdView", BANNER + ", location 25.77,-80.19"));
		assertEquals(1, TestApp.logs("elnefenAd", "No location yet"));
	}

	@Test
	public void pageViewsGoToBothTrackers() throws Exception {
		TestApp.start();

		assertEquals(1, TestApp.logs("Tracker", "UA-1000-3 {hitType=appview, screenName=/Hurricane App_Home_Threat Meter_Android}"));
		assertEquals(1, TestApp.logs("Tracker", "UA-1000-2 {hitType=appview, screenName=/Hurricane App_Home_Threat Meter_Android}"));
	}

	@Test
	public void nothingIsTrackedBeforeTheFeedLoads() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
		// The activity is only created and no feed is served, so this page view comes before the
		// feed loads and must log nothing under Tracker.
		activity.trackPageView("Home_Threat Meter");

		assertTrue(ShadowLog.getLogsForTag("Tracker").isEmpty());
	}

	@Test
	public void aResolvableLocationFailureAsksTheUserToResolveIt() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
		PendingIntent update = PendingIntent.getActivity(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
		// The failure carries the update PendingIntent. Its IntentSender is expected to become the
		// activity's last intent-sender request.
		new AdManager(activity).onConnectionFailed(new ConnectionResult(update));

		assertEquals(update.getIntentSender(), shadowOf(activity).getLastIntentSenderRequest().intentSender);
	}

	@Test
	public void stopDisconnectsTheLocationClient() throws Exception {
		TestApp.serve();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		controller.pause().stop();
		// The fix arrives only after pause and stop, so zero onLocationChanged lines shows the
		// listener no longer receives updates.
		fix(controller.get());

		assertEquals(0, TestApp.logs("elnefenAd", "onLocationChanged"));
	}

	/**
	 * Simulates a GPS fix at 25.77,-80.19 stamped with the current time. It then idles the main
	 * looper so listeners run before the caller asserts.
	 */
	private static void fix(MainActivity activity) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(25.77);
		location.setLongitude(-80.19);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
