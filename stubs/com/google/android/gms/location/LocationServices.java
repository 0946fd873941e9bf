/*
 * Stand-in for Google Play services' LocationServices, which no registry here serves. The fused
 * location provider hands requests on to Android's LocationManager: GPS for high accuracy, the
 * network provider otherwise. Updates stop once the client is disconnected.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public final class LocationServices {
	public static final Object API = new Object();

	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

	private LocationServices() {
	}

	public static final class FusedLocationProviderApi {
		public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request,
				final LocationListener listener) {
			final LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
			String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
					? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
			manager.requestLocationUpdates(provider, request.getInterval(), 0, new android.location.LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					if (client.isConnected()) {
						listener.onLocationChanged(location);
					} else {
						manager.removeUpdates(this);
					}
				}
			}, Looper.getMainLooper());
		}
	}
}
