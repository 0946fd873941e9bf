/*
 * Robolectric tests of the forecast screens: the animated threat meter, its map, download and
 * share buttons, the map subnav and the no-threat and off-season states. Each test starts
 * MainActivity through TestApp with the sample feed and navigates with TestApp.open by nav button
 * and subnav label. It then reads views, or the intents the shadow activity recorded.
 */
package com.elvator.hurricanes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.time.Duration;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForecastTest {

	@Test
	public void threatMeterShowsTheFeedsLevelAnimatedOnce() throws Exception {
		MainActivity activity = TestApp.start();
		// Right after start the number reads 0 and a non-breaking space. The looper is then
		// advanced five seconds so the animation can reach the feed's level.
		assertEquals("0\u00a0", text(activity, R.id.threat_level_number));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

		assertEquals("3\u00a0", text(activity, R.id.threat_level_number));
		assertEquals(Color.rgb(0xff, 0x99, 0x00), ((TextView) activity.findViewById(R.id.threat_level_number)).getCurrentTextColor());
		float density = activity.getResources().getDisplayMetrics().density;
		// The bar width is 54 dp per level times density, truncated to int. At density 1.0 level 3
		// gives 162 px; at 1.5 it gives 243.
		assertEquals((int) (54 * density * 3), activity.findViewById(R.id.threat_horizontal_bar).getLayoutParams().width);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.threat_copy).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.threat_no_threat).getVisibility());
		TestApp.waitFor(() -> ((ImageView) activity.findViewById(R.id.threat_image)).getDrawable() != null);

		TestApp.open(activity, R.id.forecast_btn, "Tropics");
		// Leaving for Tropics and coming back without advancing the looper must show 3 at once, so
		// the animation does not run again from 0.
		TestApp.open(activity, R.id.forecast_btn, "Threat Meter");
		assertEquals("3\u00a0", text(activity, R.id.threat_level_number));
	}

	@Test
	public void tappingTheSmallMapOpensTheFirstConfigMap() throws Exception {
		MainActivity activity = TestApp.start();
		activity.findViewById(R.id.threat_image_frame).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Child 2 of forecastNav must become checked, and the map must be the tropics image from
		// the local test server on port 8765.
		assertTrue(((RadioButton) activity.forecastNav.getChildAt(2)).isChecked());
		assertEquals("http://localhost:8765/images/tropics.png", mapShown(activity));
	}

	@Test
	public void downloadOpensTheFirstAppsMarketPage() throws Exception {
		MainActivity activity = TestApp.start();
		activity.findViewById(R.id.threat_download).performClick();
		// The download button's intent is expected to point at the first app's market details
		// page.
		Intent download = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("market://details?id=com.example.whur.news", download.getDataString());
	}

	@Test
	public void shareSendsTheFeedsShareText() throws Exception {
		MainActivity activity = TestApp.start();
		activity.findViewById(R.id.threat_share).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals("Track the storms with the WHUR Hurricane app", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void eachMapButtonShowsItsMap() throws Exception {
		MainActivity activity = TestApp.start();
		TestApp.open(activity, R.id.forecast_btn, "Ana");
		assertEquals("http://localhost:8765/images/storm.png", mapShown(activity));
		TestApp.open(activity, R.id.forecast_btn, "Atlantic");
		assertEquals("http://localhost:8765/images/atlantic.png", mapShown(activity));
	}

	@Test
	public void noThreatShowsTheNoThreatViewAndOffSeasonTheCountdown() throws Exception {
		MainActivity activity = TestApp.start();
		((ThreatFragment) TestApp.shown(activity)).setThreat(0, "", activity.data.threatImageUrl);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.threat_no_threat).getVisibility());
		// hasStorms is cleared on the shared data and the meter is reopened, so the off-season
		// layout comes from the changed data.
		activity.data.hasStorms = false;
		TestApp.open(activity, R.id.forecast_btn, "Tropics");
		TestApp.open(activity, R.id.forecast_btn, "Threat Meter");

		assertEquals(View.VISIBLE, activity.findViewById(R.id.threat_no_threat).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.threat_image_frame).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.threat_copy).getVisibility());
		LocalDate today = LocalDate.now();
		int month = today.getMonthValue();
		// Months 6 through 11 keep the meter visible; any other month hides it and shows the
		// countdown instead.
		assertEquals(month >= 6 && month <= 11 ? View.VISIBLE : View.GONE, activity.findViewById(R.id.threat_meter).getVisibility());
		if (month < 6 || month > 11) {
			// Counts days to the next June 1, which falls in the following year when the month is
			// 12. For example, 17 days left in December plus 151 for January to May of a non-leap
			// year give 168.
			long days = ChronoUnit.DAYS.between(today, LocalDate.of(today.getYear() + (month == 12 ? 1 : 0), 6, 1));
			assertEquals(Long.toString(days), text(activity, R.id.countdown_days));
			// The singular word is used only when exactly one day remains.
			assertEquals(days == 1 ? "day" : "days", text(activity, R.id.countdown_days_word));
		}
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String mapShown(MainActivity activity) {
		// Checks for a MapFragment first, so a wrong screen fails with an assertion rather than a
		// cast error on the view.
		assertTrue(TestApp.shown(activity) instanceof MapFragment);
		return shadowOf((WebView) TestApp.shownView(activity)).getLastLoadedUrl();
	}
}
