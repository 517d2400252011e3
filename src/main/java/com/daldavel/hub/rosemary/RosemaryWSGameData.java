/*
 * Sends XML POST requests for game-data backup and restore to one endpoint on the data server and
 * turns each XML reply into a map. Every public method follows the same path: build a root element
 * whose type attribute names the operation, add the shared game index and the caller's values,
 * post it through the shared RosemaryHttp client, then walk the reply with a pull parser. Base
 * URL, language code and game index come from the RosemarySharedData singleton, and the ver
 * attribute comes from Rosemary.getVersionWithAPIType for the same type string. The methods keep
 * no state between calls; each builds and returns a fresh map, and a network failure or parse
 * error still returns that map rather than throwing.
 */
package com.daldavel.hub.rosemary;

import com.daldavel.hub.httpclient.HttpClient;
import com.daldavel.hub.httpclient.RosemaryHttp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class RosemaryWSGameData
{
	/**
	 * Path appended to DataServerBaseURL; every method in this class posts to this one path, and
	 * only the type attribute of the root element tells the operations apart.
	 */
	private final String SUB_URL = "/func/ext_dm_device_change.func";
	
	public RosemaryWSGameData()
	{
	}
	
	/**
	 * Asks the server which backups exist for uniqueUserId. The map always holds idList and
	 * dateList, filled in document order from each data element's id attribute and each date
	 * element's text; count holds the gamedata element's count attribute as a string, and result,
	 * resultmsg, errorcode and errormsg hold their element text when the reply has them.
	 */
	public HashMap<String, Object> checkGameData(String uniqueUserId)
	{	
		String requestURL = RosemarySharedData.getRosemarySharedData().DataServerBaseURL+SUB_URL;
		
		String headerXML = "<com2ushub type='dc_backup_check' ver='"+Rosemary.getVersionWithAPIType("dc_backup_check")+"' lang='"+
								RosemarySharedData.getRosemarySharedData().apiCountryCode+"'>";
		String gameIndexXML = "<gameindex>"+RosemarySharedData.getRosemarySharedData().gameIndex+"</gameindex>";
		// uniqueUserId goes in as raw element text with no escaping, so the caller must pass a
		// value without XML markup characters.
		String requestXML = "<?xml version='1.0' encoding='UTF-8'?>" + headerXML + gameIndexXML+"<uid>"+uniqueUserId+"</uid>" + "</com2ushub>";
		
		HashMap<String, Object> returnData = new HashMap<String, Object>();
		ArrayList<String> idList = new ArrayList<String>();
		ArrayList<String> dateList = new ArrayList<String>();
		// The lists go in before the request so callers can read idList and dateList even when the
		// method returns early on a network failure or an exception.
		returnData.put("idList", idList);
		returnData.put("dateList", dateList);
		
		RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();
		
		String responseXML = null;
		
		ByteArrayInputStream forParse = null;
		
		try
		{
			responseXML = hubWSPostHttps.post(requestURL, requestXML);
			
			// A reply equal to offline, timeout or unknownhost is treated as a transport failure:
			// that word is stored under result and the map returns without parsing. A null reply
			// would throw here and end in the catch below, leaving only the empty lists.
			if(responseXML.equals("offline")||responseXML.equals("timeout")||responseXML.equals("unknownhost"))
			{
				returnData.put("result", responseXML);
				return returnData;
			}

			// The reply is re-encoded to UTF-8 bytes and the parser is given the same encoding, so
			// non-ASCII text survives the round trip.
			forParse = new ByteArrayInputStream(responseXML.getBytes("UTF-8"));
			
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser;

			parser = parserCreator.newPullParser();
			
			parser.setInput(forParse, "UTF-8");
						
			int parserEvent = parser.getEventType();
			
			// tag holds the element whose start was seen most recently and is cleared on every end
			// tag, so a TEXT event counts only while inside that element; whitespace between a
			// closing tag and the next opening tag finds tag empty and is skipped. For example
			// <result>0</result> stores 0 under result, then the end tag clears tag.
			String tag = "";
			
			String result = "";
			
			while (parserEvent != XmlPullParser.END_DOCUMENT) 
			{
				switch (parserEvent) 
				{
					case XmlPullParser.START_TAG:
						
						// result is reused for the element name and then for attribute values; tag
						// keeps the name for the TEXT case.
						result = parser.getName();
						tag = result;
						
						if(result.equals("com2ushub"))
						{
							// getAttributeValue returns null when the attribute is absent, and
							// that null is stored under type as is.
							result = parser.getAttributeValue(null, "type");
							returnData.put("type", result);
							
							result = parser.getAttributeValue(null, "version");
							
							result = parser.getAttributeValue(null, "lang");
						}
						else if(result.equals("gamedata"))
						{
							result = parser.getAttributeValue(null, "count");
							returnData.put("count", result);
						}
						else if(result.equals("data"))
						{
							// Each data element adds one entry to idList; a data element without
							// an id attribute adds null.
							result = parser.getAttributeValue(null, "id");
							((ArrayList)returnData.get("idList")).add(result);
						}
						
						break;
						
					case XmlPullParser.TEXT:
						
						if(tag == "") break;
						
						result = tag;
						
						// Each date element appends its text, so repeated dates accumulate,
						// whereas the scalar keys below keep only the last text seen for that
						// element name.
						if(result.equals("date"))
						{
							((ArrayList)returnData.get("dateList")).add(parser.getText());
						}
						else if(result.equals("result"))
						{
							returnData.put(result, parser.getText());
						}
						else if(result.equals("resultmsg"))
						{
							returnData.put(result, parser.getText());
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
						
						// After an inner end tag, any further text of the enclosing element is
						// ignored until the next start tag sets tag again.
						tag = "";
						
						break;
				}
				
				parserEvent = parser.next();
			}
		}
		catch (Exception e)
		{
			// Any exception from posting or parsing returns the map as filled so far, which may
			// lack result; the finally block still runs before the return takes effect.
			return returnData;
		}
		finally
		{
			try
			{
				// forParse is still null when the method returned on a transport-failure word or
				// threw before the stream was built; the NullPointerException catch absorbs that
				// case, and close errors are ignored.
				forParse.close();
			}
			catch(IOException e)
			{
				;
			}
			catch(NullPointerException e)
			{
				;
			}
		}
		
		return returnData;
	}
	
	/**
	 * Posts a backup of data under dataid for uniqueUserId, passing overwrite and datahash through
	 * as given. The returned map holds type from the root element plus result, resultmsg,
	 * errorcode and errormsg as found in the reply; unlike checkGameData it starts empty, so after
	 * a failure it may hold no keys at all.
	 */
	public HashMap<String, String> uploadGameData(String uniqueUserId, String overwrite, String dataid, String data, String datahash)
	{
		String requestURL = RosemarySharedData.getRosemarySharedData().DataServerBaseURL+SUB_URL;
		
		String headerXML = "<com2ushub type='dc_backup' ver='"+Rosemary.getVersionWithAPIType("dc_backup")+"' lang='"+
				RosemarySharedData.getRosemarySharedData().apiCountryCode+"'>";
		
		String gameIndexXML = "<gameindex>"+RosemarySharedData.getRosemarySharedData().gameIndex+"</gameindex>";
		String uidXML = "<uid>"+uniqueUserId+"</uid>";
		String overwriteXML = "<overwrite>"+overwrite+"</overwrite>";
		String dataidXML = "<dataid>"+dataid+"</dataid>";
		// data and datahash are wrapped in CDATA sections so characters such as < and & reach the
		// server as literal text; the other fields go in as plain element text.
		String dataXML = "<data><![CDATA["+data+"]]></data>";
		String datahashXML = "<datahash><![CDATA["+datahash+"]]></datahash>";
		
		String requestXML = "<?xml version='1.0' encoding='UTF-8'?>" + headerXML + gameIndexXML+uidXML+overwriteXML+
				dataidXML+dataXML+datahashXML + "</com2ushub>";
		
		HashMap<String, String> returnData = new HashMap<String, String>();
		
		RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();
		
		String responseXML = null;
		
		ByteArrayInputStream forParse = null;
		
		try
		{
			responseXML = hubWSPostHttps.post(requestURL, requestXML);
			
			// Same transport-failure check as in checkGameData; only result is set in that case.
			if(responseXML.equals("offline")||responseXML.equals("timeout")||responseXML.equals("unknownhost"))
			{
				returnData.put("result", responseXML);
				return returnData;
			}

			forParse = new ByteArrayInputStream(responseXML.getBytes("UTF-8"));
			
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
						
						// Only the root element's type attribute is read; every other start tag
						// just sets tag.
						if(result.equals("com2ushub"))
						{
							result = parser.getAttributeValue(null, "type");
							returnData.put("type", result);
							
							result = parser.getAttributeValue(null, "version");
							
							result = parser.getAttributeValue(null, "lang");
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
						
						tag = "";
						
						break;
				}
				
				parserEvent = parser.next();
			}
		}
		catch (Exception e)
		{
			return returnData;
		}
		finally
		{
			try
			{
				forParse.close();
			}
			catch(IOException e)
			{
				;
			}
			catch(NullPointerException e)
			{
				;
			}
		}
		
		return returnData;
	}

	/**
	 * Sends the confirm request for the backup named by dataid; besides type and the status keys,
	 * the map gets dataid when the reply echoes that element.
	 */
	public HashMap<String, String> uploadGameDataComplete(String uniqueUserId, String dataid)
	{
		String requestURL = RosemarySharedData.getRosemarySharedData().DataServerBaseURL+SUB_URL;
		
		String headerXML = "<com2ushub type='dc_backup_confirm' ver='"+
							Rosemary.getVersionWithAPIType("dc_backup_confirm")+"' lang='"+
							RosemarySharedData.getRosemarySharedData().apiCountryCode+"'>";
		
		String gameIndexXML = "<gameindex>"+RosemarySharedData.getRosemarySharedData().gameIndex+"</gameindex>";
		String uidXML = "<uid>"+uniqueUserId+"</uid>";
		String dataidXML = "<dataid>"+dataid+"</dataid>";
		
		String requestXML = "<?xml version='1.0' encoding='UTF-8'?>" + headerXML + gameIndexXML+ uidXML + dataidXML + "</com2ushub>";
		
		HashMap<String, String> returnData = new HashMap<String, String>();
		
		RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();
		
		String responseXML = null;
		
		ByteArrayInputStream forParse = null;
		
		try
		{
			responseXML = hubWSPostHttps.post(requestURL, requestXML);
			
			if(responseXML.equals("offline")||responseXML.equals("timeout")||responseXML.equals("unknownhost"))
			{
				returnData.put("result", responseXML);
				return returnData;
			}

			forParse = new ByteArrayInputStream(responseXML.getBytes("UTF-8"));
			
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
						
						break;
						
					case XmlPullParser.TEXT:
						
						if(tag == "") break;
						
						result = tag;
						
						if(result.equals("dataid"))
						{
							returnData.put(result, parser.getText());
						}
						else if(result.equals("result"))
						{
							returnData.put(result, parser.getText());
						}
						else if(result.equals("resultmsg"))
						{
							returnData.put(result, parser.getText());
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
						
						tag = "";
						
						break;
				}
				
				parserEvent = parser.next();
			}
		}
		catch (Exception e)
		{
			return returnData;
		}
		finally
		{
			try
			{
				forParse.close();
			}
			catch(IOException e)
			{
				;
			}
			catch(NullPointerException e)
			{
				;
			}
		}
		
		return returnData;
	}

	/**
	 * Requests the stored backup dataid for uniqueUserId and returns its data and datahash element
	 * text along with dataid, type and the status keys. The parser's next() reports CDATA content
	 * as one coalesced TEXT event, so data wrapped in CDATA is read the same way as plain text.
	 */
	public HashMap<String, String> downloadGameData(String uniqueUserId, String dataid)
	{
		String requestURL = RosemarySharedData.getRosemarySharedData().DataServerBaseURL+SUB_URL;
		
		String headerXML = "<com2ushub type='dc_restore' ver='"+Rosemary.getVersionWithAPIType("dc_restore")+"' lang='"+
				RosemarySharedData.getRosemarySharedData().apiCountryCode+"'>";
		
		String gameIndexXML = "<gameindex>"+RosemarySharedData.getRosemarySharedData().gameIndex+"</gameindex>";
		String uidXML = "<uid>"+uniqueUserId+"</uid>";
		String dataidXML = "<dataid>"+dataid+"</dataid>";
		
		String requestXML = "<?xml version='1.0' encoding='UTF-8'?>" + headerXML + gameIndexXML + uidXML + dataidXML + "</com2ushub>";
		
		HashMap<String, String> returnData = new HashMap<String, String>();
		
		RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();
		
		String responseXML = null;
		
		ByteArrayInputStream forParse = null;
		
		try
		{
			responseXML = hubWSPostHttps.post(requestURL, requestXML);
			
			if(responseXML.equals("offline")||responseXML.equals("timeout")||responseXML.equals("unknownhost"))
			{
				returnData.put("result", responseXML);
				return returnData;
			}

			forParse = new ByteArrayInputStream(responseXML.getBytes("UTF-8"));
			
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
						
						break;
						
					case XmlPullParser.TEXT:
						
						if(tag == "") break;
						
						result = tag;
						
						// An element with empty content produces no TEXT event, so the matching
						// key is then absent from the map rather than mapped to an empty string.
						if(result.equals("dataid"))
						{
							returnData.put(result, parser.getText());
						}
						else if(result.equals("data"))
						{
							returnData.put(result, parser.getText());
						}
						else if(result.equals("datahash"))
						{
							returnData.put(result, parser.getText());
						}
						else if(result.equals("result"))
						{
							returnData.put(result, parser.getText());
						}
						else if(result.equals("resultmsg"))
						{
							returnData.put(result, parser.getText());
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
						
						tag = "";
						
						break;
				}
				
				parserEvent = parser.next();
			}
		}
		catch (Exception e)
		{
			return returnData;
		}
		finally
		{
			try
			{
				forParse.close();
			}
			catch(IOException e)
			{
				;
			}
			catch(NullPointerException e)
			{
				;
			}
		}				

		return returnData;
	}

	/**
	 * Confirms the restore of dataid for uniqueUserId; the reply is parsed exactly as in
	 * uploadGameDataComplete, giving type, dataid and the status keys.
	 */
	public HashMap<String, String> downloadGameDataComplete(String uniqueUserId, String dataid)
	{
		String requestURL = RosemarySharedData.getRosemarySharedData().DataServerBaseURL+SUB_URL;
		
		String headerXML = "<com2ushub type='dc_restore_confirm' ver='"+
				Rosemary.getVersionWithAPIType("dc_restore_confirm")+"' lang='"+
				RosemarySharedData.getRosemarySharedData().apiCountryCode+"'>";
		
		String gameIndexXML = "<gameindex>"+RosemarySharedData.getRosemarySharedData().gameIndex+"</gameindex>";
		String uidXML = "<uid>"+uniqueUserId+"</uid>";
		String dataidXML = "<dataid>"+dataid+"</dataid>";
		
		String requestXML = "<?xml version='1.0' encoding='UTF-8'?>" + headerXML + gameIndexXML + uidXML + dataidXML + "</com2ushub>";
		
		HashMap<String, String> returnData = new HashMap<String, String>();
		
		RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();
		
		String responseXML = null;
		
		ByteArrayInputStream forParse = null;
		
		try
		{
			responseXML = hubWSPostHttps.post(requestURL, requestXML);
			
			if(responseXML.equals("offline")||responseXML.equals("timeout")||responseXML.equals("unknownhost"))
			{
				returnData.put("result", responseXML);
				return returnData;
			}

			forParse = new ByteArrayInputStream(responseXML.getBytes("UTF-8"));
			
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
						
						break;
						
					case XmlPullParser.TEXT:
						
						if(tag == "") break;
						
						result = tag;
						
						if(result.equals("dataid"))
						{
							returnData.put(result, parser.getText());
						}
						else if(result.equals("result"))
						{
							returnData.put(result, parser.getText());
						}
						else if(result.equals("resultmsg"))
						{
							returnData.put(result, parser.getText());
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
						
						tag = "";
						
						break;
				}
				
				parserEvent = parser.next();
			}
		}
		catch (Exception e)
		{
			return returnData;
		}
		finally
		{
			try
			{
				forParse.close();
			}
			catch(IOException e)
			{
				;
			}
			catch(NullPointerException e)
			{
				;
			}
		} 

		return returnData;
	}
}
