/*
 * Results of changing account info: onSuccess gets the user, the changed info type and its new
 * value.
 */
package com.daldavel.hub.api.asyncdelegate;

import com.daldavel.hub.api.CSHubType;
import com.daldavel.hub.api.resource.CurrentUser;

public interface AsyncDelegateAccountInfoModify {
	public void onSuccess(CurrentUser user, CSHubType.HubAccountInfoType type, String modifiedvalue);
	public void onFail(Object returnObj, String code, String message);
}
