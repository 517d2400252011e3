package com.daldavel.hub.api.asyncdelegate;

public interface AsyncDelegateFriendRequest {
	public void onSuccess(String opponentuid);
	/**
	 * The opponent had already sent a request to the user.
	 */
	public void onAlreadyRequestFriendToMe(String opponentuid, String friendtype, String code, String message);
	/**
	 * The user had already sent a request to the opponent.
	 */
	public void onAlreadyRequestFriendToYou(String opponentuid, String code, String message);
	public void onFail(Object returnObj, String code, String message);
}
