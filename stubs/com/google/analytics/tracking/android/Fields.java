/*
 * Stand-in for Google Analytics v3's Fields, which no registry here serves: names of hit fields.
 */
package com.google.analytics.tracking.android;

public final class Fields {
	public static final String HIT_TYPE = "hitType";
	public static final String SCREEN_NAME = "screenName";

	private Fields() {
	}
}
