package com.daldavel.hub.api.async;

import android.content.Context;

import com.daldavel.hub.api.asyncdelegate.AsyncDelegateFriendRequestList;
import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.rosemary.RosemaryWSFriend;
import com.daldavel.hub.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class AsyncFriendRequestList {	
	Context mContext = null;
	AsyncDelegateFriendRequestList mDelegate = null;
	
	public AsyncFriendRequestList(Context context, AsyncDelegateFriendRequestList delegate) {
		this.mContext = context;
		this.mDelegate = delegate;
	}
	
	public void request(final CurrentUser currentUser) {
		Thread asyncFriendRequestList = new Thread(new Runnable() {
			@Override
			public void run() {
				RosemaryWSFriend rosemaryWSFriend = new RosemaryWSFriend();
				HashMap<String, Object> returnObj = rosemaryWSFriend.friendRequestList(currentUser);

				// 성공 
				if(returnObj.containsKey("result") && returnObj.get("result").equals("100")) {
					// The whole reply list is passed to onSuccess, including users whose status
					// matches neither case and so are not filed locally.
					ArrayList<User> userList = (ArrayList<User>) returnObj.get("friendrequests");
					
					for (int i=0; i< userList.size(); i++) {
						// A user whose status is null throws NullPointerException here, on the
						// worker thread.
						if (userList.get(i).status.equals("requested")){// 저를 요청한 사람
							User user = userList.get(i);
							if(currentUser.getFriendsManager().isRequested(user.uid) != true) {
								currentUser.getFriendsManager().getFriendsOfRequestToMe().add(user);
							}
						} else if (userList.get(i).status.equals("request")){// 제가 요청한 사람
							User user = userList.get(i);
							if(currentUser.getFriendsManager().isRequest(user.uid) != true) {
								currentUser.getFriendsManager().getFriendsOfRequestToYou().add(user);
							}
						}
					}
					mDelegate.onSuccess(userList);
					return;
				} 
				
				// 실패
				String code = "";
				String msg = "";

				// errorcode/errormsg are read only when both result and resultmsg are absent;
				// otherwise resultmsg's second "|" token is the message, or the offline string if
				// it cannot be taken.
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
		asyncFriendRequestList.start();
	}
}
