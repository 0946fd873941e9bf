package com.elvator.hurricanes;

/**
 * One of the station's Twitter accounts. The list shows it as its name and @screen_name.
 */
public class TwitterAccount {
	public String screenName;
	public String name;

	public TwitterAccount(String screenName, String name) {
		this.screenName = screenName;
		this.name = name;
	}

	@Override
	public String toString() {
		return name + "\n@" + screenName;
	}
}
