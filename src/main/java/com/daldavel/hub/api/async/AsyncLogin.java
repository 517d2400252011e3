/*
 * Logs a user in with an id and password on a background thread and reports the outcome to an
 * AsyncDelegateLogin. Each request method calls RosemaryWSAuth.setLogin. When the returned map has
 * result "100", it fills a new CurrentUser from the map, fires two avatar download events, starts
 * a second thread to load the friend list, registers the user through CSHubInternal.loginUser and
 * calls onSuccess. Any other response becomes a result code and message for onFail. Both callbacks
 * run on the worker thread, and afterwards the instance drops its context and delegate.
 */
package com.daldavel.hub.api.async;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.daldavel.hub.activity.HubConstant;
import com.daldavel.hub.api.CSHubType;
import com.daldavel.hub.api.asyncdelegate.AsyncDelegateLogin;
import com.daldavel.hub.api.resource.CountryFlag;
import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.jni.HubParamFactory;
import com.daldavel.hub.rosemary.RosemaryWSAuth;
import com.daldavel.hub.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class AsyncLogin {
    
    Context mContext;
    /**
     * Receives the onSuccess or onFail call for a request, from the worker thread rather than the
     * caller's thread.
     */
    AsyncDelegateLogin mDelegate;
    
    public AsyncLogin(Context context, AsyncDelegateLogin delegate) {
        
        mContext = context;
        mDelegate = delegate;
    }
        
    /**
     * Returns at once, because the network call, the user setup and the delegate callback all
     * happen on the thread started here. Delegate code that updates views therefore has to post
     * back to the main thread.
     */
    public void request(final String id, final String pw) {
    
        Thread t = new Thread(new Runnable() {
            
            @Override
            public void run() {

                RosemaryWSAuth rosemaryWSAuth = new RosemaryWSAuth();
                // setLogin blocks this worker thread until it returns. The map holds either the
                // profile fields read on success or the result and error keys read in the failure
                // branch.
                HashMap<String,String> returnObj = rosemaryWSAuth.setLogin(id,pw);
                
                // Only a "result" entry equal to "100" counts as success; a missing key or any
                // other value goes to the failure branch. Checking containsKey first keeps equals
                // from being called on a null value.
                if((returnObj.containsKey("result")) && (returnObj.get("result").equals("100")))
                {	
                    CurrentUser currentUser = new CurrentUser();
                    currentUser.uid                 = returnObj.get("uid");
                    currentUser.did                 = returnObj.get("did");
                    currentUser.sessionkey          = returnObj.get("sessionkey");
                    currentUser.email               = returnObj.get("email");
                    currentUser.nickname            = returnObj.get("nickname");
                    currentUser.phonenumber         = returnObj.get("phonenumber");
                    // The code is upper-cased before both CountryFlag lookups, so a value like
                    // "kr" is looked up as "KR".
                    currentUser.countryCode			= returnObj.get("country").toUpperCase();
					currentUser.countryName			= CountryFlag.getInstance().getCountryNameWithCountry2Code(currentUser.countryCode);
					Drawable tempDrawable 			= CountryFlag.getInstance().getDrawableWithCountry2Code(currentUser.countryCode);
					// A code with no flag drawable falls back to the "US" flag, so bmp_flag is
					// still filled for unrecognised countries.
					if(tempDrawable == null) tempDrawable = CountryFlag.getInstance().getDrawableWithCountry2Code("US");
                    // The cast requires CountryFlag to return a BitmapDrawable; any other Drawable
                    // type throws ClassCastException here.
                    Bitmap bitmap_flag = ((BitmapDrawable) tempDrawable).getBitmap();
                    currentUser.bmp_flag = bitmap_flag;                   
                    currentUser.birthday           = returnObj.get("birthday");
                    currentUser.gender              = returnObj.get("gender");
                    currentUser.bloodtype           = returnObj.get("bloodtype");
                    currentUser.pubavatar           = returnObj.get("pubavatar");
                    currentUser.privavatar          = returnObj.get("privavatar");
                    currentUser.comment             = returnObj.get("comment");
                    currentUser.auth                = returnObj.get("auth");
                    currentUser.setAvatarBitmapFromServer();

                    // Call handler to listen user's profile picture loading from HUB.
                    HubParamFactory paramForPub = new HubParamFactory();
                    // The event payload is the avatar parameter type followed by four strings:
                    // this CurrentUser's hashCode, its uid, a flag value and the 100px size name.
                    paramForPub.AddParamType(HubParamFactory.ParamType.HubParamAvatar);
                    paramForPub.AddParam(String.valueOf(currentUser.hashCode()));
                    paramForPub.AddParam(String.valueOf(currentUser.uid));
                    // This third value, 1 here and 0 in paramForPri, is the only difference
                    // between the two avatar download events.
                    paramForPub.AddParam(String.valueOf(1));
                    paramForPub.AddParam(CSHubType.HubUserAvatarSize.HubUserAvatarSize_100px.name());
                    HubConstant.HubEventCallback(CSHubType.HubEventType.HubEventType_LoginAvatarDownload, paramForPub);

                    HubParamFactory paramForPri = new HubParamFactory();
                    paramForPri.AddParamType(HubParamFactory.ParamType.HubParamAvatar);
                    paramForPri.AddParam(String.valueOf(currentUser.hashCode()));
                    paramForPri.AddParam(String.valueOf(currentUser.uid));
                    paramForPri.AddParam(String.valueOf(0));
                    paramForPri.AddParam(CSHubType.HubUserAvatarSize.HubUserAvatarSize_100px.name());
                    HubConstant.HubEventCallback(CSHubType.HubEventType.HubEventType_LoginAvatarDownload, paramForPri);
                    
                    // An anonymous class can capture only final or effectively final locals, and
                    // this final copy is the one the friend-list Runnable uses.
                    final CurrentUser user = currentUser;
                    
                    // The friend list loads on its own thread, so setFriendsFromServer runs
                    // alongside loginUser and onSuccess. Its FriendList callback can therefore
                    // arrive before or after onSuccess.
                    Thread t = new Thread(new Runnable() {
                        public void run() {
                            user.getFriendsManager().setFriendsFromServer();
                            HubConstant.HubCallback(CSHubType.HubCommandType.HubCommandType_FriendList, 0);
                        }
                    }); 
                    t.start();
                    
                    // loginUser runs before onSuccess, so whatever it records is in place by the
                    // time the delegate is called.
                    CSHubInternal.getInstance().loginUser(currentUser);
                    
                    mDelegate.onSuccess(currentUser);
                    
                    // Once both fields are cleared, this instance has no context or delegate left
                    // to serve a later request.
                    mContext = null;
                    mDelegate = null;
                }
                else // Login Fail
                {
                    // Both values stay empty strings when the response has none of the result,
                    // resultmsg, errorcode or errormsg keys, and they reach onFail that way.
                    String result = "";
                    String resultMsg = "";
                    
                    if(returnObj.containsKey("result") || returnObj.containsKey("resultmsg")) {
                        result = returnObj.get("result");                
                        try {
                            // The message is the element at index 1 of the list built from
                            // resultmsg with "|" as the token. If building or indexing that list
                            // throws, for example because it has fewer than two elements, the
                            // catch below supplies the message.
                            ArrayList<String> tempArray = Util.stringToArrayListByToken(returnObj.get("resultmsg"), "|");
                            resultMsg = tempArray.get(1);
                        } catch (Exception e) {
                            // On any such exception, the message becomes the
                            // HUB_ERRORMSG_NETWORK_OFFLINE string, read through mContext.
                            resultMsg = mContext.getResources().getString(Resource.R("R.string.HUB_ERRORMSG_NETWORK_OFFLINE"));
                        }
                        
                    }
                    else if(returnObj.containsKey("errorcode") || returnObj.containsKey("errormsg")) {
                        // This branch is reached only when neither result nor resultmsg is
                        // present, so the message comes from errormsg.
                        result = returnObj.get("result");                
                        resultMsg = returnObj.get("errormsg");    
                    }
                    // onFail also receives the whole response map, so the delegate can read keys
                    // that were not copied into result or resultMsg.
                    mDelegate.onFail(returnObj, result, resultMsg);
                    mContext = null;
                    mDelegate = null;
                }
            }
        });
        t.start();
    }
    
    /**
     * Follows the same flow as the two-argument request. The differences are that isTempUser
     * selects the CurrentUser(true) constructor and that the errorcode branch writes a log entry.
     */
    public void request(final String id, final String pw, final boolean isTempUser) {
        
        Thread t = new Thread(new Runnable() {
            
            @Override
            public void run() {

                RosemaryWSAuth rosemaryWSAuth = new RosemaryWSAuth();
                HashMap<String, String> returnObj = rosemaryWSAuth.setLogin(id,pw);
                
                if((returnObj.containsKey("result")) && (returnObj.get("result").equals("100")))
                {
                    CurrentUser currentUser = null;

                    // isTempUser only chooses the constructor; every field filled below is the
                    // same for both kinds of user.
                    if(isTempUser)
                        currentUser = new CurrentUser(true);
                    else 
                        currentUser = new CurrentUser();
                    
                    currentUser.uid                 = returnObj.get("uid");
                    currentUser.did                 = returnObj.get("did");
                    currentUser.sessionkey          = returnObj.get("sessionkey");
                    currentUser.email               = returnObj.get("email");
                    currentUser.nickname            = returnObj.get("nickname");
                    currentUser.phonenumber         = returnObj.get("phonenumber");
                    currentUser.countryCode			= returnObj.get("country").toUpperCase();
					currentUser.countryName			= CountryFlag.getInstance().getCountryNameWithCountry2Code(currentUser.countryCode);
					Drawable tempDrawable 			= CountryFlag.getInstance().getDrawableWithCountry2Code(currentUser.countryCode);
					if(tempDrawable == null) tempDrawable = CountryFlag.getInstance().getDrawableWithCountry2Code("US");
                    Bitmap bitmap_flag = ((BitmapDrawable) tempDrawable).getBitmap();
                    currentUser.bmp_flag = bitmap_flag;
                    currentUser.birthday           = returnObj.get("birthday");
                    currentUser.gender              = returnObj.get("gender");
                    currentUser.bloodtype           = returnObj.get("bloodtype");
                    currentUser.pubavatar           = returnObj.get("pubavatar");
                    currentUser.privavatar          = returnObj.get("privavatar");
                    currentUser.comment             = returnObj.get("comment");
                    currentUser.auth                = returnObj.get("auth");
                    currentUser.setAvatarBitmapFromServer();

                    // Call handler to listen user's profile picture loading from HUB.
                    HubParamFactory paramForPub = new HubParamFactory();
                    paramForPub.AddParamType(HubParamFactory.ParamType.HubParamAvatar);
                    // The payload is the same as in the two-argument request: hashCode, uid, then
                    // 1 here and 0 in paramForPri, followed by the 100px size.
                    paramForPub.AddParam(String.valueOf(currentUser.hashCode()));
                    paramForPub.AddParam(String.valueOf(currentUser.uid));
                    paramForPub.AddParam(String.valueOf(1));
                    paramForPub.AddParam(CSHubType.HubUserAvatarSize.HubUserAvatarSize_100px.name());
                    HubConstant.HubEventCallback(CSHubType.HubEventType.HubEventType_LoginAvatarDownload, paramForPub);

                    HubParamFactory paramForPri = new HubParamFactory();
                    paramForPri.AddParamType(HubParamFactory.ParamType.HubParamAvatar);
                    paramForPri.AddParam(String.valueOf(currentUser.hashCode()));
                    paramForPri.AddParam(String.valueOf(currentUser.uid));
                    paramForPri.AddParam(String.valueOf(0));
                    paramForPri.AddParam(CSHubType.HubUserAvatarSize.HubUserAvatarSize_100px.name());
                    HubConstant.HubEventCallback(CSHubType.HubEventType.HubEventType_LoginAvatarDownload, paramForPri);

                    // currentUser is assigned twice above, so it is not effectively final, and
                    // this final copy is what lets the Runnable capture it.
                    final CurrentUser user = currentUser;
                    
                    Thread t = new Thread(new Runnable() {
                        public void run() {
                            user.getFriendsManager().setFriendsFromServer();
                            HubConstant.HubCallback(CSHubType.HubCommandType.HubCommandType_FriendList, 0);
                        }
                    }); 
                    t.start();
                    
                    CSHubInternal.getInstance().loginUser(currentUser);
                    
                    mDelegate.onSuccess(currentUser);
                    
                    mContext = null;
                    mDelegate = null;
                }
                else // Login Fail
                {
                    String result = "";
                    String resultMsg = "";
                    
                    // Same message extraction as the two-argument request: index 1 of the
                    // "|"-tokenised resultmsg, or the offline string if that throws.
                    if(returnObj.containsKey("result") || returnObj.containsKey("resultmsg")) {
                        result = returnObj.get("result");                
                        try {
                            ArrayList<String> tempArray = Util.stringToArrayListByToken(returnObj.get("resultmsg"), "|");
                            resultMsg = tempArray.get(1);
                        } catch (Exception e) {
                            resultMsg = mContext.getResources().getString(Resource.R("R.string.HUB_ERRORMSG_NETWORK_OFFLINE"));
                        }
                        
                    }
                    else if(returnObj.containsKey("errorcode") || returnObj.containsKey("errormsg")) {
                        // This log entry is the only step in which this failure path differs from
                        // the two-argument one.
                        CSHubInternal.log("mj","AsyncLogin errormsg");
                        result = returnObj.get("result");                
                        resultMsg = returnObj.get("errormsg");    
                    }
                    mDelegate.onFail(returnObj, result, resultMsg);
                    mContext = null;
                    mDelegate = null;
                }
            }
        });
        t.start();
    }
}
