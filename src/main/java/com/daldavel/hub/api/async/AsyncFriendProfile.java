/*
 * Loads another user's profile on a background thread and reports the outcome to the delegate. It
 * calls RosemaryWSFriend.friendProfile, and on result "100" builds a User from the reply's flat
 * fields and passes it to onSuccess together with the reply's game and friend lists and their
 * counts. Any other reply is turned into a code and message for onFail. Both paths clear the
 * context and delegate afterwards, so each instance serves a single request.
 */
package com.daldavel.hub.api.async;

import android.content.Context;

import com.daldavel.hub.api.asyncdelegate.AsyncDelegateFriendProfile;
import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.GameItem;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.rosemary.RosemaryWSFriend;
import com.daldavel.hub.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class AsyncFriendProfile {	
	private Context mContext = null;
	private AsyncDelegateFriendProfile mDelegate = null;
	
	public AsyncFriendProfile(Context context, AsyncDelegateFriendProfile delegate) {
		this.mContext = context;
		this.mDelegate = delegate;
	}	
	
	/**
	 * gamescount and friendscount go to the service unchanged, and the delegate is called on the
	 * new thread, not on the caller's thread.
	 */
	public void request(final CurrentUser currentUser, final String opponentuid, final int gamescount, final int friendscount) {
		Thread asyncFriendProfile = new Thread(new Runnable() {
			@Override
			public void run() {
				RosemaryWSFriend rosemaryWSFriend = new RosemaryWSFriend();
				HashMap<String, Object> returnObj = rosemaryWSFriend.friendProfile(currentUser, opponentuid, gamescount, friendscount);

				// 성공 
				if(returnObj.containsKey("result") && returnObj.get("result").equals("100")) {
					ArrayList<GameItem> games = (ArrayList<GameItem>) returnObj.get("games");
					ArrayList<User> friends = (ArrayList<User>) returnObj.get("friends");
					// The counts arrive as strings, so Integer.valueOf needs decimal text here; a
					// missing or non-numeric value throws NumberFormatException on the worker
					// thread.
					int games_count = Integer.valueOf((String) returnObj.get("games_count"));
					int friends_count = Integer.valueOf((String) returnObj.get("friends_count"));
                    User user = new User();
                    user.uid = (String) returnObj.get("opponentuid");
                    user.nickname = (String) returnObj.get("nickname");
                    user.pubavatar = (String) returnObj.get("pubavatar");
                    user.privavatar = (String) returnObj.get("privavatar");
                    user.friendtype = (String) returnObj.get("friendtype");
                    user.status = (String) returnObj.get("status");
                    user.comment = (String) returnObj.get("comment");
                    user.countryCode = (String)returnObj.get("country");
                    user.gender = (String)returnObj.get("gender");
                    user.bloodtype = (String)returnObj.get("bloodtype");
					mDelegate.onSuccess(user, friends, friends_count, games, games_count);
					
					// Dropping the references lets the Context be released once the callback has
					// returned; a later request on this instance has no delegate left to call.
					mContext = null;
					mDelegate = null;

					return;
				} 
				
				// 실패
				String code = "";
				String msg = "";

				// errorcode/errormsg are read only when the reply has neither result nor
				// resultmsg; if none of the four keys is present, code and msg stay empty.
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
						// The message is the second "|" token of resultmsg, so "210|Not found"
						// yields "Not found"; a missing resultmsg or a missing second token falls
						// back to the offline string resource.
						msg = Util.stringToArrayListByToken((String) returnObj.get("resultmsg"), "|").get(1);
					} catch (Exception e) {
						msg = mContext.getResources().getString(Resource.R("R.string.HUB_ERRORMSG_NETWORK_OFFLINE"));
					}
				}
				
				mDelegate.onFail(returnObj, code, msg);
				
				mContext = null;
				mDelegate = null;

				return;
				
			}
		});
		asyncFriendProfile.start();
	}
		

}
