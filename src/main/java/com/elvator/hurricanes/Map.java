/*
 * Holds one map's title, URL and width as public fields.
 */
package com.elvator.hurricanes;

public class Map {
	public String title;
	public String url;
	public int width;
	
	public Map(String title, String url, int width) {
		this.title = title;
		this.url = url;
		this.width = width;
	}
}
