/*
 * Implements four account calls: changing account info, setting the public avatar, setting the
 * private avatar and looking up accounts by uid. Each call builds an XML request from
 * RosemarySharedData, the caller's CurrentUser and the escaped arguments, posts it through the
 * shared RosemaryHttp client, and turns the XML reply into a map. The reply is read with a pull
 * parser that remembers the latest start-tag name, so each TEXT event can be stored under the
 * element it belongs to. The three network sentinel replies go straight into "result". Any other
 * exception ends parsing, and the partly filled map is returned as is.
 */
package com.daldavel.hub.rosemary;

import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.httpclient.HttpClient;
import com.daldavel.hub.httpclient.RosemaryHttp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Keeps no per-call state apart from the constants, so one instance can serve several calls;
 * shared settings come from the RosemarySharedData singleton on each call.
 */
public class RosemaryWSAccount {
    //아바타 타입
    public static final String avatartype_public = "public";
    /**
     * The avatartype_* constants are public string values; no method here reads them.
     */
    public static final String avatartype_url = "url";
    public static final String avatartype_image = "image";
    /**
     * Appended to the shared ServerBaseURL; all four calls post to the same endpoint and differ
     * only by the type attribute of the root element.
     */
    private final String SUB_URL = "/func/account.func";
    
    /*
     * Account info modify card.<br><br>
     * Sends the modify type and its values to the server over https.
     * @param currentUser
     * @param modifytype type of the value to modify.
     * @param modifyvalue1 first value.
     * @param modifyvalue2 second value.
     * @return "result", "resultmsg", "modifytype", "modifyvalue", "errorcode", "errormsg" as returned by the server.
     */
    public HashMap<String, String> setAccountInfoModify(CurrentUser currentUser, String modifytype, String modifyvalue1, String modifyvalue2){
        int eventType; 
        String strResponse = "empty";
        String RequestURL = RosemarySharedData.getRosemarySharedData().ServerBaseURL + SUB_URL;
        RequestURL = RequestURL.replace("http://", "https://");
        // The root element's type attribute names the operation. ver is looked up per operation
        // type, and lang carries the shared apiCountryCode.
        String RequestHeader = "<com2ushub type='account_info_modify' ver='"+Rosemary.getVersionWithAPIType("account_info_modify")+"' lang='" + RosemarySharedData.getRosemarySharedData().apiCountryCode + "'>";
        String RequestField_gameindex = "<gameindex>" + RosemarySharedData.getRosemarySharedData().gameIndex + "</gameindex>";
        // uid, did and sessionkey are copied from CurrentUser unescaped, unlike the caller's
        // arguments below.
        String RequestField_uid = "<uid>" + currentUser.uid + "</uid>";
        String RequestField_did = "<did>" + currentUser.did + "</did>";
        String RequestField_sessionkey = "<sessionkey>" + currentUser.sessionkey + "</sessionkey>";
        // Caller-supplied values go through escapeXml so a value like "a<b" is sent as "a&lt;b"
        // rather than opening a new tag. A null value becomes the text "null" in the element.
        String RequestField_modifytype = "<modifytype>" + escapeXml(modifytype) + "</modifytype>";
        String RequestField_modifyvalue1 = "<modifyvalue1>" +  escapeXml(modifyvalue1) + "</modifyvalue1>";
        String RequestField_modifyvalue2 = "<modifyvalue2>" + escapeXml(modifyvalue2) + "</modifyvalue2>";
        // Slots three to five are always sent with the literal text NOT, because this method takes
        // only two values.
        String RequestField_modifyvalue3 = "<modifyvalue3>NOT</modifyvalue3>";
        String RequestField_modifyvalue4 = "<modifyvalue4>NOT</modifyvalue4>";
        String RequestField_modifyvalue5 = "<modifyvalue5>NOT</modifyvalue5>";
        String RequestFooter = "</com2ushub>";
        
        // Elements are joined in a fixed order: header, gameindex, uid, did, sessionkey,
        // modifytype, modifyvalue1 to modifyvalue5, footer.
        String RequestBody = "<?xml version='1.0' encoding='UTF-8'?>" + RequestHeader + RequestField_gameindex + RequestField_uid + RequestField_did + RequestField_sessionkey + RequestField_modifytype + RequestField_modifyvalue1 + RequestField_modifyvalue2 + RequestField_modifyvalue3 + RequestField_modifyvalue4 + RequestField_modifyvalue5 + RequestFooter;
        
        // Filled only from the reply; on a sentinel reply it holds just "result", and if the reply
        // cannot be read it may be empty.
        HashMap<String, String> returnData = new HashMap<String, String>();
        
        // The client comes from HttpClient.getRosemaryHttp() on every call, and this method holds
        // no reference to it afterwards.
        RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();
        
        // Declared outside try so finally can close it; it stays null on the sentinel path and
        // when post throws.
        ByteArrayInputStream is = null;
        try {
            strResponse = hubWSPostHttps.post(RequestURL, RequestBody);
            
            // post returns these three strings in place of XML when the request could not
            // complete; e.g. "timeout" yields a map holding only result=timeout.
            if (strResponse.equals("offline")||strResponse.equals("timeout")||strResponse.equals("unknownhost")) {
                returnData.put("result", strResponse);
                
            } else {
                is = new ByteArrayInputStream(strResponse.getBytes("UTF-8"));
                
                // A new factory and parser are created on each call; nothing parser-related is
                // shared between calls.
                XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
                XmlPullParser parser = parserCreator.newPullParser();
                
                parser.setInput(is,"UTF-8");
                
                eventType = parser.getEventType(); 
                // Holds the name of the latest start tag, so text events know which element they
                // belong to; it is cleared at each end tag.
                String name = "";
                
                while (eventType != XmlPullParser.END_DOCUMENT) {
    
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:  
                            break;
                        
                        case XmlPullParser.START_TAG: 
                            name = parser.getName();
    
                            // Only the root element's type attribute is stored, as "type"; version
                            // and lang are read but not kept.
                            if(name.equals("com2ushub")){
                            	String type2 = parser.getAttributeValue(null, "type");
                                returnData.put("type", type2);
                                String extra = parser.getAttributeValue(null, "version"); 
                                extra = parser.getAttributeValue(null, "lang");
                            }            
                            break;
                            
                        case XmlPullParser.TEXT: 
                            // Text between an end tag and the next start tag, such as whitespace,
                            // arrives while name is empty and is skipped.
                            if(name != ""){
                                // Only these six element names are stored, keyed by the element
                                // name; other elements are ignored. A repeated element overwrites
                                // the earlier value, because HashMap.put replaces it.
                                if(name.equals("result")){
                                    returnData.put(name, parser.getText());
                                } else if(name.equals("resultmsg")){
                                    returnData.put(name, parser.getText());
                                } else if(name.equals("modifytype")){
                                    returnData.put(name, parser.getText());
                                } else if(name.equals("modifyvalue")){
                                    returnData.put(name, parser.getText());
                                } else if(name.equals("errorcode")){
                                    returnData.put(name, parser.getText());
                                } else if(name.equals("errormsg")){
                                    returnData.put(name, parser.getText());
                                }
                            }            
                            break;
                            
                        case XmlPullParser.END_TAG:
                        	// Clearing here stops the text that follows a closing tag from being
                        	// stored under that element's name.
                        	name = "";
                            break;
                            
                    }
                // Advances to the next event; the loop ends at END_DOCUMENT, or earlier if an
                // exception jumps to catch.
                eventType = parser.next();
                }
            }
        }catch (Exception e){

        }finally{
            // Closing a null stream throws NullPointerException, which is caught, so the sentinel
            // path still reaches the return.
            try {
				is.close();
			} catch (IOException e) {
			} catch (NullPointerException e) {}
        }
        // Example: a reply <com2ushub type='account_info_modify'><result>1</result></com2ushub>
        // yields {type=account_info_modify, result=1}.
        return returnData;
    }
    
    /*
     * Public Avatar set card.
     * @param currentUser
     * @param pubavatar public avatar.
     * @return "result", "pubavatar", "privavatar", "resultmsg", "errorcode", "errormsg" as returned by the server.
     */
    public HashMap<String, String> publicAvatarModify(CurrentUser currentUser, String pubavatar){
        int eventType; 
        String strResponse = "empty";
        // No https rewrite here, so the request goes over whatever scheme ServerBaseURL has.
        String RequestURL = RosemarySharedData.getRosemarySharedData().ServerBaseURL + SUB_URL;
        String RequestHeader = "<com2ushub type='public_avatar_modify' ver='"+Rosemary.getVersionWithAPIType("public_avatar_modify")+"' lang='" + RosemarySharedData.getRosemarySharedData().apiCountryCode + "'>";
        String RequestField_gameindex = "<gameindex>" + RosemarySharedData.getRosemarySharedData().gameIndex + "</gameindex>";
        String RequestField_uid = "<uid>" + currentUser.uid + "</uid>";
        String RequestField_did = "<did>" + currentUser.did + "</did>";
        String RequestField_sessionkey = "<sessionkey>" + currentUser.sessionkey + "</sessionkey>";
        // The avatar value is escaped, so a value containing & or < stays inside the pubavatar
        // element.
        String RequestField_pubavatar = "<pubavatar>" + escapeXml(pubavatar) + "</pubavatar>";
        String RequestFooter = "</com2ushub>";
        
        String RequestBody = "<?xml version='1.0' encoding='UTF-8'?>" + RequestHeader + RequestField_gameindex + RequestField_uid + RequestField_did + RequestField_sessionkey + RequestField_pubavatar + RequestFooter;
        
        HashMap<String, String> returnData = new HashMap<String, String>();
        
        RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();
        ByteArrayInputStream is = null;
        try {
            strResponse = hubWSPostHttps.post (RequestURL, RequestBody);
            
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
    
                            // The root type attribute goes into "type"; version and lang are read
                            // and dropped, as in the other calls.
                            if(name.equals("com2ushub")){
                            	String type2 = parser.getAttributeValue(null, "type");
                                returnData.put("type", type2);
                                String extra = parser.getAttributeValue(null, "version"); 
                                extra = parser.getAttributeValue(null, "lang");
                            }            
                            break;
                            
                        case XmlPullParser.TEXT: 
                            if(name != ""){
                                // Stores result, pubavatar, privavatar, resultmsg, errorcode and
                                // errormsg; any other element in the reply is ignored.
                                if(name.equals("result")){
                                    returnData.put(name, parser.getText());
                                } else if(name.equals("pubavatar")){
                                    returnData.put(name, parser.getText());
                                } else if(name.equals("privavatar")){
                                    returnData.put(name, parser.getText());
                                } else if(name.equals("resultmsg")){
                                    returnData.put(name, parser.getText());
                                } else if(name.equals("errorcode")){
                                    returnData.put(name, parser.getText());
                                } else if(name.equals("errormsg")){
                                    returnData.put(name, parser.getText());
                                }
                            }            
                            break;
                            
                        case XmlPullParser.END_TAG:
                        	name = "";
                            break;
                            
                    }
                eventType = parser.next();
                }
            }
        }catch (Exception e){

        }finally{
            try {
				// Same close pattern: a null stream on the sentinel path raises
				// NullPointerException, which is swallowed.
				is.close();
			} catch (IOException e) {
			} catch (NullPointerException e) {}
        }
        return returnData;
    }
    
    /*
     * Private Avatar set card.
     * @param currentUser
     * @param avatartype avatar type.
     * @param avatar private avatar.
     * @param avatarhash private avatar hash.
     * @return "result", "privavatar", "avatartype", "resultmsg", "errorcode", "errormsg" as returned by the server.
     */
    public HashMap<String, String> privateAvatarModify(CurrentUser currentUser, String avatartype, String avatar, String avatarhash){
        int eventType; 
        String strResponse = "empty";
        String RequestURL = RosemarySharedData.getRosemarySharedData().ServerBaseURL + SUB_URL;
        String RequestHeader = "<com2ushub type='private_avatar_modify' ver='"+Rosemary.getVersionWithAPIType("private_avatar_modify")+"' lang='" + RosemarySharedData.getRosemarySharedData().apiCountryCode + "'>";
        String RequestField_gameindex = "<gameindex>" + RosemarySharedData.getRosemarySharedData().gameIndex + "</gameindex>";
        String RequestField_uid = "<uid>" + currentUser.uid + "</uid>";
        String RequestField_did = "<did>" + currentUser.did + "</did>";
        String RequestField_sessionkey = "<sessionkey>" + currentUser.sessionkey + "</sessionkey>";
        // All three caller values are escaped before being placed in their elements; a null
        // argument becomes the text null.
        String RequestField_avatartype = "<avatartype>" + escapeXml(avatartype) + "</avatartype>";
        String RequestField_avatar = "<avatar>" + escapeXml(avatar) + "</avatar>";
        String RequestField_avatarhash = "<avatarhash>" + escapeXml(avatarhash) + "</avatarhash>";
        String RequestFooter = "</com2ushub>";
        
        // Sends avatartype, avatar and avatarhash after the session fields, in that order.
        String RequestBody = "<?xml version='1.0' encoding='UTF-8'?>" + RequestHeader + RequestField_gameindex + RequestField_uid + RequestField_did + RequestField_sessionkey + RequestField_avatartype + RequestField_avatar + RequestField_avatarhash + RequestFooter;
        
        HashMap<String, String> returnData = new HashMap<String, String>();
        
        RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();
        ByteArrayInputStream is = null;
        try {
            strResponse = hubWSPostHttps.post (RequestURL, RequestBody);
            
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
                                String extra = parser.getAttributeValue(null, "version"); 
                                extra = parser.getAttributeValue(null, "lang");
                            }            
                            break;
                            
                        case XmlPullParser.TEXT: 
                            if(name != ""){
                                // The stored keys differ from publicAvatarModify: privavatar and
                                // avatartype are kept, and pubavatar is not.
                                if(name.equals("result")){
                                    returnData.put(name, parser.getText());
                                } else if(name.equals("privavatar")){
                                    returnData.put(name, parser.getText());
                                } else if(name.equals("avatartype")){
                                    returnData.put(name, parser.getText());
                                } else if(name.equals("resultmsg")){
                                    returnData.put(name, parser.getText());
                                } else if(name.equals("errorcode")){
                                    returnData.put(name, parser.getText());
                                } else if(name.equals("errormsg")){
                                    returnData.put(name, parser.getText());
                                }
                            }            
                            break;
                            
                        case XmlPullParser.END_TAG:
                        	name = "";
                            break;
                            
                    }
                eventType = parser.next();
                }
            }
        }catch (Exception e){
        }finally{
            try {
				is.close();
			} catch (IOException e) {
			} catch (NullPointerException e) {}
        }
        // Returns whatever was collected before the end of the document or the first exception.
        return returnData;
        
    }
    
    /*
     * My account search.
     * @param currentUser
     * @param searchuid uids to search.
     * @return users : list of User objects.<br>
     *             count : value of count attribute of users tag.<br><br>
     *             "result", "resultmsg", "errorcode", "errormsg" as returned by the server.
     */
    public HashMap<String,Object> accountSearchUid(CurrentUser currentUser, String searchuid){

        int eventType; 
        String strResponse = "empty";
        String RequestURL = RosemarySharedData.getRosemarySharedData().ServerBaseURL + SUB_URL;
        String RequestHeader = "<com2ushub type='account_search_uid' ver='"+Rosemary.getVersionWithAPIType("account_search_uid")+"' lang='" + RosemarySharedData.getRosemarySharedData().apiCountryCode + "'>";
        String RequestField_gameindex = "<gameindex>" + RosemarySharedData.getRosemarySharedData().gameIndex + "</gameindex>";
        String RequestField_uid = "<uid>" + currentUser.uid + "</uid>";
        String RequestField_did = "<did>" + currentUser.did + "</did>";
        String RequestField_sessionkey = "<sessionkey>" + currentUser.sessionkey + "</sessionkey>";
        // searchuid is passed through as one escaped string; this method does not split or
        // validate it.
        String RequestField_searchuid = "<searchuid>" + escapeXml(searchuid) + "</searchuid>";
        String RequestFooter = "</com2ushub>";
        
        String RequestBody = "<?xml version='1.0' encoding='UTF-8'?>" + RequestHeader + RequestField_gameindex + RequestField_uid + RequestField_did + RequestField_sessionkey + RequestField_searchuid + RequestFooter;
        
        HashMap<String, Object> returnData = new HashMap<String, Object>();
        // The users list goes into the map before the request is sent, so "users" is present even
        // on sentinel or error paths, as an empty list.
        ArrayList<Object> users = new ArrayList<Object>();
        returnData.put("users", users);
        // Points to the User being filled; each user start tag replaces it with a fresh object.
        User user = null;
        
        RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();
        ByteArrayInputStream is = null;
        try {
            strResponse = hubWSPostHttps.post (RequestURL, RequestBody);
            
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
                                String extra = parser.getAttributeValue(null, "version");
                                extra = parser.getAttributeValue(null, "lang");
                                
                            } else if(name.equals("users")){
                                // count is stored as the raw attribute string, not parsed, and may
                                // be null if the attribute is absent; it is not checked against
                                // the number of user elements.
                                String cnt = parser.getAttributeValue(null, "count"); 
                                returnData.put("count", cnt);
                                
                            } else if(name.equals("user")){
                            	// Each user element starts a new User whose uid comes from its uid
                            	// attribute, not from a child element.
                            	user = new User();
                                user.uid = parser.getAttributeValue(null, "uid");
                            }            
                            break;
                            
                        case XmlPullParser.TEXT: 
                            if(name != ""){
                                if(name.equals("result")){
                                    returnData.put(name, parser.getText());
                                    
                                } else if(name.equals("resultmsg")){
                                    returnData.put(name, parser.getText());
                                    
                                } else if(name.equals("nickname")){
                                    // Child text goes into the current User; avatar is stored as
                                    // pubavatar and country as countryCode.
                                    user.nickname = parser.getText();
                                    
                                } else if(name.equals("email")){
                                    user.email = parser.getText();
                                    
                                } else if(name.equals("avatar")){
                                    user.pubavatar = parser.getText();
                                    
                                } else if(name.equals("country")){
                                    user.countryCode = parser.getText();
                                    
                                } else if(name.equals("gender")){
                                    user.gender = parser.getText();
                                    
                                } else if(name.equals("errorcode")){
                                    // errorcode and errormsg go into the top-level map, not into
                                    // any User.
                                    returnData.put(name, parser.getText());
                                    
                                } else if(name.equals("errormsg")){
                                    returnData.put(name, parser.getText());
                                }
                            }            
                            break;
                            
                        case XmlPullParser.END_TAG:
                            // A User is appended only on its closing tag, so a reply cut off
                            // inside a user element leaves that user out of the list.
                            if(parser.getName().equals("user")){
                                // This fetches the same list object that was put into the map at
                                // the start, so appending to it updates the returned map.
                                users =  (ArrayList<Object>) returnData.get("users");
                                users.add(user);
                            }
                        	name = "";
                            break;
                    }
                eventType = parser.next();
                }
            }
        }catch (Exception e){
        }finally{
            try {
				is.close();
			} catch (IOException e) {
			} catch (NullPointerException e) {}
        }
        // Example: <users count='2'> with two user elements yields count="2" and a users list of
        // two User objects, in document order.
        return returnData;
    }
    
    // Escapes XML special characters so a value cannot break out of its element
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        // & is replaced first so the & inside entities made by later replacements is not escaped
        // again; e.g. a<b&c becomes a&lt;b&amp;c. Null is returned unchanged and shows up as the
        // text null when concatenated.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("'", "&apos;").replace("\"", "&quot;");
    }
    
}
