/*
 * Results of searching accounts by uid: onSuccess gets the current user and the users found.
 */
package com.daldavel.hub.api.asyncdelegate;

import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.User;

import java.util.ArrayList;

public interface AsyncDelegateAccountSearchUid {
	public void onSuccess(CurrentUser currentUser, ArrayList<User> users);
	public void onFail(Object returnObj, String code, String message);
}
