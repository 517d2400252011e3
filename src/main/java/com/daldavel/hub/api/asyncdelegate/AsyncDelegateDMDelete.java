/*
 * Result of deleting direct messages: an object, or a failure code and message.
 */
package com.daldavel.hub.api.asyncdelegate;

public interface AsyncDelegateDMDelete {
	public void onSuccess(Object returnObj);
	public void onFail(Object returnObj, String code, String message);
}
