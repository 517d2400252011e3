package com.daldavel.hub.api.async;

import android.content.Context;

import com.daldavel.hub.api.asyncdelegate.AsyncDelegateDMReadConfirm;
import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.rosemary.RosemaryType;
import com.daldavel.hub.rosemary.RosemaryWSDirectMSG;
import com.daldavel.hub.util.Util;

import java.util.HashMap;

/**
 * Read Confirm. If you want to success to Read Confirm Async DM Read Confirm Delegate will be executed. If you want to fail to Read confirm DM Read Confirm Delegate will be executed.
 */
public class AsyncDMReadConfirm {

	private Context mContext;
	AsyncDelegateDMReadConfirm mDelegate;
	
	/**
	 * Constructor. Receives an asynchronous delegate. 
	 * @param context is context use for this in constructor
	 * @param delegate is instance of AsyncDelegateDMReadConfirm.
	 */
	public AsyncDMReadConfirm(Context context, AsyncDelegateDMReadConfirm delegate) {
		mContext = context;
		mDelegate = delegate;
	}
	
	/**
	 * Confirm to the received direct message as read.<p>
	 * Asynchronous method.
	 * @param user is login user.
	 * @param msgidlist is index which is a received message.
	 * @param confirmType is authorize message is ignored or read.
	 * @see com.daldavel.hub.api.asyncdelegate.AsyncDelegateDMReadConfirm
	 */
	public void request(final CurrentUser user, final String[] msgidlist, final RosemaryType.ConfirmType confirmType) {
		
		// The confirm request and both callbacks run on this new thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				RosemaryWSDirectMSG wsDM = new RosemaryWSDirectMSG();
				// confirmType marks the listed messages as read or ignored.
				HashMap<String, String> result = wsDM.dmReadConfirm(user, msgidlist, confirmType);
				
				// Only "result" equal to "100" counts as success. The raw map goes to onSuccess.
				if( result.containsKey("result") && result.get("result").equals("100")) {
					mDelegate.onSuccess(result);
				} else {
					String retCode = "";
					String retMessage = "";
					
					if( result.containsKey("result") || result.containsKey("resultmsg") ) {
						retCode = result.get("result").toString();
						try {
							// For "a|b" the message is "b". Fewer than two tokens, or any other
							// exception, gives the offline message from resources.
							retMessage = Util.stringToArrayListByToken(result.get("resultmsg").toString(), "|").get(1);
						} catch (Exception e) {
							retMessage = mContext.getResources().getString(Resource.R("R.string.HUB_ERRORMSG_NETWORK_OFFLINE")); 
						}
					} else if ( result.containsKey("errorcode") || result.containsKey("errormsg") ){
						retCode = result.get("errorcode").toString();
						retMessage = result.get("errormsg").toString();
					}
					mDelegate.onFail(result, retCode, retMessage);
					mContext = null;
					// The context and delegate are cleared after the failure callback, when they
					// are no longer needed.
					mDelegate = null;
				}
			}
		}).start();
	}
}
