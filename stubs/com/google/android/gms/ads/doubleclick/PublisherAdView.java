/*
 * Stand-in for Google Play services ads' PublisherAdView, which no registry here serves. No ad
 * network is reached: the view stays blank, and loadAd logs the request it gets. As a banner does, it
 * measures to its first ad size, in pixels at the display's density.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdSize;

import java.util.Arrays;

public class PublisherAdView extends View {
	private String adUnitId;
	private AdSize[] adSizes;

	public PublisherAdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSizes(AdSize... adSizes) {
		this.adSizes = adSizes;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (adSizes == null || adSizes.length == 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		setMeasuredDimension(resolveSize(adSizes[0].getWidthInPixels(getContext()), widthMeasureSpec),
				resolveSize(adSizes[0].getHeightInPixels(getContext()), heightMeasureSpec));
	}

	public void loadAd(PublisherAdRequest request) {
		Location location = request.location;
		Log.i("PublisherAdView", "Ad request for " + adUnitId + ", sizes " + Arrays.toString(adSizes)
				+ (location == null ? "" : ", location " + location.getLatitude() + "," + location.getLongitude())
				+ ", extras " + request.extras);
	}
}
