/*
 * Holds the current user's friend lists (game friends, other friends and two request lists), plus
 * friend counts and two refresh flags that start true. Setters replace a list reference under the
 * write lock and getters read it under the read lock. The lock covers only the field access, so a
 * caller that then adds to or clears the returned list does so without it. setFriendsFromServer
 * refills the two friend lists from the Rosemary friend service, getFriendRequestList starts an
 * asynchronous request-list fetch, and the uid lookups scan the lists directly.
 */
package com.daldavel.hub.api.resource;

import android.content.Context;

import com.daldavel.hub.api.async.AsyncFriendRequestList;
import com.daldavel.hub.api.asyncdelegate.AsyncDelegateFriendRequestList;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.rosemary.RosemaryWSFriend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class FriendsManager {

	private CurrentUser currentUser;

	private ArrayList<User> friendsOfGame, friendsOfOther, friendsOfRequestToYou, friendsOfRequestToMe;

	private final ReadWriteLock lock = new ReentrantReadWriteLock( false );
	private final Lock readLock = lock.readLock();
	private final Lock writeLock = lock.writeLock();

	private boolean isNeedRefreshRequest, isNeedRefreshFriends;
	/**
	 * Set from the server's count fields, not from list sizes, so they can differ from the lists'
	 * lengths.
	 */
	public int game_friends_count, other_friends_count;

	
	public FriendsManager(CurrentUser currentUser)
	{
		isNeedRefreshRequest = true;
		isNeedRefreshFriends = true;

		game_friends_count = 0;
		other_friends_count = 0;

		this.currentUser = currentUser;
		setFriendsOfGame(new ArrayList<User>());
		setFriendsOfOther(new ArrayList<User>());
		setFriendsOfRequestToYou(new ArrayList<User>());
		setFriendsOfRequestToMe(new ArrayList<User>());
	}

	public void setFriendsOfGame(ArrayList<User> friendsOfGame) {

		writeLock.lock();

		try {
			this.friendsOfGame = friendsOfGame;
		} finally {
			writeLock.unlock();
		}
	}

	public ArrayList<User> getFriendsOfGame() {

		ArrayList<User> result;
		readLock.lock();

		try {
			result = friendsOfGame;
		} finally {
			readLock.unlock();
		}

		return result;
	}

	public void setFriendsOfOther(ArrayList<User> friendsOfOther) {

		writeLock.lock();

		try {
			this.friendsOfOther = friendsOfOther;
		} finally {
			writeLock.unlock();
		}
	}

	public ArrayList<User> getFriendsOfOther() {

		ArrayList<User> result;
		readLock.lock();

		try {
			result = friendsOfOther;
		} finally {
			readLock.unlock();
		}

		return result;
	}

	public void setFriendsOfRequestToYou(ArrayList<User> friendsOfRequest) {

		writeLock.lock();

		try {
			this.friendsOfRequestToYou = friendsOfRequest;
		} finally {
			writeLock.unlock();
		}
	}

	public ArrayList<User> getFriendsOfRequestToYou() {

		ArrayList<User> result;
		readLock.lock();

		try {
			result = friendsOfRequestToYou;
		} finally {
			readLock.unlock();
		}

		return result;
	}

	public void setFriendsOfRequestToMe(ArrayList<User> friendsOfRequestedUser) {

		writeLock.lock();

		try {
			this.friendsOfRequestToMe = friendsOfRequestedUser;
		} finally {
			writeLock.unlock();
		}
	}

	public ArrayList<User> getFriendsOfRequestToMe() {

		ArrayList<User> result;
		readLock.lock();

		try {
			result = friendsOfRequestToMe;
		} finally {
			readLock.unlock();
		}

		return result;
	}

	public boolean isNeedRefreshRequest() {
		return isNeedRefreshRequest;
	}

	public boolean isNeedRefreshFriends() {
		return isNeedRefreshFriends;
	}

	
	public void attachFriends() {
		// Clears only the friends flag; isNeedRefreshRequest is cleared by getFriendRequestList.
		isNeedRefreshFriends = false;
	}

	public void setFriendsFromServer() {
		writeLock.lock();
		try {
			RosemaryWSFriend rosemaryWSFriend = new RosemaryWSFriend();

			// The service call runs while the write lock is held, so other readers and writers of
			// the lists wait until parsing ends.
			HashMap<String, Object> returnObj = rosemaryWSFriend.friendList(currentUser, currentUser.uid, 3, 0, "both");

			// Counts arrive as strings. A missing or non-numeric value throws, the catch below
			// swallows it and the lists stay as they were, though a game count parsed before the
			// failure is kept.
			game_friends_count = Integer.valueOf((String) returnObj.get("game_friends_count"));
			other_friends_count = Integer.valueOf((String) returnObj.get("other_friends_count"));
			ArrayList<User> userlist = (ArrayList<User>) returnObj.get("friends");

			// The lists hold what the server last sent.
			currentUser.getFriendsManager().getFriendsOfGame().clear();
			currentUser.getFriendsManager().getFriendsOfOther().clear();
			// currentUser.getFriendsManager() is this object, as CurrentUser builds it with
			// itself. Each getter takes the read lock while this thread holds the write lock,
			// which ReentrantReadWriteLock permits. Entries whose friendtype is neither value are
			// dropped.
			for (int i = 0; i < userlist.size(); i++) {
				if (userlist.get(i).friendtype.equals("game_friends")) {
					currentUser.getFriendsManager().getFriendsOfGame().add(userlist.get(i));
				}
				else if (userlist.get(i).friendtype.equals("other_friends")) {
					currentUser.getFriendsManager().getFriendsOfOther().add(userlist.get(i));
				}
			}

		} catch (Exception e) {

		} finally {
			writeLock.unlock();
		}
	}

	
	public void getFriendRequestList(AsyncDelegateFriendRequestList asyncDelegateFriendRequestList) {
		// The flag is cleared before the request starts, so it reads false even if the fetch later
		// fails.
		isNeedRefreshRequest = false;

		// Needs the main activity to be set in CSHubInternal; the result arrives through the
		// delegate, not as a return value.
		Context context = CSHubInternal.getInstance().getMainActivity().getBaseContext();
		AsyncFriendRequestList asyncFriendRequestList = new AsyncFriendRequestList(context, asyncDelegateFriendRequestList);

		asyncFriendRequestList.request(currentUser);
	}

	/**
	 * Searches game friends first, then other friends, and removes only the first match, so a
	 * duplicate uid in either list survives; no lock is taken here.
	 */
	public boolean removeUserOfFriends(String uid) {
		
		int sizeOfFriendsGame = friendsOfGame.size();
		for (int i = 0; i < sizeOfFriendsGame; i++) {
			User user = friendsOfGame.get(i);

			if (user.uid.equals(uid)) {
				friendsOfGame.remove(i);

				return true;
			}
		}

		int sizeOfFriendsOther = friendsOfOther.size();
		for (int i = 0; i < sizeOfFriendsOther; i++) {
			User user = friendsOfOther.get(i);

			if (user.uid.equals(uid)) {
				friendsOfOther.remove(i);

				return true;
			}
		}

		return false;
	}

	
	/**
	 * Same game-then-other search order as removeUserOfFriends; returns null when neither list
	 * holds the uid.
	 */
	public User findUserByUID(String uid) {
				
		int sizeOfFriendsGame = friendsOfGame.size();
		for (int i = 0; i < sizeOfFriendsGame; i++) {
			User user = friendsOfGame.get(i);

			if (user.uid.equals(uid)) {
				return user;
			}
		}

		int sizeOfFriendsOther = friendsOfOther.size();
		for (int i = 0; i < sizeOfFriendsOther; i++) {
			User user = friendsOfOther.get(i);

			if (user.uid.equals(uid)) {
				return user;
			}
		}

		return null;
	}

	
	public Boolean isFriend(String uid) {
		
		int sizeOfFriendsGame = friendsOfGame.size();
		for (int i = 0; i < sizeOfFriendsGame; i++) {
			User user = friendsOfGame.get(i);

			if (user.uid.equals(uid)) {
				return true;
			}
		}

		int sizeOfFriendsOther = friendsOfOther.size();
		for (int i = 0; i < sizeOfFriendsOther; i++) {
			User user = friendsOfOther.get(i);

			if (user.uid.equals(uid)) {
				return true;
			}
		}

		return false;
	}

	
	/**
	 * Checks friendsOfRequestToMe, while isRequest checks friendsOfRequestToYou.
	 */
	public Boolean isRequested(String uid) {
		
		int sizeOfRequested = friendsOfRequestToMe.size();
		for (int i = 0; i < sizeOfRequested; i++) {
			User user = friendsOfRequestToMe.get(i);
			

			if (user.uid.equals(uid)) {
				return true;
			}
		}

		return false;
	}
	
	
	public Boolean isRequest(String uid) {
		
		int sizeOfRequest = friendsOfRequestToYou.size();
		for (int i = 0; i < sizeOfRequest; i++) {
			User user = friendsOfRequestToYou.get(i);
			

			if (user.uid.equals(uid)) {
				return true;
			}
		}

		return false;
	}
}
