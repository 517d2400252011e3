/*
 * Results of searching friends: the users found, or a failure code and message.
 */
package com.daldavel.hub.api.asyncdelegate;

import com.daldavel.hub.api.resource.User;

import java.util.ArrayList;

public interface AsyncDelegateFriendSearch {
	public void onSuccess(ArrayList<User> friends);
	public void onFail(Object returnObj, String code, String message);
}
