/*
 * Fetches another user's profile through RosemaryWSFriend.friendProfile and copies the returned
 * map into a new User, or returns null when the reply does not report success.
 */
package com.daldavel.hub.api.sync;

import android.content.Context;

import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.rosemary.RosemaryWSFriend;

import java.util.HashMap;

public class SyncFriendProfile {
	Context mContext;
	
	public SyncFriendProfile(Context context) {
		mContext = context;
	}
	
	public User request(CurrentUser me,String opponentuid) {
		RosemaryWSFriend rwsf = new RosemaryWSFriend();
		HashMap<String, Object> returnObj = rwsf.friendProfile(me, opponentuid, 0, 0);
		User user = null;
		// Success means the map has a "result" entry equal to the string "100"; any other reply
		// leaves user null. Each copied value is cast to String, so a non-string entry throws
		// ClassCastException; "opponentuid" fills uid and "country" fills countryCode.
		if (returnObj.containsKey("result") && returnObj.get("result").equals("100")) {
			user = new User();
			user.uid = (String)returnObj.get("opponentuid");
			user.nickname = (String)returnObj.get("nickname");
			user.pubavatar = (String)returnObj.get("pubavatar");
			user.privavatar = (String)returnObj.get("privavatar");
			user.friendtype = (String)returnObj.get("friendtype");
			user.status = (String)returnObj.get("status");
			user.comment = (String)returnObj.get("comment");
			user.countryCode = (String)returnObj.get("country");
			user.gender = (String)returnObj.get("gender");
			user.bloodtype = (String)returnObj.get("bloodtype");
		}
		return user;
	}
}
