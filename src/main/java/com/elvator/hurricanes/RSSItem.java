package com.elvator.hurricanes;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RSSItem {
	public String title;
	public String description;
	public String link;
	public String pubDate;
	public String enclosureUrl;
	public List<String> enclosureUrls;
	public String thumbnail;
	public List<String> captions;
	public String mediaUrl;
	
	public RSSItem() {
		// Both lists start with room for 15 entries and grow if more are added.
		enclosureUrls = new ArrayList<String>(15);
		captions = new ArrayList<String>(15);
	}
	
	/**
	 * Returns null when pubDate is absent or does not match the pattern. Day and month names are
	 * read in English, as feeds write them, whatever the device's locale.
	 */
	public Date getPubDate() {
		Date date = null;
		
		if(pubDate != null) {
			SimpleDateFormat inputFormat = new SimpleDateFormat("EEE, dd MMM yyyy kk:mm:ss Z", Locale.US);
			try {
				date = inputFormat.parse(pubDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		return date;
	}
}
