/*
 * Sends a friend request on a background thread and maps the service reply onto four delegate
 * callbacks. On "100" it loads the opponent's profile synchronously and adds it to the user's
 * outgoing-request list unless that uid is already there. On "300" the opponent had already asked,
 * so the profile goes into the game or other friends list by its friendtype. "310" means the
 * request was already sent, and any other reply is a failure. The CurrentUser's FriendsManager
 * lists are changed from the worker thread, and the context and delegate stay set after
 * completion.
 */
package com.daldavel.hub.api.async;

import android.content.Context;

import com.daldavel.hub.api.asyncdelegate.AsyncDelegateFriendRequest;
import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.api.sync.SyncFriendProfile;
import com.daldavel.hub.rosemary.RosemaryType;
import com.daldavel.hub.rosemary.RosemaryWSFriend;
import com.daldavel.hub.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class AsyncFriendRequest {	
	private Context mContext = null;
	private AsyncDelegateFriendRequest mDelegate = null;
	
	public AsyncFriendRequest(Context context, AsyncDelegateFriendRequest delegate) {
		this.mContext = context;
		this.mDelegate = delegate;
	}	
	
	/*
	 * 	대상 유저에게 친구 요청을 보낸다. (경로: Invite)
	 * 	@param currentUser : 로그인된 현재 유저 정보 CurrentUser
	 * 	@param opponentuid : 대상 유저의 유일한 id 값
	 */
	public void request(final CurrentUser currentUser, final String opponentuid) {
		// Uses Invite as the request path.
		request(currentUser, opponentuid, RosemaryType.RequestFrom.Invite);
	}
	
	/*
	 * 	대상 유저에게 친구 요청을 보낸다.
	 * 	@param currentUser : 로그인된 현재 유저 정보 CurrentUser
	 * 	@param opponentuid : 대상 유저의 유일한 id 값
	 * 	@param requestfrom : 친구 요청을 보낼 때의 경로 RequestFrom
	 */
	public void request(final CurrentUser currentUser, final String opponentuid, final RosemaryType.RequestFrom requestfrom) {
		// All delegate callbacks run on this new thread.
		Thread asyncFriendRequest = new Thread(new Runnable() {
			@Override
			public void run() {
				RosemaryWSFriend rosemaryWSFriend = new RosemaryWSFriend();
				HashMap<String, String> returnObj = rosemaryWSFriend.friendRequest(currentUser, opponentuid, requestfrom);

				// 성공 
				if(returnObj.containsKey("result") && returnObj.get("result").equals("100")) {
					// Shadows the parameter: the uid echoed in the reply is the one used for the
					// profile lookup and reported to onSuccess.
					String opponentuid = returnObj.get("opponentuid");
					
					SyncFriendProfile syncFriendProfile = new SyncFriendProfile(mContext);
					// Blocking call on the same worker thread; if it returns null the list update
					// is skipped, but onSuccess is still called.
					User user = syncFriendProfile.request(currentUser, opponentuid);

					if(user != null ) {
						boolean hasUser = false;
						ArrayList<User> userList =  currentUser.getFriendsManager().getFriendsOfRequestToYou();
						
						// Linear scan by uid so the same user is not added twice; it keeps
						// scanning after a match.
						for(int i=0; i< userList.size(); i ++) {
							if(userList.get(i).uid.equals(opponentuid)) {
								hasUser = true;
							}
						}
						if(!hasUser) {
							currentUser.getFriendsManager().getFriendsOfRequestToYou().add(user);
						}
					}
					
					mDelegate.onSuccess(opponentuid);

					return;
				} else if (returnObj.containsKey("result") && returnObj.get("result").equals("300")) {
					// 300 : 상대가 이미 나에게 친구 요청을 보낸 경우
					
					String opponentuid = returnObj.get("opponentuid");
					// This friendtype from the reply goes to the delegate, while the list chosen
					// below depends on the friendtype of the loaded profile.
					String friendtype = returnObj.get("friendtype");
					String code = returnObj.get("result");
					String msg = "";
					
					if(returnObj.containsKey("resultmsg")) {
						// As in the fail branch, a resultmsg without "|" falls back to the
						// default message.
						try {
							msg = Util.stringToArrayListByToken((String) returnObj.get("resultmsg"), "|").get(1);
						} catch (Exception e) {
							msg = mContext.getString(Resource.R("R.string.HUB_FRIENDS_INFO_PROFILE_REQUEST_FRIEND_ALREADY_FROM_YOU_TO_ME"));
						}
					} else {
						msg = mContext.getString(Resource.R("R.string.HUB_FRIENDS_INFO_PROFILE_REQUEST_FRIEND_ALREADY_FROM_YOU_TO_ME"));
					}
					
					SyncFriendProfile syncFriendProfile = new SyncFriendProfile(mContext);
					User user = syncFriendProfile.request(currentUser, opponentuid);
					if(user != null ) {
						// A profile whose friendtype is null or any other value is added to
						// neither list.
						if(user.friendtype != null && "game_friends".equals(user.friendtype)) {
							currentUser.getFriendsManager().getFriendsOfGame().add(user);
						} else if (user.friendtype != null && "other_friends".equals(user.friendtype)) {
							currentUser.getFriendsManager().getFriendsOfOther().add(user);
						}
					}
					mDelegate.onAlreadyRequestFriendToMe(opponentuid, friendtype, code, msg);
					
				} else if (returnObj.containsKey("result") && returnObj.get("result").equals("310")) {
					// 310 : 내가 이미 상대에게 친구 요청을 보낸 경우
					String opponentuid = returnObj.get("opponentuid");
					String code = returnObj.get("result");
					
					String msg = "";
					// When resultmsg is missing or has no second "|" token, the "already sent from
					// me" string resource is used.
					if(returnObj.containsKey("resultmsg")) {
						try {
							msg = Util.stringToArrayListByToken((String) returnObj.get("resultmsg"), "|").get(1);
						} catch (Exception e) {
							msg = mContext.getString(Resource.R("R.string.HUB_FRIENDS_INFO_PROFILE_REQUEST_FRIEND_ALREADY_FROM_ME_TO_YOU"));
						}
					} else {
						msg = mContext.getString(Resource.R("R.string.HUB_FRIENDS_INFO_PROFILE_REQUEST_FRIEND_ALREADY_FROM_ME_TO_YOU"));						
					}
					mDelegate.onAlreadyRequestFriendToYou(opponentuid, code, msg);

				} else {
					// 실패 
					String code = "";
					String msg = "";

					// errorcode/errormsg are read only when both result and resultmsg are absent;
					// otherwise result is the code and the message comes from resultmsg, falling
					// back to the offline string.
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
					
					// The raw reply map is passed through so the delegate can read other keys.
					mDelegate.onFail(returnObj, code, msg);
				}
			}
		});
		asyncFriendRequest.start();	
	}
	

}
