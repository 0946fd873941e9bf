/*
 * Stand-in for Google Play services ads' AdMobExtras, which no registry here serves: the extras
 * bundle an ad request carries.
 */
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

public final class AdMobExtras {
	private final Bundle extras;

	public AdMobExtras(Bundle extras) {
		this.extras = extras;
	}

	@Override
	public String toString() {
		return extras.toString();
	}
}
