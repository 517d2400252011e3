/*
 * Results of listing friend requests: the users, or a failure code and message.
 */
package com.daldavel.hub.api.asyncdelegate;

import com.daldavel.hub.api.resource.User;

import java.util.ArrayList;

public interface AsyncDelegateFriendRequestList {
	public void onSuccess(ArrayList<User> userList);
	public void onFail(Object returnObj, String code, String message);
}
