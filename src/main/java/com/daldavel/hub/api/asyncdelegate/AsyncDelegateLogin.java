/*
 * Login results: the logged-in current user, or a failure code and message.
 */
package com.daldavel.hub.api.asyncdelegate;

import com.daldavel.hub.api.resource.CurrentUser;

public interface AsyncDelegateLogin {
	public void onSuccess(CurrentUser currentUser);
	public void onFail(Object returnObj, String code, String message);
}
