/*
 * Results of acting on a friend request. Two callbacks cover a request already accepted or
 * cancelled before the action; only onAlreadyCancelBeforeAccept also gets a code and message.
 */
package com.daldavel.hub.api.asyncdelegate;

import com.daldavel.hub.api.CSHubType;

public interface AsyncDelegateFriendRequestAction {
	public void onSuccess(String opponentuid, CSHubType.HubFriendRequestActionType actionType);
	public void onAlreadyAcceptBeforeCancel(String opponentuid, CSHubType.HubFriendRequestActionType actionType, String friendType);
	public void onAlreadyCancelBeforeAccept(String opponentuid, CSHubType.HubFriendRequestActionType actionType, String code, String message);
	public void onFail(Object returnObj, String code, String message);
}
