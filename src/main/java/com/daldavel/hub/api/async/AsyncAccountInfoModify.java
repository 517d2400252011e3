package com.daldavel.hub.api.async;

import android.content.Context;

import com.daldavel.hub.api.CSHubType.HubAccountInfoType;
import com.daldavel.hub.api.asyncdelegate.AsyncDelegateAccountInfoModify;
import com.daldavel.hub.api.resource.CountryFlag;
import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.rosemary.RosemaryWSAccount;
import com.daldavel.hub.util.Util;

import java.util.HashMap;

/**
 * This class is responsible for user information change request. As a result of execution Async Account Info Modify Delegate will be fired.
 */
public class AsyncAccountInfoModify {

	Context mContext;
	AsyncDelegateAccountInfoModify mDelegate;
	
	/**
	 * Constructor. Receives an asynchronous delegate. 
	 * @param context is context use for this inconstructor
	 * @param delegate is instance for AsyncDelegateAccountInfoModify.
	 */
	public AsyncAccountInfoModify(Context context, AsyncDelegateAccountInfoModify delegate) {
		this.mContext = context;
		this.mDelegate = delegate;
	}
	
	/**
	 * Requests profile change in CSUserInfo.<p>
	 * Asynchronous method.
	 * @param modifytype is kind of HubAccountInfoType.
	 * @param value is value to change.
	 * @param password is the password, used only for email or password changes.
	 * @see com.daldavel.hub.api.asyncdelegate.AsyncDelegateAccountInfoModify
	 */
	public void request(final HubAccountInfoType modifytype, final String value, final String password) {
		// The work runs on a new background thread, so both delegate callbacks fire on that
		// thread, not on the caller's thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				String passwordForRequest = "";
				// Only email and password changes send a credential, as an MD5 hash of the
				// password's bytes. For these two types password must not be null.
				if (modifytype.equals(HubAccountInfoType.HubAccountInfoType_Email)
						|| modifytype.equals(HubAccountInfoType.HubAccountInfoType_Password)) {
					passwordForRequest = Util.getMD5Hash(password.getBytes());
				}
				else {
					// All other change types send the literal "NOT" in place of a password hash.
					passwordForRequest = "NOT";
				}

				// This is the shared current-user object, so the field updates below are visible
				// to every other holder of it.
				CurrentUser user = CSHubInternal.getInstance().getCurrentUser();
				RosemaryWSAccount wsAccount = new RosemaryWSAccount(); 
				HashMap<String, String> returnObj = wsAccount.setAccountInfoModify(user, 
						String.valueOf(modifytype.getCode()), value, passwordForRequest);
				
				// "100" is the only result code treated as success. A missing "result" key falls
				// to the failure branch.
				if( returnObj.containsKey("result") && returnObj.get("result").equals("100")) {
					
					String retModifytype = returnObj.get("modifytype"); 
					String retModifyvalue = returnObj.get("modifyvalue"); 
					
					/**Map the changed value to user.  */
					if (modifytype.equals(HubAccountInfoType.HubAccountInfoType_AccessLevel)) {
						user.auth = retModifyvalue;
					}else if(modifytype.equals(HubAccountInfoType.HubAccountInfoType_Birthday)) {
						user.birthday = retModifyvalue;
					}else if(modifytype.equals(HubAccountInfoType.HubAccountInfoType_Blood)) {
						user.bloodtype = retModifyvalue;
					}else if(modifytype.equals(HubAccountInfoType.HubAccountInfoType_Comment)) {
						user.comment = retModifyvalue;
					}else if(modifytype.equals(HubAccountInfoType.HubAccountInfoType_CountryCode)) {
						user.countryCode = retModifyvalue;
						// The country name is looked up again from the returned two-letter code,
						// so the code and the name always change together.
						user.countryName = CountryFlag.getInstance().getCountryNameWithCountry2Code(retModifyvalue);
					}else if(modifytype.equals(HubAccountInfoType.HubAccountInfoType_Email)) {
						user.email = retModifyvalue;
					}else if(modifytype.equals(HubAccountInfoType.HubAccountInfoType_Gender)) {
						user.gender = retModifyvalue;
					}else if(modifytype.equals(HubAccountInfoType.HubAccountInfoType_Password)) {
						// a password change leaves the local user unchanged
					}else if(modifytype.equals(HubAccountInfoType.HubAccountInfoType_Phone)) {
						user.phonenumber = retModifyvalue;
					}else if(modifytype.equals(HubAccountInfoType.HubAccountInfoType_Username)) {
						user.nickname  = retModifyvalue;
					}
					// The type reported to the delegate comes from the server's echoed
					// "modifytype", not from the request. It must be a numeric string.
					mDelegate.onSuccess(user, HubAccountInfoType.getEnum(Integer.valueOf(retModifytype)), retModifyvalue);
					// Both references are cleared after the callback, so each instance handles a
					// single request.
					mContext = null;
					mDelegate = null;
				} else {
					String retCode = "";
					String retMessage = "";
					
					if( returnObj.containsKey("result") || returnObj.containsKey("resultmsg") ) {
						retCode = returnObj.get("result");
						try {
							// resultmsg is split on "|" and its second token is shown, so "a|b"
							// yields "b". Any exception here, such as fewer than two tokens, falls
							// back to the offline message.
							retMessage = Util.stringToArrayListByToken(returnObj.get("resultmsg"), "|").get(1);
						} catch (Exception e) {
							retMessage = mContext.getResources().getString(Resource.R("R.string.HUB_ERRORMSG_NETWORK_OFFLINE")); 
						}
					} else if ( returnObj.containsKey("errorcode") || returnObj.containsKey("errormsg") ){
						retCode = returnObj.get("errorcode");
						retMessage = returnObj.get("errormsg");
					}
					mDelegate.onFail(returnObj, retCode, retMessage);
					mContext = null;
					mDelegate = null;
				}
			}
		}).start();
	}
}
