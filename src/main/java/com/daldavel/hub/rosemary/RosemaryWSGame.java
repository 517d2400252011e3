/*
 * Implements the user game list call. It posts an XML request with the caller's session, a target
 * uid, a page size and an offset to the game endpoint, and parses the reply into a map holding a
 * list of GameItem objects. Request building, the network sentinel check and pull-parser handling
 * follow the same steps as the account calls. In this call, though, an unexpected exception sets
 * "result" to "unknown".
 */
package com.daldavel.hub.rosemary;

import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.GameItem;
import com.daldavel.hub.httpclient.HttpClient;
import com.daldavel.hub.httpclient.RosemaryHttp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 게임 정보 관련 함수
 */
public class RosemaryWSGame {
    /**
     * Appended to the shared ServerBaseURL; the scheme is not rewritten.
     */
    private final String SUB_URL = "/func/game.func";

    /**
     * User game list.
     * @param currentUser
     * @param opponentuid uid of the user whose games are listed.
     * @param count number of games to request.
     * @param offset offset of the first game.
     * @return games : list of GameItem objects.<br>
     *             count : value of count attribute of games tag.<br><br>
     *             "result", "resultmsg", "errorcode", "errormsg" as returned by the server;
     *             "result" is "unknown" on an unexpected error.
     */
    public HashMap<String, Object> userGameList(CurrentUser currentUser, String opponentuid, int count, int offset){
    	// Kept outside try so finally can close it; it stays null on the sentinel path.
    	ByteArrayInputStream is = null;
        int eventType; 
        String strResponse = "empty";
        String RequestURL = RosemarySharedData.getRosemarySharedData().ServerBaseURL + SUB_URL;
        
        String RequestHeader = "<com2ushub type='user_game_list' ver='"+ Rosemary.getVersionWithAPIType("user_game_list") +"' lang='" + RosemarySharedData.getRosemarySharedData().apiCountryCode + "'>";
        // appid from the shared data is sent here in addition to gameindex.
        String RequestField_appid = "<appid>" + RosemarySharedData.getRosemarySharedData().appid + "</appid>";
        String RequestField_gameindex = "<gameindex>" + RosemarySharedData.getRosemarySharedData().gameIndex + "</gameindex>";
        String RequestField_uid = "<uid>" + currentUser.uid + "</uid>";
        String RequestField_did = "<did>" + currentUser.did + "</did>";
        String RequestField_sessionkey = "<sessionkey>" + currentUser.sessionkey + "</sessionkey>";
        String RequestField_opponentuid = "<opponentuid>" + escapeXml(opponentuid) + "</opponentuid>";
        // count and offset are sent as plain decimal text without range checks; e.g. offset -1 is
        // sent as <offset>-1</offset>.
        String RequestField_count = "<count>" + String.valueOf(count) + "</count>";
        String RequestField_offset = "<offset>" + String.valueOf(offset) + "</offset>";
        String RequestFooter = "</com2ushub>";
        
        String RequestBody = "<?xml version='1.0' encoding='UTF-8'?>" + RequestHeader + RequestField_appid + RequestField_gameindex + RequestField_uid + RequestField_did + RequestField_sessionkey + RequestField_opponentuid 
        						+ RequestField_count + RequestField_offset + RequestFooter;
        
        HashMap<String, Object> returnData = new HashMap<String, Object>();
        ArrayList<Object> games = new ArrayList<Object>();
        // The games list is in the map before the request is sent, so callers always find "games",
        // even if it is empty.
        returnData.put("games", games);
        GameItem gameData = null;
        
        RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();
        
        try {
            strResponse = hubWSPostHttps.post (RequestURL, RequestBody);
            
            // These sentinels from post mean no XML came back; the sentinel becomes the "result"
            // value.
            if (strResponse.equals("offline")||strResponse.equals("timeout")||strResponse.equals("unknownhost")) {
                returnData.put("result", strResponse);
                
            } else {
                is = new ByteArrayInputStream(strResponse.getBytes("UTF-8"));
                
                XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
                XmlPullParser parser = parserCreator.newPullParser();
                
                parser.setInput(is,"UTF-8");
                
                eventType = parser.getEventType(); 
                String name = "";
                
                while (eventType != XmlPullParser.END_DOCUMENT){
    
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:  
                            break;
                        
                        case XmlPullParser.START_TAG: 
                            name = parser.getName();

                            if(name.equals("com2ushub")){
                            	String type2 = parser.getAttributeValue(null, "type");
                                returnData.put("type", type2);
                                // Only the root element's type is kept; version and lang are read
                                // and discarded.
                                @SuppressWarnings("unused")
                                String extra = parser.getAttributeValue(null, "version");
                                extra = parser.getAttributeValue(null, "lang");
                                
                            } else if(name.equals("games")){
                                // Stored as the raw attribute string and not compared with the
                                // number of game elements parsed.
                                String cnt = parser.getAttributeValue(null, "count"); 
                                returnData.put("count", cnt);
                                
                            } else if(name.equals("game")){
                            	// Each game element starts a new GameItem, and its gameindex comes
                            	// from the attribute rather than from a child element.
                            	gameData = new GameItem();
                            	gameData.gameindex = parser.getAttributeValue(null, "gameindex");
                            }            
                            break;
                            
                        case XmlPullParser.TEXT: 
                            if(name != ""){
                                if(name.equals("result")){
                                    returnData.put(name, parser.getText());
                                    
                                } else if(name.equals("resultmsg")){
                                    returnData.put(name, parser.getText());
                                    
                                } else if(name.equals("gamename")){
                                    // Child texts fill the GameItem created at the most recent
                                    // game start tag.
                                    gameData.gamename = parser.getText();
                                    
                                } else if(name.equals("publisher")){
                                    gameData.publisher = parser.getText();
                                    
                                } else if(name.equals("iconimageurl")){
                                	gameData.iconimageurl = parser.getText();
                                    
                                } else if(name.equals("linkurl")){
                                	gameData.linkurl = parser.getText();
                                	
                                } else if(name.equals("descriptionurl")){
                                	gameData.descriptionurl = parser.getText();
                                    
                                } else if(name.equals("errorcode")){
                                    returnData.put(name, parser.getText());
                                    
                                } else if(name.equals("errormsg")){
                                    returnData.put(name, parser.getText());
                                }
                            }            
                            break;
                            
                        case XmlPullParser.END_TAG:
                            // The item is appended only when </game> closes, so games appear in
                            // document order.
                            if(parser.getName().equals("game")){
                                games =  (ArrayList<Object>) returnData.get("games");
                                games.add(gameData);
                            }
                        	name = "";
                            break;
                    }
                eventType = parser.next();
                }
            }
        }catch (Exception e){
            // Any exception, including one thrown after a result was parsed, overwrites "result"
            // with "unknown"; games already appended stay in the list.
            returnData.put("result", "unknown");
        }finally{
            try {
				// On the sentinel path the stream is null, and the NullPointerException from close
				// is caught.
				is.close();
			} catch (IOException e) {
			} catch (NullPointerException e) {}
        }
        return returnData;
    }

    // Escapes XML special characters so a value cannot break out of its element
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        // Same escaping as in the account calls: & goes first, then < > ' and ", and null passes
        // through unchanged.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("'", "&apos;").replace("\"", "&quot;");
    }
}
