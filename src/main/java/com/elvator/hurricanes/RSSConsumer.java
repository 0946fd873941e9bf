/*
 * Receives an RSS load's result: the parsed items, or a failure.
 */
package com.elvator.hurricanes;

import java.util.List;

public interface RSSConsumer {
	public void onRSSLoaded(List<RSSItem> feed);
	public void onRSSFailure();
}
