/*
 * Logout results: the user logged out, or a failure code and message.
 */
package com.daldavel.hub.api.asyncdelegate;

import com.daldavel.hub.api.resource.User;

public interface AsyncDelegateLogout {
	public void onSuccess(User user);
	public void onFail(Object returnObj, String code, String message);
}
