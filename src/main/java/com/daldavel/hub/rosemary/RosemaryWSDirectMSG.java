package com.daldavel.hub.rosemary;

import com.daldavel.hub.api.CSHubType;
import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.api.resource.dm.DirectMessage;
import com.daldavel.hub.api.resource.dm.GameInviteDM;
import com.daldavel.hub.api.resource.dm.GameItemDM;
import com.daldavel.hub.api.resource.dm.MessageViaInfo;
import com.daldavel.hub.httpclient.HttpClient;
import com.daldavel.hub.httpclient.RosemaryHttp;
import com.daldavel.hub.util.Util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Client for the direct-message web service. Every public method builds one XML request, posts
 * it to DirectMessageURL + "/func/dm.func", and walks the reply with a pull parser into a map.
 * The map always gets a "result" entry on a transport failure ("offline", "timeout",
 * "unknownhost") or when anything throws ("unknown").
 *
 * Protocol. Every request is
 *   <?xml version='1.0' encoding='UTF-8'?>
 *   <com2ushub type='TYPE' ver='...' lang='...'>
 *     <gameindex/><uid/><did/><sessionkey/>  then the fields of the type, in this order:
 *   </com2ushub>
 * and every reply is <com2ushub type='TYPE'> holding <result> (100 = success), <resultmsg>
 * ("code|message"), and on errors <errorcode>, <errormsg>. Flags are YES or NO.
 *
 * dm_write        <recipientuid> <useui> <msgcontext>
 *                 [<gameitem> <itemappid> <itemname> <itemdesc> <ispaiditem> <itemimgurl>
 *                  <itemvar> (JSON text) <expiredate> </gameitem>]
 *                 [<gameinvite> <gameappid> <inviteiconurl> <invitemsg> <invitevar> (JSON text)
 *                  <downloadurl> <appurl> <wasaccepted> </gameinvite>]  (only when no game item)
 *                 [<attachedimage> (Base64 PNG) <attachedimagehash> (MD5 hex of the PNG)]
 *     reply       <msgid> of the new message
 * dm_read         <onlyfromgame> <readtarget> (none, all, received, sent)
 *                 <readtype> (unopened_item, unread, msgid_list, updatetime, range) <value>
 *     reply       <userlist> <user uid='..'> <nickname> <pubavatar> <privavatar> <comment>
 *                   <status> <country> </user>... </userlist>
 *                 <viainfolist> <viainfo viaid='..'> <vianame> <viaiconurl> </viainfo>...
 *                 </viainfolist>
 *                 <messages> <message msgid='..'> <senderuid> <recipientuid> <viaid> <from>
 *                   <msgcontext> <writedate> <isnew> <attachedimagethumburl> <attachedimageurl>
 *                   [<gameitem> as in dm_write plus <itemactionurl> <downloadurl> <appurl>
 *                    <wasreceived> </gameitem>] [<gameinvite> as in dm_write </gameinvite>]
 *                 </message>... </messages>
 * dm_read_confirm <msgidlist> (ids joined by "|") <confirmtype> (msg_read, invite_accept)
 * dm_delete       <msgidlist> (ids joined by "|")
 */
public class RosemaryWSDirectMSG {

	private final String SUB_URL = "/func/dm.func";

	/**
	 * Escapes the five XML special characters. A null argument becomes the text "null".
	 */
	private static String escapeXml(final String value) {
		// Only element() calls this, and it maps null to an empty body first, so no "null" text
		// comes from there.
		String s = String.valueOf(value);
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

	private static String element(String name, String value) {
		// A null value still sends the element, empty, rather than leaving it out.
		return "<" + name + ">" + (value == null ? "" : escapeXml(value)) + "</" + name + ">";
	}

	private static String flag(boolean value) {
		return value ? "YES" : "NO";
	}

	/**
	 * An empty array gives "" and a null one throws. A "|" inside an id is not escaped, so such an
	 * id reads as two.
	 */
	private static String join(String[] values) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sb.append("|");
			}
			sb.append(values[i]);
		}
		return sb.toString();
	}

	/**
	 * The whole request: header, game index and credentials, the given fields, end tag.
	 */
	private static String request(final CurrentUser user, final String type, final String fields) {
		// type, version and country code go into single-quoted attributes unescaped, so none may
		// hold a quote, "<" or "&".
		String xmlmsg = "<com2ushub type='" + type + "' ver='" + Rosemary.getVersionWithAPIType(type) + "' lang='" + RosemarySharedData.getRosemarySharedData().apiCountryCode + "'>";
		String p_gmindex = "<gameindex>" + RosemarySharedData.getRosemarySharedData().gameIndex + "</gameindex>";
		// Credentials are inserted unescaped, and a null field becomes the text "null".
		String p_uid = "<uid>" + user.uid + "</uid>";
		String p_did = "<did>" + user.did + "</did>";
		String p_session = "<sessionkey>" + user.sessionkey + "</sessionkey>";

		String Default = "<?xml version='1.0' encoding='UTF-8'?>";
		String endTag = "</com2ushub>";

		// Credentials come before the type's fields, in the order the protocol lists.
		return Default + xmlmsg + p_gmindex + p_uid + p_did + p_session + fields + endTag;
	}

	/**
	 * Sends a message to message.getOpponentUserUid(). A game item is sent when set, else a game
	 * invite when set; an attachment's image goes as Base64 PNG with its MD5.
	 */
	public HashMap<String, String> dmWrite(final CurrentUser user, final boolean isUsedUI, final DirectMessage message) {
		StringBuilder fields = new StringBuilder();
		fields.append(element("recipientuid", message.getOpponentUserUid()));
		fields.append(element("useui", flag(isUsedUI)));
		fields.append(element("msgcontext", message.getMsgContext()));

		GameItemDM item = message.getHubgameitem();
		GameInviteDM invite = message.getHubgameinvite();
		// A game item wins: when both are set, the invite is not sent.
		if (item != null) {
			fields.append("<gameitem>");
			fields.append(element("itemappid", item.getItemappid()));
			fields.append(element("itemname", item.getItemname()));
			fields.append(element("itemdesc", item.getItemdesc()));
			fields.append(element("ispaiditem", flag(item.isPaidItem())));
			fields.append(element("itemimgurl", item.getItemimgurl()));
			// itemvar travels as JSON text inside the element, escaped like any other value.
			fields.append(element("itemvar", item.getItemvar() == null ? null : item.getItemvar().toString()));
			fields.append(element("expiredate", item.getExpiredate()));
			fields.append("</gameitem>");
		} else if (invite != null) {
			fields.append("<gameinvite>");
			fields.append(element("gameappid", invite.getGameappid()));
			fields.append(element("inviteiconurl", invite.getInviteiconurl()));
			fields.append(element("invitemsg", invite.getInvitemsg()));
			fields.append(element("invitevar", invite.getInvitevar() == null ? null : invite.getInvitevar().toString()));
			fields.append(element("downloadurl", invite.getDownloadurl()));
			fields.append(element("appurl", invite.getAppurl()));
			fields.append(element("wasaccepted", flag(invite.wasAccepted())));
			fields.append("</gameinvite>");
		}

		if (message.getAttachment() != null && message.getAttachment().getImg() != null) {
			// The same PNG bytes feed the Base64 body and the MD5, so the hash matches what is
			// sent.
			byte[] png = Util.getByteArrFromBitmap(message.getAttachment().getImg());
			// Base64 output is ASCII, so the platform charset used by new String leaves it
			// unchanged.
			fields.append(element("attachedimage", new String(Util.encodeBase64(png))));
			fields.append(element("attachedimagehash", Util.getMD5Hash(png)));
		}

		return postBasic(request(user, "dm_write", fields.toString()));
	}

	/**
	 * Marks the listed messages as read, or their invites as accepted.
	 */
	public HashMap<String, String> dmReadConfirm(final CurrentUser user, final String[] msgidlist, final RosemaryType.ConfirmType confirmType) {
		String fields = element("msgidlist", join(msgidlist)) + element("confirmtype", confirmType.getCode());
		return postBasic(request(user, "dm_read_confirm", fields));
	}

	public HashMap<String, String> dmDelete(final CurrentUser user, final String[] msgIdList) {
		return postBasic(request(user, "dm_delete", element("msgidlist", join(msgIdList))));
	}

	/**
	 * Posts a request whose reply holds only result, resultmsg, msgid and the error fields.
	 */
	private HashMap<String, String> postBasic(final String SendXMLData) {
		String url = RosemarySharedData.getRosemarySharedData().DirectMessageURL + SUB_URL;

		HashMap<String, String> hm = new HashMap<String, String>();

		RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();
		String XmlResult;
		InputStream xmlStream = null;

		try {
			XmlResult = hubWSPostHttps.post(url, SendXMLData);

			// post reports transport failures as these words instead of XML. A null reply fails at
			// equals and is caught as "unknown".
			if (XmlResult.equals("offline") || XmlResult.equals("timeout") || XmlResult.equals("unknownhost")) {
				hm.put("result", XmlResult);
				return hm;
			}

			// Encoded and parsed as UTF-8 alike, so characters come back unchanged.
			xmlStream = new ByteArrayInputStream(XmlResult.getBytes("UTF-8"));

			XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
			xpp.setInput(xmlStream, "UTF-8");

			int t = xpp.getEventType();
			String tag = "";

			while (t != XmlPullParser.END_DOCUMENT) {
				switch (t) {
				case XmlPullParser.START_TAG:
					tag = xpp.getName();
					if (tag.equals("com2ushub")) {
						hm.put("type", xpp.getAttributeValue(null, "type"));
					}
					break;

				// tag is the element just opened and not yet closed, so only the direct text of
				// the listed leaf elements is kept. An empty element gives no TEXT event and
				// leaves its key absent.
				case XmlPullParser.TEXT:
					if (tag.equals("result") || tag.equals("resultmsg") || tag.equals("msgid")
							|| tag.equals("errorcode") || tag.equals("errormsg")) {
						hm.put(tag, xpp.getText());
					}
					break;

				case XmlPullParser.END_TAG:
					// Cleared so whitespace after a closing tag is not stored under that tag.
					tag = "";
					break;
				}

				t = xpp.next();
			}

		} catch (Exception e) {
			// Overwrites any result already parsed; other keys read before the failure stay in the
			// map.
			hm.put("result", "unknown");
		} finally {
			try {
				if (xmlStream != null) {
					xmlStream.close();
				}
			} catch (IOException e) {
			}
		}

		return hm;
	}

	/**
	 * Reads messages. "userlist" (User), "viainfo" (MessageViaInfo) and "messages"
	 * (DirectMessage) are put in the map before the call, so they are present even when it fails.
	 * A message counts as sent when its sender is the user; its opponent is then the recipient,
	 * else the sender, and its via info is the listed one with its viaid.
	 */
	public HashMap<String, Object> dmRead(final CurrentUser user, final boolean isOnlyFromGame, final CSHubType.HubDMReadReadTargetType readTargetType, final CSHubType.HubDMReadReadType readType, final String value) {
		String url = RosemarySharedData.getRosemarySharedData().DirectMessageURL + SUB_URL;

		String fields = element("onlyfromgame", flag(isOnlyFromGame)) + element("readtarget", readTargetType.getCode())
				+ element("readtype", readType.getCode()) + element("value", value);
		String SendXMLData = request(user, "dm_read", fields);

		HashMap<String, Object> hm = new HashMap<String, Object>();
		ArrayList<User> userlist = new ArrayList<User>();
		ArrayList<MessageViaInfo> viainfo = new ArrayList<MessageViaInfo>();
		ArrayList<DirectMessage> messages = new ArrayList<DirectMessage>();
		// Callers can cast these entries without null checks. After a failure they hold whatever
		// was parsed before it.
		hm.put("userlist", userlist);
		hm.put("viainfo", viainfo);
		hm.put("messages", messages);

		RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();
		String XmlResult;
		InputStream xmlStream = null;

		try {
			XmlResult = hubWSPostHttps.post(url, SendXMLData);

			if (XmlResult.equals("offline") || XmlResult.equals("timeout") || XmlResult.equals("unknownhost")) {
				hm.put("result", XmlResult);
				return hm;
			}

			xmlStream = new ByteArrayInputStream(XmlResult.getBytes("UTF-8"));

			XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
			xpp.setInput(xmlStream, "UTF-8");

			int t = xpp.getEventType();
			String tag = "";

			// The entry being filled; text is stored on the innermost one that is open.
			User _user = null;
			// Only one entry of each kind is open at a time; a second start tag of the same kind
			// replaces the unfinished one.
			MessageViaInfo _via = null;
			DirectMessage _message = null;
			GameItemDM _item = null;
			GameInviteDM _invite = null;

			while (t != XmlPullParser.END_DOCUMENT) {
				switch (t) {
				case XmlPullParser.START_TAG:
					tag = xpp.getName();
					if (tag.equals("com2ushub")) {
						hm.put("type", xpp.getAttributeValue(null, "type"));
					} else if (tag.equals("user")) {
						_user = new User();
						_user.uid = xpp.getAttributeValue(null, "uid");
					} else if (tag.equals("viainfo")) {
						_via = new MessageViaInfo();
						_via.setViaid(xpp.getAttributeValue(null, "viaid"));
					} else if (tag.equals("message")) {
						_message = new DirectMessage();
						_message.setMsgId(xpp.getAttributeValue(null, "msgid"));
					} else if (tag.equals("gameitem")) {
						_item = new GameItemDM();
					} else if (tag.equals("gameinvite")) {
						_invite = new GameInviteDM();
					}
					break;

				case XmlPullParser.TEXT:
				{
					// Empty after an end tag, so whitespace between elements is skipped.
					if (tag.length() == 0) {
						break;
					}
					// Only the exact text "YES" sets a flag. itemvar and invitevar text that is
					// not a JSON object throws, ending the whole parse as "unknown" but keeping
					// the entries already added.
					String text = xpp.getText();

					// Item and invite sit inside a message, so they are tried first. downloadurl
					// and appurl go to whichever of them is open.
					if (_item != null) {
						if (tag.equals("itemappid")) _item.setItemappid(text);
						else if (tag.equals("itemname")) _item.setItemname(text);
						else if (tag.equals("itemdesc")) _item.setItemdesc(text);
						else if (tag.equals("ispaiditem")) _item.setPaidItem(text.equals("YES"));
						else if (tag.equals("itemimgurl")) _item.setItemimgurl(text);
						else if (tag.equals("itemvar")) _item.setItemvar(new JSONObject(text));
						else if (tag.equals("expiredate")) _item.setExpiredate(text);
						else if (tag.equals("itemactionurl")) _item.setItemactionurl(text);
						else if (tag.equals("downloadurl")) _item.setDownloadurl(text);
						else if (tag.equals("appurl")) _item.setAppurl(text);
						else if (tag.equals("wasreceived")) _item.setWasReceived(text.equals("YES"));
					} else if (_invite != null) {
						if (tag.equals("gameappid")) _invite.setGameappid(text);
						else if (tag.equals("inviteiconurl")) _invite.setInviteiconurl(text);
						else if (tag.equals("invitemsg")) _invite.setInvitemsg(text);
						else if (tag.equals("invitevar")) _invite.setInvitevar(new JSONObject(text));
						else if (tag.equals("downloadurl")) _invite.setDownloadurl(text);
						else if (tag.equals("appurl")) _invite.setAppurl(text);
						else if (tag.equals("wasaccepted")) _invite.setWasAccepted(text.equals("YES"));
					} else if (_message != null) {
						if (tag.equals("senderuid")) _message.setSenderuid(text);
						else if (tag.equals("recipientuid")) _message.setRecipientuid(text);
						else if (tag.equals("viaid")) _message.setViaid(text);
						else if (tag.equals("from")) _message.setFrom(text);
						else if (tag.equals("msgcontext")) _message.setMsgContext(text);
						else if (tag.equals("writedate")) _message.setWriteDate(text);
						else if (tag.equals("isnew")) _message.setNew(text.equals("YES"));
						else if (tag.equals("attachedimagethumburl")) _message.setAttachedImageThumbURL(text);
						else if (tag.equals("attachedimageurl")) _message.setAttachedImageURL(text);
					} else if (_user != null) {
						if (tag.equals("nickname")) _user.nickname = text;
						else if (tag.equals("pubavatar")) _user.pubavatar = text;
						else if (tag.equals("privavatar")) _user.privavatar = text;
						else if (tag.equals("comment")) _user.comment = text;
						else if (tag.equals("status")) _user.status = text;
						else if (tag.equals("country")) _user.countryCode = text;
					} else if (_via != null) {
						if (tag.equals("vianame")) _via.setVianame(text);
						else if (tag.equals("viaiconurl")) _via.setViaiconurl(text);
					} else if (tag.equals("result") || tag.equals("resultmsg")
							|| tag.equals("errorcode") || tag.equals("errormsg")) {
						// Top-level fields are stored only while no entry is open.
						hm.put(tag, text);
					}
					break;
				}

				case XmlPullParser.END_TAG:
				{
					String name = xpp.getName();
					if (name.equals("user")) {
						userlist.add(_user);
						_user = null;
					} else if (name.equals("viainfo")) {
						viainfo.add(_via);
						_via = null;
					} else if (name.equals("gameitem")) {
						// gameitem and gameinvite must sit inside a message. Otherwise _message is
						// null, and the parse throws and ends as "unknown".
						_message.setHubgameitem(_item);
						_item = null;
					} else if (name.equals("gameinvite")) {
						_message.setHubgameinvite(_invite);
						_invite = null;
					} else if (name.equals("message")) {
						// With a null user uid, every message counts as received.
						boolean isSend = user.uid != null && user.uid.equals(_message.getSenderuid());
						_message.setSendMessage(isSend);
						_message.setOpponentUserUid(isSend ? _message.getRecipientuid() : _message.getSenderuid());
						messages.add(_message);
						_message = null;
					}
					tag = "";
					break;
				}
				}

				t = xpp.next();
			}

			// Matched after parsing, so viainfolist may come before or after messages. With
			// duplicate viaids the last listed one wins, and a message with no match gets no via
			// info set.
			for (DirectMessage message : messages) {
				for (MessageViaInfo via : viainfo) {
					if (via.getViaid() != null && via.getViaid().equals(message.getViaid())) {
						message.setMessageViaInfo(via);
					}
				}
			}

		} catch (Exception e) {
			hm.put("result", "unknown");
		} finally {
			try {
				if (xmlStream != null) {
					xmlStream.close();
				}
			} catch (IOException e) {
			}
		}

		return hm;
	}
}
