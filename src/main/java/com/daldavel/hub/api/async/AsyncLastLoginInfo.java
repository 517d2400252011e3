/*
 * Reads the last signed-in account's info on a background thread through
 * RosemaryWSAuth.getUserInfo. On "100" it reports a User holding only nickname and email, and it
 * needs no CurrentUser. Other replies become a code and message for onFail.
 */
package com.daldavel.hub.api.async;

import android.content.Context;

import com.daldavel.hub.api.asyncdelegate.AsyncDelegateLastLoginInfo;
import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.rosemary.RosemaryWSAuth;
import com.daldavel.hub.util.Util;

import java.util.HashMap;

public class AsyncLastLoginInfo {
	Context mContext = null;
	AsyncDelegateLastLoginInfo mDelegate = null;
	
	public AsyncLastLoginInfo(Context context, AsyncDelegateLastLoginInfo delegate) {
		this.mContext = context;
		this.mDelegate = delegate;
	}

	public void request() {
		Thread asyncLastLoginInfo = new Thread(new Runnable() {
			@Override
			public void run() {
				RosemaryWSAuth rosemaryWSAuth = new RosemaryWSAuth();
				HashMap<String, String> returnObj = rosemaryWSAuth.getUserInfo();
				if (returnObj.containsKey("result") && returnObj.get("result").equals("100")) {
					User user = new User();
					// Fields other than nickname and email keep the defaults of a new User.
					user.nickname = (String)returnObj.get("nickname");
					user.email = (String)returnObj.get("email");
					mDelegate.onSuccess(user);
				} else {
					String code = "";
					String msg = "";

					if (!returnObj.containsKey("result") && !returnObj.containsKey("resultmsg")) {
						if (returnObj.containsKey("errorcode") || returnObj.containsKey("errormsg")) {
							code = returnObj.get("errorcode");
							msg = returnObj.get("errormsg");
						}
					} else  {
						code = returnObj.get("result");
						try {
							msg = Util.stringToArrayListByToken(returnObj.get("resultmsg"), "|").get(1);
						} catch (Exception e) {
							// Here there is no resource fallback, so a missing or untokenized
							// resultmsg gives an empty message, and mContext is never read.
							msg = "";
						}
					}
					
					mDelegate.onFail(returnObj, code, msg);
				}
			}
		});
		asyncLastLoginInfo.start();
	}
}
