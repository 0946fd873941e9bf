/*
 * Parses the app's configuration JSON into public fields and lists, then loads threat and storm
 * data and reports to MainActivity. On success, onPostExecute starts ThreatLoader and StormsLoader
 * together. onDataLoaded fires once, after both loaders have finished, from whichever finishes
 * last. A failure of the configuration or the threat load calls onDataFailure instead. Storm maps
 * are inserted at the front of maps. The activity is held weakly, and each callback is skipped
 * once it is gone.
 */
package com.elvator.hurricanes;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManager extends JSONLoader {
	public String station;
	public String dfpAdUnitId;
	/**
	 * Every callback checks get() for null, so a loader that outlives the activity reports
	 * nothing.
	 */
	private WeakReference<MainActivity> activityRef;
	private StormsLoader stormsLoader;
	/**
	 * Set when the threat load succeeds before the storms load has finished, so that the storms
	 * load reports instead.
	 */
	private boolean threatLoaded = false;

	public String analyticsUA;
	public String crittercism;

	public String analyticsAppId;
	public String analyticsCorpId;

	public String threatUrl;
	public String threatImageUrl;
	public int threatNumber;
	public String threatCopy;

	public String livewireUrl;
	public String stormsUrl;
	/**
	 * Becomes true when the storms feed holds at least one entry.
	 */
	public boolean hasStorms = false;
	/**
	 * Starts at 1 and grows by one for each storm map inserted; with 2 storms it ends at 3.
	 */
	public int firstJsonMapIndex = 1;

	public String newsContactAddress;
	public String newsEmailUrl;
	public String newsLetter;
	public String facebookUrl;
	public String ulocalAddress;
	public String mobilewapUrl;
	public String share;

	public String prerollVideo;
	public String imageShare;

	// NEWS
	public JSONArray newsArr;
	public String newsArticlesUrl;
	public String newsSlideshowsUrl;
	public String newsVideosUrl;
	/**
	 * These defaults remain only when the feed has no matching entry; parsing overwrites them with
	 * feed titles.
	 */
	public String newsSlideshowsTitle = "Slideshows";
	public String newsArticlesTitle = "Articles";
	public String newsVideosTitle = "Videos";

	// PREPARE
	public JSONArray prepArr;
	public String prepArticlesUrl;
	public String prepSlideshowsUrl;
	public String prepVideosUrl;
	public String prepSlideshowsTitle = "Slideshows";
	public String prepArticlesTitle = "Headlines";
	public String prepVideosTitle = "Videos";

	/**
	 * Configuration maps are appended in feed order, and storm maps are later inserted ahead of
	 * them.
	 */
	public List<Map> maps = new ArrayList<Map>(20);
	public List<TwitterAccount> twitterAccounts = new ArrayList<TwitterAccount>(
			10);
	public MarketApp[] marketApps;
	
	public List<MainActivity.RadioData> newsNavData = new ArrayList<MainActivity.RadioData>(4);
	public List<MainActivity.RadioData> prepNavData = new ArrayList<MainActivity.RadioData>(2);

	public DataManager(MainActivity activity) {
		activityRef = new WeakReference<MainActivity>(activity);
	}

	@Override
	public void parseResponse(String result) throws JSONException {
		JSONArray arr = new JSONArray(result);
		// Only the first element is read. An empty array, or a missing key for getString, throws
		// JSONException out of parseResponse.
		JSONObject json = arr.getJSONObject(0);
		this.station = json.getString("station");

		this.analyticsUA = json.getString("analytics");
		this.dfpAdUnitId = json.getString("dfpAdUnitIdPrefix");

		this.threatUrl = json.getString("threat_meter");
		this.threatImageUrl = json.getString("threat_small_map");

		this.livewireUrl = json.getString("livewire");
		this.stormsUrl = json.getString("storms");

		this.crittercism = json.getString("crittercism_droid");
		this.analyticsAppId = json.getString("googleAnalyticsNewAppID");
		this.analyticsCorpId = json.getString("googleAnalyticsCorpID");

		this.imageShare = json.getString("image_share");

		this.newsContactAddress = json.getString("news_contactus");
		this.newsEmailUrl = json.getString("news_email");
		this.newsLetter = json.getString("newsletter");
		this.facebookUrl = json.getString("facebook");
		this.ulocalAddress = json.getString("ulocal");
		this.mobilewapUrl = json.getString("mobilewap");
		this.prerollVideo = json.getString("preroll_video");
		this.share = json.getString("share");

		// read prepare section and sections under it
		this.prepArr = json.getJSONArray("android_prepare2015");
		// Each entry adds one nav button, chosen by the first key found in the order articles,
		// slideshows, videos. Entries with none of these keys are skipped. A repeated key adds
		// another button and overwrites the stored title and URL.
		for (int i = 0; i < this.prepArr.length(); i++) {
			JSONObject prepItem = this.prepArr.getJSONObject(i);
			String title = prepItem.getString("title");

			if (prepItem.has("prepare_articles")) {
				this.prepArticlesTitle = title;
				this.prepArticlesUrl = prepItem.getString("prepare_articles");
				this.prepNavData.add(new MainActivity.RadioData(this.prepArticlesTitle, MainActivity.PREPARE_ARTICLES));
			} else if (prepItem.has("prepare_slideshows")) {
				this.prepSlideshowsTitle = title;
				this.prepSlideshowsUrl = prepItem
						.getString("prepare_slideshows");
				this.prepNavData.add(new MainActivity.RadioData(this.prepSlideshowsTitle, MainActivity.PREPARE_SLIDESHOWS));
			} else if (prepItem.has("prepare_videos")) {
				this.prepVideosTitle = title;
				this.prepVideosUrl = prepItem.getString("prepare_videos");
				this.prepNavData.add(new MainActivity.RadioData(this.prepVideosTitle, MainActivity.PREPARE_VIDEOS));
			}
		}

		this.newsArr = json.getJSONArray("android_news2015");
		// Uses the same matching rules as the prepare loop.
		for (int i = 0; i < this.newsArr.length(); i++) {
			JSONObject newsItem = this.newsArr.getJSONObject(i);
			String title = newsItem.getString("title");

			if (newsItem.has("news_articles")) {
				this.newsArticlesTitle= title;
				this.newsArticlesUrl = newsItem.getString("news_articles");
				this.newsNavData.add(new MainActivity.RadioData(this.newsArticlesTitle, MainActivity.NEWS_ARTICLES));
			} else if (newsItem.has("news_slideshows")) {
				this.newsSlideshowsTitle = title;
				this.newsSlideshowsUrl = newsItem.getString("news_slideshows");
				this.newsNavData.add(new MainActivity.RadioData(this.newsSlideshowsTitle, MainActivity.NEWS_SLIDESHOWS));
			} else if (newsItem.has("news_videos")) {
				this.newsVideosTitle = title;
				this.newsVideosUrl = newsItem.getString("news_videos");
				this.newsNavData.add(new MainActivity.RadioData(this.newsVideosTitle, MainActivity.NEWS_VIDEOS));
			}
		}

		JSONArray jsonArr = json.getJSONArray("maps");
		for (int i = 0; i < jsonArr.length(); i++) {
			JSONObject mapObj = jsonArr.getJSONObject(i);
			// Configuration maps are built with 640, while storm maps use 500.
			Map map = new Map(mapObj.getString("title"),
					mapObj.getString("url"), 640);
			maps.add(map);
		}

		jsonArr = json.getJSONArray("twitter");
		for (int i = 0; i < jsonArr.length(); i++) {
			JSONObject twObj = jsonArr.getJSONObject(i);
			TwitterAccount twAcc = new TwitterAccount(
					twObj.getString("screen_name"), twObj.getString("name"));
			twitterAccounts.add(twAcc);
		}

		jsonArr = json.getJSONArray("android");
		// The array is sized exactly to the number of feed entries.
		marketApps = new MarketApp[jsonArr.length()];
		for (int i = 0; i < jsonArr.length(); i++) {
			JSONObject mrkObj = jsonArr.getJSONObject(i);
			marketApps[i] = new MarketApp(mrkObj.getString("app_name"),
					mrkObj.getString("url"));
		}
	}

	@Override
	public void onPostExecute(Integer result) {
		// already in the main thread
		if (activityRef.get() != null) {
			// Both loaders start here. Completion is reported once both have finished, by the one
			// that finishes last.
			if (result == SUCCESS) {
				(new ThreatLoader()).execute(this.threatUrl);
				stormsLoader = new StormsLoader();
				stormsLoader.execute(this.stormsUrl);
			} else {
				// The configuration failed, so neither loader is started.
				activityRef.get().onDataFailure();
			}
		}
	}

	public class ThreatLoader extends JSONLoader {
		@Override
		public void parseResponse(String result) throws JSONException {
			JSONArray jsonArr = new JSONArray(result);
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject jsonObj = jsonArr.getJSONObject(i);
				// The first element carrying "threat2" wins. If none does, threatNumber and
				// threatCopy keep their earlier values, which start as 0 and null.
				if (jsonObj.has("threat2")) {
					// optInt yields 0 when the value is not a number.
					threatNumber = jsonObj.optInt("threat2");
					threatCopy = jsonObj.getString("threatCopy2");
					break;
				}
			}
		}

		@Override
		public void onPostExecute(Integer result) {
			// already in the main thread
			if (activityRef.get() != null) {
				if (result == SUCCESS) {
					// The storms load must have finished so the maps list includes storm maps
					// before onDataLoaded. Storm failures are ignored. The main thread never waits
					// for it: an unfinished storms load reports when it finishes.
					if (stormsLoader.getStatus() == Status.FINISHED) {
						activityRef.get().onDataLoaded();
					} else {
						threatLoaded = true;
					}
				} else {
					// A threat failure is reported whatever the storms load does. threatLoaded
					// stays false, so StormsLoader then reports nothing.
					activityRef.get().onDataFailure();
				}
			}
		}
	}

	public class StormsLoader extends JSONLoader {
		@Override
		public void parseResponse(String result) throws JSONException {
			JSONArray jsonArr = new JSONArray(result);
			hasStorms = (jsonArr.length() > 0);

			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject mapObj = jsonArr.getJSONObject(i);
				Map map = new Map(mapObj.getString("title"),
						mapObj.getString("url"), 500);
				// Inserting at index i keeps storms in feed order ahead of the config maps; maps
				// [A,B] with storms [S1,S2] become [S1,S2,A,B].
				maps.add(i, map);
				firstJsonMapIndex++;
			}
		}

		@Override
		public void onPostExecute(Integer result) {
			// already in the main thread. Reports for a threat load that finished first.
			if (threatLoaded && activityRef.get() != null) {
				activityRef.get().onDataLoaded();
			}
		}
	}
}
