/*
 * Lists the hosting MainActivity's Twitter accounts; each row shows TwitterAccount.toString. A tap
 * opens a view intent on that account's twitter.com page.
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
 * The feed's Twitter accounts. A tapped account opens its page.
 */
public class TwitterAccountListFragment extends ListFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setListAdapter(new ArrayAdapter<TwitterAccount>(getActivity(), android.R.layout.simple_list_item_1,
				((MainActivity) getActivity()).data.twitterAccounts));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The account is taken from the adapter, so the page opened is the one for the tapped row.
		TwitterAccount account = (TwitterAccount) getListAdapter().getItem(position);
		startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + account.screenName)), 0);
	}
}
