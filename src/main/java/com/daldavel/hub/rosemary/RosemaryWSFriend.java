/*
 * Builds friend-related web-service calls as XML strings, posts each one to a single endpoint
 * through the shared RosemaryHttp client, and pull-parses the XML reply into a HashMap. Every
 * request uses the same envelope: an XML declaration, then a root element whose type attribute
 * names the call, with a version from Rosemary.getVersionWithAPIType and a language from
 * RosemarySharedData, then gameindex, uid, did and sessionkey from RosemarySharedData and the
 * CurrentUser. Each reply is read in one pass. The name of the element most recently opened
 * decides where the next text event goes, and the list calls also check nesting depth. The class
 * has no mutable fields, so calls are independent apart from the shared settings they read. The
 * "result" key carries the server's text, a network word returned by the HTTP layer, or "unknown"
 * after an exception.
 */
package com.daldavel.hub.rosemary;

import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.GameItem;
import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.httpclient.HttpClient;
import com.daldavel.hub.httpclient.RosemaryHttp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class RosemaryWSFriend {
	
	/**
	 * Appended to RosemarySharedData's ServerBaseURL, so every method posts to the same URL; only
	 * the root element's type attribute differs from call to call.
	 */
	private final String SUB_URL = "/func/friend.func";
	/**
	 * Plain lowercase string codes callers can pass as the friendtype argument of friendList or
	 * the action argument of friendRequestAction; escapeXml leaves them unchanged because they
	 * contain no special characters.
	 */
	public static final String friendtype_all = "all";
	public static final String friendtype_game_friends = "game_friends";
	public static final String friendtype_ohter_friends = "other_friends";
	public static final String faction_remove = "remove";
	public static final String action_accept = "accept";
	public static final String action_deny = "deny";
	public static final String action_cancel = "cancel";
	public static final String friendtype_both = "both";

	/**
	 * Escapes the five XML special characters so caller text cannot close or inject elements in
	 * the hand-built request. A null argument becomes the four-letter text "null" via
	 * String.valueOf. For example, a&b<c becomes a&amp;b&lt;c.
	 */
	private static String escapeXml(final String value) {
		String s = String.valueOf(value);
		// Capacity starts at the input length; each escaped character adds up to five more
		// characters, and the builder grows to absorb them.
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Posts a friend_request call carrying the escaped opponentuid and the request-from code, and
	 * returns the reply's flat fields as strings. requestfrom.getCode and the user fields are read
	 * while the body is built, before the try block, so a null user or requestfrom throws to the
	 * caller instead of producing "unknown".
	 */
	public HashMap<String, String> friendRequest(final CurrentUser user,final String opponentuid,final RosemaryType.RequestFrom requestfrom) {
		String url = RosemarySharedData.getRosemarySharedData().ServerBaseURL+SUB_URL;
		
		// The version lookup uses the same call name as the type attribute, so the two strings
		// must change together if the call is renamed.
		String xmlmsg = "<com2ushub type='friend_request' ver='"+Rosemary.getVersionWithAPIType("friend_request")+"' lang='" +RosemarySharedData.getRosemarySharedData().apiCountryCode+"'>";
		
		String p_gmindex = "<gameindex>"+RosemarySharedData.getRosemarySharedData().gameIndex+"</gameindex>";
		String p_uid;
		String p_did;
		String p_session;

		p_uid = "<uid>"+user.uid+"</uid>";
		p_did = "<did>"+user.did+"</did>";
		p_session = "<sessionkey>"+user.sessionkey+"</sessionkey>";

		// For opponentuid u1 the body ends with
		// <opponentuid>u1</opponentuid><requestfrom>…</requestfrom> followed by the root's closing
		// tag, in the order of the concatenation below.
		String p_opponentuid = "<opponentuid>"+escapeXml(opponentuid)+"</opponentuid>";
		String p_requestfrom = "<requestfrom>"+requestfrom.getCode()+"</requestfrom>";
		
		String Default = "<?xml version='1.0' encoding='UTF-8'?>";
		String endTag = "</com2ushub>";
		
		String SendXMLData = Default + xmlmsg + p_gmindex + p_uid + p_did + p_session + 
				p_opponentuid + p_requestfrom + endTag;

		XmlPullParserFactory factory;
		XmlPullParser xpp;
		HashMap<String, String> hm = new HashMap<String, String>();

		// The reply body comes back from post as a String, and it is compared with three fixed
		// words before any parsing happens.
		RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();
		String XmlResult;
		InputStream xmlStream = null;

		try {
		
			// post runs inside the try block. A thrown exception, or a null reply that makes
			// equals throw, therefore ends in the catch, which sets result to "unknown".
			XmlResult = hubWSPostHttps.post(url, SendXMLData);

			// These three words are handled as transport failures. The word is copied into
			// "result" and returned without parsing, so the map then holds only that key. The
			// finally block still runs, but xmlStream is still null, so nothing is closed.
			if (XmlResult.equals("offline") || XmlResult.equals("timeout") || XmlResult.equals("unknownhost")) {
				hm.put("result", XmlResult);
				return hm;
			}

			// The reply is encoded to UTF-8 bytes, and the parser is given the same encoding
			// below, so non-ASCII text survives the round trip. getBytes with a charset name
			// declares a checked exception, which the catch covers.
			xmlStream  =  new ByteArrayInputStream(XmlResult.getBytes("UTF-8"));

			// A new factory and parser are created on each call, so no parser state is shared
			// between calls. The default factory is not namespace aware, so
			// getAttributeValue(null, name) below matches plain attribute names.
			factory = XmlPullParserFactory.newInstance();
			xpp = factory.newPullParser();
		
			xpp.setInput(xmlStream, "UTF-8");
			
			int t = xpp.getEventType();
			
			// tag holds the element most recently opened and not yet closed, and TEXT events are
			// routed by it. It starts as the literal "" and is reset to it, and the tag != ""
			// checks compare identity, which works because Java interns that literal; assigning
			// any other empty string would change this.
			String tag = "";
			
			while (t != XmlPullParser.END_DOCUMENT) {
				switch (t) {
				case XmlPullParser.START_TAG:
				{
					tag = xpp.getName();
					String name, key;
					
					// Only the root's type attribute reaches the map. A missing attribute gives
					// null, which HashMap stores as a value.
					if (tag.equals("com2ushub")) {
						name = "type";
						key = xpp.getAttributeValue(null, name);
						hm.put(name, key);
						
						name = "version";
						key = xpp.getAttributeValue(null, name);
						name = "lang";
						key = xpp.getAttributeValue(null, name);

					} else if (tag.equals("friend")) {
						
						// The friend element's uid attribute is stored under "uid". If the reply
						// has several friend elements, the last one overwrites the earlier ones.
						name = "uid";
						key = xpp.getAttributeValue(null, name);
						hm.put(name, key);
					}
					
					break;
				}

				case XmlPullParser.TEXT:
				{
					// Whitespace between elements also arrives as TEXT. It is ignored either
					// because the previous END_TAG cleared tag or because the open element's name
					// is not in the list below.
					if (tag != "")
					{
						// Each listed element's text is stored under the element's own name and
						// overwrites any earlier value; for example, <errorcode>E1</errorcode>
						// puts errorcode→E1.
						if (tag.equals("result")){
							hm.put(tag, xpp.getText());
						}else if (tag.equals("resultmsg"))
						{
							hm.put(tag, xpp.getText());
						}else if (tag.equals("opponentuid")) {
							hm.put(tag, xpp.getText());
						} else if (tag.equals("friendtype")) {
							hm.put(tag, xpp.getText());
						}
						else if (tag.equals("errorcode"))
						{
							hm.put(tag, xpp.getText());
						}
						else if (tag.equals("errormsg"))
						{
							hm.put(tag, xpp.getText());
						}
					}

					break;
				}

				case XmlPullParser.END_TAG:
				
					// Clearing tag here stops text that follows a closing tag, such as the line
					// break after </result>, from being stored as that element's value.
					tag = "";
					
					break;

				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.END_DOCUMENT:
					break;
				}
				
				// next() merges character data and entity references into one TEXT event, so an
				// &amp; in a value arrives already decoded as &.
				t = xpp.next();
				
			}
			
		} catch (Exception e) {
			// An exception from a null reply, malformed XML or parser setup sets result to
			// "unknown" but keeps every key parsed before it, so callers can receive a partial
			// map.
			hm.put("result", "unknown");
		} finally {
			// The stream is an in-memory ByteArrayInputStream, whose close has no effect. The null
			// check covers the early network-word return and any failure that happens before the
			// stream exists.
			try {
		        if (xmlStream != null) {
		        	xmlStream.close();
		        }
			} catch (IOException e) {
			} catch (NullPointerException ne) {
			}
		}

		return hm;
	}

	/**
	 * Posts a friend_request_list call and returns the flat result, resultmsg, errorcode, errormsg
	 * and type strings, plus an ArrayList of User objects under "friendrequests", one for each
	 * friendrequest element, in reply order.
	 */
	public HashMap<String, Object> friendRequestList(final CurrentUser user) {
		String url = RosemarySharedData.getRosemarySharedData().ServerBaseURL+SUB_URL;
		
		String xmlmsg = "<com2ushub type='friend_request_list' ver='"+Rosemary.getVersionWithAPIType("friend_request_list")+"' lang='" +RosemarySharedData.getRosemarySharedData().apiCountryCode+"'>";
		
		String p_gmindex = "<gameindex>"+RosemarySharedData.getRosemarySharedData().gameIndex+"</gameindex>";
		String p_uid;
		String p_did;
		String p_session;

		p_uid = "<uid>"+user.uid+"</uid>";
		p_did = "<did>"+user.did+"</did>";
		p_session = "<sessionkey>"+user.sessionkey+"</sessionkey>";
		
		String Default = "<?xml version='1.0' encoding='UTF-8'?>";
		String endTag = "</com2ushub>";
		
		String SendXMLData = Default + xmlmsg + p_gmindex + p_uid + p_did + p_session + endTag;

		XmlPullParserFactory factory;
		XmlPullParser xpp;
		HashMap<String, Object> hm = new HashMap<String, Object>();
		// The list is put into the map before the request is sent, so an offline, timeout or
		// failed call still returns an empty list under "friendrequests" and callers need no null
		// check.
		ArrayList<Object> ar = new ArrayList<Object>();
		hm.put("friendrequests", ar);

		// Holds the entry being filled. It is created at each friendrequest start tag and appended
		// at that element's end tag, so its fields are only valid between those two events.
		User _friendrequest = null;

		RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();
		String XmlResult;
		InputStream xmlStream = null;

		try {
		
			XmlResult = hubWSPostHttps.post(url, SendXMLData);

			if (XmlResult.equals("offline") || XmlResult.equals("timeout") || XmlResult.equals("unknownhost")) {
				hm.put("result", XmlResult);
				return hm;
			}

			xmlStream  =  new ByteArrayInputStream(XmlResult.getBytes("UTF-8"));

			factory = XmlPullParserFactory.newInstance();
			xpp = factory.newPullParser();
		
			xpp.setInput(xmlStream, "UTF-8");
			
			int t = xpp.getEventType();
			
			String tag = "";
			
			while (t != XmlPullParser.END_DOCUMENT) {
				switch (t) {
				case XmlPullParser.START_TAG:
				{
					tag = xpp.getName();
					String name, key;
					
					if (tag.equals("com2ushub")) {
						name = "type";
						key = xpp.getAttributeValue(null, name);
						hm.put(name, key);
						
						name = "version";
						key = xpp.getAttributeValue(null, name);
						name = "lang";
						key = xpp.getAttributeValue(null, name);

					} else if (tag.equals("friendrequests")) {
					} else if (tag.equals("friendrequest")) {
						// A new User for each entry keeps entries from sharing fields. The uid
						// comes from the element's attribute; the other fields come from child
						// element text.
						_friendrequest = new User();

						name = "uid";
						key = xpp.getAttributeValue(null, name);
						_friendrequest.uid = key;
						
					} 
					
					break;
				}

				case XmlPullParser.TEXT:
				{
					if (tag != "")
					{
						if (tag.equals("result")) {
							hm.put(tag, xpp.getText());
						}else if (tag.equals("resultmsg")) {
							hm.put(tag, xpp.getText());
						}else if (tag.equals("requestfrom")) {
							// Entry fields are matched by element name alone, with no depth check,
							// and assume a friendrequest element is open; text for them arriving
							// earlier would meet a null entry, and the resulting exception sets
							// result to "unknown".
							_friendrequest.requestfrom = xpp.getText();
						} else if (tag.equals("pubavatar")) {
							_friendrequest.pubavatar = xpp.getText();
						} else if (tag.equals("privavatar")) {
							_friendrequest.privavatar = xpp.getText();
						} else if (tag.equals("nickname")) {
							_friendrequest.nickname = xpp.getText();
						} else if (tag.equals("comment")) {
							_friendrequest.comment = xpp.getText();
						} else if (tag.equals("status")) {
							_friendrequest.status = xpp.getText();
						} else if (tag.equals("errorcode")) {
							hm.put(tag, xpp.getText());
						} else if (tag.equals("errormsg")) {
							hm.put(tag, xpp.getText());
						} 
					}

					break;
				}

				case XmlPullParser.END_TAG:
					// The filled User is appended on the entry's closing tag. The cast from
					// ArrayList<Object> to ArrayList<User> is unchecked but works because generics
					// are erased at run time; for example, two friendrequest elements give a list
					// of size two.
					if (xpp.getName().equals("friendrequest")) {
						((ArrayList<User>)hm.get("friendrequests")).add(_friendrequest);
					} 
					tag = "";
					break;

				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.END_DOCUMENT:
					break;
				}
				
				t = xpp.next();
				
			}
			
		} catch (Exception e) {
			hm.put("result", "unknown");
		} finally {
			try {
		        if (xmlStream != null) {
		        	xmlStream.close();
		        }
			} catch (IOException e) {
			} catch (NullPointerException ne) {
			}
		}

		return hm;
	}

	/**
	 * Posts a friend_request_action call carrying the escaped opponentuid and action strings. It
	 * returns the reply's result, resultmsg, errorcode, errormsg and type, plus its opponentuid,
	 * action and friendtype texts, all as strings.
	 */
	public HashMap<String, String> friendRequestAction(final CurrentUser user,final String opponentuid,final String action) {
		String url = RosemarySharedData.getRosemarySharedData().ServerBaseURL+SUB_URL;
		
		String xmlmsg = "<com2ushub type='friend_request_action' ver='"+Rosemary.getVersionWithAPIType("friend_request_action")+"' lang='" +RosemarySharedData.getRosemarySharedData().apiCountryCode+"'>";
		
		String p_gmindex = "<gameindex>"+RosemarySharedData.getRosemarySharedData().gameIndex+"</gameindex>";
		String p_uid;
		String p_did;
		String p_session;

		p_uid = "<uid>"+user.uid+"</uid>";
		p_did = "<did>"+user.did+"</did>";
		p_session = "<sessionkey>"+user.sessionkey+"</sessionkey>";

		String p_opponentuid = "<opponentuid>"+escapeXml(opponentuid)+"</opponentuid>";
		// Example: action "deny" is sent as <action>deny</action>, and a value a<b would be sent
		// as a&lt;b.
		String p_action = "<action>"+escapeXml(action)+"</action>";
		
		String Default = "<?xml version='1.0' encoding='UTF-8'?>";
		String endTag = "</com2ushub>";
		
		String SendXMLData = Default + xmlmsg + p_gmindex + p_uid + p_did + p_session + 
				 p_opponentuid + p_action + endTag;

		XmlPullParserFactory factory;
		XmlPullParser xpp;
		HashMap<String, String> hm = new HashMap<String, String>();

		RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();
		String XmlResult;
		InputStream xmlStream = null;

		try {
		
			XmlResult = hubWSPostHttps.post(url, SendXMLData);

			if (XmlResult.equals("offline") || XmlResult.equals("timeout") || XmlResult.equals("unknownhost")) {
				hm.put("result", XmlResult);
				return hm;
			}

			xmlStream  =  new ByteArrayInputStream(XmlResult.getBytes("UTF-8"));

			factory = XmlPullParserFactory.newInstance();
			xpp = factory.newPullParser();
		
			xpp.setInput(xmlStream, "UTF-8");
			
			int t = xpp.getEventType();
			
			String tag = "";
			
			while (t != XmlPullParser.END_DOCUMENT) {
				switch (t) {
				case XmlPullParser.START_TAG:
				{
					tag = xpp.getName();
					String name, key;
					
					// Only the root's type attribute is read from start tags; every other value in
					// this reply comes from element text.
					if (tag.equals("com2ushub")) {
						name = "type";
						key = xpp.getAttributeValue(null, name);
						hm.put(name, key);
						
						name = "version";
						key = xpp.getAttributeValue(null, name);
						name = "lang";
						key = xpp.getAttributeValue(null, name);

					} 

					break;
				}

				case XmlPullParser.TEXT:
				{
					if (tag != "")
					{
						// Text is matched by element name only, so an element with one of these
						// names at any depth sets the map value, and the last occurrence wins.
						if (tag.equals("result"))
						{
							hm.put(tag, xpp.getText());
						}else if (tag.equals("resultmsg"))
						{
							hm.put(tag, xpp.getText());
						}else if (tag.equals("opponentuid")) {
							hm.put(tag, xpp.getText());
						} else if (tag.equals("action")) {
							hm.put(tag, xpp.getText());
						} else if (tag.equals("friendtype")) {
							hm.put(tag, xpp.getText());
						} else if (tag.equals("errorcode"))
						{
							hm.put(tag, xpp.getText());
						}
						else if (tag.equals("errormsg"))
						{
							hm.put(tag, xpp.getText());
						}
					}

					break;
				}

				case XmlPullParser.END_TAG:
					tag = "";
					break;

				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.END_DOCUMENT:
					break;
				}
				
				t = xpp.next();
				
			}
			
		} catch (Exception e) {
			// Keys already parsed remain after this line; only result is replaced.
			hm.put("result", "unknown");
		} finally {
			try {
		        if (xmlStream != null) {
		        	xmlStream.close();
		        }
			} catch (IOException e) {
			} catch (NullPointerException ne) {
			}
		}

		return hm;
	}

	/**
	 * Posts a friend_list call. friend is sent as the opponentuid element, count and offset as
	 * decimal text, and friendtype escaped. Example: count 20 and offset 40 produce
	 * <count>20</count><offset>40</offset>; a negative int is sent with its minus sign.
	 */
	public HashMap<String, Object> friendList(final CurrentUser user, final String friend, final int count, final int offset, final String friendtype ) {
		String url = RosemarySharedData.getRosemarySharedData().ServerBaseURL+SUB_URL;
		
		String xmlmsg = "<com2ushub type='friend_list' ver='"+Rosemary.getVersionWithAPIType("friend_list")+"' lang='" +RosemarySharedData.getRosemarySharedData().apiCountryCode+"'>";
		
		String p_gmindex = "<gameindex>"+RosemarySharedData.getRosemarySharedData().gameIndex+"</gameindex>";
		String p_uid;
		String p_did;
		String p_session;
		
		p_uid = "<uid>"+user.uid+"</uid>";
		p_did = "<did>"+user.did+"</did>";
		p_session = "<sessionkey>"+user.sessionkey+"</sessionkey>";
		String p_friend = "<opponentuid>"+escapeXml(friend)+"</opponentuid>";
		String p_count = "<count>"+String.valueOf(count)+"</count>";
		String p_offset = "<offset>"+String.valueOf(offset)+"</offset>";
		String p_friendtype = "<friendtype>"+escapeXml(friendtype)+"</friendtype>";

		String Default = "<?xml version='1.0' encoding='UTF-8'?>";
		String endTag = "</com2ushub>";
		
		String SendXMLData = Default + xmlmsg + p_gmindex + p_uid + p_did + p_session + p_friend +
				p_count + p_offset + p_friendtype + endTag;

		XmlPullParserFactory factory;
		XmlPullParser xpp;
		HashMap<String, Object> hm = new HashMap<String, Object>();

		ArrayList<Object> ar = new ArrayList<Object>();
		// Registered before the call, as in the other list methods, so "friends" is present even
		// when a network word is returned.
		hm.put("friends", ar);
		
		User _list = null;
		
		RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();
		String XmlResult;

		InputStream xmlStream = null;
		try {
		
			XmlResult = hubWSPostHttps.post(url, SendXMLData);

			if (XmlResult.equals("offline") || XmlResult.equals("timeout") || XmlResult.equals("unknownhost")) {
				hm.put("result", XmlResult);
				return hm;
			}

			xmlStream  =  new ByteArrayInputStream(XmlResult.getBytes("UTF-8"));

			factory = XmlPullParserFactory.newInstance();
			xpp = factory.newPullParser();
			xpp.setInput(xmlStream, "UTF-8");
			
			int t = xpp.getEventType();
			
			String tag = "";
			
			while (t != XmlPullParser.END_DOCUMENT) {
				switch (t) {
					case XmlPullParser.START_TAG:
					{
						tag = xpp.getName();
						String name, key;
						
						if (tag.equals("com2ushub")) {
							name = "type";
							key = xpp.getAttributeValue(null, name);
							hm.put(name, key);
							
							name = "version";
							key = xpp.getAttributeValue(null, name);
							name = "lang";
							key = xpp.getAttributeValue(null, name);
		
						} else if (tag.equals("friends")) {
							// The two count attributes of the friends element are stored as
							// strings without parsing; a missing attribute stores null under its
							// key.
							name = "game_friends_count";
							key = xpp.getAttributeValue(null, name);
							hm.put(name, key);
							name = "other_friends_count";
							key = xpp.getAttributeValue(null, name);
							hm.put(name, key);
						} else if (tag.equals("friend")) {
							// Each friend start tag replaces _list. The previous entry is kept
							// because it was already appended at its own end tag.
							_list = new User();
	
							name = "uid";
							key = xpp.getAttributeValue(null, name);
							_list.uid = key;
							
						} 
						
						break;
					}
	
					case XmlPullParser.TEXT:
					{
						if (tag != "")
						{
							if (tag.equals("result"))
							{
								hm.put(tag, xpp.getText());
							}else if (tag.equals("resultmsg"))
							{
								hm.put(tag, xpp.getText());
							}else if (tag.equals("opponentuid")) {
								hm.put(tag, xpp.getText());
							} else if (tag.equals("nickname")) {
								// Entry fields are matched by name without a depth check, unlike
								// friendProfile. Text of a country element fills countryCode, and
								// opponentuid text goes to the map rather than to the entry.
								_list.nickname = xpp.getText();
							} else if (tag.equals("pubavatar")) {
								_list.pubavatar = xpp.getText();
							} else if (tag.equals("privavatar")) {
								_list.privavatar = xpp.getText();
							} else if (tag.equals("comment")) {
								_list.comment = xpp.getText();
							} else if (tag.equals("country")) {
								_list.countryCode = xpp.getText();
							} else if (tag.equals("friendtype")) {
								_list.friendtype = xpp.getText();
							} else if (tag.equals("errorcode"))
							{
								hm.put(tag, xpp.getText());
							}
							else if (tag.equals("errormsg"))
							{
								hm.put(tag, xpp.getText());
							}
						}
	
						break;
					}
	
					case XmlPullParser.END_TAG:
						// Because entries are appended only on the closing friend tag, an entry
						// cut off by malformed XML is never added; the parse exception then sets
						// result to "unknown".
						if (xpp.getName().equals("friend")) {
							((ArrayList<User>)hm.get("friends")).add(_list);
						} 
						tag = "";
						break;
	
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.END_DOCUMENT:
						break;
				}
				
				t = xpp.next();
				
			}

		} catch (Exception e) {
			hm.put("result", "unknown");
		} finally {
			try {
		        if (xmlStream != null) {
		        	xmlStream.close();
		        }
			} catch (IOException e) {
			} catch (NullPointerException ne) {
			}
		}
		
		return hm;
	}

	/**
	 * Posts a friend_profile call with the escaped opponent and gamescount and friendscount as
	 * decimal text. It returns the flat profile fields, a "friends" list of User objects and a
	 * "games" list of GameItem objects, with each list's count attribute stored under its own key.
	 */
	public HashMap<String, Object> friendProfile(final CurrentUser user, final String opponent, final int gamescount, final int friendscount) {
		String url = RosemarySharedData.getRosemarySharedData().ServerBaseURL+SUB_URL;

		
		String xmlmsg = "<com2ushub type='friend_profile' ver='"+Rosemary.getVersionWithAPIType("friend_profile")+"' lang='" +RosemarySharedData.getRosemarySharedData().apiCountryCode+"'>";
		
		String p_gmindex = "<gameindex>"+RosemarySharedData.getRosemarySharedData().gameIndex+"</gameindex>";
		String p_uid;
		String p_did;
		String p_sessionkey;
		
		p_uid = "<uid>"+user.uid+"</uid>";
		p_did = "<did>"+user.did+"</did>";
		p_sessionkey = "<sessionkey>" + user.sessionkey+"</sessionkey>";

		String p_opponentuid = "<opponentuid>" + escapeXml(opponent) + "</opponentuid>";
		String p_gamescount = "<gamescount>" + String.valueOf(gamescount)+"</gamescount>";
		String p_friendscount = "<friendscount>" + String.valueOf(friendscount)+"</friendscount>";

		
		String Default = "<?xml version='1.0' encoding='UTF-8'?>";
		String endTag = "</com2ushub>";
		
		String SendXMLData = Default + xmlmsg + p_gmindex + p_uid + p_did + p_sessionkey + p_opponentuid 
				+ p_gamescount + p_friendscount + endTag;

		XmlPullParserFactory factory;
		XmlPullParser xpp;
		HashMap<String, Object> hm = new HashMap<String, Object>();
		
		// Both lists are registered before the request, so each key exists whatever the outcome.
		ArrayList<Object> friends = new ArrayList<Object>();
		hm.put("friends", friends);
		ArrayList<Object> games = new ArrayList<Object>();
		hm.put("games", games);

		User _friend = null;
		GameItem _game = null;

		RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();
		String XmlResult;

		InputStream xmlStream = null;
		try {
		
			XmlResult = hubWSPostHttps.post(url, SendXMLData);

			if (XmlResult.equals("offline") || XmlResult.equals("timeout") || XmlResult.equals("unknownhost")) {
				hm.put("result", XmlResult);
				return hm;
			}

			xmlStream  =  new ByteArrayInputStream(XmlResult.getBytes("UTF-8"));

			factory = XmlPullParserFactory.newInstance();
			xpp = factory.newPullParser();
			xpp.setInput(xmlStream, "UTF-8");
			
			int t = xpp.getEventType();
			
			String tag = "";
			
			while (t != XmlPullParser.END_DOCUMENT) {
				switch (t) {
					case XmlPullParser.START_TAG:
					{
						tag = xpp.getName();
						String name, key;
	
						if (tag.equals("com2ushub")) {
							name = "type";
							key = xpp.getAttributeValue(null, name);
							hm.put(name, key);
							
							name = "version";
							key = xpp.getAttributeValue(null, name);
							name = "lang";
							key = xpp.getAttributeValue(null, name);
		
						} else if (tag.equals("friends")) {
							// Stored as friends_count, separate from games_count below, so the
							// count attributes of the friends and games elements do not overwrite
							// each other.
							name = "count";
							key = xpp.getAttributeValue(null, name);
							hm.put("friends_count", key);
						} else if (tag.equals("friend")) {
							_friend = new User();

							name = "uid";
							key = xpp.getAttributeValue(null, name);
							_friend.uid = key;
						} else if (tag.equals("games")) {
							name = "count";
							key = xpp.getAttributeValue(null, name);
							hm.put("games_count", key);
						} else if (tag.equals("game")) {
							// GameItem takes its gameindex from the attribute; its other fields
							// come from child text at depth 4.
							_game = new GameItem();

							name = "gameindex";
							key = xpp.getAttributeValue(null, name);
							_game.gameindex = key;
						} 

	
						break;
					}
	
					case XmlPullParser.TEXT:
					{
						if (tag != "")
						{
							if (tag.equals("result"))
							{
								hm.put(tag, xpp.getText());
							}else if (tag.equals("resultmsg"))
							{
								hm.put(tag, xpp.getText());
							} else {
								// depth 2: the opponent's own profile; depth 4: an entry of the friend or game list
								if (xpp.getDepth() == 2) {
									// Depth counts the root as 1, so text here sits directly under
									// the root; for example, <nickname>N</nickname> there puts
									// nickname→N into the map, not onto a list entry.
									if (tag.equals("opponentuid")) {
										hm.put(tag, xpp.getText());
									} else if (tag.equals("nickname")) {
										hm.put(tag, xpp.getText());
									} else if (tag.equals("pubavatar")) {
										hm.put(tag, xpp.getText());
									} else if (tag.equals("privavatar")) {
										hm.put(tag, xpp.getText());
									} else if (tag.equals("friendtype")) {
										hm.put(tag, xpp.getText());
									} else if (tag.equals("status")) {
										hm.put(tag, xpp.getText());
									} else if (tag.equals("comment")) {
										hm.put(tag, xpp.getText());
									} else if (tag.equals("country")) {
										hm.put(tag, xpp.getText());
									} else if (tag.equals("gender")) {
										hm.put(tag, xpp.getText());
									} else if (tag.equals("bloodtype")) {
										hm.put(tag, xpp.getText());
									} else if (tag.equals("errorcode")) {
										hm.put(tag, xpp.getText());
									} else if (tag.equals("errormsg")) {
										hm.put(tag, xpp.getText());
									}
								} else if (xpp.getDepth() == 4) {
									
									// Depth 4 is a field inside friend or game, such as root >
									// friends > friend > nickname. Friend fields and game fields
									// have different names, so the name alone picks _friend or
									// _game; each field relies on its start tag having created
									// that object first, otherwise the exception sets result to
									// "unknown".
									if (tag.equals("nickname")) {
										_friend.nickname = xpp.getText();
									} else if (tag.equals("pubavatar")) {
										_friend.pubavatar = xpp.getText();
									} else if (tag.equals("privavatar")) {
										_friend.privavatar = xpp.getText();
									} else if (tag.equals("comment")) {
										_friend.comment = xpp.getText();
									} else if (tag.equals("country")) {
										_friend.countryCode = xpp.getText();
									} else if (tag.equals("gamename")) {
										_game.gamename = xpp.getText();
									} else if (tag.equals("publisher")) {
										_game.publisher = xpp.getText();
									} else if (tag.equals("iconimageurl")) {
										_game.iconimageurl = xpp.getText();
									} else if (tag.equals("linkurl")) {
										_game.linkurl = xpp.getText();
									} else if (tag.equals("descriptionurl")) {
										_game.descriptionurl = xpp.getText();
									}
								} else {
									// At depths other than 2 and 4, only errorcode and errormsg
									// are kept, so those two are captured wherever else the reply
									// places them.
									if (tag.equals("errorcode"))
									{
										hm.put(tag, xpp.getText());
									}
									else if (tag.equals("errormsg"))
									{
										hm.put(tag, xpp.getText());
									}
								}
							}
						}
	
						break;
					}
	
					case XmlPullParser.END_TAG:
	
						// Each closing friend or game tag appends the current object to its own
						// list, so interleaved friends and games keep their separate orders.
						if (xpp.getName().equals("friend")) {
							((ArrayList<User>)hm.get("friends")).add(_friend);
						} else if (xpp.getName().equals("game")) {
							((ArrayList<GameItem>)hm.get("games")).add(_game);
						}
						tag = "";
						break;
	
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.END_DOCUMENT:
						break;
				}
				
				t = xpp.next();
				
			}
			

		} catch (Exception e) {
			hm.put("result", "unknown");
		} finally {
			try {
		        if (xmlStream != null) {
		        	xmlStream.close();
		        }
			} catch (IOException e) {
			} catch (NullPointerException ne) {
			}
		}
		
		
		return hm;
	}

	/**
	 * Posts a friend_search call with the escaped keyword and the request-from code. getCode runs
	 * before the try block, so requestfrom must not be null. Matches come back as User objects
	 * under "registeredusers".
	 */
	public HashMap<String, Object> friendSearch(final CurrentUser user, final RosemaryType.RequestFrom requestfrom, final String keyword) {
		String url = RosemarySharedData.getRosemarySharedData().ServerBaseURL+SUB_URL;

		
		String xmlmsg = "<com2ushub type='friend_search' ver='"+Rosemary.getVersionWithAPIType("friend_search")+"' lang='" +RosemarySharedData.getRosemarySharedData().apiCountryCode+"'>";
		
		String p_gmindex = "<gameindex>"+RosemarySharedData.getRosemarySharedData().gameIndex+"</gameindex>";
		String p_uid;
		String p_did;
		String p_sessionkey;
		
		p_uid = "<uid>"+user.uid+"</uid>";
		p_did = "<did>"+user.did+"</did>";
		p_sessionkey = "<sessionkey>"+user.sessionkey+"</sessionkey>";

		String p_requestfrom = "<requestfrom>"+requestfrom.getCode()+"</requestfrom>"; 
		String p_keyword = "<keyword>"+escapeXml(keyword)+"</keyword>";
		
		String Default = "<?xml version='1.0' encoding='UTF-8'?>";
		String endTag = "</com2ushub>";
		

		String SendXMLData = Default + xmlmsg + p_gmindex + p_uid + p_did + p_sessionkey + p_requestfrom + p_keyword + endTag;

		XmlPullParserFactory factory;
		XmlPullParser xpp;
		HashMap<String, Object> hm = new HashMap<String, Object>();
		
		ArrayList<Object> registeredusers = new ArrayList<Object>();
		hm.put("registeredusers", registeredusers);

		User _registereduser = null;

		RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();
		String XmlResult;

		InputStream xmlStream = null;
		try {
		
			XmlResult = hubWSPostHttps.post(url, SendXMLData);

			if (XmlResult.equals("offline") || XmlResult.equals("timeout") || XmlResult.equals("unknownhost")) {
				hm.put("result", XmlResult);
				return hm;
			}

			xmlStream  =  new ByteArrayInputStream(XmlResult.getBytes("UTF-8"));


			factory = XmlPullParserFactory.newInstance();
			xpp = factory.newPullParser();
			xpp.setInput(xmlStream, "UTF-8");
			
			int t = xpp.getEventType();
			
			String tag = "";
			
			while (t != XmlPullParser.END_DOCUMENT) {
				switch (t) {
					case XmlPullParser.START_TAG:
					{
						tag = xpp.getName();
						String name, key;
	
						if (tag.equals("com2ushub")) {
							name = "type";
							key = xpp.getAttributeValue(null, name);
							hm.put(name, key);
							
							name = "version";
							key = xpp.getAttributeValue(null, name);
							name = "lang";
							key = xpp.getAttributeValue(null, name);
		
						} else if (tag.equals("registeredusers")) {
							
						} else if (tag.equals("registereduser")) {
							// The registereduser element's keyword attribute is stored in the
							// User's email field. Unlike the other lists, uid for search results
							// comes from child text at depth 4, not from an attribute.
							_registereduser = new User();

							name = "keyword";
							key = xpp.getAttributeValue(null, name);
							_registereduser.email = key;
						} 

	
						break;
					}
	
					case XmlPullParser.TEXT:
					{
						if (tag != "")
						{
							if (tag.equals("result"))
							{
								hm.put(tag, xpp.getText());
							}else if (tag.equals("resultmsg"))
							{
								hm.put(tag, xpp.getText());
							} else if (tag.equals("requestfrom")){
								hm.put(tag, xpp.getText());
							} 
							else {
								// Depth 4 is a field of root > registeredusers > registereduser.
								// status is copied onto the entry here, while country text is
								// ignored.
								if (xpp.getDepth() == 4) {
									
									if (tag.equals("uid")) {
										_registereduser.uid = xpp.getText();
									} else if (tag.equals("nickname")) {
										_registereduser.nickname = xpp.getText();
									} else if (tag.equals("pubavatar")) {
										_registereduser.pubavatar = xpp.getText();
									} else if (tag.equals("privavatar")) {
										_registereduser.privavatar = xpp.getText();
									} else if (tag.equals("comment")) {
										_registereduser.comment = xpp.getText();
									} else if (tag.equals("status")) {
										_registereduser.status = xpp.getText();
									}  
								} else {
									if (tag.equals("errorcode"))
									{
										hm.put(tag, xpp.getText());
									}
									else if (tag.equals("errormsg"))
									{
										hm.put(tag, xpp.getText());
									}
								}
							}
						}
	
						break;
					}
	
					case XmlPullParser.END_TAG:
	
						// Only a closing registereduser tag appends an entry; an empty
						// registeredusers element leaves the list empty but present.
						if (xpp.getName().equals("registereduser")) {
							((ArrayList<User>)hm.get("registeredusers")).add(_registereduser);
						} 
						tag = "";
						break;
	
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.END_DOCUMENT:
						break;
				}
				
				t = xpp.next();
				
			}
			

		} catch (Exception e) {
			// Entries appended before a failure stay in the list, so a partial list can come back
			// with result "unknown".
			hm.put("result", "unknown");
		} finally {
			try {
		        if (xmlStream != null) {
		        	xmlStream.close();
		        }
			} catch (IOException e) {
			} catch (NullPointerException ne) {
			}
		}
		
		
		return hm;
	}

	/**
	 * Posts a friend_request_invite call carrying the escaped email address, and returns only
	 * result, resultmsg, errorcode, errormsg and the root's type attribute as strings.
	 */
	public HashMap<String, String> friendRequestInvite(final CurrentUser user,final String email) {
		String url = RosemarySharedData.getRosemarySharedData().ServerBaseURL+SUB_URL;

		
		String xmlmsg = "<com2ushub type='friend_request_invite' ver='"+Rosemary.getVersionWithAPIType("friend_request_invite")+"' lang='" +RosemarySharedData.getRosemarySharedData().apiCountryCode+"'>";
		
		String p_gmindex = "<gameindex>"+RosemarySharedData.getRosemarySharedData().gameIndex+"</gameindex>";
		String p_uid;
		String p_did;
		String p_sessionkey;
		
		p_uid = "<uid>"+user.uid+"</uid>";
		p_did = "<did>"+user.did+"</did>";
		p_sessionkey = "<sessionkey>"+user.sessionkey+"</sessionkey>";

		String p_email = "<email>"+escapeXml(email)+"</email>";

		
		String Default = "<?xml version='1.0' encoding='UTF-8'?>";
		String endTag = "</com2ushub>";
		

		String SendXMLData = Default + xmlmsg + p_gmindex + p_uid + p_did + p_sessionkey + p_email + endTag;


		XmlPullParserFactory factory;
		XmlPullParser xpp;
		HashMap<String, String> hm = new HashMap<String, String>();

		RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();
		String XmlResult;

		InputStream xmlStream = null;
		try {
		
			XmlResult = hubWSPostHttps.post(url, SendXMLData);

			// As in every method here, a network word returns a map holding only "result", with no
			// type or error fields.
			if (XmlResult.equals("offline") || XmlResult.equals("timeout") || XmlResult.equals("unknownhost")) {
				hm.put("result", XmlResult);
				return hm;
			}

			xmlStream  =  new ByteArrayInputStream(XmlResult.getBytes("UTF-8"));


			factory = XmlPullParserFactory.newInstance();
			xpp = factory.newPullParser();
			xpp.setInput(xmlStream, "UTF-8");
			
			int t = xpp.getEventType();
			
			String tag = "";
			
			while (t != XmlPullParser.END_DOCUMENT) {
				switch (t) {
					case XmlPullParser.START_TAG:
					{
						tag = xpp.getName();
						String name, key;
		
						if (tag.equals("com2ushub")) {
							name = "type";
							key = xpp.getAttributeValue(null, name);
							hm.put(name, key);
							
							name = "version";
							key = xpp.getAttributeValue(null, name);
							name = "lang";
							key = xpp.getAttributeValue(null, name);
		
						} 
		
						break;
					}
		
					case XmlPullParser.TEXT:
					{
						if (tag != "")
						{
							if (tag.equals("result"))
							{
								hm.put(tag, xpp.getText());
							}else if (tag.equals("resultmsg"))
							{
								hm.put(tag, xpp.getText());
							} 
							else {
								// There is no depth check here, so errorcode and errormsg are
								// taken from any level of the reply.
								if (tag.equals("errorcode"))
								{
									hm.put(tag, xpp.getText());
								}
								else if (tag.equals("errormsg"))
								{
									hm.put(tag, xpp.getText());
								}
							}
						}
		
						break;
					}
		
					case XmlPullParser.END_TAG:
		

						tag = "";
						break;
		
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.END_DOCUMENT:
						break;
				}
				
				t = xpp.next();
				
			}

		} catch (Exception e) {
			hm.put("result", "unknown");
		} finally {
			try {
		        if (xmlStream != null) {
		        	xmlStream.close();
		        }
			} catch (IOException e) {
			} catch (NullPointerException ne) {
			}
		}
		
		
		return hm;
	}

	/**
	 * Posts a game_friend_list call with count and offset as decimal text and gameItem escaped.
	 * Friends come back as User objects under "friends", and the friends element's count attribute
	 * is stored under the plain key "count".
	 */
	public HashMap<String, Object> gameFriendList(final CurrentUser user, final int count, final int offset, final String gameItem) {
		String url = RosemarySharedData.getRosemarySharedData().ServerBaseURL+SUB_URL;

		
		String xmlmsg = "<com2ushub type='game_friend_list' ver='"+Rosemary.getVersionWithAPIType("game_friend_list")+"' lang='" +RosemarySharedData.getRosemarySharedData().apiCountryCode+"'>";
		
		String p_gmindex = "<gameindex>"+RosemarySharedData.getRosemarySharedData().gameIndex+"</gameindex>";
		String p_uid;
		String p_did;
		String p_sessionkey;
		
		p_uid = "<uid>"+user.uid+"</uid>";
		p_did = "<did>"+user.did+"</did>";
		p_sessionkey = "<sessionkey>"+user.sessionkey+"</sessionkey>";

		String p_count = "<count>" + String.valueOf(count) + "</count>";
		String p_offset = "<offset>"+ String.valueOf(offset)+"</offset>"; 
		String p_gameitem = "<gameitem>"+escapeXml(gameItem)+"</gameitem>";
		
		String Default = "<?xml version='1.0' encoding='UTF-8'?>";
		String endTag = "</com2ushub>";
		
		String SendXMLData = Default + xmlmsg + p_gmindex + p_uid + p_did + p_sessionkey + p_count + p_offset + p_gameitem 
				+ endTag;

		XmlPullParserFactory factory;
		XmlPullParser xpp;
		HashMap<String, Object> hm = new HashMap<String, Object>();
		
		ArrayList<Object> friends =  new ArrayList<Object>();
		hm.put("friends", friends);
		
		User _friend = null;

		RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();
		String XmlResult;

		InputStream xmlStream = null;
		try {
		
			XmlResult = hubWSPostHttps.post(url, SendXMLData);

			if (XmlResult.equals("offline") || XmlResult.equals("timeout") || XmlResult.equals("unknownhost")) {
				hm.put("result", XmlResult);
				return hm;
			}

			xmlStream  =  new ByteArrayInputStream(XmlResult.getBytes("UTF-8"));


			factory = XmlPullParserFactory.newInstance();
			xpp = factory.newPullParser();
			xpp.setInput(xmlStream, "UTF-8");
			
			int t = xpp.getEventType();
			
			String tag = "";
			
			while (t != XmlPullParser.END_DOCUMENT) {
				switch (t) {
					case XmlPullParser.START_TAG:
					{
						tag = xpp.getName();
						String name, key;
	
						if (tag.equals("com2ushub")) {
							name = "type";
							key = xpp.getAttributeValue(null, name);
							hm.put(name, key);
							
							name = "version";
							key = xpp.getAttributeValue(null, name);
							name = "lang";
							key = xpp.getAttributeValue(null, name);
		
						} else if (tag.equals("friends")) {
							
							// This method reads only one count attribute, so it keeps the bare key
							// "count", unlike the separate keys in friendProfile.
							name = "count";
							key = xpp.getAttributeValue(null, name);
							hm.put(name, key);
						} else if (tag.equals("friend")) {
							_friend = new User();

							name = "uid";
							key = xpp.getAttributeValue(null, name);
							_friend.uid = key;
						} 

	
						break;
					}
	
					case XmlPullParser.TEXT:
					{
						if (tag != "")
						{
							if (tag.equals("result"))
							{
								hm.put(tag, xpp.getText());
							}else if (tag.equals("resultmsg"))
							{
								hm.put(tag, xpp.getText());
							} 
							else {
								// Entry fields are accepted only at depth 4 (root > friends >
								// friend > field), so a nickname placed directly under the root is
								// ignored and does not touch _friend.
								if (xpp.getDepth() == 4) {
									
									if (tag.equals("nickname")) {
										_friend.nickname = xpp.getText();
									} else if (tag.equals("pubavatar")) {
										_friend.pubavatar = xpp.getText();
									} else if (tag.equals("privavatar")) {
										_friend.privavatar = xpp.getText();
									} else if (tag.equals("comment")) {
										_friend.comment = xpp.getText();
									} else if (tag.equals("country")) {
										_friend.countryCode = xpp.getText();
									}
								} else {
									if (tag.equals("errorcode"))
									{
										hm.put(tag, xpp.getText());
									}
									else if (tag.equals("errormsg"))
									{
										hm.put(tag, xpp.getText());
									}
								}
							}
						}
	
						break;
					}
	
					case XmlPullParser.END_TAG:
	
						// The entry is appended on its closing tag; a reply with no friend
						// elements leaves the list empty but present.
						if (xpp.getName().equals("friend")) {
							((ArrayList<User>)hm.get("friends")).add(_friend);
						} 
						tag = "";
						break;
	
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.END_DOCUMENT:
						break;
				}
				
				t = xpp.next();
				
			}
			

		} catch (Exception e) {
			hm.put("result", "unknown");
		} finally {
			try {
		        if (xmlStream != null) {
		        	xmlStream.close();
		        }
			} catch (IOException e) {
			} catch (NullPointerException ne) {
			}
		}
		
		
		return hm;
	}

	/**
	 * Posts a friend_register_account call with the escaped account text and the request-from
	 * code, and returns result, resultmsg, errorcode, errormsg and type. The map is typed String
	 * to Object, but every value stored here is a String or null.
	 */
	public HashMap<String, Object> friendRegisterAccount(final CurrentUser user,final String account, final RosemaryType.RequestFrom requestfrom) {
		String url = RosemarySharedData.getRosemarySharedData().ServerBaseURL+SUB_URL;

		
		String xmlmsg = "<com2ushub type='friend_register_account' ver='"+Rosemary.getVersionWithAPIType("friend_register_account")+"' lang='" +RosemarySharedData.getRosemarySharedData().apiCountryCode+"'>";
		
		String p_gmindex = "<gameindex>"+RosemarySharedData.getRosemarySharedData().gameIndex+"</gameindex>";
		String p_uid;
		String p_did;
		String p_sessionkey;
		
		p_uid = "<uid>"+user.uid+"</uid>";
		p_did = "<did>"+user.did+"</did>";
		p_sessionkey = "<sessionkey>"+user.sessionkey+"</sessionkey>";

		// Example: account x"y is sent as <account>x&quot;y</account>.
		String p_account = "<account>" + escapeXml(account) + "</account>";
		String p_requestfrom = "<requestfrom>"+requestfrom.getCode()+"</requestfrom>";
		
		String Default = "<?xml version='1.0' encoding='UTF-8'?>";
		String endTag = "</com2ushub>";
		
		String SendXMLData = Default + xmlmsg + p_gmindex + p_uid + p_did + p_sessionkey + 
				p_account + p_requestfrom + endTag;

		XmlPullParserFactory factory;
		XmlPullParser xpp;
		HashMap<String, Object> hm = new HashMap<String, Object>();

		RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();
		String XmlResult;

		InputStream xmlStream = null;
		try {
		
			XmlResult = hubWSPostHttps.post(url, SendXMLData);

			if (XmlResult.equals("offline") || XmlResult.equals("timeout") || XmlResult.equals("unknownhost")) {
				hm.put("result", XmlResult);
				return hm;
			}

			xmlStream  =  new ByteArrayInputStream(XmlResult.getBytes("UTF-8"));


			factory = XmlPullParserFactory.newInstance();
			xpp = factory.newPullParser();
			xpp.setInput(xmlStream, "UTF-8");
			
			int t = xpp.getEventType();
			
			String tag = "";
			
			while (t != XmlPullParser.END_DOCUMENT) {
				switch (t) {
					case XmlPullParser.START_TAG:
					{
						tag = xpp.getName();
						String name, key;
		
						if (tag.equals("com2ushub")) {
							name = "type";
							key = xpp.getAttributeValue(null, name);
							hm.put(name, key);
							
							name = "version";
							key = xpp.getAttributeValue(null, name);
							name = "lang";
							key = xpp.getAttributeValue(null, name);
		
						} 
		
						break;
					}
		
					case XmlPullParser.TEXT:
					{
						if (tag != "")
						{
							if (tag.equals("result"))
							{
								hm.put(tag, xpp.getText());
							}else if (tag.equals("resultmsg"))
							{
								hm.put(tag, xpp.getText());
							} 
							else {
									// Without a depth check, errorcode and errormsg are taken from
									// any level, and later values overwrite earlier ones.
									if (tag.equals("errorcode"))
									{
										hm.put(tag, xpp.getText());
									}
									else if (tag.equals("errormsg"))
									{
										hm.put(tag, xpp.getText());
									}
							}
						}
		
						break;
					}
		
					case XmlPullParser.END_TAG:
		

						tag = "";
						break;
		
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.END_DOCUMENT:
						break;
				}
				
				t = xpp.next();
				
			}
			

		} catch (Exception e) {
			// A failure after partial parsing keeps the earlier keys and replaces only result, as
			// in the other calls.
			hm.put("result", "unknown");
		} finally {
			try {
		        if (xmlStream != null) {
		        	xmlStream.close();
		        }
			} catch (IOException e) {
			} catch (NullPointerException ne) {
			}
		}
		
		
		return hm;
	}
}
