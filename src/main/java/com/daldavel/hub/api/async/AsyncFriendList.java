package com.daldavel.hub.api.async;

import android.content.Context;

import com.daldavel.hub.api.asyncdelegate.AsyncDelegateFriendList;
import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.rosemary.RosemaryType;
import com.daldavel.hub.rosemary.RosemaryWSFriend;
import com.daldavel.hub.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Request of User list(to:game friend). If you want to success to Requeset User List Async Friend List Delegate will be executed. If you want to fail to Request User List Async Friend List Delegate will be executed.
 */
public class AsyncFriendList {
	
	private Context mContext;
	private AsyncDelegateFriendList mDelegate;
	
	/**
	 * Constructor. Received Asynchronous Delegate
	 * @param context is context use for this in constructor
	 * @param delegate is instance of AsyncDelegateFriendList.
	 */
	public AsyncFriendList(Context context, AsyncDelegateFriendList delegate) {
		mContext = context;
		mDelegate = delegate;
	}
	
	/**
	 * Friend system. Request User List.<p>
	 * Asynchronous method.
	 * @param user is request login info.
	 * @param opponentuid is each user uid.
	 * @param requestCount is number of friends will be requested.
	 * @param requestOffset is location of friends will be requested.
	 * @param friendType is type of filter for friends will be requested.
	 * @see com.daldavel.hub.api.asyncdelegate.AsyncDelegateFriendList
	 * @see com.daldavel.hub.rosemary.RosemaryType.FriendType
	 */
	public void request(final CurrentUser user, final String opponentuid, final int requestCount, final int requestOffset, final RosemaryType.FriendType friendType) {
		
		// The list request, the cache updates and both callbacks all run on this new thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				// The friends manager of this shared user is updated below, not one taken from the
				// user argument.
				CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
				RosemaryWSFriend wsFriend = new RosemaryWSFriend();
				HashMap<String, Object> result = wsFriend.friendList(currentUser, opponentuid, requestCount, requestOffset, friendType.getCode());
				
				if( result.containsKey("result") && result.get("result").equals("100")) {
					ArrayList<User>  listUser = null;
					
					listUser = (ArrayList<User>) result.get("friends");
					
					// Both totals arrive as strings. A missing or non-numeric value throws
					// NumberFormatException on this thread.
					int gameFriendCount = Integer.valueOf((String) result.get("game_friends_count"));
					int otherFriendCount = Integer.valueOf((String) result.get("other_friends_count"));
					
					// Each friend is cached in the game list or the other list by friendtype, and
					// only if the manager does not already know the uid. This keeps repeated page
					// requests from adding duplicates.
					for(int i=0; i<listUser.size(); i++) {
						if(listUser.get(i).friendtype.equals(RosemaryType.FriendType.GameFriends.getCode())) {
							if(!currentUser.getFriendsManager().isFriend(listUser.get(i).uid)) {
								currentUser.getFriendsManager().getFriendsOfGame().add(listUser.get(i));
							}
						} else if (listUser.get(i).friendtype.equals(RosemaryType.FriendType.OtherFriends.getCode())) {
							if(!currentUser.getFriendsManager().isFriend(listUser.get(i).uid)) {
								currentUser.getFriendsManager().getFriendsOfOther().add(listUser.get(i));
							}
						}
					}
					
					// The delegate gets the whole page as returned, including friends that were
					// already cached, together with the request's count, offset and type.
					mDelegate.onSuccess(listUser, requestCount, requestOffset, gameFriendCount, otherFriendCount, friendType);
				} else {
					String retCode = "";
					String retMessage = "";
					
					if( result.containsKey("result") || result.containsKey("resultmsg") ) {
						// The map values are Objects, so the code and message are cast to String.
						retCode = (String) result.get("result");
						try {
							// For "a|b" the message is "b". Any exception, such as a single token,
							// falls back to the offline resource string.
							retMessage = Util.stringToArrayListByToken((String) result.get("resultmsg"), "|").get(1);
						} catch (Exception e) {
							retMessage = mContext.getResources().getString(Resource.R("R.string.HUB_ERRORMSG_NETWORK_OFFLINE")); 
						}
					} else if ( result.containsKey("errorcode") || result.containsKey("errormsg") ){
						retCode = (String) result.get("errorcode");
						retMessage = (String) result.get("errormsg");
					}
					mDelegate.onFail(result, retCode, retMessage);
				}
			}
		}).start();
	}
}
