/*
 * Stand-in for Google Play services ads' PublisherAdRequest, which no registry here serves: it keeps
 * the location and network extras it is built with.
 */
package com.google.android.gms.ads.doubleclick;

import android.location.Location;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.util.ArrayList;
import java.util.List;

public final class PublisherAdRequest {
	final Location location;
	final List<AdMobExtras> extras;

	private PublisherAdRequest(Location location, List<AdMobExtras> extras) {
		this.location = location;
		this.extras = extras;
	}

	public static final class Builder {
		private Location location;
		private final List<AdMobExtras> extras = new ArrayList<AdMobExtras>();

		public Builder setLocation(Location location) {
			this.location = location;
			return this;
		}

		public Builder addNetworkExtras(AdMobExtras networkExtras) {
			extras.add(networkExtras);
			return this;
		}

		public PublisherAdRequest build() {
			return new PublisherAdRequest(location, new ArrayList<AdMobExtras>(extras));
		}
	}
}
