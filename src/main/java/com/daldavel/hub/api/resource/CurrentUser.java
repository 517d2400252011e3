/*
 * Logged-in user record that extends User with a session key, a did string, a temp flag and its
 * own FriendsManager, which each constructor builds with a back reference to this object. A
 * read/write lock guards the two avatar bitmaps. setAvatarBitmapFromServer fills both from the
 * Rosemary HTTP client's bitmap cache under the write lock, and the getters read them under the
 * read lock.
 */
package com.daldavel.hub.api.resource;

import android.graphics.Bitmap;

import com.daldavel.hub.httpclient.HttpClient;
import com.daldavel.hub.httpclient.RosemaryHttp;
import com.daldavel.hub.internal.CSHubInternal;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class CurrentUser extends User {

	private boolean isTemp;
	private FriendsManager friendsManager;
	public String sessionkey;
	public String did;

	private final ReadWriteLock lock = new ReentrantReadWriteLock( false );
	private final Lock readLock = lock.readLock();
	private final Lock writeLock = lock.writeLock();
	
	public CurrentUser() {
		isTemp = false;
		
		initForFriends();

		sessionkey = "";
		did = "";
	}
	
	public CurrentUser(boolean isTemp) {
		this.isTemp = isTemp;
		
		initForFriends();

		sessionkey = "";
		did = "";
	}

	private void initForFriends()
	{
		friendsManager = new FriendsManager(this);
	}
	
	public FriendsManager getFriendsManager()
	{
		return friendsManager;
	}
	
	public boolean isTemp()
	{
		return isTemp;
	}
	
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	/**
	 * Returns null rather than throwing when cloning is refused.
	 */
	public CurrentUser getClone()
	{
		CurrentUser user = null;
		try {
			user = (CurrentUser) this.clone();
		} 
		catch (CloneNotSupportedException e) {
		}
		
		return user;
	}

	public void setAvatarBitmapFromServer()
	{
		writeLock.lock();
		try
		{
			CSHubInternal.log("mj", "setAvatarBitmapFromServer start");
			
			RosemaryHttp rosemaryHttp = HttpClient.getRosemaryHttp();
			
			// Any exception is swallowed, so a failure on the private avatar still leaves the
			// public one updated.
			bmp_pubavatar = rosemaryHttp.getCachedBitmap(pubavatar);
			bmp_privavatar = rosemaryHttp.getCachedBitmap(privavatar);

			CSHubInternal.log("mj", "setAvatarBitmapFromServer end");
		}
		catch( Exception e )
		{
			
		}
		finally
		{
			writeLock.unlock();
		}
	}
	
	public Bitmap getPubavatarBitmap() {

		Bitmap result;
		readLock.lock();

		try {
			result = bmp_pubavatar;
		} finally {
			readLock.unlock();
		}

		return result;
	}
	
	public Bitmap getPriavatarBitmap() {

		Bitmap result;
		readLock.lock();

		try {
			result = bmp_privavatar;
		} finally {
			readLock.unlock();
		}

		return result;
	}
}
