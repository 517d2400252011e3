package com.daldavel.hub.api.async;

import android.content.Context;

import com.daldavel.hub.api.asyncdelegate.AsyncDelegateDMWrite;
import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.resource.dm.DirectMessage;
import com.daldavel.hub.rosemary.RosemaryWSDirectMSG;
import com.daldavel.hub.util.Util;

import java.util.HashMap;

/**
 * Message sent to a specific user. If you want to success to Write DM Write Delegate will be executed. If you want to fail to Write DM Write Delegate will be executed. 
 */
public class AsyncDMWrite {

	private Context mContext;
	AsyncDelegateDMWrite mDelegate;
	
	/**
	 * Constructor. Receives an asynchronous delegate. 
	 * @param context is context use for this in constructor
	 * @param delegate is instance of AsyncDelegateDMWrite.
	 */
	public AsyncDMWrite(Context context, AsyncDelegateDMWrite delegate) {
		mContext = context;
		mDelegate = delegate;
	}
	
	/**
	 * Write a message to a user.<p>
	 * Asynchronous method.
	 * @param user is login user.
	 * @param message is message's content.
	 * @param isUsedUI is identity how message has included UI.
	 * @see com.daldavel.hub.api.asyncdelegate.AsyncDelegateDMWrite
	 */
	public void request(final CurrentUser user, final DirectMessage message, final boolean isUsedUI) {
		
		// Sending and both callbacks happen on this new thread, not on the caller's thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				RosemaryWSDirectMSG wsDM = new RosemaryWSDirectMSG();
				// dmWrite takes isUsedUI before the message, the reverse of this method's
				// parameter order.
				HashMap<String, String> result = wsDM.dmWrite(user, isUsedUI, message);
				
				// "100" in "result" is the only success case. The raw map is handed to onSuccess.
				if( result.containsKey("result") && result.get("result").equals("100")) {
					mDelegate.onSuccess(result);
				} else {
					
					String retCode = "";
					String retMessage = "";
					
					if( result.containsKey("result") || result.containsKey("resultmsg") ) {
						retCode = result.get("result");
						try {
							// The second "|" token of resultmsg becomes the message. On any
							// exception the offline resource string is used.
							retMessage = Util.stringToArrayListByToken(result.get("resultmsg"), "|").get(1);
						} catch (Exception e) {
							retMessage = mContext.getResources().getString(Resource.R("R.string.HUB_ERRORMSG_NETWORK_OFFLINE")); 
						}
					} else if ( result.containsKey("errorcode") || result.containsKey("errormsg") ){
						retCode = result.get("errorcode");
						retMessage = result.get("errormsg");
					}
					mDelegate.onFail(result, retCode, retMessage);
					mContext = null;
					// Both references are dropped after onFail, once the fallback message no
					// longer needs the context.
					mDelegate = null;
				}
			}
		}).start();
	}
}
