/*
 * Shows a paged list of another user's friends, fetched from the server as the list is scrolled to
 * its bottom. onCreate reads the User passed in the intent and wires a footer row, an adapter, and
 * click and scroll listeners. The scroll listener starts a background thread running
 * loadMoreListItems, which queries the server at an offset equal to the rows already loaded and
 * hands the results to the UI thread. There the rows are appended, and returnRes refreshes the
 * list and clears loadingMore. onDestroy nulls the shared fields, so late tasks hit a
 * NullPointerException, which they catch by finishing or returning.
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

public class ActivityFriendsInfoProfileMoreFriends extends Activity {

	/* Layout Variable */
	private TextView navigationTitle; // navigation bar title
	
	/* List View Variables */
	public final int numOfLoad = 10;
	private ProfileFriendsListViewAdapter mLvFriendsAdapter; // Adapter for the friend list
	/**
	 * Footer row below the list, switched to its child 1 once a fetch returns no rows.
	 */
	private ViewChanger footerView;
	private ListView mLvFriendsList; // List view of the friend list
	
	/* User Info Variables */
	private User mUser;
	private String opponentuid;
	
	/**
	 * True while a page is being fetched or applied. It is set in the loader thread and cleared
	 * only by returnRes, so after an empty page it stays true and the scroll listener starts no
	 * further loads.
	 */
	private boolean loadingMore = false;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(Resource.R("R.style.HubTheme"));
		super.onCreate(savedInstanceState);
		setContentView(Resource.R("R.layout.hub_activity_friends_info_profile_more_friends"));
		
		// The caller must pass a parcelable User under the key "user"; its uid selects whose
		// friends are listed.
		mUser = getIntent().getParcelableExtra("user");
		opponentuid = mUser.uid;
		
		if(opponentuid == null) {
			finish();
		}
		
		navigationTitle = (TextView) findViewById(Resource.R("R.id.navigationTitle"));
		navigationTitle.setText(getString(Resource.R("R.string.HUB_MYINFO_STATUS_BAR_3"), mUser.nickname));
		
		mLvFriendsList = (ListView) findViewById(Resource.R("R.id.hub_lv_friends_list"));
		
		LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = (ViewChanger) inflator.inflate(Resource.R("R.layout.hub_item_list_more_data"), null, false);
        // The footer counts in totalItemCount, so with an empty adapter the only visible row is
        // the footer, lastInScreen equals totalItemCount, and the first load starts from the
        // scroll listener.
        mLvFriendsList.addFooterView(footerView);
        
		mLvFriendsAdapter = new ProfileFriendsListViewAdapter(this);
        mLvFriendsList.setAdapter(mLvFriendsAdapter);
		
        mLvFriendsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// the footer row sits at position getCount()
				if(mLvFriendsAdapter.getCount() != arg2) {
					User user = mLvFriendsAdapter.getItem(arg2);
					Dashboard.startProfilePage(ActivityFriendsInfoProfileMoreFriends.this, user);
				}
			}
        	
        });
        mLvFriendsList.setOnScrollListener(new AbsListView.OnScrollListener() {
        	@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
        	}
        	@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        		// Example: 10 rows plus the footer give totalItemCount 11; showing positions 4 to
        		// 10 gives 4 + 7 = 11, so the bottom is reached and a load starts.
        		int lastInScreen = firstVisibleItem + visibleItemCount;
                if((lastInScreen == totalItemCount) && !(loadingMore)) {
                	// Each trigger starts a new thread on the same Runnable; those threads
                	// serialize on the adapter's listData lock, not on this one.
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
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and routed to onBackPressed, which only finishes.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
        	ActivityFriendsInfoProfileMoreFriends.this.onBackPressed();
        	return(true);
        }
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Listeners and adapter are detached first so no list callback reaches the fields nulled
		// below.
		mLvFriendsList.setOnItemClickListener(null);
		mLvFriendsList.setOnScrollListener(null);
		mLvFriendsList.setAdapter(null);
		mLvFriendsList = null;
		footerView = null;
		
		navigationTitle = null;
		opponentuid = null;
		
		mLvFriendsAdapter.destroy();
		mLvFriendsAdapter = null;
		
		mUser = null;
		
		Util.recursiveRecycle(getWindow().getDecorView());
		
		// With the runnables nulled, a UI task still queued fails at returnRes.run() and finishes
		// through its NullPointerException catch.
		loadMoreListItems = null;
		returnRes = null;
	}
	
	private Runnable loadMoreListItems = new Runnable() {
		@Override
		public void run() {
			try {
				// Holding the adapter's list lock runs loader threads' fetches one after another;
				// the rows themselves are added later on the UI thread, outside this lock.
				synchronized(mLvFriendsAdapter.listData) {
					loadingMore = true;
					CurrentUser cuser = CSHubInternal.getInstance().getCurrentUser();
					RosemaryWSFriend rosemary = new RosemaryWSFriend();
					// Requests 10 friends of any type for the opponent, offset by the rows already
					// loaded; with 20 rows shown the call passes offset 20.
					final ArrayList<User> userlist = (ArrayList<User>) rosemary.friendList(cuser, opponentuid, 10, mLvFriendsAdapter.listData.size(), "all").get("friends");
					
					// An empty page marks the end: the footer changes and returnRes is never run.
					if(userlist.size() == 0) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									// After onDestroy footerView is null; the NullPointerException
									// is caught and the activity finished.
									footerView.setDisplayedChild(1);
								} catch(NullPointerException e) {
									finish();
								}
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									// Rows are appended on the UI thread, where the ListView reads
									// the adapter; returnRes then runs directly because this task
									// is already on that thread.
									for(int i = 0; i < userlist.size(); i++) {
										mLvFriendsAdapter.listData.add(userlist.get(i));
									}
									returnRes.run();
								} catch(NullPointerException e) {
									finish();
								}
							}
						});
					}
				}
			} catch(NullPointerException e) {
				// A NullPointerException here means onDestroy already cleared the adapter, so the
				// thread simply ends.
				return;
			}
		}
	};
	private Runnable returnRes = new Runnable() {
		@Override
		public void run() {
			try{
				// Tells the ListView about the new rows, then reopens loading for the next scroll
				// to the bottom.
				mLvFriendsAdapter.notifyDataSetChanged();
				loadingMore = false;
			} catch(NullPointerException e) {
				finish();
			}
		}
	};
}
