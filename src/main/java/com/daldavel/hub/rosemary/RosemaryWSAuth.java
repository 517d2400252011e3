/*
 * Builds XML requests for the account calls of one server endpoint, posts them and flattens each
 * XML reply into a map for the caller. Each request method takes the base URL from
 * RosemarySharedData, appends SUB_URL and concatenates a com2ushub root whose type and ver
 * attributes name the call. It then posts the text through the shared RosemaryHttp client and
 * walks the reply with an XmlPullParser, copying the text of a fixed set of child elements into a
 * HashMap keyed by element name. The words offline, timeout and unknownhost from the client come
 * back under result without parsing.
 */
package com.daldavel.hub.rosemary;

import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.TempUser;
import com.daldavel.hub.httpclient.HttpClient;
import com.daldavel.hub.httpclient.RosemaryHttp;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.util.Util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Keeps no per-instance state, so one instance can serve any sequence of calls. The logout,
 * refresh and session-key login methods send uid, did and sessionkey values, the same three keys
 * that setLogin copies out of its reply. Device, app and language values are read again from
 * RosemarySharedData and CSHubInternal on every call, so a change there shows up in the next
 * request.
 */
public class RosemaryWSAuth {
    /**
     * Path appended to RosemarySharedData's ServerBaseURL by every request here, so all the calls
     * share one endpoint and differ only in the type attribute of the com2ushub root.
     */
    private final String SUB_URL = "/func/auth.func";

    public RosemaryWSAuth() {}

    /**
     * Logs in with an id and password and returns the reply fields as strings: result, resultmsg,
     * the session key, uid, did and the profile elements listed in the parse chain below, plus
     * type from the root element. A network failure yields only result, and a parse failure yields
     * whatever was copied before it.
     */
    public HashMap<String,String> setLogin(String id, String pw) {
        String requestURL = RosemarySharedData.getRosemarySharedData().ServerBaseURL + SUB_URL;
        requestURL = requestURL.replace("http://", "https://");

        // The same string, here login, is used both as the type attribute and as the key for
        // Rosemary.getVersionWithAPIType, so a new call type needs a matching version entry. lang
        // carries apiCountryCode as it is.
        String header = "<com2ushub type='login' ver='" + Rosemary.getVersionWithAPIType("login") + "' lang='" + 
                RosemarySharedData.getRosemarySharedData().apiCountryCode + "'>";
        String idElement = "<id>" + id + "</id>";
        // The password is sent as its MD5 hash from Util.getMD5Hash over pw.getBytes(), which uses
        // the platform default charset. A null pw throws NullPointerException here, before the try
        // block, so it reaches the caller instead of the empty-catch path.
        String passwordElement = "<password>" + Util.getMD5Hash(pw.getBytes()) + "</password>";
        String gameIndexElement = "<gameindex>" + RosemarySharedData.getRosemarySharedData().gameIndex + "</gameindex>";
        String udidElement = "<udid>" + CSHubInternal.getInstance().getUDID() + "</udid>";
        String platformElement = "<platform>" + RosemarySharedData.getRosemarySharedData().platform + "</platform>";
        String deviceElement = "<device>" + RosemarySharedData.getRosemarySharedData().device + "</device>";
        String appidElement = "<appid>" + RosemarySharedData.getRosemarySharedData().appid + "</appid>";
        // The IMEI is read through the main activity that CSHubInternal holds, so that activity
        // must be set before a login is attempted.
        String imeiElement = "<imei>" + CSHubInternal.getIMEI(CSHubInternal.getInstance().getMainActivity()) + "</imei>";
        // Element order inside the root follows the concatenation order. customdata is a fixed
        // literal, not a caller value. A null field such as id becomes the text null through
        // string concatenation.
        String requestXML = "<?xml version='1.0' encoding='UTF-8'?>" + 
                header + idElement + passwordElement + gameIndexElement + 
                udidElement + platformElement + deviceElement + appidElement + imeiElement +
                "<customdata>0</customdata></com2ushub>";

        // Starts empty and is filled as elements are parsed, so the caller gets an empty map if
        // post throws and a partial map if parsing stops part way.
        HashMap<String,String> returnData = new HashMap<String,String>();

        // The client comes from HttpClient on each call rather than being kept in a field.
        RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();

        // Declared outside the try so finally can close it. It stays null on the early
        // network-failure return and whenever an exception comes before the stream is created.
        ByteArrayInputStream forParse = null;
        try {
            // The client reports network trouble by returning one of three marker words as the
            // whole response string instead of throwing.
            String responseXML = hubWSPostHttps.post(requestURL, requestXML);

            // Only an exact whole-string match counts, so a real XML reply never matches. A null
            // response throws NullPointerException on equals, which the outer catch swallows,
            // leaving the map empty.
            if (responseXML.equals("offline") || responseXML.equals("timeout") || responseXML.equals("unknownhost")) {
                // This path sets result alone with no type key. A parsed reply adds type at its
                // root element, which lets callers tell the two cases apart.
                returnData.put("result", responseXML);

                // finally still runs after this return. forParse is null there, and the
                // NullPointerException from closing it is caught and ignored.
                return returnData;
            }

            // The reply is encoded to UTF-8 bytes and the parser is told the same encoding two
            // lines below, so characters survive the round trip from String to stream and back.
            forParse = new ByteArrayInputStream(responseXML.getBytes("UTF-8"));

            XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserCreator.newPullParser();
            parser.setInput(forParse, "UTF-8");

            // The parser starts on START_DOCUMENT and the loop moves forward with next() until
            // END_DOCUMENT, handling one event per pass.
            int parserEvent = parser.getEventType();
            // Holds the name of the element whose text is expected next. It is set on each start
            // tag and cleared on each end tag.
            String tag = "";
            while(parserEvent != XmlPullParser.END_DOCUMENT){
                switch(parserEvent){
                case XmlPullParser.START_TAG:
                    // Because tag is overwritten on every start tag and cleared on every end tag,
                    // only text that comes directly after an opening tag is kept. For a reply like
                    // <a><b>x</b>y</a>, x is read under b, and y is skipped because tag is empty
                    // after </b>.
                    tag = parser.getName();

                    // The type attribute sits on the com2ushub root. It is read when that start
                    // tag is seen, before any child text, so type is already in the map when the
                    // children are parsed.
                    if (tag.equals("com2ushub")) {
                        String type = parser.getAttributeValue(null, "type");
                        // getAttributeValue returns null when the attribute is absent, which
                        // stores type with a null value. containsKey("type") is still true in that
                        // case.
                        returnData.put("type", type);

                        String version = parser.getAttributeValue(null, "version");
                        String lang = parser.getAttributeValue(null, "lang");

                    }

                    break;

                case XmlPullParser.TEXT:
                    // Text that follows a closing tag, such as whitespace between sibling
                    // elements, arrives while tag is empty and is dropped here.
                    if(tag == "")
                        break;

                    // Only the names in this chain are copied, each under its own element name.
                    // Unlisted elements are ignored. A repeated element overwrites the earlier
                    // value in the HashMap, so the last one wins, and an empty element produces no
                    // TEXT event and leaves its key absent.
                    if (tag.equals("result")) {
                        String result = parser.getText();

                        returnData.put(tag, result);
                    }
                    else if (tag.equals("resultmsg")) {
                        String resultmsg = parser.getText();

                        returnData.put(tag, resultmsg);
                    }
                    else if (tag.equals("sessionkey")) {
                        String sessionkey = parser.getText();

                        returnData.put(tag, sessionkey);
                    }
                    else if (tag.equals("uid")) {
                        String uid = parser.getText();

                        returnData.put(tag, uid);
                    }
                    else if (tag.equals("did")) {
                        String did = parser.getText();

                        returnData.put(tag, did);
                    }
                    else if (tag.equals("email")) {
                        String email = parser.getText();

                        returnData.put(tag, email);
                    }
                    else if (tag.equals("nickname")) {
                        String nickname = parser.getText();

                        returnData.put(tag, nickname);
                    }
                    else if (tag.equals("phonenumber")) {
                        String phonenumber = parser.getText();

                        returnData.put(tag, phonenumber);
                    }
                    else if (tag.equals("country")) {
                        String country = parser.getText();

                        returnData.put(tag, country);
                    }
                    else if (tag.equals("pubavatar")) {
                        String pubavatar = parser.getText();

                        returnData.put(tag, pubavatar);
                    }
                    else if (tag.equals("privavatar")) {
                        String privavatar = parser.getText();

                        returnData.put(tag, privavatar);
                    }
                    else if (tag.equals("comment")) {
                        String comment = parser.getText();

                        returnData.put(tag, comment);
                    }
                    else if (tag.equals("auth")) {
                        String auth = parser.getText();

                        returnData.put(tag, auth);
                    }
                    else if (tag.equals("cash")) {
                        String cash = parser.getText();

                        returnData.put(tag, cash);
                    }
                    else if (tag.equals("birthday")) {
                        String birthday = parser.getText();

                        returnData.put(tag, birthday);
                    }
                    else if (tag.equals("gender")) {
                        String gender = parser.getText();

                        returnData.put(tag, gender);
                    }
                    else if (tag.equals("bloodtype")) {
                        String bloodtype = parser.getText();

                        returnData.put(tag, bloodtype);
                    }
                    else if (tag.equals("customdata")) {
                        String customdata = parser.getText();

                        returnData.put(tag, customdata);
                    }
                    else if (tag.equals("market")) {
                        String market = parser.getText();

                        returnData.put(tag, market);
                    }
                    else if (tag.equals("errorcode")) {
                        String errorcode = parser.getText();

                        returnData.put(tag, errorcode);
                    }
                    else if (tag.equals("errormsg")) {
                        String errormsg = parser.getText();

                        returnData.put(tag, errormsg);
                    }

                    break;
                case XmlPullParser.END_TAG:
                    // Clearing tag here means closing a child element stops its parent from
                    // picking up any trailing text.
                    tag = "";
                    break;
                default:
                    break;
                }

                // next() throws on malformed XML. The exception jumps to the outer catch, which
                // ends parsing and returns the keys gathered so far.
                parserEvent = parser.next();
            }

        } catch (Exception e) {
        } finally {
                // Closing in finally covers the normal path, the early return and the exception
                // path alike. Catching NullPointerException lets the null-stream cases pass
                // without an explicit check.
                try{forParse.close();}catch(IOException | NullPointerException exception){}
                }

        // The map can be empty, hold only result from a network failure, or hold the parsed
        // fields. Callers need to check for the keys they use.
        return returnData;
    }

    /**
     * Logs out the given user by sending its uid, did and sessionkey. The reply is reduced to
     * result, resultmsg, errorcode, errormsg and type. A null currentUser throws
     * NullPointerException while the request is built, outside the try.
     */
    public HashMap<String,String> setLogout(CurrentUser currentUser) {
        // Unlike setLogin, this URL is not rewritten, so the request uses whatever scheme
        // ServerBaseURL has.
        String requestURL = RosemarySharedData.getRosemarySharedData().ServerBaseURL + SUB_URL;

        String header = "<com2ushub type='logout' ver='" + Rosemary.getVersionWithAPIType("logout") + "' lang='" + 
        		RosemarySharedData.getRosemarySharedData().apiCountryCode  + "'>";
        String gameIndexElement = "<gameindex>" + RosemarySharedData.getRosemarySharedData().gameIndex + "</gameindex>";
        // The three user fields are read directly from CurrentUser, and a null field is sent as
        // the text null.
        String uidElement = "<uid>" + currentUser.uid + "</uid>";
        String didElement = "<did>" + currentUser.did + "</did>";
        String sessionKeyElement = "<sessionkey>" + currentUser.sessionkey + "</sessionkey>";
        String requestXML = "<?xml version='1.0' encoding='UTF-8'?>" + 
                header + gameIndexElement + uidElement + didElement + sessionKeyElement + "</com2ushub>";

        HashMap<String,String> returnData = new HashMap<String,String>();

        RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();

        ByteArrayInputStream forParse = null;
        try {
            String responseXML = hubWSPostHttps.post(requestURL, requestXML);

            // Process offline and timeout
            if (responseXML.equals("offline") || responseXML.equals("timeout") || responseXML.equals("unknownhost")) {
                returnData.put("result", responseXML);

                return returnData;
            }

            forParse = new ByteArrayInputStream(responseXML.getBytes("UTF-8"));

            XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserCreator.newPullParser();
            parser.setInput(forParse, "UTF-8");

            int parserEvent = parser.getEventType();
            String tag = "";
            while(parserEvent != XmlPullParser.END_DOCUMENT){
                switch(parserEvent){
                case XmlPullParser.START_TAG:
                    tag = parser.getName();

                    if (tag.equals("com2ushub")) {
                        String type = parser.getAttributeValue(null, "type");
                        returnData.put("type", type);

                        String version = parser.getAttributeValue(null, "version");
                        String lang = parser.getAttributeValue(null, "lang");
                    }

                    break;

                case XmlPullParser.TEXT:
                    if(tag == "")
                        break;

                    // Only four reply elements are kept for logout. Any other child element in the
                    // reply is skipped by the chain.
                    if (tag.equals("result")) {
                        String result = parser.getText();

                        returnData.put(tag, result);
                    }
                    else if (tag.equals("resultmsg")) {
                        String resultmsg = parser.getText();

                        returnData.put(tag, resultmsg);
                    }
                    else if (tag.equals("errorcode")) {
                        String errorcode = parser.getText();

                        returnData.put(tag, errorcode);
                    }
                    else if (tag.equals("errormsg")) {
                        String errormsg = parser.getText();

                        returnData.put(tag, errormsg);
                    }

                    break;
                case XmlPullParser.END_TAG:
                    tag = "";
                    break;
                default:
                    break;
                }

                parserEvent = parser.next();
            }

        } catch (Exception e) {
        } finally {
                try{forParse.close();}catch(IOException | NullPointerException exception){}
                }

        return returnData;
    }

    /**
     * Asks the server about an email through the join_check_info call, with checktype set to
     * email. The answer is carried in result, resultmsg, errorcode and errormsg. This method does
     * not interpret them and passes them through unchanged.
     */
    public HashMap<String,String> getStatusExistEmail(String email) {
        String requestURL = RosemarySharedData.getRosemarySharedData().ServerBaseURL + SUB_URL;

        String header="<com2ushub type='join_check_info' ver='" + Rosemary.getVersionWithAPIType("join_check_info") + "' lang='" + 
        		RosemarySharedData.getRosemarySharedData().apiCountryCode  + "'>";
        // The checktype literal is the only difference from getStatusExistNickName. Both use the
        // join_check_info type and its version entry.
        String checktypeElement = "<checktype>email</checktype>";
        // The email is placed in the value element as given, with no trimming or case change.
        String valueElement = "<value>" + email + "</value>";
        String requestXML = "<?xml version='1.0' encoding='UTF-8'?>" + 
                header + checktypeElement + valueElement + "</com2ushub>";

        HashMap<String,String> returnData = new HashMap<String,String>();

        RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();

        ByteArrayInputStream forParse = null;
        try {
            String responseXML = hubWSPostHttps.post(requestURL, requestXML);

            // Process offline and timeout
            if (responseXML.equals("offline") || responseXML.equals("timeout") || responseXML.equals("unknownhost")) {
                returnData.put("result", responseXML);

                return returnData;
            }

            forParse = new ByteArrayInputStream(responseXML.getBytes("UTF-8"));

            XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserCreator.newPullParser();
            parser.setInput(forParse, "UTF-8");

            int parserEvent = parser.getEventType();
            String tag = "";
            while(parserEvent != XmlPullParser.END_DOCUMENT){
                switch(parserEvent){
                case XmlPullParser.START_TAG:
                    tag = parser.getName();

                    if (tag.equals("com2ushub")) {
                        String type = parser.getAttributeValue(null, "type");
                        returnData.put("type", type);

                        String version = parser.getAttributeValue(null, "version");
                        String lang = parser.getAttributeValue(null, "lang");

                    }

                    break;

                case XmlPullParser.TEXT:
                    if(tag == "")
                        break;

                    // Same four-key reply handling as logout. The result of the check comes back
                    // only through these fields.
                    if (tag.equals("result")) {
                        String result = parser.getText();

                        returnData.put(tag, result);
                    }
                    else if (tag.equals("resultmsg")) {
                        String resultmsg = parser.getText();

                        returnData.put(tag, resultmsg);
                    }
                    else if (tag.equals("errorcode")) {
                        String errorcode = parser.getText();

                        returnData.put(tag, errorcode);
                    }
                    else if (tag.equals("errormsg")) {
                        String errormsg = parser.getText();

                        returnData.put(tag, errormsg);
                    }

                    break;
                case XmlPullParser.END_TAG:
                    tag = "";
                    break;
                default:
                    break;
                }

                parserEvent = parser.next();
            }

        } catch (Exception e) {
        } finally {
                try{forParse.close();}catch(IOException | NullPointerException exception){}
                }

        return returnData;
    }

    /**
     * Sends the same join_check_info request as getStatusExistEmail, but with checktype nickname
     * and the nickname as the value. The reply is parsed into the same four keys plus type.
     */
    public HashMap<String,String> getStatusExistNickName(String nickName) {
        String requestURL = RosemarySharedData.getRosemarySharedData().ServerBaseURL + SUB_URL;

        String header = "<com2ushub type='join_check_info' ver='" + Rosemary.getVersionWithAPIType("join_check_info") + "' lang='" + 
        		RosemarySharedData.getRosemarySharedData().apiCountryCode  + "'>";
        String checktypeElement = "<checktype>nickname</checktype>";
        // An empty nickName is sent as an empty value element rather than being rejected here.
        String valueElement = "<value>" + nickName + "</value>";
        String requestXML = "<?xml version='1.0' encoding='UTF-8'?>" + 
                header + checktypeElement + valueElement + "</com2ushub>";

        HashMap<String,String> returnData = new HashMap<String,String>();

        RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();

        ByteArrayInputStream forParse = null;
        try {
            String responseXML = hubWSPostHttps.post(requestURL, requestXML);

            // Process offline and timeout
            if (responseXML.equals("offline") || responseXML.equals("timeout") || responseXML.equals("unknownhost")) {
                returnData.put("result", responseXML);

                return returnData;
            }

            forParse = new ByteArrayInputStream(responseXML.getBytes("UTF-8"));

            XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserCreator.newPullParser();
            parser.setInput(forParse, "UTF-8");

            int parserEvent = parser.getEventType();
            String tag = "";
            while(parserEvent != XmlPullParser.END_DOCUMENT){
                switch(parserEvent){
                case XmlPullParser.START_TAG:
                    tag = parser.getName();

                    if (tag.equals("com2ushub")) {
                        String type = parser.getAttributeValue(null, "type");
                        returnData.put("type", type);

                        String version = parser.getAttributeValue(null, "version");
                        String lang = parser.getAttributeValue(null, "lang");
                    }

                    break;

                case XmlPullParser.TEXT:
                    if(tag == "")
                        break;

                    if (tag.equals("result")) {
                        String result = parser.getText();

                        returnData.put(tag, result);
                    }
                    else if (tag.equals("resultmsg")) {
                        String resultmsg = parser.getText();

                        returnData.put(tag, resultmsg);
                    }
                    else if (tag.equals("errorcode")) {
                        String errorcode = parser.getText();

                        returnData.put(tag, errorcode);
                    }
                    else if (tag.equals("errormsg")) {
                        String errormsg = parser.getText();

                        returnData.put(tag, errormsg);
                    }

                    break;
                case XmlPullParser.END_TAG:
                    tag = "";
                    break;
                default:
                    break;
                }

                parserEvent = parser.next();
            }

        } catch (Exception e) {
        } finally {
                try{forParse.close();}catch(IOException | NullPointerException exception){}
                }

        return returnData;
    }

    /**
     * Looks up the account bound to this device by passing the UDID from CSHubInternal to
     * getUserInfoWithUDID, so both paths share one request and parser.
     */
    public HashMap<String,String> getUserInfo() {
        String udid = CSHubInternal.getInstance().getUDID();

        return getUserInfoWithUDID(udid);
    }

    /**
     * Queries the userinfo call for a given UDID. The device's raw MAC address from CSHubInternal
     * is added to every such request, even when the UDID comes from the caller.
     */
    public HashMap<String,String> getUserInfoWithUDID(String udid) {
        String requestURL = RosemarySharedData.getRosemarySharedData().ServerBaseURL + SUB_URL;

        String header = "<com2ushub type='userinfo' ver='" + Rosemary.getVersionWithAPIType("userinfo") + "' lang='" + 
        		RosemarySharedData.getRosemarySharedData().apiCountryCode  + "'>";
        String udidElement = "<udid>" + udid + "</udid>";
        // getMACRaw is called on each request, so the value sent follows whatever CSHubInternal
        // reports at that moment.
        String macAddrElement = "<macaddr>" + CSHubInternal.getInstance().getMACRaw() + "</macaddr>";
        String requestXML = "<?xml version='1.0' encoding='UTF-8'?>" + 
                header + udidElement + macAddrElement + "</com2ushub>";

        HashMap<String,String> returnData = new HashMap<String,String>();

        RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();

        ByteArrayInputStream forParse = null;
        try {
            String responseXML = hubWSPostHttps.post(requestURL, requestXML);
            // Process offline and timeout
            if (responseXML.equals("offline") || responseXML.equals("timeout") || responseXML.equals("unknownhost")) {
                returnData.put("result", responseXML);

                return returnData;
            }

            forParse = new ByteArrayInputStream(responseXML.getBytes("UTF-8"));

            XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserCreator.newPullParser();
            parser.setInput(forParse, "UTF-8");

            int parserEvent = parser.getEventType();
            String tag = "";
            while(parserEvent != XmlPullParser.END_DOCUMENT){
                switch(parserEvent){
                case XmlPullParser.START_TAG:
                    tag = parser.getName();

                    if (tag.equals("com2ushub")) {
                        String type = parser.getAttributeValue(null, "type");
                        returnData.put("type", type);

                        String version = parser.getAttributeValue(null, "version");
                        String lang = parser.getAttributeValue(null, "lang");

                    }

                    break;

                case XmlPullParser.TEXT:
                    if(tag == "")
                        break;

                    // Besides the common four keys, this reply keeps nickname and email, the only
                    // account fields copied for userinfo.
                    if (tag.equals("result")) {
                        String result = parser.getText();

                        returnData.put(tag, result);
                    }
                    else if (tag.equals("resultmsg")) {
                        String resultmsg = parser.getText();

                        returnData.put(tag, resultmsg);
                    }
                    else if (tag.equals("nickname")) {
                        String nickname = parser.getText();

                        returnData.put(tag, nickname);
                    }
                    else if (tag.equals("email")) {
                        String email = parser.getText();

                        returnData.put(tag, email);
                    }
                    else if (tag.equals("errorcode")) {
                        String errorcode = parser.getText();

                        returnData.put(tag, errorcode);
                    }
                    else if (tag.equals("errormsg")) {
                        String errormsg = parser.getText();

                        returnData.put(tag, errormsg);
                    }

                    break;
                case XmlPullParser.END_TAG:
                    tag = "";
                    break;
                default:
                    break;
                }

                parserEvent = parser.next();
            }

        } catch (Exception e) {
        } finally {

                try{forParse.close();}catch(IOException | NullPointerException exception){}
                }

        return returnData;
    }

    /**
     * Logs in again from a stored uid, did and session key instead of a password. Like setLogin it
     * uses the https form of the URL and copies the full profile field set, including a possibly
     * new sessionkey, uid and did.
     */
    public HashMap<String,String> setLoginWithSessionKey(String uid, String did, String sessionKey) {
        String requestURL = RosemarySharedData.getRosemarySharedData().ServerBaseURL + SUB_URL;
        requestURL = requestURL.replace("http://", "https://");

        String header = "<com2ushub type='sessionkey_login' ver='" + Rosemary.getVersionWithAPIType("sessionkey_login") + "' lang='" + 
        		RosemarySharedData.getRosemarySharedData().apiCountryCode  + "'>";
        String gameIndexElement = "<gameindex>" + RosemarySharedData.getRosemarySharedData().gameIndex + "</gameindex>";
        String uidElement = "<uid>" + uid + "</uid>";
        String didElement = "<did>" + did + "</did>";
        String sessionKeyElement = "<sessionkey>" + sessionKey + "</sessionkey>";
        String platformElement = "<platform>" + RosemarySharedData.getRosemarySharedData().platform + "</platform>";
        String deviceElement = "<device>" + RosemarySharedData.getRosemarySharedData().device + "</device>";
        String appidElement = "<appid>" + RosemarySharedData.getRosemarySharedData().appid + "</appid>";
        // Here customdata comes before appid, unlike setLogin, so the server must accept either
        // element order.
        String requestXML = "<?xml version='1.0' encoding='UTF-8'?>" + 
                header + gameIndexElement + uidElement + didElement + sessionKeyElement + 
                platformElement + deviceElement + "<customdata>0</customdata>" + appidElement + "</com2ushub>";

        HashMap<String,String> returnData = new HashMap<String,String>();

        RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();

        ByteArrayInputStream forParse = null;
        try {
            String responseXML = hubWSPostHttps.post(requestURL, requestXML);

            // Process offline and timeout
            if (responseXML.equals("offline") || responseXML.equals("timeout") || responseXML.equals("unknownhost")) {
                returnData.put("result", responseXML);

                return returnData;
            }

            forParse = new ByteArrayInputStream(responseXML.getBytes("UTF-8"));

            XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserCreator.newPullParser();
            parser.setInput(forParse, "UTF-8");

            int parserEvent = parser.getEventType();
            String tag = "";
            while(parserEvent != XmlPullParser.END_DOCUMENT){
                switch(parserEvent){
                case XmlPullParser.START_TAG:
                    tag = parser.getName();

                    if (tag.equals("com2ushub")) {
                        String type = parser.getAttributeValue(null, "type");
                        returnData.put("type", type);

                        String version = parser.getAttributeValue(null, "version");
                        String lang = parser.getAttributeValue(null, "lang");

                    }

                    break;

                case XmlPullParser.TEXT:
                    if(tag == "")
                        break;

                    // The parse chain matches setLogin's field for field, so a caller can treat
                    // the two replies the same way.
                    if (tag.equals("result")) {
                        String result = parser.getText();

                        returnData.put(tag, result);
                    }
                    else if (tag.equals("resultmsg")) {
                        String resultmsg = parser.getText();

                        returnData.put(tag, resultmsg);
                    }
                    else if (tag.equals("sessionkey")) {
                        String sessionkey = parser.getText();

                        returnData.put(tag, sessionkey);
                    }
                    else if (tag.equals("uid")) {
                        // Java forbids a local named uid here because the parameter uid is still
                        // in scope, hence the _value suffix. The same applies to did below.
                        String uid_value = parser.getText();

                        returnData.put(tag, uid_value);
                    }
                    else if (tag.equals("did")) {
                        String did_value = parser.getText();

                        returnData.put(tag, did_value);
                    }
                    else if (tag.equals("email")) {
                        String email = parser.getText();

                        returnData.put(tag, email);
                    }
                    else if (tag.equals("nickname")) {
                        String nickname = parser.getText();

                        returnData.put(tag, nickname);
                    }
                    else if (tag.equals("phonenumber")) {
                        String phonenumber = parser.getText();

                        returnData.put(tag, phonenumber);
                    }
                    else if (tag.equals("country")) {
                        String country = parser.getText();

                        returnData.put(tag, country);
                    }
                    else if (tag.equals("pubavatar")) {
                        String pubavatar = parser.getText();

                        returnData.put(tag, pubavatar);
                    }
                    else if (tag.equals("privavatar")) {
                        String privavatar = parser.getText();

                        returnData.put(tag, privavatar);
                    }
                    else if (tag.equals("comment")) {
                        String comment = parser.getText();

                        returnData.put(tag, comment);
                    }
                    else if (tag.equals("auth")) {
                        String auth = parser.getText();

                        returnData.put(tag, auth);
                    }
                    else if (tag.equals("cash")) {
                        String cash = parser.getText();

                        returnData.put(tag, cash);
                    }
                    else if (tag.equals("birthday")) {
                        String birthday = parser.getText();

                        returnData.put(tag, birthday);
                    }
                    else if (tag.equals("gender")) {
                        String gender = parser.getText();

                        returnData.put(tag, gender);
                    }
                    else if (tag.equals("bloodtype")) {
                        String bloodtype = parser.getText();

                        returnData.put(tag, bloodtype);
                    }
                    else if (tag.equals("customdata")) {
                        String customdata = parser.getText();

                        returnData.put(tag, customdata);
                    }
                    else if (tag.equals("market")) {
                        String market = parser.getText();

                        returnData.put(tag, market);
                    }
                    else if (tag.equals("errorcode")) {
                        String errorcode = parser.getText();

                        returnData.put(tag, errorcode);
                    }
                    else if (tag.equals("errormsg")) {
                        String errormsg = parser.getText();

                        returnData.put(tag, errormsg);
                    }

                    break;
                case XmlPullParser.END_TAG:
                    tag = "";
                    break;
                default:
                    break;
                }

                parserEvent = parser.next();
            }

        } catch (Exception e) {
        } finally {
                try{forParse.close();}catch(IOException | NullPointerException exception){}
                }

        return returnData;
    }

    /**
     * Sends the current uid, did and sessionkey under the sessionkey_refresh type and reads back a
     * sessionkey element, along with result, resultmsg, errorcode and errormsg. Storing the new
     * key in CurrentUser is left to the caller.
     */
    public HashMap<String,String> setSessionKeyRefresh(CurrentUser currentUser) {
        // No https rewrite here, so the refresh goes to the base URL with its own scheme.
        String requestURL = RosemarySharedData.getRosemarySharedData().ServerBaseURL + SUB_URL;

        String header = "<com2ushub type='sessionkey_refresh' ver='" + Rosemary.getVersionWithAPIType("sessionkey_refresh") + "' lang='" + 
        		RosemarySharedData.getRosemarySharedData().apiCountryCode  + "'>";
        String gameIndexElement = "<gameindex>" + RosemarySharedData.getRosemarySharedData().gameIndex + "</gameindex>";
        String uidElement = "<uid>" + currentUser.uid + "</uid>";
        String didElement = "<did>" + currentUser.did + "</did>";
        String sessionKeyElement = "<sessionkey>" + currentUser.sessionkey + "</sessionkey>";
        String requestXML = "<?xml version='1.0' encoding='UTF-8'?>" + 
                header + gameIndexElement + uidElement + didElement + sessionKeyElement + "</com2ushub>";

        HashMap<String,String> returnData = new HashMap<String,String>();

        RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();

        ByteArrayInputStream forParse = null;
        try {
            String responseXML = hubWSPostHttps.post(requestURL, requestXML);

            if (responseXML.equals("offline") || responseXML.equals("timeout") || responseXML.equals("unknownhost")) {
                returnData.put("result", responseXML);

                return returnData;
            }

            forParse = new ByteArrayInputStream(responseXML.getBytes("UTF-8"));

            XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserCreator.newPullParser();
            parser.setInput(forParse, "UTF-8");

            int parserEvent = parser.getEventType();
            String tag = "";
            while(parserEvent != XmlPullParser.END_DOCUMENT){
                switch(parserEvent){
                case XmlPullParser.START_TAG:
                    tag = parser.getName();

                    if (tag.equals("com2ushub")) {
                        String type = parser.getAttributeValue(null, "type");
                        returnData.put("type", type);

                        String version = parser.getAttributeValue(null, "version");
                        String lang = parser.getAttributeValue(null, "lang");

                    }

                    break;

                case XmlPullParser.TEXT:
                    if(tag == "")
                        break;

                    if (tag.equals("result")) {
                        String result = parser.getText();

                        returnData.put(tag, result);
                    }
                    else if (tag.equals("resultmsg")) {
                        String resultmsg = parser.getText();

                        returnData.put(tag, resultmsg);
                    }
                    else if (tag.equals("sessionkey")) {
                        // sessionkey is the only field beyond the common four kept from this
                        // reply. A reply without it leaves the key absent rather than null.
                        String sessionkey = parser.getText();

                        returnData.put(tag, sessionkey);
                    }
                    else if (tag.equals("errorcode")) {
                        String errorcode = parser.getText();

                        returnData.put(tag, errorcode);
                    }
                    else if (tag.equals("errormsg")) {
                        String errormsg = parser.getText();

                        returnData.put(tag, errormsg);
                    }

                    break;
                case XmlPullParser.END_TAG:
                    tag = "";
                    break;
                default:
                    break;
                }

                parserEvent = parser.next();
            }

        } catch (Exception e) {
        } finally {
                try{forParse.close();}catch(IOException | NullPointerException exception){}
                }

        return returnData;
    }

    /**
     * Registers a new account and returns a map whose values are not all strings. On a reply with
     * an errors element, errorcode and errormsg hold ArrayList<String> values. On a top-level
     * error reply they hold plain strings, so callers must check the value type before casting.
     */
    public HashMap<String,Object> setJoin(String nickName, String email, String pw, String age) {
        String requestURL = RosemarySharedData.getRosemarySharedData().ServerBaseURL + SUB_URL;
        // Uses the https form of the base URL, like the other calls that carry a password.
        requestURL = requestURL.replace("http://", "https://");

        // A StringBuilder is used because the tempuid element is added only under a condition,
        // which a single concatenation could not express.
        StringBuilder requestXMLBuilder = new StringBuilder();
        requestXMLBuilder.append("<?xml version='1.0' encoding='UTF-8'?>"); 
        requestXMLBuilder.append("<com2ushub type='join' ver='" + Rosemary.getVersionWithAPIType("join") + "' lang='" + 
        		RosemarySharedData.getRosemarySharedData().apiCountryCode  + "'>");
        requestXMLBuilder.append("<appid>" + RosemarySharedData.getRosemarySharedData().appid + "</appid>");
        requestXMLBuilder.append("<gameindex>" + RosemarySharedData.getRosemarySharedData().gameIndex + "</gameindex>");
        requestXMLBuilder.append("<nickname>" + nickName + "</nickname>");
        requestXMLBuilder.append("<email>" + email + "</email>");
        // The password goes in as passed, while setLogin and setTempJoin hash theirs with
        // Util.getMD5Hash before sending. Any hashing for join must happen in the caller.
        requestXMLBuilder.append("<password>" + pw + "</password>");
        requestXMLBuilder.append("<age>" + age + "</age>");
        requestXMLBuilder.append("<udid>" + CSHubInternal.getInstance().getUDID() + "</udid>");
        requestXMLBuilder.append("<platform>" + RosemarySharedData.getRosemarySharedData().platform + "</platform>");
        requestXMLBuilder.append("<device>" + RosemarySharedData.getRosemarySharedData().device + "</device>");
        requestXMLBuilder.append("<macaddr>" + CSHubInternal.getInstance().getMACRaw() + "</macaddr>");
        requestXMLBuilder.append("<imei>" + CSHubInternal.getIMEI(CSHubInternal.getInstance().getMainActivity()) + "</imei>");
        // tempuid element
        if (TempUser.getInstance().isExist()) {
            // check lock or not
            if (!TempUser.getInstance().isLock())
            {
                // Reached only when a TempUser exists and isLock returns false. Otherwise the join
                // request carries no tempuid element at all.
                requestXMLBuilder.append("<tempuid>" + TempUser.getInstance().getUniqueUserId() + "</tempuid>");
            }
        }
        // The root must be closed last, after the optional tempuid, for the request to stay well
        // formed.
        requestXMLBuilder.append("</com2ushub>");
        String requestXML = requestXMLBuilder.toString();

        // Typed as Object so the same map can hold strings for result and type and lists for the
        // per-field errors.
        HashMap<String,Object> returnData = new HashMap<String,Object>();

        RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();

        ByteArrayInputStream forParse = null;
        try {
            String responseXML = hubWSPostHttps.post(requestURL, requestXML);

            // Process offline and timeout
            if (responseXML.equals("offline") || responseXML.equals("timeout") || responseXML.equals("unknownhost")) {
                returnData.put("result", responseXML);

                return returnData;
            }

            forParse = new ByteArrayInputStream(responseXML.getBytes("UTF-8"));

            XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserCreator.newPullParser();
            parser.setInput(forParse, "UTF-8");

            int parserEvent = parser.getEventType();
            String tag = "";
            while(parserEvent != XmlPullParser.END_DOCUMENT){
                switch(parserEvent){
                case XmlPullParser.START_TAG:
                    tag = parser.getName();

                    if (tag.equals("com2ushub")) {
                        String type = parser.getAttributeValue(null, "type");
                        returnData.put("type", type);

                        String version = parser.getAttributeValue(null, "version");
                        String lang = parser.getAttributeValue(null, "lang");
                    }
                    else if (tag.equals("errors")) {
                        // Opening errors starts two empty lists that are filled in parallel by the
                        // error elements that follow. A second errors element would replace both
                        // lists and lose earlier entries.
                        ArrayList<String> errorCodeArr = new ArrayList<String>();
                        returnData.put("errorcode", errorCodeArr);

                        ArrayList<String> errorMSGArr = new ArrayList<String>();
                        returnData.put("errormsg", errorMSGArr);
                    }
                    else if (tag.equals("error")) {
                        // Each error element contributes its code attribute here and its text
                        // below. For a reply with two error children, errorcode ends as [c1, c2]
                        // and errormsg as [m1, m2], in document order.
                        String code = parser.getAttributeValue(null, "code");

                        // The list exists only if an errors element opened first. An error outside
                        // errors gets null here, and the resulting NullPointerException stops
                        // parsing through the outer catch.
                        ArrayList<String> errorCodeArr = (ArrayList<String>) returnData.get("errorcode");
                        errorCodeArr.add(code);
                    }

                    break;

                case XmlPullParser.TEXT:
                    if(tag == "")
                        break;

                    if (tag.equals("result")) {
                        String result = parser.getText();

                        returnData.put(tag, result);
                    }
                    else if (tag.equals("resultmsg")) {
                        String resultmsg = parser.getText();

                        returnData.put(tag, resultmsg);
                    }
                    else if (tag.equals("errors")) {
                        // Whitespace text right after <errors> arrives with tag still set to
                        // errors and replaces the lists with new empty ones. This is harmless
                        // because no error has been added yet, and after the first </error> tag is
                        // cleared so later whitespace is ignored.
                        ArrayList<String> errorCodeArr = new ArrayList<String>();
                        returnData.put("errorcode", errorCodeArr);

                        ArrayList<String> errorMSGArr = new ArrayList<String>();
                        returnData.put("errormsg", errorMSGArr);
                    }
                    else if (tag.equals("error")) {
                        // An empty error element produces no TEXT event, so it adds a code but no
                        // message. With two errors where the second is empty, errorcode has size 2
                        // and errormsg size 1, and indexes no longer line up.
                        ArrayList<String> errorMSGArr = (ArrayList<String>) returnData.get("errormsg");
                        errorMSGArr.add(parser.getText());
                    }
                    else if (tag.equals("errorcode") && 
                            returnData.containsKey("type") && returnData.get("type").equals("error")) {
                        String errorcode = parser.getText();

                        returnData.put(tag, errorcode);
                    }
                    else if (tag.equals("errormsg") && 
                            returnData.containsKey("type") && returnData.get("type").equals("error")) {
                        String errormsg = parser.getText();

                        returnData.put(tag, errormsg);
                    }

                    break;
                case XmlPullParser.END_TAG:
                    tag = "";
                    break;
                default:
                    break;
                }

                parserEvent = parser.next();
            }

        } catch (Exception e) {
        } finally {
                try{forParse.close();}catch(IOException | NullPointerException exception){}
                }

        // The returned map may mix String and ArrayList values, as the unchecked casts above
        // assume.
        return returnData;
    }

    /**
     * Sends optional profile data under the modify_option_info type, together with the nickname
     * and password as passed in. Each argument fills one element, and a null argument is sent as
     * the text null.
     */
    public HashMap<String,String> setJoinAddInfo(String nickName, String pw, String birthday, 
            String gender, String phonenumber, String country, String pubavatar) {
        String requestURL = RosemarySharedData.getRosemarySharedData().ServerBaseURL + SUB_URL;
        // Uses the https form of the base URL, like setJoin.
        requestURL = requestURL.replace("http://", "https://");

        String header = "<com2ushub type='modify_option_info' ver='" + Rosemary.getVersionWithAPIType("modify_option_info") + "' lang='" + 
        		RosemarySharedData.getRosemarySharedData().apiCountryCode  + "'>";
        String appidElement = "<appid>" + RosemarySharedData.getRosemarySharedData().appid + "</appid>";
        String nickNameElement = "<nickname>" + nickName + "</nickname>";
        // No hashing is applied to this password either, so the caller decides the form it takes.
        String passwordElement = "<password>" + pw + "</password>";
        String birthdayElement = "<birthday>" + birthday + "</birthday>";
        String genderElement = "<gender>" + gender + "</gender>";
        String phonenumberElement = "<phonenumber>" + phonenumber + "</phonenumber>";
        String countryElement = "<country>" + country + "</country>";
        String pubavatarElement = "<pubavatar>" + pubavatar + "</pubavatar>";
        String requestXML = "<?xml version='1.0' encoding='UTF-8'?>" + 
                header + appidElement + nickNameElement + passwordElement + birthdayElement + genderElement + 
                phonenumberElement + countryElement + pubavatarElement + "</com2ushub>";

        HashMap<String,String> returnData = new HashMap<String,String>();

        RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();

        ByteArrayInputStream forParse = null;
        try {
            String responseXML = hubWSPostHttps.post(requestURL, requestXML);

            // Process offline and timeout
            if (responseXML.equals("offline") || responseXML.equals("timeout") || responseXML.equals("unknownhost")) {
                returnData.put("result", responseXML);

                return returnData;
            }

            forParse = new ByteArrayInputStream(responseXML.getBytes("UTF-8"));

            XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserCreator.newPullParser();
            parser.setInput(forParse, "UTF-8");

            int parserEvent = parser.getEventType();
            String tag = "";
            while(parserEvent != XmlPullParser.END_DOCUMENT){
                switch(parserEvent){
                case XmlPullParser.START_TAG:
                    tag = parser.getName();

                    if (tag.equals("com2ushub")) {
                        String type = parser.getAttributeValue(null, "type");
                        returnData.put("type", type);

                        String version = parser.getAttributeValue(null, "version");
                        String lang = parser.getAttributeValue(null, "lang");
                    }

                    break;

                case XmlPullParser.TEXT:
                    if(tag == "")
                        break;

                    // Only the common four reply keys plus type are kept. No profile values come
                    // back from this call.
                    if (tag.equals("result")) {
                        String result = parser.getText();

                        returnData.put(tag, result);
                    }
                    else if (tag.equals("resultmsg")) {
                        String resultmsg = parser.getText();

                        returnData.put(tag, resultmsg);
                    }
                    else if (tag.equals("errorcode")) {
                        String errorcode = parser.getText();

                        returnData.put(tag, errorcode);
                    }
                    else if (tag.equals("errormsg")) {
                        String errormsg = parser.getText();

                        returnData.put(tag, errormsg);
                    }
                    break;

                case XmlPullParser.END_TAG:
                    tag = "";
                    break;

                default:
                    break;
                }

                parserEvent = parser.next();
            }

        } catch (Exception e) {
        } finally {
                try{forParse.close();}catch(IOException | NullPointerException exception){}
                }

        return returnData;
    }

    /**
     * Asks the temp_username call for a temporary name for this device, sending appid, UDID and
     * raw MAC. The name arrives in the tempid element.
     */
    public HashMap<String,String> getTempUsername() {
        String requestURL = RosemarySharedData.getRosemarySharedData().ServerBaseURL + SUB_URL;

        String header = "<com2ushub type='temp_username' ver='" + Rosemary.getVersionWithAPIType("temp_username") + "' lang='" + 
        		RosemarySharedData.getRosemarySharedData().apiCountryCode  + "'>";
        String appidElement = "<appid>" + RosemarySharedData.getRosemarySharedData().appid + "</appid>";
        String udidElement = "<udid>" + CSHubInternal.getInstance().getUDID() + "</udid>";
        String macAddrElement = "<macaddr>" + CSHubInternal.getInstance().getMACRaw() + "</macaddr>";
        // Takes no arguments. Every value in the request comes from RosemarySharedData or
        // CSHubInternal at call time.
        String requestXML = "<?xml version='1.0' encoding='UTF-8'?>" + 
                header + appidElement + udidElement + macAddrElement + "</com2ushub>";

        HashMap<String,String> returnData = new HashMap<String,String>();

        RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();

        ByteArrayInputStream forParse = null;
        try {
            String responseXML = hubWSPostHttps.post(requestURL, requestXML);

            // Process offline and timeout
            if (responseXML.equals("offline") || responseXML.equals("timeout") || responseXML.equals("unknownhost")) {
                returnData.put("result", responseXML);

                return returnData;
            }

            forParse = new ByteArrayInputStream(responseXML.getBytes("UTF-8"));

            XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserCreator.newPullParser();
            parser.setInput(forParse, "UTF-8");

            int parserEvent = parser.getEventType();
            String tag = "";
            while(parserEvent != XmlPullParser.END_DOCUMENT){
                switch(parserEvent){
                case XmlPullParser.START_TAG:
                    tag = parser.getName();

                    if (tag.equals("com2ushub")) {
                        String type = parser.getAttributeValue(null, "type");
                        returnData.put("type", type);

                        String version = parser.getAttributeValue(null, "version");
                        String lang = parser.getAttributeValue(null, "lang");
                    }

                    break;

                case XmlPullParser.TEXT:
                    if(tag == "")
                        break;

                    if (tag.equals("result")) {
                        String result = parser.getText();

                        returnData.put(tag, result);
                    }
                    else if (tag.equals("resultmsg")) {
                        String resultmsg = parser.getText();

                        returnData.put(tag, resultmsg);
                    }
                    else if (tag.equals("tempid")) {
                        String tempid = parser.getText();

                        returnData.put(tag, tempid);
                    }
                    else if (tag.equals("errorcode")) {
                        String errorcode = parser.getText();

                        returnData.put(tag, errorcode);
                    }
                    else if (tag.equals("errormsg")) {
                        String errormsg = parser.getText();

                        returnData.put(tag, errormsg);
                    }

                    break;
                case XmlPullParser.END_TAG:
                    tag = "";
                    break;
                default:
                    break;
                }

                parserEvent = parser.next();
            }

        } catch (Exception e) {
        } finally {
                try{forParse.close();}catch(IOException | NullPointerException exception){}
                }

        return returnData;
    }

    /**
     * Fetches the public avatar list and returns a map where keys is an ArrayList of category
     * names in reply order, and each name maps to the ArrayList of pubavatar texts under that
     * category. For a reply with categories a and b, keys is [a, b] and a and b each map to their
     * own URL lists.
     */
    public HashMap<String,Object> getPublicAvatarList() {
        String requestURL = RosemarySharedData.getRosemarySharedData().ServerBaseURL + SUB_URL;

        String header = "<com2ushub type='public_avatar_list' ver='" + Rosemary.getVersionWithAPIType("public_avatar_list") + "' lang='" + 
        		RosemarySharedData.getRosemarySharedData().apiCountryCode  + "'>";
        String appidElement = "<appid>" + RosemarySharedData.getRosemarySharedData().appid + "</appid>";
        // The request carries only appid. The server decides which categories and avatars to
        // return.
        String requestXML = "<?xml version='1.0' encoding='UTF-8'?>" + header + appidElement + "</com2ushub>";

        HashMap<String,Object> returnData = new HashMap<String,Object>();

        RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();

        ByteArrayInputStream forParse = null;
        try {
            String responseXML = hubWSPostHttps.post(requestURL, requestXML);

            // Process offline and timeout
            if (responseXML.equals("offline") || responseXML.equals("timeout") || responseXML.equals("unknownhost")) {
                returnData.put("result", responseXML);

                return returnData;
            }

            forParse = new ByteArrayInputStream(responseXML.getBytes("UTF-8"));

            XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserCreator.newPullParser();
            parser.setInput(forParse, "UTF-8");

            int parserEvent = parser.getEventType();
            String tag = "";
            // Points at the list of the category most recently opened, so pubavatar text is added
            // to whichever category encloses it.
            ArrayList<String> urlList = null;
            while(parserEvent != XmlPullParser.END_DOCUMENT){
                switch(parserEvent){
                case XmlPullParser.START_TAG:
                    tag = parser.getName();

                    if (tag.equals("com2ushub")) {
                        String type = parser.getAttributeValue(null, "type");
                        returnData.put("type", type);

                        String version = parser.getAttributeValue(null, "version");
                        String lang = parser.getAttributeValue(null, "lang");

                        // add keys to Map
                        ArrayList<String> keys = new ArrayList<String>();
                        // The keys list is created at the root so category names can be appended
                        // in order. A category seen before any root element would find no list and
                        // end parsing through the outer catch.
                        returnData.put("keys", keys);
                    }
                    else if ( tag.equals("categories")){
                        // The count attribute is only written to the log and is neither stored nor
                        // compared with the number of avatars parsed.
                        String count = parser.getAttributeValue(null, "count");

                        CSHubInternal.log("mj", new StringBuilder().append("Total Count : ").append(count).toString());
                    }
                    else if ( tag.equals("category")){
                        String name  = parser.getAttributeValue(null, "name");
                        String count = parser.getAttributeValue(null, "count");

                        CSHubInternal.log("mj", new StringBuilder().append("Name : ").append(name).append(" Count : ").append(count).toString());

                        ((ArrayList<String>) returnData.get("keys")).add(name);

                        // A fresh list per category keeps avatars from different categories apart.
                        // urlList switches to it at once.
                        urlList = new ArrayList<String>();

                        returnData.put(name, urlList);
                    }
                    else if (tag.equals("pubavatar")) {
                    }
                    break;

                case XmlPullParser.TEXT:
                    if(tag == "")
                        break;

                    if (tag.equals("result")) {
                        String result = parser.getText();

                        returnData.put(tag, result);
                    }
                    else if (tag.equals("resultmsg")) {
                        String resultmsg = parser.getText();

                        returnData.put(tag, resultmsg);
                    }
                    else if (tag.equals("pubavatar")) {
                        // A pubavatar outside any category finds urlList null, and the
                        // NullPointerException ends parsing with the map as filled so far.
                        String pubavatar = parser.getText();

                        // An empty pubavatar element yields no TEXT event, so it adds nothing and
                        // the list holds only non-empty entries.
                        urlList.add(pubavatar);
                    }
                    else if (tag.equals("errorcode")) {
                        String errorcode = parser.getText();

                        returnData.put(tag, errorcode);
                    }
                    else if (tag.equals("errormsg")) {
                        String errormsg = parser.getText();

                        returnData.put(tag, errormsg);
                    }

                    break;

                case XmlPullParser.END_TAG:
                    // Clearing tag on every end tag, including </category>, stops the whitespace
                    // between categories from reaching any branch.
                    tag = "";
                    
                    if ( parser.getName().equals("category")){
                    }
                    
                    break;
                default:
                    break;
                }

                parserEvent = parser.next();
            }

        } catch (Exception e) {
        } finally {
                try{forParse.close();}catch(IOException | NullPointerException exception){}
                }

        return returnData;
    }

    /**
     * Creates a temporary account from a password and the device identifiers, using the temp_join
     * type over the https form of the URL. The reply provides the new uid and nickname together
     * with the common result and error keys.
     */
    public HashMap<String,String> setTempJoin(String pw) {
        String requestURL = RosemarySharedData.getRosemarySharedData().ServerBaseURL + SUB_URL;
        requestURL = requestURL.replace("http://", "https://");

        String header = "<com2ushub type='temp_join' ver='" + Rosemary.getVersionWithAPIType("temp_join") + "' lang='" + 
        		RosemarySharedData.getRosemarySharedData().apiCountryCode  + "'>";
        String appidElement = "<appid>" + RosemarySharedData.getRosemarySharedData().appid + "</appid>";
        String gameIndexElement = "<gameindex>" + RosemarySharedData.getRosemarySharedData().gameIndex + "</gameindex>";
        // Hashed the same way as in setLogin. A null pw throws here, outside the try, and reaches
        // the caller.
        String passwordElement = "<password>" + Util.getMD5Hash(pw.getBytes()) + "</password>";
        // The age element is a fixed literal in this request, not taken from any argument.
        String ageElement = "<age>1</age>";
        String udidElement = "<udid>" + CSHubInternal.getInstance().getUDID() + "</udid>";
        String macAddrElement = "<macaddr>" + CSHubInternal.getInstance().getMACRaw() + "</macaddr>";
        String platformElement = "<platform>" + RosemarySharedData.getRosemarySharedData().platform + "</platform>";
        String deviceElement = "<device>" + RosemarySharedData.getRosemarySharedData().device + "</device>";
        String imeiElement = "<imei>" + CSHubInternal.getIMEI(CSHubInternal.getInstance().getMainActivity()) + "</imei>";
        String requestXML = "<?xml version='1.0' encoding='UTF-8'?>" + 
                header + appidElement + gameIndexElement + passwordElement + ageElement + 
                udidElement + macAddrElement + platformElement + deviceElement + imeiElement + "</com2ushub>";

        HashMap<String,String> returnData = new HashMap<String,String>();

        RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();

        ByteArrayInputStream forParse = null;
        try {
            String responseXML = hubWSPostHttps.post(requestURL, requestXML);

            // Process offline and timeout
            if (responseXML.equals("offline") || responseXML.equals("timeout") || responseXML.equals("unknownhost")) {
                returnData.put("result", responseXML);

                return returnData;
            }

            forParse = new ByteArrayInputStream(responseXML.getBytes("UTF-8"));

            XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserCreator.newPullParser();
            parser.setInput(forParse, "UTF-8");

            int parserEvent = parser.getEventType();
            String tag = "";
            while(parserEvent != XmlPullParser.END_DOCUMENT){
                switch(parserEvent){
                case XmlPullParser.START_TAG:
                    tag = parser.getName();

                    if (tag.equals("com2ushub")) {
                        String type = parser.getAttributeValue(null, "type");
                        returnData.put("type", type);

                        String version = parser.getAttributeValue(null, "version");
                        String lang = parser.getAttributeValue(null, "lang");
                    }

                    break;

                case XmlPullParser.TEXT:
                    if(tag == "")
                        break;

                    if (tag.equals("result")) {
                        String result = parser.getText();

                        returnData.put(tag, result);
                    }
                    else if (tag.equals("resultmsg")) {
                        String resultmsg = parser.getText();

                        returnData.put(tag, resultmsg);
                    }
                    else if (tag.equals("uid")) {
                        String uid = parser.getText();

                        returnData.put(tag, uid);
                    }
                    else if (tag.equals("nickname")) {
                        String nickname = parser.getText();

                        returnData.put(tag, nickname);
                    }
                    else if (tag.equals("errorcode")) {
                        String errorcode = parser.getText();

                        returnData.put(tag, errorcode);
                    }
                    else if (tag.equals("errormsg")) {
                        String errormsg = parser.getText();

                        returnData.put(tag, errormsg);
                    }

                    break;
                case XmlPullParser.END_TAG:
                    tag = "";
                    break;
                default:
                    break;
                }

                parserEvent = parser.next();
            }

        } catch (Exception e) {
        } finally {
                try{forParse.close();}catch(IOException | NullPointerException exception){}
                }

        // As in the other methods, an empty map means post threw or returned null, and a map with
        // only result means a network failure word.
        return returnData;
    }
}
