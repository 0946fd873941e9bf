/*
 * Stand-in for Google Play services' GooglePlayServicesUtil, which no registry here serves. The
 * stand-ins in stubs/ are this app's Play services, so they are always available.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
