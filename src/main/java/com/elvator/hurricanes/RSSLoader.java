/*
 * Downloads an RSS document in the background, parses each item element into an RSSItem, and hands
 * the resulting list on the main thread to each registered consumer that is still reachable. The
 * URL arrives as the first execute argument. doInBackground opens and parses it, and onPostExecute
 * reports either the list or a failure, based on the success flag that the background step sets.
 * Consumers are kept as weak references in a list that is guarded by synchronizing on the loader,
 * so they can be added or removed from the constructor, setters or lifecycle callbacks while a
 * load is running.
 */
package com.elvator.hurricanes;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Loads an RSS XML file in the background and passes the data to the {@link RSSConsumer}.
 *
 */
public class RSSLoader extends AsyncTask<String, Integer, List<RSSItem>> {

	/**
	 * Weak references let a consumer be collected without unregistering; onPostExecute skips
	 * entries whose referent is gone.
	 */
	protected volatile List<WeakReference<RSSConsumer>> consumerRefs = new ArrayList<WeakReference<RSSConsumer>>(3);

	/**
	 * Set only after parsing finished and the stream closed without an exception; it decides
	 * between onRSSLoaded and onRSSFailure.
	 */
	protected boolean success;

	public RSSLoader(RSSConsumer consumer) {
		addConsumer(consumer);
	}

	public void addConsumer(RSSConsumer consumer) {
		synchronized (this) {
			consumerRefs.add(new WeakReference<RSSConsumer>(consumer));
		}
	}

	public void removeConsumer(RSSConsumer consumer) {
		synchronized (this) {
			for (int i = 0; i < consumerRefs.size(); i += 1) {
				// Compares by identity, so only that exact consumer instance is dropped.
				if (consumerRefs.get(i).get() == consumer) {
					consumerRefs.remove(i);
				}
			}
		}
	}

	@Override
	protected List<RSSItem> doInBackground(String... params) {
		List<RSSItem> ret = null;
		InputStream in;

		try {

			in = new URL(params[0]).openStream();

			try {
				ret = parse(in);
			} finally {
				in.close();
			}

			// Reaching here means both parse and close succeeded; any exception skips it, leaving
			// ret null and success false.
			success = true;


		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	@Override
	protected void onPostExecute(List<RSSItem> result) {

		synchronized (this) {

			for (int i = 0; i < consumerRefs.size(); i += 1) {

				RSSConsumer consumer = consumerRefs.get(i).get();

				if (consumer == null) {
					continue;
				}

				if (success) {
					consumer.onRSSLoaded(result);
				} else {
					consumer.onRSSFailure();
				}
			}
		}

	}

	/**
	 * Walks the pull-parser events once. A start of item creates a fresh RSSItem, child tags fill
	 * it while one exists, and the item's end tag appends it. Tags before the first item, such as
	 * a channel-level title, are ignored because item is still null.
	 */
	public static List<RSSItem> parse(InputStream in) throws XmlPullParserException, IOException {

		XmlPullParserFactory factory;
		XmlPullParser parser;
		String tagName;
		String url;
		List<RSSItem> items;
		RSSItem item = null;
		int evt;

		factory = XmlPullParserFactory.newInstance();
		parser = factory.newPullParser();
		parser.setInput(in, null);

		items = new ArrayList<RSSItem>(20);

		evt = parser.getEventType();

		while (evt != XmlPullParser.END_DOCUMENT) {

			if (evt == XmlPullParser.START_TAG) {

				tagName = parser.getName();

				if (tagName.equals("item")) {

					item = new RSSItem();

				} else if (item != null) {


					if (tagName.equals("title")) {

						item.title = getNextInnerXml(parser);

					} else if (tagName.equals("link")) {

						item.link = parser.nextText();

					} else if (tagName.equals("enclosure")) {

						url = parser.getAttributeValue(null, "url");

						// Only the first enclosure of an item is kept as enclosureUrl; later ones
						// are only added to the list.
						if (item.enclosureUrl == null) {
							item.enclosureUrl = url;
						}

						// Each enclosure appends its url and its caption together, keeping
						// enclosureUrls and captions index-aligned; a missing caption attribute is
						// stored as null.
						item.enclosureUrls.add(url);
						item.captions.add(parser.getAttributeValue(null, "caption"));

					} else if (tagName.equals("description")) {

						item.description = getNextInnerXml(parser);

					} else if (tagName.equals("pubDate")) {

						item.pubDate = getNextInnerXml(parser);

					} else if (tagName.equals("media:content")) {

						// Namespaced tags are matched by their literal prefixed name.
						item.mediaUrl = parser.getAttributeValue(null, "url");

					} else if (tagName.equals("media:thumbnail")) {

						item.thumbnail = parser.getAttributeValue(null, "url");

					}
				}

			} else if (evt == XmlPullParser.END_TAG) {

				tagName = parser.getName();

				if (tagName.equals("item")) {

					items.add(item);
				}
			}

			evt = parser.next();

		}

		return items;
	}

	/**
	 * Collects the text inside the element the parser is on and stops at the closing tag with the
	 * same name, leaving the parser there so the caller's next() continues after it. Any non-text
	 * event, such as a nested tag, trims what has been gathered and adds one space, so nested
	 * markup turns into word separation.
	 */
	public static String getNextInnerXml(XmlPullParser parser) throws XmlPullParserException, IOException {

		String ret;
		String name;
		int evt;

		// this will be the type of event in the current $parser position

		evt = parser.getEventType();

		if (evt != XmlPullParser.START_TAG) {
			throw new XmlPullParserException("Invalid place to start getNextInnerXml");
		}

		name = parser.getName();

		ret = "";

		while (evt != XmlPullParser.END_TAG || !parser.getName().equals(name)) {

			if (evt == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("Reached the end without closing the tag.");
			} else if (evt == XmlPullParser.TEXT) {
				ret += parser.getText();
			} else {
				ret = ret.trim() + " ";
			}

			evt = parser.next();
		}

		// After the final trim, the two listed numeric character references are replaced with a
		// dash and an apostrophe.
		return ret.trim().replace("&#150;", " - ").replace("&#146;", "'");
	}


}
