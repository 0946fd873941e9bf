/*
 * Robolectric tests of the web screens: the live page loads, tracks pages opened in it, and
 * refreshes its ad and tracking every 30 s until it is left; back walks the web history before
 * leaving; and the Facebook page reloads with a fresh history each time it is opened. The URLs are
 * pages the local FeedServer serves from the sample feed.
 */
package com.elvator.hurricanes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebTest {
	private static final String LIVE = "http://localhost:8765/live.html";
	private static final String FACEBOOK = "http://localhost:8765/facebook.html";

	@Test
	public void liveShowsTheLivePageAndTracksWhatIsOpenedInIt() throws Exception {
		MainActivity activity = TestApp.start();
		activity.findViewById(R.id.live_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		WebView web = (WebView) TestApp.shownView(activity);
		assertEquals(LIVE, shadowOf(web).getLastLoadedUrl());

		// Stands in for a tap on a link inside the live page.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, FACEBOOK);
		assertEquals(FACEBOOK, shadowOf(web).getLastLoadedUrl());
		assertEquals(2, TestApp.logs("Tracker", "/Hurricane App_" + FACEBOOK + "_Android"));

		// 30 s later the ad is refreshed and the index tracked again.
		int ads = TestApp.logs("PublisherAdView", "Ad request");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		// Without the refresh the count stays at 2, as leavingLiveCancelsItsRefresh shows, so 4
		// means one refresh has run.
		assertEquals(4, TestApp.logs("Tracker", "/Hurricane App_LiveWire_Index_Android"));
		assertEquals(ads + 1, TestApp.logs("PublisherAdView", "Ad request"));
	}

	@Test
	public void leavingLiveCancelsItsRefresh() throws Exception {
		MainActivity activity = TestApp.start();
		activity.findViewById(R.id.live_btn).performClick();
		// Opening another screen leaves the live page before the clock is moved on.
		TestApp.open(activity, R.id.news_btn, "Top Stories");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));

		assertEquals(2, TestApp.logs("Tracker", "/Hurricane App_LiveWire_Index_Android"));
	}

	@Test
	public void backWalksThePageHistoryThenLeaves() throws Exception {
		MainActivity activity = TestApp.start();
		activity.findViewById(R.id.live_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowWebView web = shadowOf((WebView) TestApp.shownView(activity));
		// Two history entries, so the first back press can go back one page and the second finds
		// no history left.
		web.pushEntryToHistory(LIVE);
		web.pushEntryToHistory(FACEBOOK);

		activity.onBackPressed();
		assertEquals(1, web.getGoBackInvocations());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void facebookShowsTheStationsPageAfreshEachTime() throws Exception {
		MainActivity activity = TestApp.start();
		TestApp.open(activity, R.id.social_btn, "Facebook");
		WebView web = (WebView) TestApp.shownView(activity);
		assertEquals(FACEBOOK, shadowOf(web).getLastLoadedUrl());
		// Finishing a load and following a link gives the view a history before it is reopened.
		shadowOf(web).performSuccessfulPageLoadClientCallbacks();
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, LIVE);
		shadowOf(web).pushEntryToHistory(FACEBOOK);
		shadowOf(web).pushEntryToHistory(LIVE);

		TestApp.open(activity, R.id.social_btn, "Facebook");
		// The same view has loaded the Facebook URL again and has no page to go back to, so its
		// history was cleared.
		assertEquals(FACEBOOK, shadowOf(web).getLastLoadedUrl());
		assertFalse(web.canGoBack());
	}
}
