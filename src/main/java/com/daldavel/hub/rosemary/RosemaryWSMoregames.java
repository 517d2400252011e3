/*
 * Fetches a list of featured games from the moregames endpoint on the main server and parses the
 * XML reply into a map. getFeaturedInfoWithAppID posts appID and lastupdatedate, then walks the
 * reply with a pull parser: status text goes straight into the map, the three list elements are
 * split on the pipe character through Util.stringToArrayListByToken, and each game element is
 * built into a GameItem that is appended to the games list when its end tag arrives.
 */
package com.daldavel.hub.rosemary;

import com.daldavel.hub.api.resource.GameItem;
import com.daldavel.hub.httpclient.HttpClient;
import com.daldavel.hub.httpclient.RosemaryHttp;
import com.daldavel.hub.util.Util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class RosemaryWSMoregames
{
	/**
	 * Posted to ServerBaseURL, not the DataServerBaseURL used by the game-data requests.
	 */
	private final String SUB_URL = "/func/moregames.func";
	
	public RosemaryWSMoregames()
	{
	}

	/**
	 * The map always contains games, possibly empty. On a transport-failure word result holds that
	 * word; on any exception result becomes unknown, replacing a result already parsed, while
	 * games keeps the items completed before the failure.
	 */
	public HashMap<String, Object> getFeaturedInfoWithAppID(String appID, String lastupdatedate) 
	{
		String requestURL = RosemarySharedData.getRosemarySharedData().ServerBaseURL+SUB_URL;
		
		String headerXML = "<com2ushub type='featured_info' ver='"+Rosemary.getVersionWithAPIType("featured_info")+"' lang='"+
								RosemarySharedData.getRosemarySharedData().apiCountryCode+"'>";
		String requestXML = "<?xml version='1.0' encoding='UTF-8'?>" + headerXML+"<lastupdatedate>"+lastupdatedate+"</lastupdatedate>"+"<appid>"+appID+"</appid></com2ushub>";
		
		HashMap<String, Object> returnData = new HashMap<String, Object>();
		ArrayList<Object> list = new ArrayList<Object>();
		returnData.put("games", list);		
		// gameData is the item currently being filled; it is replaced on each game start tag and
		// added to games only at the matching end tag.
		GameItem gameData = null;
		RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();
		
		String responseXML = null;
		
		try
		{
			responseXML = hubWSPostHttps.post(requestURL, requestXML);
			
			if(responseXML.equals("offline")||responseXML.equals("timeout")||responseXML.equals("unknownhost"))
			{
				returnData.put("result", responseXML);
				return returnData;
			}

			InputStream forParse = new ByteArrayInputStream(responseXML.getBytes("UTF-8"));
			
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser;

			parser = parserCreator.newPullParser();
			
			parser.setInput(forParse, "UTF-8");
						
			int parserEvent = parser.getEventType();
			
			String tag = "";
			
			String result = "";
			while (parserEvent != XmlPullParser.END_DOCUMENT) 
			{
				switch (parserEvent)
				{
					case XmlPullParser.START_TAG:
						
						result = parser.getName();
						tag = result;
						
						if(result.equals("com2ushub"))
						{
							result = parser.getAttributeValue(null, "type");
							returnData.put("type", result);
							
							result = parser.getAttributeValue(null, "version");
							
							result = parser.getAttributeValue(null, "lang");
						}
						else if(result.equals("game"))
						{
							// A fresh item per game element keeps fields of one game out of the
							// next; gameindex comes from the attribute, the other fields from
							// child element text.
							gameData = new GameItem();
							gameData.gameindex = parser.getAttributeValue(null, "gameindex");
						}
						break;
						
					case XmlPullParser.TEXT:
						
						if(tag == "") break;
						
						result = tag;
						
						if(result.equals("result"))
						{
							returnData.put(result, parser.getText());
						}
						else if(result.equals("resultmsg"))
						{
							returnData.put(result, parser.getText());
						}
						else if(result.equals("largelist"))
						{
							// The text is passed to Util.stringToArrayListByToken with | as the
							// token and the helper's result is stored under the element name;
							// smalllist and gamelist are handled the same way.
							returnData.put(result, Util.stringToArrayListByToken(parser.getText(), "|"));
						}
						else if(result.equals("smalllist"))
						{
							returnData.put(result, Util.stringToArrayListByToken(parser.getText(), "|"));
						}
						else if(result.equals("gamelist"))
						{
							returnData.put(result, Util.stringToArrayListByToken(parser.getText(), "|"));
						}
						else if(result.equals("gamename"))
						{
							// Game fields are written into the current gameData; text of these
							// elements arriving before any game start tag meets a null gameData
							// and ends in the catch that sets result to unknown.
							gameData.gamename= parser.getText();
							
						}
						else if(result.equals("largeimageurl"))
						{
							gameData.largeimageurl= parser.getText();
						}
						else if(result.equals("smallimageurl"))
						{
							gameData.smallimageurl = parser.getText();
						}
						else if(result.equals("iconimageurl"))
						{
							gameData.iconimageurl = parser.getText();
						}
						else if(result.equals("linkurl"))
						{
							gameData.linkurl = parser.getText();
						}
						else if(result.equals("linkmobile"))
						{
							gameData.linkmobile = parser.getText();
						}
						else if(result.equals("publisher"))
						{
							gameData.publisher = parser.getText();
						}
						else if(result.equals("tag"))
						{
							gameData.tag = parser.getText();
						}
						else if(result.equals("paid"))
						{
							gameData.paid= parser.getText();
						}
						else if(result.equals("allgame"))
						{
							gameData.allgame= parser.getText();
						}
						else if(result.equals("errorcode"))
						{
							returnData.put(result, parser.getText());
						}
						else if(result.equals("errormsg"))
						{
							returnData.put(result, parser.getText());
						}
						
						break;
					case XmlPullParser.END_TAG:
						// getName is valid on END_TAG, so the item is appended once per closing
						// game tag; tag is then cleared as for any other end tag.
						if(parser.getName().equals("game"))
						{
							((ArrayList)returnData.get("games")).add(gameData);
						}

						tag = "";
						break;
				}
				parserEvent = parser.next();
			}
		}
		catch (Exception e)
		{
			returnData.put("result", "unknown");	
		}

		return returnData;
	}
}
