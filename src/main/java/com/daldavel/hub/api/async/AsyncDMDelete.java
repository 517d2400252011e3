package com.daldavel.hub.api.async;

import android.content.Context;

import com.daldavel.hub.api.asyncdelegate.AsyncDelegateDMDelete;
import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.rosemary.RosemaryWSDirectMSG;
import com.daldavel.hub.util.Util;

import java.util.HashMap;

/**
 * Delete direct message. If you want to delete message successful Async DM delete delegate will be successful excution. If faile Async DM delete delegate will be executed. 
 */
public class AsyncDMDelete {

	private Context mContext;
	AsyncDelegateDMDelete mDelegate;
	
	/**
	 * Constructor. Receives an asynchronous delegate. 
	 * @param context is context use for this in constructor
	 * @param delegate is instance of AsyncDelegateDMDelete.
	 */
	public AsyncDMDelete(Context context, AsyncDelegateDMDelete delegate) {
		mContext = context;
		mDelegate = delegate;
	}
	
	/**
	 * Delete your own direct message inbox or outbox.<p>
	 * Asynchronous method.
	 * @param user is login user.
	 * @param msgIdList is direct message's id .
	 * @see com.daldavel.hub.api.asyncdelegate.AsyncDelegateDMDelete
	 */
	public void request(final CurrentUser user, final String[] msgIdList) {
		
		// The delete call and both callbacks run on this new thread, not on the caller's thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				RosemaryWSDirectMSG wsDM = new RosemaryWSDirectMSG();
				HashMap<String, String> result = wsDM.dmDelete(user, msgIdList);
				
				// The raw result map is passed on success. Only "100" in "result" counts as
				// success.
				if( result.containsKey("result") && result.get("result").equals("100")) {
					mDelegate.onSuccess(result);
				} else {
					String retCode = "";
					String retMessage = "";
					
					if( result.containsKey("result") || result.containsKey("resultmsg") ) {
						retCode = result.get("result");
						try {
							// For a resultmsg of "a|b" the message is "b". A missing value or a
							// single token makes the resource string the message.
							retMessage = Util.stringToArrayListByToken(result.get("resultmsg"), "|").get(1);
						} catch (Exception e) {
							retMessage = mContext.getResources().getString(Resource.R("R.string.HUB_ERRORMSG_NETWORK_OFFLINE")); 
						}
					} else if ( result.containsKey("errorcode") || result.containsKey("errormsg") ){
						retCode = result.get("errorcode");
						retMessage = result.get("errormsg");
					}
					mDelegate.onFail(result, retCode, retMessage);
					// These references are cleared only on the failure path, after onFail has been
					// called.
					mContext = null;
					mDelegate = null;
				}
			}
		}).start();
	}
}
