/*
 * Results of listing friends: onSuccess gets the friends, the requested count and offset, the game
 * and other friend counts, and the friend type.
 */
package com.daldavel.hub.api.asyncdelegate;

import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.rosemary.RosemaryType;

import java.util.ArrayList;

public interface AsyncDelegateFriendList {
	public void onSuccess(ArrayList<User> friends, int requestCount, int requestOffset, int gameFriendCount, int otherFriendCount, RosemaryType.FriendType friendType);
	public void onFail(Object returnObj, String code, String message);
}
