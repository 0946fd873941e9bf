/*
 * Stand-in for Google Analytics v3's Tracker, which no registry here serves. No analytics service
 * is reached: send logs the tracking id with the hit's fields.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;

public class Tracker {
	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void send(Map<String, String> params) {
		Log.i("Tracker", trackingId + " " + params);
	}
}
