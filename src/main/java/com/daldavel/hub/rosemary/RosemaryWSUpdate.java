/*
 * Posts XML requests to an update endpoint on behalf of the current user, either reporting an
 * on/off connection status or asking for updates since a given time, and parses the reply into a
 * map. Both methods build the same request frame of game index, uid, did and sessionkey from
 * shared data and the user object, then add one method-specific element. The reply is parsed by
 * remembering the last opened element and storing the text of the result, resultmsg, errorcode and
 * errormsg elements, plus the root's type attribute. Transport failures and parse exceptions come
 * back as an early "result" entry or a partly filled map, not as thrown exceptions.
 */
package com.daldavel.hub.rosemary;

import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.httpclient.HttpClient;
import com.daldavel.hub.httpclient.RosemaryHttp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class RosemaryWSUpdate {
	/**
	 * Appended to the shared server base URL; both methods post here and are told apart by the
	 * type attribute.
	 */
	private final String SUB_URL = "/func/update.func";
	
	/**
	 * The user's fields are read while building the request, outside the try block, so a null
	 * currentUser throws to the caller instead of yielding a map.
	 */
	public HashMap<String,String> statusChange(CurrentUser currentUser, boolean isConnect) {
		String status = null;
		
		// The boolean is sent as the text "on" or "off" inside the status element.
		if(isConnect) {
			status = "on";
		} else {
			status = "off";
		}

		String targetURL = RosemarySharedData.getRosemarySharedData().ServerBaseURL + SUB_URL;
		String postData = "<com2ushub type='status_change' ver='" + Rosemary.getVersionWithAPIType("status_change") + "' lang='" + RosemarySharedData.getRosemarySharedData().apiCountryCode + "'>";
		String gameIndexXml = "<gameindex>" + RosemarySharedData.getRosemarySharedData().gameIndex + "</gameindex>";
		String uidXml = "<uid>" + currentUser.uid + "</uid>";
		String didXml = "<did>" + currentUser.did + "</did>";
		String sessionkeyXml = "<sessionkey>" + currentUser.sessionkey + "</sessionkey>";
		String statusXml = "<status>" + status + "</status>";
		// Elements follow the root in the order gameindex, uid, did, sessionkey, status; values
		// are concatenated into the XML as they are.
		String postDataSentence = "<?xml version='1.0' encoding='UTF-8'?>" + postData + gameIndexXml + uidXml + didXml + sessionkeyXml + statusXml + "</com2ushub>"; 
		
		HashMap<String,String> returnData = new HashMap<String,String>();
		
		RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();
		ByteArrayInputStream stream = null;
		try {
			String tmpReturn = hubWSPostHttps.post(targetURL, postDataSentence);
			
			// Network outcome strings replace a reply body and go under "result", so callers read
			// the same key as for a server result.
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
						// tag holds the last opened element and is cleared at each end tag, so
						// only text directly inside a recognised element is stored.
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
							if(tag.equals("result")) {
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
	 * The map is typed with Object values, but this method only puts strings in it: the root type
	 * and the four result and error fields.
	 */
	public HashMap<String,Object> update(CurrentUser currentUser, Date lastUpdateDate) {
		TimeZone gmt = TimeZone.getTimeZone("GMT");
		// Formatting in GMT makes the sent time independent of the device zone: a device at GMT+9
		// whose local clock shows 09:00:00 sends 00:00:00 for that instant; HH gives 24-hour
		// hours.
		SimpleDateFormat formatter_one = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
		formatter_one.setTimeZone(gmt);
		// This runs before the try block, so a null lastUpdateDate throws to the caller.
		String lastUpdateDateString = formatter_one.format(lastUpdateDate);

		String targetURL = RosemarySharedData.getRosemarySharedData().ServerBaseURL + SUB_URL;
		String postData = "<com2ushub type='update' ver='" + Rosemary.getVersionWithAPIType("update") + "' lang='" + RosemarySharedData.getRosemarySharedData().apiCountryCode + "'>";
		String gameIndexXml = "<gameindex>" + RosemarySharedData.getRosemarySharedData().gameIndex + "</gameindex>";
		String uidXml = "<uid>" + currentUser.uid + "</uid>";
		String didXml = "<did>" + currentUser.did + "</did>";
		String sessionkeyXml = "<sessionkey>" + currentUser.sessionkey + "</sessionkey>";
		String lastupdateDateXml = "<lastupdatedate>" + lastUpdateDateString + "</lastupdatedate>";
		// Same frame as statusChange, with lastupdatedate in place of status after sessionkey.
		String postDataSentence = "<?xml version='1.0' encoding='UTF-8'?>" + postData + gameIndexXml + uidXml + didXml + sessionkeyXml + lastupdateDateXml + "</com2ushub>";
				
		HashMap<String,Object> returnData = new HashMap<String,Object>();
		
		RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();
		ByteArrayInputStream stream = null;
		try {
			String tmpReturn = hubWSPostHttps.post(targetURL, postDataSentence);
			
			// A transport status string is returned under "result" without any parsing.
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
							if(tag.equals("result")) {
								// A repeated tag overwrites its earlier value, since put replaces
								// the mapping.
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
}
