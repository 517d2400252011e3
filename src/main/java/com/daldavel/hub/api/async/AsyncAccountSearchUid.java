package com.daldavel.hub.api.async;

import android.content.Context;
import android.text.TextUtils;

import com.daldavel.hub.api.asyncdelegate.AsyncDelegateAccountSearchUid;
import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.rosemary.RosemaryWSAccount;
import com.daldavel.hub.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class searches user accounts by uid. On success or failure Account Search Uid Delegate will be executed.
 */
public class AsyncAccountSearchUid {


	Context mContext;
	AsyncDelegateAccountSearchUid mDelegate;
	
	/**
	 * Constructor. Receives an asynchronous delegate. 
	 * @param context is context use for this inconstructor
	 * @param delegate is instance for AsyncDelegateAccountSearchUid.
	 */
	public AsyncAccountSearchUid(Context context, AsyncDelegateAccountSearchUid delegate) {
		this.mContext = context;
		this.mDelegate = delegate;
	}
	
	/**
	 * Request uid information.<p>
	 * Asynchronous method.
	 * @param user is current user.
	 * @param uids is user's uid.
	 * @see com.daldavel.hub.api.asyncdelegate.AsyncDelegateAccountSearchUid
	 */
	public void request(final CurrentUser user, final String[] uids) {
		
		// This check runs on the caller's thread before any thread starts, so the exception
		// reaches the caller directly.
		if(uids == null || uids.length == 0) {
			throw new IllegalArgumentException("Second argument(uids) must not be empty or null \u200b\u200bin the array");
		}
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				// The search is sent for the user held by CSHubInternal at run time.
				CurrentUser mUser = CSHubInternal.getInstance().getCurrentUser();
				RosemaryWSAccount wsAccount = new RosemaryWSAccount();
				// The uids are joined with "|", so {"12","34"} is sent as "12|34".
				HashMap<String, Object> result = wsAccount.accountSearchUid(mUser, TextUtils.join("|", uids));
				
				if( result.containsKey("result") && result.get("result").equals("100")) {
					// The "users" entry is expected to hold an ArrayList of User. The cast is
					// unchecked.
					ArrayList<User> user = (ArrayList<User>) result.get("users");
					mDelegate.onSuccess(mUser, user);
					
					mContext = null;
					mDelegate = null;
				} else {
					String retCode = "";
					String retMessage = "";
					
					if( result.containsKey("result") || result.containsKey("resultmsg") ) {
						retCode = (String) result.get("result");
						try {
							// The second "|" token of resultmsg becomes the message. On any
							// exception the offline string from resources is used instead.
							retMessage = Util.stringToArrayListByToken((String)result.get("resultmsg"), "|").get(1);
						} catch (Exception e) {
							retMessage = mContext.getResources().getString(Resource.R("R.string.HUB_ERRORMSG_NETWORK_OFFLINE"));
						}
					} else if ( result.containsKey("errorcode") || result.containsKey("errormsg") ){
						retCode = (String) result.get("errorcode");
						retMessage = (String) result.get("errormsg");
					}
					mDelegate.onFail(result, retCode, retMessage);
					mContext = null;
					// The context is still needed above for the fallback message, so it is cleared
					// only after onFail.
					mDelegate = null;
				}
			}
		}).start();
	}
}
