/*
 * Robolectric tests of the feed-driven media screens: article lists and pages, empty and failed
 * feeds, slideshows with stepping, swiping and sharing, video playback, and RSS parsing and dates.
 * Tests start MainActivity through TestApp and use TestApp.waitFor to poll until background loads
 * land. They inspect list rows built straight from the adapter. Private helpers write throwaway
 * feed files, synthesize touch swipes, and read text or the resource id a drawable was created
 * from.
 */
package com.elvator.hurricanes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Instant;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {

	@Test
	public void articlesListTheFeedAndOpenAnArticle() throws Exception {
		MainActivity activity = TestApp.start();
		TestApp.open(activity, R.id.news_btn, "Top Stories");
		View row = row(activity, 0);
		assertEquals("Ana strengthens over open water", text(row, R.id.media_title));
		assertEquals("December 15, 2026", text(row, R.id.media_date));
		assertEquals(R.drawable.article_overlay, resource(row, R.id.media_overlay));
		// Row 0's thumbnail must eventually load. Row 1's image cannot be fetched, so it must end
		// up showing the fallback_icon resource.
		TestApp.waitFor(() -> ((ImageView) row.findViewById(R.id.media_image)).getDrawable() != null);
		View missing = row(activity, 1);
		TestApp.waitFor(() -> resource(missing, R.id.media_image) == R.drawable.fallback_icon);

		click(activity, 0);
		assertEquals("Ana strengthens over open water", text(activity.findViewById(R.id.article_title)));
		WebView body = (WebView) activity.findViewById(R.id.article_web_view);
		// The article body is passed with loadDataWithBaseURL, so the check looks for the feed's
		// HTML in the last data handed to the WebView.
		assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("Tropical Storm <b>Ana</b> gained strength overnight."));
		activity.onBackPressed();
		// Idling lets the back navigation's fragment transaction complete before the shown
		// fragment is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(TestApp.shown(activity) instanceof ArticlesListFragment);
	}

	@Test
	public void emptyAndFailedFeedsShowTheEmptyLabelAndBadDatesStayBlank() throws Exception {
		TestApp.serve();
		// setup and waitLoaded take the place of TestApp.start, so the controller stays at hand
		// for the pause and resume below.
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = app.get();
		TestApp.waitLoaded(activity);
		TestApp.open(activity, R.id.prepare_btn, "Get Ready");
		MediaListFragment articles = (MediaListFragment) TestApp.shown(activity);
		View empty = activity.findViewById(R.id.list_empty);
		// Waits for the adapter first; with a non-empty feed the empty label must stay gone.
		list(activity);
		assertEquals(View.GONE, empty.getVisibility());

		// A channel with no items must show the empty label. It is then hidden by hand, so the
		// next wait proves that the failed load shows it again.
		articles.setUrl(feedFile("<rss><channel></channel></rss>"), MediaListFragment.ENCLOSURE);
		TestApp.waitFor(() -> empty.getVisibility() == View.VISIBLE);
		empty.setVisibility(View.GONE);
		articles.setUrl("http://localhost:8765/none.xml", MediaListFragment.ENCLOSURE);
		TestApp.waitFor(() -> empty.getVisibility() == View.VISIBLE);
		// After a pause and resume the progress indicator must stay gone, since no load is
		// running.
		app.pause().resume();
		assertEquals(View.GONE, activity.findViewById(R.id.list_progress).getVisibility());

		// A pubDate that cannot be parsed must leave the date text empty while the title still
		// shows.
		articles.setUrl(feedFile("<rss><item><title>Undated</title><pubDate>soon</pubDate></item></rss>"), MediaListFragment.ENCLOSURE);
		View row = row(activity, 0);
		assertEquals("Undated", text(row, R.id.media_title));
		assertEquals("", text(row, R.id.media_date));
	}

	@Test
	public void slideshowsStepWithinTheirSlidesAndShareTheCurrentOne() throws Exception {
		MainActivity activity = TestApp.start();
		TestApp.open(activity, R.id.prepare_btn, "Storm Photos");
		assertEquals(R.drawable.news_overlay, resource(row(activity, 0), R.id.media_overlay));
		click(activity, 0);
		assertEquals("Ana from above", text(activity.findViewById(R.id.slideshow_title)));
		// Numbers read as one-based position over total.
		assertSlide(activity, "1/3", "The eye at dawn");
		ViewGroup frame = (ViewGroup) activity.findViewById(R.id.slideshow_frame);
		// The frame must gain a second child, a WebView whose data embeds the slide image as a
		// base64 PNG data URI.
		TestApp.waitFor(() -> frame.getChildCount() == 2);
		assertTrue(shadowOf((WebView) frame.getChildAt(1)).getLastLoadDataWithBaseURL().data.contains("data:image/png;base64,"));

		View previous = activity.findViewById(R.id.slideshow_prev);
		View next = activity.findViewById(R.id.slideshow_next);
		// Previous on the first slide stays at 1/3, and three Next clicks from 1/3 stop at 3/3, so
		// stepping stops at both ends instead of wrapping.
		previous.performClick();
		assertSlide(activity, "1/3", "The eye at dawn");
		next.performClick();
		next.performClick();
		next.performClick();
		assertSlide(activity, "3/3", "Surf on the pier");
		// A drag to the right, from x 40 to 300, goes back one slide; the drag from 300 to 40 goes
		// forward again.
		swipe(TestApp.shownView(activity), 40, 300);
		assertSlide(activity, "2/3", "Rain bands reach the islands");
		swipe(TestApp.shownView(activity), 300, 40);
		assertSlide(activity, "3/3", "Surf on the pier");

		// Waits until the frame again holds two children before sharing.
		TestApp.waitFor(() -> frame.getChildCount() == 2);
		activity.findViewById(R.id.shareButton).performClick();
		// The started intent wraps the real share; the SEND intent is read from its EXTRA_INTENT.
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Seen on the WHUR Hurricane app", share.getStringExtra(Intent.EXTRA_TEXT));
		Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
		// The image travels as a content URI that the activity's resolver can open, and a first
		// read other than -1 shows the file has data.
		assertEquals("content", image.getScheme());
		assertTrue(activity.getContentResolver().openInputStream(image).read() != -1);
	}

	@Test
	public void videosShowThumbnailsAndPlay() throws Exception {
		MainActivity activity = TestApp.start();
		TestApp.open(activity, R.id.prepare_btn, "How-To Videos");
		View row = row(activity, 0);
		assertEquals(R.drawable.video_overlay, resource(row, R.id.media_overlay));
		TestApp.waitFor(() -> ((ImageView) row.findViewById(R.id.media_image)).getDrawable() != null);
		click(activity, 0);

		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("http://localhost:8765/videos/forecast.mp4", play.getDataString());
		assertEquals("video/*", play.getType());
		// Expected twice, as AdsTest expects each page view once for each of two tracker ids; the
		// name joins the Prepare part, "Videos" and the item title.
		assertEquals(2, TestApp.logs("Tracker", "/Hurricane App_Prepare_Videos_Forecast update_Android"));
	}

	@Test
	public void slideshowFedByALoaderShowsTheFeedsFirstItem() throws Exception {
		MainActivity activity = TestApp.start();
		SlideshowFragment slideshow = new SlideshowFragment();
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.frag_holder, slideshow).commit();
		shadowOf(Looper.getMainLooper()).idle();
		RSSItem broken = new RSSItem();
		broken.title = "Broken";
		broken.enclosureUrls.add("http://localhost:8765/none.png");
		broken.captions.add("");
		// The fragment first holds an item with an unloadable image and an empty caption. The
		// loader set afterwards must replace it with the first item of the slideshows feed.
		slideshow.setRSSItem(broken);
		RSSLoader loader = new RSSLoader(new ArticlesListFragment());
		slideshow.setRSSLoader(loader);
		loader.execute("http://localhost:8765/slideshows.xml");

		TestApp.waitFor(() -> text(activity.findViewById(R.id.slideshow_title)).equals("Ana from above"));
		assertSlide(activity, "1/3", "The eye at dawn");
	}

	@Test
	public void feedParsingKeepsEveryEnclosureAndTheMediaUrls() throws Exception {
		// Parses straight from a stream, with no network or fragment involved.
		List<RSSItem> items = RSSLoader.parse(new ByteArrayInputStream(("<rss><title>Feed</title><item>"
				+ "<title><b>Cat</b>5</title><pubDate>someday</pubDate>"
				+ "<enclosure url=\"a.png\" caption=\"A\"/><enclosure url=\"b.png\"/>"
				+ "<media:content url=\"v.mp4\"/><media:thumbnail url=\"t.png\"/></item></rss>").getBytes("UTF-8")));

		assertEquals(1, items.size());
		RSSItem item = items.get(0);
		// Markup in the title is dropped and its text parts are joined with a space: "<b>Cat</b>5"
		// gives "Cat 5".
		assertEquals("Cat 5", item.title);
		assertEquals("a.png", item.enclosureUrl);
		// Every enclosure is kept in order, and the first is also exposed as enclosureUrl.
		assertEquals(Arrays.asList("a.png", "b.png"), item.enclosureUrls);
		// An enclosure without a caption attribute keeps a null caption, so the two lists stay the
		// same length.
		assertEquals(Arrays.asList("A", null), item.captions);
		assertEquals("v.mp4", item.mediaUrl);
		assertEquals("t.png", item.thumbnail);
		// The unparsable pubDate yields null rather than throwing.
		assertNull(item.getPubDate());
	}

	@Test
	@Config(qualifiers = "fr")
	public void feedDatesAreReadInEnglishWhateverTheLocale() {
		RSSItem item = new RSSItem();
		item.pubDate = "Tue, 15 Dec 2026 09:30:00 -0500";
		// Under the French locale the English day and month names must still parse. At -0500,
		// 09:30 local is 14:30 UTC.
		assertEquals(Instant.parse("2026-12-15T14:30:00Z"), item.getPubDate().toInstant());
	}

	private static void assertSlide(MainActivity activity, String numbers, String caption) {
		assertEquals(numbers, text(activity.findViewById(R.id.slideshow_numbers)));
		assertEquals(caption, text(activity.findViewById(R.id.slideshow_caption)));
	}

	/**
	 * Sends down, one midway move and up at y 100, 10 ms apart, to simulate a horizontal drag from
	 * fromX to toX.
	 */
	private static void swipe(View view, float fromX, float toX) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	/**
	 * Writes the XML to a temp file deleted when the JVM exits and returns its file URI, so a feed
	 * can be loaded without the test server.
	 */
	private static String feedFile(String rss) throws Exception {
		File file = File.createTempFile("feed", ".xml");
		file.deleteOnExit();
		Files.write(file.toPath(), rss.getBytes("UTF-8"));
		return file.toURI().toString();
	}

	private static ListView list(MainActivity activity) throws Exception {
		// Waits for the background load to set an adapter before the list view is returned.
		TestApp.waitFor(() -> ((MediaListFragment) TestApp.shown(activity)).getListAdapter() != null);
		return ((MediaListFragment) TestApp.shown(activity)).getListView();
	}

	private static View row(MainActivity activity, int position) throws Exception {
		ListView list = list(activity);
		// Builds a fresh row with no recycled view, so it can be inspected without layout or
		// scrolling.
		return list.getAdapter().getView(position, null, list);
	}

	private static void click(MainActivity activity, int position) throws Exception {
		// Clicks the position without a row view, then idles so the resulting fragment change or
		// started intent is in place.
		list(activity).performItemClick(null, position, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static String text(View row, int id) {
		return text(row.findViewById(id));
	}

	private static int resource(View row, int id) {
		ImageView image = (ImageView) row.findViewById(id);
		// Returns 0 while no drawable is set, so waitFor can poll until a resource appears.
		return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
	}
}
