/*
 * Sends small XML requests to a news endpoint and turns the XML replies into a flat string map,
 * and separately downloads an RSS feed from a given URL and collects its items. getHubNews and
 * getPortalRSS share one flow: build a root element naming the request type, version and language,
 * post it, stop early on a transport status string, else pull-parse the reply. During parsing the
 * name of the last opened element is kept so that the next text event can be filed under it. Any
 * exception during posting or parsing is swallowed, and the caller gets whatever had been
 * collected up to that point.
 */
package com.daldavel.hub.rosemary;

import com.daldavel.hub.httpclient.HttpClient;
import com.daldavel.hub.httpclient.RosemaryHttp;
import com.daldavel.hub.internal.CSHubInternal;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class RosemaryWSNews {
	/**
	 * Appended to the shared server base URL; both map-returning methods post to this same path
	 * and differ only in the type attribute of the request root.
	 */
	private final String SUB_URL = "/func/news.func";
	
	/**
	 * Inner (non-static) class, so instances belong to an enclosing RosemaryWSNews; title and link
	 * stay null when a feed item has no such child.
	 */
	public class RSSItem {
		public String title = null;
		public String link = null;
		
		RSSItem() {}
		
		RSSItem(String _title, String _link) {
			title = _title;
			link = _link;
		}
	}
	
	/**
	 * Map keys are "type" from the reply's root attribute plus any of newsimageurl, linkurl,
	 * result, resultmsg, errorcode and errormsg found as element text; an early failure yields an
	 * empty map.
	 */
	public HashMap<String,String> getHubNews() {
		String targetURL = RosemarySharedData.getRosemarySharedData().ServerBaseURL + SUB_URL;
		String postData = "<com2ushub type='hub_news' ver='" + Rosemary.getVersionWithAPIType("hub_news") + "' lang='" + RosemarySharedData.getRosemarySharedData().apiCountryCode + "'>";
		String postDataSentence = "<?xml version='1.0' encoding='UTF-8'?>" + postData + "</com2ushub>";
		
		HashMap<String,String> returnData = new HashMap<String,String>();
		
		RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();
		InputStream stream = null;
		try {
			String tmpReturn = hubWSPostHttps.post(targetURL, postDataSentence);
			
			// These status strings from the HTTP helper take the place of a reply body, so they
			// are stored under "result", and callers can check one key for both server and network
			// outcomes.
			if(tmpReturn.equals("offline") || tmpReturn.equals("timeout") || tmpReturn.equals("unknownhost")) {
				returnData.put("result", tmpReturn);
				return returnData;
			}
			
			// The body is turned back into UTF-8 bytes so it matches the encoding given to
			// setInput below.
			stream = new ByteArrayInputStream(tmpReturn.getBytes("UTF-8"));
			
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();
			
			parser.setInput(stream, "UTF-8");
			
			int parserEvent = parser.getEventType();
			String tag = "";
			
			while(parserEvent != XmlPullParser.END_DOCUMENT) {
				switch(parserEvent) {
					case XmlPullParser.START_TAG:
						// For example, with <result>0</result> this start tag sets tag to
						// "result", the text event stores "0", and the end tag clears tag so
						// whitespace before the next element is not stored.
						tag = parser.getName();
						if(tag.equals("com2ushub")) {
							String type = parser.getAttributeValue(null, "type");
							// The value is null if the reply root has no type attribute; HashMap
							// accepts it.
							returnData.put("type", type);
							String ver = parser.getAttributeValue(null, "version");
							String lang = parser.getAttributeValue(null, "lang");
						}
						 
						break;
					case XmlPullParser.END_TAG:
						tag = "";
						break;
					case XmlPullParser.TEXT:
						if(tag != "") {
							if(tag.equals("newsimageurl")) {
								// put replaces any earlier value, so if a tag appears twice the
								// last text wins.
								returnData.put(tag, parser.getText());
							} else if(tag.equals("linkurl")) {
								returnData.put(tag, parser.getText());
							} else if(tag.equals("result")) {
								returnData.put(tag, parser.getText());
							} else if(tag.equals("resultmsg")) {
								returnData.put(tag, parser.getText());
							} else if (tag.equals("errorcode")) {
								returnData.put(tag, parser.getText());
							} else if (tag.equals("errormsg")) {
								returnData.put(tag, parser.getText());
							}
						}
						break;
				}
				parserEvent = parser.next();
			}
		} catch(Exception e) {			
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
			} catch (NullPointerException e) {
			}
		}
		
		return returnData;
	}

	/**
	 * Same flow as getHubNews with request type portal_rss; apart from the shared result and error
	 * keys, the only extra value taken from the reply is feedurl.
	 */
	public HashMap<String,String> getPortalRSS() {
		String targetURL = RosemarySharedData.getRosemarySharedData().ServerBaseURL + SUB_URL;
		String postData = "<com2ushub type='portal_rss' ver='" + Rosemary.getVersionWithAPIType("portal_rss") + "' lang='" + RosemarySharedData.getRosemarySharedData().apiCountryCode + "'>";
		String postDataSentence = "<?xml version='1.0' encoding='UTF-8'?>" + postData + "</com2ushub>";
		
		HashMap<String,String> returnData = new HashMap<String,String>();
		
		RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();
		InputStream stream = null;
		try {
			String tmpReturn = hubWSPostHttps.post(targetURL, postDataSentence);
			
			if(tmpReturn.equals("offline") || tmpReturn.equals("timeout") || tmpReturn.equals("unknownhost")) {
				returnData.put("result", tmpReturn);
				return returnData;
			}
			
			stream = new ByteArrayInputStream(tmpReturn.getBytes("UTF-8"));
			
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();
			
			parser.setInput(stream, "UTF-8");
			
			int parserEvent = parser.getEventType();
			String tag = "";
			
			while(parserEvent != XmlPullParser.END_DOCUMENT) {
				switch(parserEvent) {
					case XmlPullParser.START_TAG:
						tag = parser.getName();
						if(tag.equals("com2ushub")) {
							String type = parser.getAttributeValue(null, "type");
							returnData.put("type", type);
							String ver = parser.getAttributeValue(null, "version");
							String lang = parser.getAttributeValue(null, "lang");
						}
						 
						break;
					case XmlPullParser.END_TAG:
						tag = "";
						break;
					case XmlPullParser.TEXT:
						if(tag != "") {
							if(tag.equals("feedurl")) {
								returnData.put(tag, parser.getText());
							} else if(tag.equals("result")) {
								returnData.put(tag, parser.getText());
							} else if(tag.equals("resultmsg")) {
								returnData.put(tag, parser.getText());
							} else if (tag.equals("errorcode")) {
								returnData.put(tag, parser.getText());
							} else if (tag.equals("errormsg")) {
								returnData.put(tag, parser.getText());
							}
						}
						break;
				}
				parserEvent = parser.next();
			}
		} catch(Exception e) {			
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
			} catch (NullPointerException e) {
			}
		}
		
		return returnData;
	}
	
	/**
	 * Reads the feed straight from the URL instead of going through the Rosemary HTTP helper, and
	 * returns the items completed before any exception, possibly none.
	 */
	public ArrayList<RSSItem> getObjectWithParseRSS(String targetURL) {
		ArrayList<RSSItem> returnData = new ArrayList<RSSItem>();
		
		InputStream stream = null;
		try {
			stream = new URL(targetURL).openStream();
			
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();
			
			parser.setInput(stream, "UTF-8");
			
			int parserEvent = parser.getEventType();
			String tag = "";
			RSSItem tmpRSSItem = null;
			while(parserEvent != XmlPullParser.END_DOCUMENT) {
				switch(parserEvent) {
					case XmlPullParser.START_TAG:
						tag = parser.getName();
						// A new item is started on each <item> and only added to the list at its
						// matching end tag, so an item cut off by a parse error is dropped.
						if(tag.equals("item")) {
							CSHubInternal.log("mj", "new RSSItem");
							tmpRSSItem = new RSSItem();
						}
						break;
						
					case XmlPullParser.END_TAG:
						if(parser.getName().equals("item")) {
							CSHubInternal.log("mj", "add RSSItem");
							returnData.add(tmpRSSItem);
						}
						tag = "";
						break;
					case XmlPullParser.TEXT:
						if(tag != "") {
							// Depth guards keep channel-level text out of items: in rss > channel
							// > item > title the item's title text is at depth 4, while the
							// channel's own title is at depth 3 and is skipped.
							if(tag.equals("title") && parser.getDepth() > 3) {
								CSHubInternal.log("mj", "add title");
								tmpRSSItem.title = new String(parser.getText());
							} else if(tag.equals("link") && parser.getDepth() > 3) {
								tmpRSSItem.link = new String(parser.getText());
								CSHubInternal.log("mj", "add link");
							} else if(tag.equals("dc:creator") && parser.getDepth() > 3) {
							} else if(tag.equals("description")) {
								if(parser.getDepth() == 3) {
								} else {
								}
							}
						}
						break;
				}
				parserEvent = parser.next();
			}
	} catch(Exception e) {
	}
		
		// Logs each collected title; a title is null when its item had none.
		for(int i=0;i<returnData.size();i++) {
			CSHubInternal.log("mj", returnData.get(i).title);
		}
		return returnData;
	}
}
