/*
 * Drives a sectioned app screen. A main RadioGroup picks a section, that section's sub-navigation
 * RadioGroup picks a fragment, and setFragment swaps one fragment at a time into the holder.
 * onStart fetches a config through DataManager when online. onDataLoaded then fills the
 * sub-navigation groups from it, creates the analytics trackers, passes URLs to fragments and
 * clicks the forecast tab to show the first screen. Sub-button tags carry either an Integer
 * constant or a String map URL, and SubnavListener dispatches on that. The started flag, true only
 * between onStart and onStop, gates dialogs, data handling and fragment commits.
 */
package com.elvator.hurricanes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.crittercism.app.Crittercism;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity {
	/**
	 * Tag values for generated sub-buttons; SubnavListener switches on them, so every tag constant
	 * in this class must stay distinct from the others.
	 */
	public static final int NEWS_VIDEOS = 200;
	public static final int NEWS_SLIDESHOWS = 201;
	public static final int NEWS_ARTICLES = 202;
	public static final int NEWS_CONTACT_US = 203;
	
	public static final int PREPARE_SLIDESHOWS = 401;
	public static final int PREPARE_ARTICLES = 402;
	public static final int PREPARE_VIDEOS = 403;
	
	private static final int FORECAST_THREAT_METER = 100;
	
	private static final int SOCIAL_FACEBOOK = 501;
	private static final int SOCIAL_TWITTER = 502;
	private static final int SOCIAL_ULOCAL = 503;
	private static final int SOCIAL_MORE_MOBILE = 504;
	
	/**
	 * Set by onActivityResult and consumed by the next onStart, which then skips the reload and
	 * keeps the current screen and config.
	 */
	private boolean resumingFromSub = false;
	
	/**
	 * Each fragment is created once and reused on every visit; news and prepare use separate
	 * instances of the same classes so each keeps its own feed, overlay and analytics part.
	 */
	private VideosFragment newsVideosFragment = new VideosFragment();
	private VideosFragment prepVideosFragment = new VideosFragment();
	private MapFragment mapFragment = new MapFragment();
	private SlideshowListFragment newsSlideshowsFragment = new SlideshowListFragment();
	private SlideshowListFragment prepareSlideshowsFragment = new SlideshowListFragment();
	private WebViewFragment liveFragment = new WebViewFragment();
	private WebViewFragment facebookFragment = new WebViewFragment();
	private TwitterAccountListFragment twitterAccountsFragment = new TwitterAccountListFragment();
	private ArticlesListFragment newsArticlesFragment = new ArticlesListFragment();
	private ArticlesListFragment prepareArticlesFragment = new ArticlesListFragment();
	private ContactFragment contactFragment = new ContactFragment();
	private UlocalFragment ulocalFragment = new UlocalFragment();
	private MoreMobileFragment moreMobileFragment = new MoreMobileFragment();
	private ThreatFragment threatFragment = new ThreatFragment();
	
	private MainNavListener mainNavListener = new MainNavListener();
	private SubnavListener subnavListener = new SubnavListener();
	private RadioGroup nav, newsNav, prepareNav, socialNav;
	public RadioGroup forecastNav;
	private ViewGroup subnavContainer, adFrame;
	/**
	 * Null until onDataLoaded, so trackPageView sends nothing before then; onStart also reads null
	 * here as a restored config that has not been shown yet.
	 */
	private Tracker[] trackers;
	/**
	 * The fragment last given to setFragment; used to skip re-showing the same one and to decide
	 * how back presses are handled.
	 */
	private Fragment currentFragment;
	/**
	 * crittercismLoaded keeps initialization to once per activity instance even if onDataLoaded
	 * runs again.
	 */
	private boolean crittercismLoaded, started;
	
	private Handler handler = new Handler();
	/**
	 * Does not repost itself, so each opening of the live tab yields one delayed extra page view
	 * and ad refresh.
	 */
	private Runnable liveUpdateTask = new Runnable() {
		@Override
		public void run() {
			trackPageView("LiveWire_Index");
			adManager.refreshAd(adFrame, data.dfpAdUnitId);
		}
	};
	
	private AdManager adManager;
	
	public DataManager data;
	
	/**
	 * Label and tag for one generated sub-button; the tag is either an Integer constant or a
	 * String map URL, and SubnavListener branches on which.
	 */
	public static class RadioData {
		public String text;
		public Object tag;
		public RadioData(String text, Object tag) {
			this.text = text;
			this.tag = tag;
		}
	}
	
	/**
	 * Saves the loaded config as JSON so onCreate can rebuild DataManager from it without a
	 * network fetch.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if(data != null)
			outState.putString("data", data.getJSON());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Window features must be requested before setContentView, so this order is required.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.main);
		
		nav = (RadioGroup) findViewById(R.id.nav);
		int navButtonCount = nav.getChildCount();
		for (int i = 0; i < navButtonCount; ++i) {
		    // The class must match RadioButton exactly, so other views in the bar, and any
		    // RadioButton subclass, get no listener.
		    if (nav.getChildAt(i).getClass() == RadioButton.class) {
		    	nav.getChildAt(i).setOnClickListener(mainNavListener);
		    }
		}
		
		adManager = new AdManager(this);
		adFrame = (ViewGroup) findViewById(R.id.ad_frame);
		
		subnavContainer = (ViewGroup) findViewById(R.id.subnav_container);
		// All four sub-navigation groups come from one layout and stay detached; setNavGroup
		// attaches one at a time to the container.
		forecastNav = (RadioGroup) getLayoutInflater().inflate(R.layout.subnav_menu, subnavContainer, false); 
		newsNav = (RadioGroup) getLayoutInflater().inflate(R.layout.subnav_menu, subnavContainer, false);  
		prepareNav = (RadioGroup) getLayoutInflater().inflate(R.layout.subnav_menu, subnavContainer, false); 
		socialNav = (RadioGroup) getLayoutInflater().inflate(R.layout.subnav_menu, subnavContainer, false); 
		
		// The social group is fixed, so it is built here, while the other groups wait for the
		// config; this local list shadows the data field.
		List<RadioData> data = new ArrayList<RadioData>(4);
		data.add(new RadioData("Facebook", SOCIAL_FACEBOOK));
		data.add(new RadioData("Twitter", SOCIAL_TWITTER));
		data.add(new RadioData("u Local", SOCIAL_ULOCAL));
		data.add(new RadioData("More Mobile", SOCIAL_MORE_MOBILE));
		populateRadioGroup(socialNav, data);
		
		newsSlideshowsFragment.overlayId = R.drawable.news_overlay;
		newsSlideshowsFragment.adManager = adManager;
		
		newsArticlesFragment.overlayId = R.drawable.article_overlay;
		newsArticlesFragment.adManager = adManager;
		
		prepareSlideshowsFragment.overlayId = R.drawable.news_overlay;
		prepareSlideshowsFragment.adManager = adManager;
		
		prepareArticlesFragment.overlayId = R.drawable.article_overlay;
		prepareArticlesFragment.adManager = adManager;
		
		newsVideosFragment.overlayId = R.drawable.video_overlay;
		prepVideosFragment.overlayId = R.drawable.video_overlay;
		
		liveFragment.setManageSize(false);
		liveFragment.recordHits = true;
		
		newsVideosFragment.analyticsPart = "News";
		prepVideosFragment.analyticsPart = "Prepare";
		
		// Rebuilds the config from saved JSON so an offline restart can still show it; a parse
		// failure is only logged and the DataManager is kept.
		if(savedInstanceState != null && savedInstanceState.getString("data") != null) {
			this.data = new DataManager(this);
			try {
				this.data.parseResponse(savedInstanceState.getString("data"));
			} catch (Exception e) { e.printStackTrace(); }
		}
	}
	
	/**
	 * Replaces every button in the group with one per item, in list order, each sharing
	 * subnavListener. Order matters, because setNavGroup clicks the first child, so the first item
	 * becomes the section's default screen.
	 */
	public void populateRadioGroup(RadioGroup group, List<RadioData> data) {
		group.removeAllViews();
		for(int i = 0; i < data.size(); i++) {
			RadioButton btn = (RadioButton) getLayoutInflater().inflate(R.layout.sub_button, group, false);
			btn.setText(data.get(i).text);
			btn.setTag(data.get(i).tag);
			btn.setOnClickListener(subnavListener);
			group.addView(btn);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		started = true;
		
		// Online, a normal start shows the splash and fetches a fresh DataManager. onDataLoaded
		// hides the splash later. Offline, a feed already shown stays, and one restored from saved
		// state is shown.
		if(resumingFromSub)
			resumingFromSub = false;
		else {
			if (isOnline()) {
				findViewById(R.id.main).setVisibility(View.GONE);
				findViewById(R.id.splash).setVisibility(View.VISIBLE);
				
				// Each online start replaces the previous DataManager, so coming back from the
				// background reloads the whole config.
				data = new DataManager(this);
			    data.execute(getString(R.string.json_url));
			} else if (data == null) {
				alert("You must be connected to the internet to use this application.", true);
			} else if (trackers == null && data.getStatus() == AsyncTask.Status.PENDING) {
				onDataLoaded();
			}
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Stops ad refresh and any pending live update so neither runs while the activity is not
		// visible.
		adManager.stop();
		stopLiveFragmentUpdater();
		started = false;
	}
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		resumingFromSub = true;
	}
	
	/**
	 * A WebViewFragment gets back first and returns false when it did not consume it. For other
	 * fragments the sub-navigation bar is shown again before the default handling.
	 */
	@Override
	public void onBackPressed() {
		if(currentFragment instanceof WebViewFragment) {
			if(!((WebViewFragment) currentFragment).onBackPressed()) {
				super.onBackPressed();
			}
		} else {
			subnavContainer.setVisibility(View.VISIBLE);
			super.onBackPressed();
		}
	}
	
	public boolean isRunning() {
		return started;
	}
	
	public void onDataLoaded() {
		// While stopped it returns early and the splash stays up; the next online onStart fetches
		// again.
		if(!isRunning())
			return;
		
		if(!crittercismLoaded) {
			Crittercism.initialize(getApplicationContext(), data.crittercism);
			crittercismLoaded = true;
		}
		
		if(!started)
			return;
		
		GoogleAnalytics ga = GoogleAnalytics.getInstance(this);
		// Two trackers, one per configured ID, so every page view is sent to both.
		trackers = new Tracker[]{ga.getTracker(data.analyticsCorpId), ga.getTracker(data.analyticsAppId)};
		
		data.newsNavData.add(new RadioData("Contact Us", NEWS_CONTACT_US));
		populateRadioGroup(newsNav, data.newsNavData);
		populateRadioGroup(prepareNav, data.prepNavData);
		
		// Forecast gets Threat Meter first, then one button per map tagged with its URL; with
		// three maps the list holds four items.
		List<RadioData> forecastData = new ArrayList<RadioData>(data.maps.size() + 1);
		forecastData.add(new RadioData("Threat Meter", FORECAST_THREAT_METER));
		for(int i = 0; i < data.maps.size(); i++) {
			Map map = data.maps.get(i);
			forecastData.add(new RadioData(map.title, map.url));
		}
		
		forecastNav.removeAllViews();
		populateRadioGroup(forecastNav, forecastData);
		
		threatFragment.setThreat(data.threatNumber, data.threatCopy, data.threatImageUrl);
		newsSlideshowsFragment.analyticsPart = "News";
		newsArticlesFragment.analyticsPart = "News";
		prepareSlideshowsFragment.analyticsPart = "Prepare";
		prepareArticlesFragment.analyticsPart = "Prepare";
		liveFragment.setUrl(data.livewireUrl);
		facebookFragment.setUrl(data.facebookUrl);
		
		((RadioButton) findViewById(R.id.forecast_btn)).performClick();
		findViewById(R.id.main).setVisibility(View.VISIBLE);
		findViewById(R.id.splash).setVisibility(View.GONE);
	}
	
	public void onDataFailure() {
		alert("Unable to retrieve data from the server.", true);
	}
	
	/**
	 * Sends one screen view per tracker; page "News_Videos" becomes screen name "/Hurricane
	 * App_News_Videos_Android".
	 */
	public void trackPageView(String page) {
		if(trackers != null)
			for(int i = 0; i < trackers.length; i++) {
				Tracker tracker = trackers[i];
				tracker.send(MapBuilder.createAppView().set(Fields.SCREEN_NAME, "/Hurricane App_" + page + "_Android").build());
			}
	}
	
	/**
	 * With exit true, pressing Ok also finishes the activity. While stopped the dialog is built
	 * but not shown, so that message is dropped.
	 */
	public void alert(final String text, final boolean exit) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(text);
		builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				if(exit)
					finish();
			}
		});
		AlertDialog alert = builder.create();
		
		if(isRunning())
			alert.show();
	}
	
	/**
	 * Online only when an active network exists and reports itself connected.
	 */
	private boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if(ni == null || !ni.isConnected())
			return false;
		return true;
	}
	
	/**
	 * Leaving the live tab cancels its pending update. Section tabs attach their sub-navigation,
	 * whose first button picks the fragment; the live tab has no sub-navigation and shows its
	 * fragment directly.
	 */
	private class MainNavListener implements OnClickListener {
		public void onClick(View v) {
			if(v.getId() != R.id.live_btn)
				stopLiveFragmentUpdater();
			
			if(v.getId() == R.id.forecast_btn) {
				setNavGroup(forecastNav);
			} else if(v.getId() == R.id.live_btn) {
				trackPageView("LiveWire_Index");
				startLiveFragmentUpdater();
				liveFragment.reset();
				setFragment(liveFragment);
				setNavGroup(null);
			} else if(v.getId() == R.id.news_btn) {
				setNavGroup(newsNav);
			} else if(v.getId() == R.id.social_btn) {
				setNavGroup(socialNav);
			} else if(v.getId() == R.id.prepare_btn) {
				setNavGroup(prepareNav);
			}
		}
	}
	
	private class SubnavListener implements OnClickListener {
		/**
		 * Every sub-button click refreshes the ad first. A String tag is a map URL: the map label
		 * goes into the page name, so label "Radar" tracks "Home_Radar_Index", and the shared map
		 * fragment loads that URL. An Integer tag selects a fixed screen, and an unmatched Integer
		 * does nothing.
		 */
		public void onClick(View buttonView) {
			adManager.refreshAd(adFrame, data.dfpAdUnitId);
			RadioButton button = (RadioButton) buttonView;
			if(buttonView.getTag().getClass() == String.class) {
				trackPageView("Home_" + button.getText() + "_Index");
				mapFragment.setMapUrl(buttonView.getTag().toString());
				setFragment(mapFragment);
			} else {
				switch((Integer) buttonView.getTag()) {
					case FORECAST_THREAT_METER:
						trackPageView("Home_Threat Meter");
						setFragment(threatFragment);
						break;
					case NEWS_VIDEOS:
						trackPageView("News_Videos");
						// URL and image source are passed again on each visit, so the fragment
						// always uses the current config's feed.
						newsVideosFragment.setUrl(data.newsVideosUrl, VideosFragment.THUMBNAIL);
						setFragment(newsVideosFragment);
						break;
					case NEWS_SLIDESHOWS:
						trackPageView("News_Slideshows");
						newsSlideshowsFragment.setUrl(data.newsSlideshowsUrl, SlideshowListFragment.ENCLOSURE);
						setFragment(newsSlideshowsFragment);
						break;
					case NEWS_ARTICLES:
						trackPageView("News_Articles");
						newsArticlesFragment.setUrl(data.newsArticlesUrl, ArticlesListFragment.ENCLOSURE);
						setFragment(newsArticlesFragment);
						break;
					case NEWS_CONTACT_US:
						trackPageView("News_Contact Us");
						setFragment(contactFragment);
						break;
					case PREPARE_SLIDESHOWS:
						trackPageView("Prepare_Slideshows");
						prepareSlideshowsFragment.setUrl(data.prepSlideshowsUrl, SlideshowListFragment.ENCLOSURE);
						setFragment(prepareSlideshowsFragment);
						break;
					case PREPARE_ARTICLES:
						trackPageView("Prepare_Articles");
						prepareArticlesFragment.setUrl(data.prepArticlesUrl, ArticlesListFragment.ENCLOSURE);
						setFragment(prepareArticlesFragment);
						break;
					case PREPARE_VIDEOS:
						trackPageView("Prepare_Videos");
						prepVideosFragment.setUrl(data.prepVideosUrl, VideosFragment.THUMBNAIL);
						setFragment(prepVideosFragment);
						break;
					case SOCIAL_FACEBOOK:
						trackPageView("Social_Facebook");
						facebookFragment.reset();
						setFragment(facebookFragment);
						break;
					case SOCIAL_TWITTER:
						trackPageView("Social_Twitter");
						setFragment(twitterAccountsFragment);
						break;
					case SOCIAL_ULOCAL:
						trackPageView("Social_u Local");
						setFragment(ulocalFragment);
						break;
					case SOCIAL_MORE_MOBILE:
						trackPageView("Social_More Mobile");
						setFragment(moreMobileFragment);
						break;
				}
			}
		}
	}
	/**
	 * Makes the group the container's only child and clicks its first button, so a section always
	 * opens on its first screen. Null hides the bar and refreshes the ad here, since no sub-button
	 * click will.
	 */
	private void setNavGroup(RadioGroup group) {
		subnavContainer.removeAllViews();
		if(group != null) {
			subnavContainer.addView(group);
			subnavContainer.setVisibility(View.VISIBLE);
			group.getChildAt(0).performClick();
		} else {
			subnavContainer.setVisibility(View.GONE);
			adManager.refreshAd(adFrame, data.dfpAdUnitId);
		}
	}
	
	/**
	 * Does nothing when the fragment is already current. popBackStack is asynchronous, so the
	 * count stays fixed during the loop and one pop is queued per entry before the replace. A
	 * commit happens only while started, because committing after state is saved throws;
	 * currentFragment changes either way.
	 */
	private void setFragment(Fragment fragment) {
		if(fragment != currentFragment) {
			final FragmentManager fragMan = getSupportFragmentManager();
			for(int i = 0; i < fragMan.getBackStackEntryCount(); i++) {
				fragMan.popBackStack();
			}
			
			final FragmentTransaction fragTrans = fragMan.beginTransaction();
			fragTrans.replace(R.id.frag_holder, fragment);
			
			if(started)
				fragTrans.commit();
			
			currentFragment = fragment;
		}
	}
	
	private void startLiveFragmentUpdater() {
		// The task runs 30000 ms, 30 seconds, after the live tab is chosen.
		handler.postDelayed(liveUpdateTask, 30000);
	}
	
	/**
	 * Called on every non-live tab click and on stop; only posts still waiting are removed.
	 */
	private void stopLiveFragmentUpdater() {
		handler.removeCallbacks(liveUpdateTask);
	}
}
