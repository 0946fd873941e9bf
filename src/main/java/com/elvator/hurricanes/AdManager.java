/*
 * Shows a banner ad in a caller-given layout and, when a location fix exists, attaches it to each
 * ad request. If Play services are available, the constructor connects a location client.
 * onConnected then subscribes to updates, and onLocationChanged stores each fix in
 * currentLocation, which refreshAd reads on every refresh. The two-argument refreshAd remembers
 * the layout and ad unit, so the no-argument form can rebuild the same ad later. stop disconnects
 * the client.
 */
package com.elvator.hurricanes;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class AdManager implements
	GoogleApiClient.ConnectionCallbacks,
	GoogleApiClient.OnConnectionFailedListener,
	LocationListener {
	
	private ViewGroup adLayout;
	private MainActivity activity;
	private String dfpAdUnitId;
	private Context appContext;
	String adURL;
	
	/**
	 * Latest fix delivered by onLocationChanged. It stays null until the first update arrives, and
	 * while it is null refreshAd sends requests without a location.
	 */
	Location currentLocation = null;
	/**
	 * Stays null when Play services are unavailable, so stop has to check for null before using
	 * it.
	 */
	GoogleApiClient mLocationClient = null;
	LocationRequest mLocationRequest = null;
	private static final int MILLISECONDS_PER_SECOND = 1000;
	public static final int UPDATE_INTERVAL_IN_SECONDS = 1800;
	/**
	 * 1000 × 1800 = 1,800,000 ms, which is 30 minutes. The product fits in an int before it is
	 * widened to long.
	 */
	private static final long UPDATE_INTERVAL =
	        MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;
	private static final int FASTEST_INTERVAL_IN_SECONDS = 1200;
	/**
	 * 1000 × 1200 = 1,200,000 ms, which is 20 minutes.
	 */
	private static final long FASTEST_INTERVAL =
	        MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;
	
	public AdManager(MainActivity activity) {
		this.activity = activity;
	    this.appContext = activity.getApplicationContext();
	    // Create the LocationRequest object
	    int resp = GooglePlayServicesUtil.isGooglePlayServicesAvailable(appContext);
	    // On any result other than SUCCESS no client is built, currentLocation is never set, and
	    // every ad loads without a location.
	    if (resp == ConnectionResult.SUCCESS) {
        	mLocationClient = new GoogleApiClient.Builder(activity)
	    	.addApi(LocationServices.API)
	    	.addConnectionCallbacks(this)
	    	.addOnConnectionFailedListener(this)
	    	.build();
        	
        	mLocationClient.connect();
        	mLocationRequest = LocationRequest.create();
	        // Use balanced power accuracy
	        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
	        // Set the update interval to 30 minutes
	        mLocationRequest.setInterval(UPDATE_INTERVAL);
	        // Set the fastest update interval to 20 minutes
	        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
	    }
	}
			
	/**
	 * Reuses the layout and unit stored by the last two-argument call. Before any such call
	 * adLayout is null; the resulting exception is caught and logged by the other overload.
	 */
	public void refreshAd() {
		this.refreshAd(adLayout, dfpAdUnitId);
	}
	
	public void refreshAd(ViewGroup layout, String adUnitId) {
		adLayout = layout;
		dfpAdUnitId = adUnitId;
		
		try {
			// Clears the previous ad view, so repeated refreshes leave exactly one ad view in the
			// layout.
			adLayout.removeAllViews();
			adLayout.refreshDrawableState();		
			// invalidate may only be called on the UI thread, while postInvalidate queues the
			// redraw from any other thread.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				adLayout.invalidate();
			} else {
				adLayout.postInvalidate();
			}
			
			// The view accepts creatives of either size, 300×50 or 320×50.
			AdSize[] adSizes = new AdSize[] { new AdSize(300, 50), new AdSize(320, 50) };
			PublisherAdView adView = new PublisherAdView(activity);
			adView.setAdUnitId(dfpAdUnitId);
			adView.setAdSizes(adSizes);
			adLayout.addView(adView);
						
			Bundle extras = new Bundle();
			extras.putString("kw", "top_banner");
			
			// With no fix yet, the request carries no location.
			Location loc = currentLocation == null ? null : new Location("");
			if(currentLocation != null) {
				loc.setLatitude(currentLocation.getLatitude());
				loc.setLongitude(currentLocation.getLongitude());
				loc.setAccuracy(currentLocation.getAccuracy());
				Log.i("elnefenAd", "Got location with lat = " + currentLocation.getLatitude() + " and long = " + currentLocation.getLongitude());
			} else {
				Log.w("elnefenAd", "No location yet");
			}
			
			adView.loadAd(new PublisherAdRequest.Builder()
			.setLocation(loc)
			.addNetworkExtras(new AdMobExtras(extras))
			.build());
		} catch (Exception ex) {
			// Any failure in the block, such as a null layout, is logged and swallowed, and the
			// layout may be left empty.
			Log.e("elnefenAd", "error refreshing ad: " + ex.getMessage());
		}
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.i("elnefenAd", "onConnectionFailed");
	    // Asks the user to resolve the cause, such as updating Play services, only when the result
	    // has a resolution; otherwise no location updates arrive.
	    if (connectionResult.hasResolution()) {
	    	Log.i("elnefenAd", "onConnectionFailed hasResolution");
	        try {
	        	// Uses request code 0, so the outcome is delivered to the activity's
	        	// onActivityResult.
	        	connectionResult.startResolutionForResult(activity, 0);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    } else {
	    	Log.i("elnefenAd", "onConnectionFailed no Resolution");
	    }
	}
	
	@Override
	public void onConnected(Bundle connectionHint) {
		Log.i("elnefenAd", "onConnected");
		// Replaces the request built in the constructor with one at high accuracy and a 30-minute
		// interval; no fastest interval is set here.
		mLocationRequest = LocationRequest.create();
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		mLocationRequest.setInterval(UPDATE_INTERVAL);
		// Each update arrives in this object's onLocationChanged.
		LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, mLocationRequest, this);

	}
		
	@Override
	public void onConnectionSuspended(int cause) {
	
	}
	
	/**
	 * Does nothing when Play services were unavailable or the client is not connected.
	 */
	public void stop() {
		if(mLocationClient != null && mLocationClient.isConnected()) {
			mLocationClient.disconnect();
		}
	}
	
	@Override
	public void onLocationChanged(Location location) {
		Log.i("elnefenAd", "onLocationChanged");
		currentLocation = location;
	}
}
