/*
 * Holds an app's display name and package name as public fields.
 */
package com.elvator.hurricanes;

public class MarketApp {
	public String name;
	public String packageName;
	
	public MarketApp(String name, String packageName) {
		this.name = name;
		this.packageName = packageName;
	}
}
