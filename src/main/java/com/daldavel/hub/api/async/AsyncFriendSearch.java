/*
 * Searches users by keyword on a background thread. On "100" the reply's "registeredusers" list
 * goes to onSuccess as is, with no change to local friend state. Other replies become a code and
 * message for onFail.
 */
package com.daldavel.hub.api.async;

import android.content.Context;

import com.daldavel.hub.api.asyncdelegate.AsyncDelegateFriendSearch;
import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.rosemary.RosemaryType;
import com.daldavel.hub.rosemary.RosemaryWSFriend;
import com.daldavel.hub.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class AsyncFriendSearch {	
	Context mContext = null;
	AsyncDelegateFriendSearch mDelegate = null;
	
	public AsyncFriendSearch(Context context, AsyncDelegateFriendSearch delegate) {
		this.mContext = context;
		this.mDelegate = delegate;
	}
	
	public void request(final CurrentUser currentUser, final String keyword, final RosemaryType.RequestFrom requestfrom) {
		Thread asyncFriendSearch = new Thread(new Runnable() {
			@Override
			public void run() {
				RosemaryWSFriend rosemaryWSFriend = new RosemaryWSFriend();
				// The service takes requestfrom before keyword, the reverse of this method's
				// parameter order.
				HashMap<String, Object> returnObj = rosemaryWSFriend.friendSearch(currentUser, requestfrom, keyword);

				// 성공 
				if(returnObj.containsKey("result") && returnObj.get("result").equals("100")) {
					// The cast is unchecked; the list is whatever the service stored under
					// "registeredusers".
					ArrayList<User> userlist = (ArrayList<User>) returnObj.get("registeredusers");
					mDelegate.onSuccess(userlist);
					return;
				} 
				
				// 실패
				String code = "";
				String msg = "";

				// errorcode/errormsg are read only when both result and resultmsg are absent;
				// otherwise result is the code and resultmsg's second "|" token is the message,
				// with the offline string as fallback.
				if(!returnObj.containsKey("result") && !returnObj.containsKey("resultmsg")) { 
					// errorcode, errormsg가 넘어오면 호출되는 영역
					if(returnObj.containsKey("errorcode") || returnObj.containsKey("errormsg")) {
						code = (String) returnObj.get("errorcode");
						msg = (String) returnObj.get("errormsg");
					}
				} else {
					// result, resultmsg가 넘어오면 호출되는 영역
					code = (String) returnObj.get("result");
					try {
						msg = Util.stringToArrayListByToken((String) returnObj.get("resultmsg"), "|").get(1);
					} catch (Exception e) {
						msg = mContext.getResources().getString(Resource.R("R.string.HUB_ERRORMSG_NETWORK_OFFLINE"));
					}
				}
				
				mDelegate.onFail(returnObj, code, msg);
			}
		});
		asyncFriendSearch.start();
		
	}
	
	
}
