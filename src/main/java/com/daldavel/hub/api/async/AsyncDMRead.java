package com.daldavel.hub.api.async;

import android.content.Context;

import com.daldavel.hub.api.CSHubType;
import com.daldavel.hub.api.asyncdelegate.AsyncDelegateDMRead;
import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.api.resource.dm.DirectMessage;
import com.daldavel.hub.api.resource.dm.MessageViaInfo;
import com.daldavel.hub.rosemary.RosemaryWSDirectMSG;
import com.daldavel.hub.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * DMs from other users are read. The results are returned through the delegate as the result map with the user list, via info list and message list. On success or failure Async DM Read Delegate will be executed.
 */
public class AsyncDMRead {

	private Context mContext;
	AsyncDelegateDMRead mDelegate;
	
	/**
	 * Constructor. Receives an asynchronous delegate. 
	 * @param context is context use for this in constructor
	 * @param delegate is instance of AsyncDelegateDMRead.
	 */
	public AsyncDMRead(Context context, AsyncDelegateDMRead delegate) {
		mContext = context;
		mDelegate = delegate;
	}
	
	/**
	 * Read a message from a user.<p>
	 * Asynchronous method.
	 * @param user is login user.
	 * @param isOnlyFromGame is identity which deployed in game.
	 * @param readTargetType is target kind which is inbox,outbox(check in Direct message type).
	 * @param readType is read kind which is received,latest(check in Direct message type).
	 * @param value is number kind which is targeted from user(single or multiple)
	 * @see com.daldavel.hub.api.CSHubType.HubDMReadReadTargetType
	 * @see com.daldavel.hub.api.CSHubType.HubDMReadReadType
	 */
	public void request(final CurrentUser user, final boolean isOnlyFromGame, final CSHubType.HubDMReadReadTargetType readTargetType, final CSHubType.HubDMReadReadType readType, final String value) {
		
		// The read and both callbacks run on this new thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				RosemaryWSDirectMSG wsDM = new RosemaryWSDirectMSG();
				HashMap<String, Object> result = wsDM.dmRead(user, isOnlyFromGame, readTargetType, readType, value);
				
				if( result.containsKey("result") && result.get("result").equals("100")) {
					
					// Each list stays null when its key is absent from the result, so onSuccess
					// must accept null for any of the three lists.
					ArrayList<User>  		 listUser		= null;
					ArrayList<MessageViaInfo> listViaInfo	= null;
					ArrayList<DirectMessage> listMsg 	= null;
					
					// The map values are typed Object, and each list is cast unchecked from its
					// entry.
					if(result.containsKey("userlist")) {
						listUser		= (ArrayList<User>) result.get("userlist");
					}
					if(result.containsKey("viainfo")) {
						listViaInfo  	= (ArrayList<MessageViaInfo>) result.get("viainfo");
					}
					if(result.containsKey("messages")) {
						listMsg			= (ArrayList<DirectMessage>) result.get("messages");
					}
					// The full result map is passed along with the lists, so the delegate can read
					// any extra keys.
					mDelegate.onSuccess(result, listUser, listViaInfo, listMsg);
					
				} else {
					
					String retCode = "";
					String retMessage = "";
					
					if( result.containsKey("result") || result.containsKey("resultmsg") ) {
						// The values are Objects here, so toString() turns them into the code and
						// message strings.
						retCode = result.get("result").toString();
						
						try {
							// The second "|" token of resultmsg is shown. Any failure to get it
							// falls back to the offline resource string.
							retMessage = Util.stringToArrayListByToken(result.get("resultmsg").toString(), "|").get(1);
						} catch (Exception e) {
							retMessage = mContext.getResources().getString(Resource.R("R.string.HUB_ERRORMSG_NETWORK_OFFLINE")); 
						}
					} else if ( result.containsKey("errorcode") || result.containsKey("errormsg") ){
						retCode = result.get("errorcode").toString();
						// With only error keys present, these map entries supply the code and
						// message.
						retMessage = result.get("errormsg").toString();
					}
					mDelegate.onFail(result, retCode, retMessage);
					mContext = null;
					mDelegate = null;
				}
			}
		}).start();
	}
}
