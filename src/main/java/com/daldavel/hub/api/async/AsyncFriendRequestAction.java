/*
 * Carries out an accept, cancel, deny or remove on a friend request, on a background thread. The
 * action enum is mapped to the lowercase word the service expects, and an unmapped value reports
 * failure code "210" without contacting the service. Reply "100" reports success, and for remove
 * it also drops the user from the local friends. "300" (already accepted) starts a separate
 * profile fetch to add the user locally if they are not yet a friend. "310" (already cancelled)
 * and other failures report a code and a message.
 */
package com.daldavel.hub.api.async;

import android.content.Context;

import com.daldavel.hub.api.CSHubType;
import com.daldavel.hub.api.asyncdelegate.AsyncDelegateFriendProfile;
import com.daldavel.hub.api.asyncdelegate.AsyncDelegateFriendRequestAction;
import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.GameItem;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.rosemary.RosemaryWSFriend;
import com.daldavel.hub.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class AsyncFriendRequestAction {
	private Context mContext = null;
	private AsyncDelegateFriendRequestAction mDelegate = null;	
	
	/**
	 * These four words are the action values sent to friendRequestAction.
	 */
	private final String RequestAccept = "accept";
	private final String RequestCancel = "cancel";
	private final String RequestDeny = "deny"; // 당신이 거절을 눌러 신청한 사람을 거절함
	private final String RequestRemove = "remove"; // 내친구 목록에서 삭제 
	
	public AsyncFriendRequestAction(Context context, AsyncDelegateFriendRequestAction delegate) {
		this.mContext = context;
		this.mDelegate = delegate;
	}
	
	public void request(final CurrentUser currentUser, final String opponentuid, final CSHubType.HubFriendRequestActionType actionType) {
		Thread asyncFriendRequestAction = new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				String actionTypeStr = "";
				
				// A null actionType throws NullPointerException here, since equals is called on
				// it.
				if(actionType.equals(CSHubType.HubFriendRequestActionType.HubFriendRequestActionType_Accept)) {
					actionTypeStr = RequestAccept;
				} else if(actionType.equals(CSHubType.HubFriendRequestActionType.HubFriendRequestActionType_Cancel)) {
					actionTypeStr = RequestCancel;
				} else if(actionType.equals(CSHubType.HubFriendRequestActionType.HubFriendRequestActionType_Deny)) {
					actionTypeStr = RequestDeny;
				} else if(actionType.equals(CSHubType.HubFriendRequestActionType.HubFriendRequestActionType_Remove)) {
					actionTypeStr = RequestRemove;
				}  else {
					// The reply map is null in this case because the service is not called.
					mDelegate.onFail(null, "210", "");
					return;
				}
				
				RosemaryWSFriend rosemaryWSFriend = new RosemaryWSFriend();
				HashMap<String, String> returnObj = rosemaryWSFriend.friendRequestAction(currentUser, opponentuid, actionTypeStr);

				// 성공 
				if(returnObj.containsKey("result") && returnObj.get("result").equals("100")) {
					String opponentuid = returnObj.get("opponentuid");
					
					// Only remove changes local state on success; the other actions leave the
					// FriendsManager lists untouched.
					if(actionTypeStr.equals("remove")) {
						// The result is only logged: onSuccess is called whether or not the local
						// removal found the user.
						boolean ret = currentUser.getFriendsManager().removeUserOfFriends(opponentuid);
						if(ret == true) {
							// 성공 
							CSHubInternal.log("mj", "삭제성공");
						} else {
							// 실패
							CSHubInternal.log("mj", "삭제실패");
						}
					}
					
					mDelegate.onSuccess(opponentuid, actionType);
					return;
					
				} else if (returnObj.containsKey("result") && returnObj.get("result").equals("300")) { // 이미 상대가 수락한 친구 입니다.
					String opponentuid = returnObj.get("opponentuid");
					String friendtype = returnObj.get("friendtype");
					
					// The nested AsyncFriendProfile runs on its own thread with zero game and
					// friend counts, so onAlreadyAcceptBeforeCancel below is called without
					// waiting and may run before the user is added. Its failures are ignored, and
					// any friendtype other than "game_friends", null included, goes to the
					// other-friends list.
					if(currentUser.getFriendsManager().isFriend(opponentuid) == false) { // 친구가 아니면
						AsyncFriendProfile asyncFriendProfile = new AsyncFriendProfile(mContext, new AsyncDelegateFriendProfile() {
							
							@Override
							public void onSuccess(User user, ArrayList<User> friends, int friends_count, ArrayList<GameItem> games, int games_count) {
								if("game_friends".equals(user.friendtype)) {
									currentUser.getFriendsManager().getFriendsOfGame().add(user);
								} else  {
									currentUser.getFriendsManager().getFriendsOfOther().add(user);
								}
							} 
							@Override
							public void onFail(Object returnObj, String code, String message) {
							}
						});
						
						asyncFriendProfile.request(currentUser, opponentuid, 0, 0);
					}					
					mDelegate.onAlreadyAcceptBeforeCancel(opponentuid, actionType, friendtype);
				
				} else if (returnObj.containsKey("result") && returnObj.get("result").equals("310")) { // 이미 상대가 취소한 요청입니다.
					String code = returnObj.get("result");
					String msg = "";
					
					// Without resultmsg the message stays empty; with one that lacks a second "|"
					// token, the offline string is used.
					if(returnObj.containsKey("resultmsg")) {
						try {
							msg = Util.stringToArrayListByToken((String) returnObj.get("resultmsg"), "|").get(1);
						} catch (Exception e) {
							msg = mContext.getResources().getString(Resource.R("R.string.HUB_ERRORMSG_NETWORK_OFFLINE"));
						}
					} 
					String opponentuid = returnObj.get("opponentuid");
					mDelegate.onAlreadyCancelBeforeAccept(opponentuid, actionType, code, msg);
				} else {
					// 실패 
					String code = "";
					String msg = "";

					// errorcode/errormsg are read only when both result and resultmsg are absent;
					// otherwise result is the code and resultmsg's second "|" token is the
					// message.
					if (!returnObj.containsKey("result") && !returnObj.containsKey("resultmsg")) {
						// errorcode, errormsg가 넘어오면 호출되는 영역
						if (returnObj.containsKey("errorcode") || returnObj.containsKey("errormsg")) {
							code = returnObj.get("errorcode");
							msg = returnObj.get("errormsg");
						}
					} else {
						// result, resultmsg가 넘어오면 호출되는 영역
						code = returnObj.get("result");
						try {
							msg = Util.stringToArrayListByToken(returnObj.get("resultmsg"), "|").get(1);
						} catch (Exception e) {
							msg = mContext.getResources().getString(Resource.R("R.string.HUB_ERRORMSG_NETWORK_OFFLINE"));
						}
					}

					mDelegate.onFail(returnObj, code, msg);
				}
				
			}
		});
		asyncFriendRequestAction.start();
		
	}
	

}
