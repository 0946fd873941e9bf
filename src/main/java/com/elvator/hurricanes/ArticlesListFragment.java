/*
 * Opens a tapped RSS item in an article view. Each tap refreshes the ad and logs a page view. It
 * then loads the item into a single reused ArticleFragment and swaps that fragment into
 * frag_holder on the back stack, so Back returns to the list.
 */
package com.elvator.hurricanes;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ListView;

public class ArticlesListFragment extends MediaListFragment {

    public String analyticsPart;
    /**
     * A single instance is reused for every tap; setRSSItem refills its views if they already
     * exist.
     */
    private ArticleFragment articleFragment = new ArticleFragment();

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        adManager.refreshAd();

        RSSItem rssItem = (RSSItem) getListAdapter().getItem(position);
        MainActivity activity = (MainActivity) getActivity();
        // For example, analyticsPart "News" and title "Storm" produce the page name
        // "News_Articles_Storm".
        activity.trackPageView(analyticsPart + "_Articles_" + rssItem.title);

        articleFragment.setRSSItem(rssItem);
        FragmentManager mgr = getFragmentManager();
        FragmentTransaction trn = mgr.beginTransaction();
        trn.hide(this);
        trn.replace(R.id.frag_holder, articleFragment);
        trn.addToBackStack(null);
        trn.commit();
    }
}
