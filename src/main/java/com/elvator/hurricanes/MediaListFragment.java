/*
 * Shows an RSS feed as a list whose rows carry an image, title, date and overlay. setUrl clears
 * the list, shows the progress bar and starts an RSSLoader with this fragment as its consumer. The
 * RSSConsumer callbacks hide the progress bar and either install an adapter or show the empty
 * view. imageSource, chosen in setUrl, tells the adapter whether rows use each item's enclosure
 * URL or its thumbnail, and subclasses can override createAdapter.
 */
package com.elvator.hurricanes;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;

public abstract class MediaListFragment extends ListFragment implements RSSConsumer {
	/**
	 * Values for imageSource: ENCLOSURE uses enclosureUrl, THUMBNAIL uses thumbnail.
	 */
	public static final int ENCLOSURE = 0;
	public static final int THUMBNAIL = 1;
	
	protected int imageSource;
	public int overlayId;
	protected String analyticsSection, analyticsPart;
	public AdManager adManager;
	/**
	 * Latest load; null until setUrl first runs. onResume reads it when no adapter is set, so
	 * setUrl must be called before the fragment resumes.
	 */
	private RSSLoader loader;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.list_frag, container, false);
	}
	
	/**
	 * No adapter while the loader has not finished means the feed is still loading, so the
	 * progress bar stays visible.
	 */
	public void onResume() {
		super.onResume();
		
		if(getListAdapter() == null && loader.getStatus() != AsyncTask.Status.FINISHED)
			getView().findViewById(R.id.list_progress).setVisibility(View.VISIBLE);
	}
	
	public void setUrl(String url, int source) {
		imageSource = source;
		// Clearing the adapter keeps the old feed's rows off screen while the new one loads.
		// Before a view exists the progress bar is left to onResume.
		setListAdapter(null);
		if(getView() != null)
			getView().findViewById(R.id.list_progress).setVisibility(View.VISIBLE);
		// A load still under way is for the previous URL, so it is cancelled.
		if(loader != null)
			loader.cancel(true);
		loader = new RSSLoader(this);
		loader.execute(url);
	}
	
	public void onRSSFailure() {
		// Only a resumed fragment with a view updates; otherwise the progress bar is left as it
		// was.
		if(isResumed() && getView() != null) {
			getView().findViewById(R.id.list_progress).setVisibility(View.GONE);
			getView().findViewById(R.id.list_empty).setVisibility(View.VISIBLE);
		}
	}

	public void onRSSLoaded(List<RSSItem> feed) {
		if(getView() != null) {
			getView().findViewById(R.id.list_progress).setVisibility(View.GONE);
			
			// An empty feed shows the empty view rather than an empty list.
			if(feed.size() > 0)
				setListAdapter(createAdapter(feed));
			else
				getView().findViewById(R.id.list_empty).setVisibility(View.VISIBLE);
		}
	}
	
	protected ArrayAdapter<RSSItem> createAdapter(List<RSSItem> feed) {
		return new Adapter(getActivity(), -1, feed);
	}
	
	public class Adapter extends ArrayAdapter<RSSItem> {		
		public Adapter(Context context, int textViewResourceId, List<RSSItem> objects) {
			super(context, textViewResourceId, objects);
		}
		
		/**
		 * Rows are recycled through convertView, so the old image and any image load still running
		 * must be cleared before rebinding.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View row;
			if(convertView == null)
				row = inflater.inflate(R.layout.media_item, parent, false);
			else
				row = convertView;
			
			RSSItem item = getItem(position);
			TextView title = (TextView) row.findViewById(R.id.media_title);
			TextView date = (TextView) row.findViewById(R.id.media_date);
			ImageView image = (ImageView) row.findViewById(R.id.media_image);
			// Cleared so a recycled row does not show the previous item's image while the new one
			// loads.
			image.setImageDrawable(null);
			ImageView overlay = (ImageView) row.findViewById(R.id.media_overlay);
			
			title.setText(item.title);
			
			try {
				// getPubDate returns null for a missing or unreadable date, format then throws,
				// and the catch leaves the date blank.
				SimpleDateFormat displayFormat = new SimpleDateFormat("MMMM dd, yyyy");
				date.setText(displayFormat.format(item.getPubDate()));
			} catch (Exception e) {
				date.setText("");
			}
			
			// The image view's tag holds the task loading into it; the one started for the row's
			// earlier item is cancelled.
			BitmapLoader currentLoader = (BitmapLoader) image.getTag();
			if(currentLoader != null)
				currentLoader.cancel(true);
			
			String url;
			if(imageSource == ENCLOSURE)
				url = item.enclosureUrl;
			else
				url = item.thumbnail;
			
			BitmapLoader loader = new BitmapLoader(image, R.drawable.fallback_icon);
			// execute returns the task itself, stored as the tag so the next rebind can cancel it.
			image.setTag(loader.execute(url));
			overlay.setImageResource(overlayId);
			
			return row;
		}
	}
}
