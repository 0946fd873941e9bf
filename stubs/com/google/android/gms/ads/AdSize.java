/*
 * Stand-in for Google Play services ads' AdSize, which no registry here serves: a banner's width
 * and height in dp.
 */
package com.google.android.gms.ads;

public final class AdSize {
	private final int width;
	private final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public String toString() {
		return width + "x" + height;
	}
}
