package com.elvator.hurricanes;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows one web page. Links followed inside it stay in the view, and Back walks its history.
 */
public class WebViewFragment extends Fragment {

	/**
	 * When set, each page the user opens inside the view is reported with trackPageView.
	 */
	public boolean recordHits;

	private WebView webView;
	private String url;
	private boolean manageSize = true;
	private boolean clearHistoryOnLoad;

	/**
	 * Can be called before the view exists. The page is loaded when the view is created, or by
	 * reset.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Whether the page is fitted to the screen's width. Otherwise it keeps its own size.
	 */
	public void setManageSize(boolean manageSize) {
		this.manageSize = manageSize;
	}

	/**
	 * Shows the page from its start again. Its history is cleared once it has loaded. A view not
	 * created yet loads the page fresh anyway.
	 */
	public void reset() {
		if (webView != null) {
			clearHistoryOnLoad = true;
			webView.loadUrl(url);
		}
	}

	/**
	 * Goes back in the page history and returns true when it can; otherwise returns false.
	 */
	public boolean onBackPressed() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		webView = new WebView(getActivity());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(manageSize);
		webView.getSettings().setLoadWithOverviewMode(manageSize);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				if (recordHits) {
					((MainActivity) getActivity()).trackPageView(url);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (clearHistoryOnLoad) {
					clearHistoryOnLoad = false;
					view.clearHistory();
				}
			}
		});
		webView.loadUrl(url);
		return webView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		webView = null;
	}
}
