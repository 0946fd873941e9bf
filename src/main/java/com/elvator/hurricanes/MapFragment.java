package com.elvator.hurricanes;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Shows one forecast map in a zoomable web view.
 */
public class MapFragment extends Fragment {

	private WebView webView;
	private String mapUrl;

	/**
	 * Can be called before the view exists, and onCreateView then loads the map.
	 */
	public void setMapUrl(String mapUrl) {
		this.mapUrl = mapUrl;
		if (webView != null) {
			webView.loadUrl(mapUrl);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		webView = new WebView(getActivity());
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.loadUrl(mapUrl);
		return webView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		webView = null;
	}
}
