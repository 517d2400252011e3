/*
 * Lists the current user's "other friends", starting from those the friends manager already holds
 * and fetching more pages as the list is scrolled to its end. A background thread requests a page
 * at serverOffset and advances it by the rows returned. It then posts UI tasks that add new
 * non-friend rows to the manager's other-friends list and then either switch the footer at the end
 * or run returnRes to refresh the adapter and clear loadingMore. onResume refreshes the adapter on
 * each return to the screen. onDestroy clears listeners and fields, so a late returnRes catches
 * the NullPointerException and finishes.
 */
package com.daldavel.hub.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.api.ui.Dashboard;
import com.daldavel.hub.api.ui.ViewChanger;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.rosemary.RosemaryWSFriend;
import com.daldavel.hub.util.Util;

import java.util.ArrayList;

public class ActivityFriendsOtherOfMine  extends Activity {

	/* Layout Variable */
	private TextView navigationTitle; // navigation bar title
	
	/* List View Variables */
	private int numOfLoad = 10;
	/**
	 * Example: 5 rows already held start it at 5; a page of 10 with 3 game friends moves it to 15
	 * while at most 7 rows are added.
	 */
	private int serverOffset; // server position of the next page to fetch
	private ListView hub_friends_other_list; // List view of the other friends list
	private FriendListViewAdapter hub_lv_friend_other_adapter; // Adapter for the other friends list
	/**
	 * Footer row below the list; child 1 is shown once the server returns an empty page.
	 */
	private ViewChanger footerView;
	/**
	 * Cleared only by returnRes, so after an empty page it stays true and no further loads start.
	 */
	private boolean loadingMore = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(Resource.R("R.style.HubTheme"));
		super.onCreate(savedInstanceState);
		setContentView(Resource.R("R.layout.hub_activity_friends_other"));
		
		hub_friends_other_list = (ListView)findViewById(Resource.R("R.id.hub_friends_other_list"));
		
		LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = (ViewChanger) inflator.inflate(Resource.R("R.layout.hub_item_list_more_data"), null, false);
        hub_friends_other_list.addFooterView(footerView);
        
        hub_lv_friend_other_adapter = new FriendListViewAdapter(ActivityFriendsOtherOfMine.this);
        // The adapter starts from the manager's other-friends list and serverOffset from its size,
        // so the first fetch continues after the rows already held.
        hub_lv_friend_other_adapter.set(CSHubInternal.getInstance().getCurrentUser().getFriendsManager().getFriendsOfOther());
        serverOffset = CSHubInternal.getInstance().getCurrentUser().getFriendsManager().getFriendsOfOther().size();
        
        hub_friends_other_list.setAdapter(hub_lv_friend_other_adapter);
        hub_friends_other_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				try {
		        	// The catch lets a position with no row behind it, such as the footer's, open
		        	// nothing.
		        	User user = hub_lv_friend_other_adapter.getItem(arg2);
		        	Dashboard.startProfilePage(ActivityFriendsOtherOfMine.this, user);
	        	} catch(IndexOutOfBoundsException e) { }
			}
        });
        hub_friends_other_list.setOnScrollListener(new AbsListView.OnScrollListener() {
        	@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
        	}
        	@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        		int lastInScreen = firstVisibleItem + visibleItemCount;
                // loadingMore is set here, before the thread starts, so only one load runs at a
                // time.
                if((lastInScreen == totalItemCount) && !(loadingMore)) {
                	loadingMore = true;
                	synchronized(loadMoreListItems) {
                		Thread thread =  new Thread(loadMoreListItems);
                		thread.start();
                	}
                }
        	}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Refreshes the list each time the screen returns to the foreground.
				hub_lv_friend_other_adapter.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK)
        	ActivityFriendsOtherOfMine.this.onBackPressed();
        // Back returns true after finishing; every other key goes to the superclass.
        return(keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event));
    }
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Listeners and adapter are detached before the fields are nulled, so no list callback
		// reaches them.
		hub_friends_other_list.setOnItemClickListener(null);
		hub_friends_other_list.setOnScrollListener(null);
		hub_friends_other_list.setAdapter(null);
		hub_friends_other_list = null;
		footerView = null;
		
		navigationTitle = null;
		
		hub_lv_friend_other_adapter.destroy();
		hub_lv_friend_other_adapter = null;
		
		Util.recursiveRecycle(getWindow().getDecorView());
		
		loadMoreListItems = null;
		returnRes = null;
	}
	
	private Runnable loadMoreListItems = new Runnable() {
		@Override
		public void run() {
				// Unlike the other screens this load takes no lock; loadingMore, set before the thread
				// starts, keeps it to one thread at a time, and rows are added on the UI thread.
				loadingMore = true;
				CurrentUser cuser = CSHubInternal.getInstance().getCurrentUser();				
				RosemaryWSFriend rosemary = new RosemaryWSFriend();
				// The offset is the server position, advanced by every row the server returned,
				// including skipped game friends and known friends.
				ArrayList<User> userlist = (ArrayList<User>) rosemary.friendList(cuser, cuser.uid, numOfLoad, serverOffset, "other_friends").get("friends");
				// The offset is advanced on the loader thread, before the UI thread has added any
				// of these rows.
				serverOffset += userlist.size();
				
				// This task is posted before the footer task or returnRes, so the UI thread adds
				// the rows before the adapter is notified.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						for(int i = 0; i < userlist.size(); i++) {
							// game friends are skipped; only other friends not yet known are added
							if(userlist.get(i).friendtype.equals("game_friends")) {
							}else if(userlist.get(i).friendtype.equals("other_friends")) {
								// Users the friends manager reports as friends are left out of the
								// other-friends list.
								if(!cuser.getFriendsManager().isFriend(userlist.get(i).uid)) {
									cuser.getFriendsManager().getFriendsOfOther().add(userlist.get(i));
								}
							}
						}
					}
				});
				// An empty page ends loading: the footer switches and loadingMore stays true
				// because returnRes is not posted.
				if(userlist.size() == 0) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								((ViewChanger) footerView).setDisplayedChild(1);
							} catch(NullPointerException e) {
								finish();
							}
						}
					});
				} else {
					// Posted rather than run here because it touches the adapter, which must be
					// changed on the UI thread.
					runOnUiThread(returnRes);
				}
		}
	};
	private Runnable returnRes = new Runnable() {
		@Override
		public void run() {
			try {
				// Shows the rows added by the earlier task, then allows the next bottom-of-list
				// scroll to load again.
				hub_lv_friend_other_adapter.notifyDataSetChanged();
				loadingMore = false;
			} catch(NullPointerException e) {
				finish();
			}
		}
	};
}
