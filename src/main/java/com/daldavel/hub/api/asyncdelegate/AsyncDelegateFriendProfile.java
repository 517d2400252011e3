/*
 * Results of loading a friend's profile: the user, a list and count of friends, and a list and
 * count of games.
 */
package com.daldavel.hub.api.asyncdelegate;

import com.daldavel.hub.api.resource.GameItem;
import com.daldavel.hub.api.resource.User;

import java.util.ArrayList;

public interface AsyncDelegateFriendProfile {
	public void onSuccess(User user, ArrayList<User> friends, int friends_count, ArrayList<GameItem> games, int games_count);
	public void onFail(Object returnObj, String code, String message);
}
