/*
 * Restores a login from a uid, device id and session key on a background thread, reporting to an
 * AsyncDelegateSessionKeyLogin. It builds the CurrentUser before contacting the server, using the
 * CurrentUser(true) constructor when uid matches TempUser's unique user id, and then calls
 * RosemaryWSAuth.setLoginWithSessionKey. On result "100" it fills the user from the response and
 * runs the same avatar events, friend-list thread, loginUser and onSuccess steps as the password
 * login. Otherwise it derives a code and message for onFail. Unlike the password login, it keeps
 * its context and delegate after finishing.
 */
package com.daldavel.hub.api.async;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.daldavel.hub.activity.HubConstant;
import com.daldavel.hub.api.CSHubType;
import com.daldavel.hub.api.asyncdelegate.AsyncDelegateSessionKeyLogin;
import com.daldavel.hub.api.resource.CountryFlag;
import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.TempUser;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.jni.HubParamFactory;
import com.daldavel.hub.rosemary.RosemaryWSAuth;
import com.daldavel.hub.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class AsyncSessionKeyLogin {
    
    private Context mContext;
    private AsyncDelegateSessionKeyLogin mDelegate;
    
    public AsyncSessionKeyLogin(Context context, AsyncDelegateSessionKeyLogin delegate) {
        mContext = context;
        mDelegate = delegate;
    }

    public void request(final String uid, final String did, final String sessionKey) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                TempUser tempUser = TempUser.getInstance();
                String tmpuid = tempUser.getUniqueUserId();
                CurrentUser currentUser = null;

                // uid must not be null, since it is the receiver of equals. A null or different
                // tmpuid selects the ordinary constructor.
                if (tmpuid != null && uid.equals(tmpuid)) {
                    currentUser = new CurrentUser(true);
                } else {
                    currentUser = new CurrentUser();
                }

                RosemaryWSAuth rosemaryWSAuth = new RosemaryWSAuth();
                // On failure, the CurrentUser built above is never used.
                HashMap<String, String> returnObj = rosemaryWSAuth.setLoginWithSessionKey(uid, did, sessionKey);

                if ((returnObj.containsKey("result")) && (returnObj.get("result").equals("100"))) {
                    // uid, did and sessionkey are overwritten from the response, so the user
                    // carries what the server returns rather than the arguments passed in.
                    currentUser.uid = returnObj.get("uid");
                    currentUser.did = returnObj.get("did");
                    currentUser.sessionkey = returnObj.get("sessionkey");
                    currentUser.email = returnObj.get("email");
                    currentUser.nickname = returnObj.get("nickname");
                    currentUser.phonenumber = returnObj.get("phonenumber");
                    currentUser.countryCode = returnObj.get("country").toUpperCase();
                    currentUser.countryName = CountryFlag.getInstance().getCountryNameWithCountry2Code(currentUser.countryCode);
                    Drawable tempDrawable = CountryFlag.getInstance().getDrawableWithCountry2Code(currentUser.countryCode);
                    // A code with no flag falls back to the US flag; the cast below requires a
                    // BitmapDrawable.
                    if(tempDrawable == null) tempDrawable = CountryFlag.getInstance().getDrawableWithCountry2Code("US");
                    Bitmap bitmap_flag = ((BitmapDrawable) tempDrawable).getBitmap();
                    currentUser.bmp_flag = bitmap_flag;
                    currentUser.birthday = returnObj.get("birthday");
                    currentUser.gender = returnObj.get("gender");
                    currentUser.bloodtype = returnObj.get("bloodtype");
                    currentUser.pubavatar = returnObj.get("pubavatar");
                    currentUser.privavatar = returnObj.get("privavatar");
                    currentUser.comment = returnObj.get("comment");
                    currentUser.auth = returnObj.get("auth");
                    currentUser.setAvatarBitmapFromServer();

                    // Call handler to listen user's profile picture loading from HUB.
                    HubParamFactory paramForPub = new HubParamFactory();
                    paramForPub.AddParamType(HubParamFactory.ParamType.HubParamAvatar);
                    // The payload is the avatar type, this user's hashCode and uid, then 1 here
                    // and 0 in paramForPri, followed by the 100px size name.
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

                    // currentUser is assigned more than once above, so this final copy is what the
                    // Runnable can capture.
                    final CurrentUser user = currentUser;

                    Thread t = new Thread(new Runnable() {
                        public void run() {
                            user.getFriendsManager().setFriendsFromServer();
                            HubConstant.HubCallback(CSHubType.HubCommandType.HubCommandType_FriendList, 0);
                        }
                    }); 
                    // The friend list loads on its own thread, overlapping loginUser and
                    // onSuccess, so its FriendList callback has no fixed order relative to
                    // onSuccess.
                    t.start();

                    CSHubInternal.getInstance().loginUser(currentUser);
                    mDelegate.onSuccess(currentUser);
                
                } else { // Login Fail
                    String result = "";
                    String resultMsg = "";
                    if(returnObj.containsKey("result") || returnObj.containsKey("resultmsg")) {
                        result = returnObj.get("result");                
                        try {
                            ArrayList<String> tempArray = Util.stringToArrayListByToken(returnObj.get("resultmsg"), "|");
                            // If building or indexing the list fails, resultMsg stays empty, with
                            // no fallback string.
                            resultMsg = tempArray.get(1);
                        } catch (Exception e) {
                        }
                    } else if(returnObj.containsKey("errorcode") || returnObj.containsKey("errormsg")) {
                        // Here the code comes from errorcode rather than result, since this branch
                        // runs only when result and resultmsg are both absent.
                        result = returnObj.get("errorcode");                
                        resultMsg = returnObj.get("errormsg");    
                    }
                    mDelegate.onFail(returnObj, result, resultMsg);
                }

            }
        });
        t.start();
    }

}
