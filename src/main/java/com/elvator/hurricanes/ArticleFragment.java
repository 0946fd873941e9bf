/*
 * Shows one RSS item: its title, its date, and its HTML description inside a styled page in a
 * WebView. setRSSItem can be called before or after the view exists. It always stores the values,
 * and fills the views immediately only if they are already built. Otherwise onCreateView fills
 * them once data has been set.
 */
package com.elvator.hurricanes;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

public class ArticleFragment extends Fragment {
	
	protected WebView webView;
	protected TextView titleView;
	protected TextView dateView;
	protected String data;
	protected String title;
	protected String date;
	/**
	 * The "#{text}" placeholder is replaced with the item's description. The light text colour
	 * assumes a dark background behind the page.
	 */
	private String htmlWrapper = "<html><head><style>body {color: #bceaff; margin:0; padding: 10px 0} p{margin-right:0; margin-left:0} a{color:#fff}</style></head><body>#{text}</body></html>";
	
	public void setRSSItem(RSSItem rssItem) {
		this.date = rssItem.pubDate;
		this.title = rssItem.title;
		// String.replace throws NullPointerException when the description is null.
		this.data = htmlWrapper.replace("#{text}", rssItem.description);

		if(getView() != null) {
			populate();
		}
	}
	
	private void populate() {
		// With a base URL the data is not read as a URL, so the style's "#" colours do not cut it off.
		webView.loadDataWithBaseURL(null, this.data, "text/html", "utf-8", null);
		titleView.setText(this.title);
		dateView.setText(this.date);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View layout = inflater.
				inflate(R.layout.article_frag, container, false);
		
		webView = (WebView)layout.findViewById(R.id.article_web_view);
		dateView = (TextView)layout.findViewById(R.id.article_date);
		titleView = (TextView)layout.findViewById(R.id.article_title);

		// Made transparent so the layout's background shows behind the light text.
		webView.setBackgroundColor(Color.TRANSPARENT);
		if (data != null) {
			populate();
		}
		
		return layout;
	}
	
	
}
