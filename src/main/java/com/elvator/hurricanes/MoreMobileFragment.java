/*
 * Lists the names of the hosting MainActivity's MarketApp entries. A tap opens a market view
 * intent for that entry's package. If starting that intent throws, it falls back to an https
 * details page for the same package.
 */
package com.elvator.hurricanes;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The station's other apps, by name. A tapped app opens its market page.
 */
public class MoreMobileFragment extends ListFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MarketApp[] apps = ((MainActivity) getActivity()).data.marketApps;
		// One name per app, in array order, so a list position equals an index into
		// data.marketApps.
		String[] names = new String[apps.length];
		for (int i = 0; i < apps.length; i++) {
			names[i] = apps[i].name;
		}
		setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The package is looked up by position in the same array the names came from, not through
		// the adapter, which holds only strings.
		String packageName = ((MainActivity) getActivity()).data.marketApps[position].packageName;
		try {
			startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)), 0);
		} catch (Exception e) {
			// No market app: the web page instead.
			startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("https://market.android.com/details?id=" + packageName)), 0);
		}
	}
}
