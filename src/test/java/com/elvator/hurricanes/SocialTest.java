/*
 * Robolectric tests of the social and contact screens: the Twitter account list, the u Local and
 * Contact Us email buttons, and the More Mobile app list. Each opens a screen through TestApp and
 * triggers a click. It then checks the action and data of the next activity the shadow recorded,
 * through started.
 */
package com.elvator.hurricanes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {

	@Test
	public void twitterListsTheAccountsAndOpensOne() throws Exception {
		MainActivity activity = TestApp.start();
		TestApp.open(activity, R.id.social_btn, "Twitter");
		ListFragment accounts = (ListFragment) TestApp.shown(activity);
		ListAdapter adapter = accounts.getListAdapter();
		assertEquals(2, adapter.getCount());
		// Row text is TwitterAccount.toString: the name, a newline, then @ and the screen name.
		assertEquals("WHUR Weather\n@WHURweather", adapter.getItem(0).toString());

		accounts.getListView().performItemClick(null, 1, 1);
		// Row 1 is the second account, so its page is the one opened.
		assertEquals("https://twitter.com/WHURnews", started(activity, Intent.ACTION_VIEW));
	}

	@Test
	public void uLocalWritesToTheULocalAddress() throws Exception {
		MainActivity activity = TestApp.start();
		TestApp.open(activity, R.id.social_btn, "u Local");
		// The shown view is the fragment's single button, so clicking it starts the mailto intent.
		TestApp.shownView(activity).performClick();

		assertEquals("mailto:ulocal@whur.example", started(activity, Intent.ACTION_SENDTO));
	}

	@Test
	public void moreMobileListsTheAppsAndOpensOnesMarketPage() throws Exception {
		MainActivity activity = TestApp.start();
		TestApp.open(activity, R.id.social_btn, "More Mobile");
		ListFragment apps = (ListFragment) TestApp.shown(activity);
		assertEquals(2, apps.getListAdapter().getCount());
		// The adapter holds plain name strings, so getItem returns the name itself.
		assertEquals("WHUR Weather", apps.getListAdapter().getItem(1));

		apps.getListView().performItemClick(null, 1, 1);
		// The primary market URI is expected, since starting it does not throw here.
		assertEquals("market://details?id=com.example.whur.weather", started(activity, Intent.ACTION_VIEW));
	}

	@Test
	public void contactUsWritesToTheNewsroom() throws Exception {
		MainActivity activity = TestApp.start();
		TestApp.open(activity, R.id.news_btn, "Contact Us");
		TestApp.shownView(activity).performClick();

		assertEquals("mailto:newsroom@whur.example", started(activity, Intent.ACTION_SENDTO));
	}

	/**
	 * Takes the next recorded activity start, so each call consumes one start. It checks the
	 * action and returns the data URI as a string.
	 */
	private static String started(MainActivity activity, String action) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(action, intent.getAction());
		return intent.getDataString();
	}
}
