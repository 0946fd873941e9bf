/*
 * When a slideshow entry is tapped, records a page view and refreshes the ad. It then hands the
 * item, ad manager and analytics prefix to one reused SlideshowFragment and swaps that fragment
 * into frag_holder on the back stack, so Back returns to the list.
 */
package com.elvator.hurricanes;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ListView;

public class SlideshowListFragment extends MediaListFragment {

	public String analyticsPart;

	/**
	 * Created together with the list and reused for every tap, so each tap repopulates the same
	 * instance.
	 */
	private SlideshowFragment slideshowFragment = new SlideshowFragment();

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		RSSItem item = (RSSItem) getListAdapter().getItem(position);

		MainActivity act = (MainActivity) getActivity();
		act.trackPageView(analyticsPart + "_Slideshows_" + item.title);

		adManager.refreshAd();

		slideshowFragment.setRSSItem(item);
		slideshowFragment.adManager = adManager;
		slideshowFragment.analyticsPart = analyticsPart;

		FragmentManager mgr = getFragmentManager();

		FragmentTransaction trn = mgr.beginTransaction();

		trn.hide(this);
		trn.replace(R.id.frag_holder, slideshowFragment);

		trn.addToBackStack(null);

		trn.commit();
	}
}
