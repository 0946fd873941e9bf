package com.elvator.hurricanes;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

/**
 * A feed of videos. A tapped video plays in the device's video player.
 */
public class VideosFragment extends MediaListFragment {

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		RSSItem item = (RSSItem) getListAdapter().getItem(position);
		((MainActivity) getActivity()).trackPageView(analyticsPart + "_Videos_" + item.title);

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(item.mediaUrl), "video/*");
		startActivityForResult(intent, 0);
	}
}
