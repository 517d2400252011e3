/*
 * Lists the current user's game friends from the friends manager's getFriendsOfGame list and pages
 * in more from the server when the list is scrolled to its end. The scroll listener starts a
 * background thread that runs loadMoreListItems, which fetches a page sized by numOfLoad. On the
 * UI thread it then adds the new friends to the shared list and either refreshes the adapter
 * through returnRes or, when nothing came back, switches the footer to its end view. loadingMore
 * keeps a second load from starting while one runs.
 */
package com.daldavel.hub.activity;

import android.app.Activity;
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

public class ActivityFriendsGameOfMine extends Activity {
	
	private ListView hub_friends_game_list;
	private FriendListViewAdapter hub_lv_friend_game_adapter;
	private TextView navigationTitle;
	private ViewChanger footerView;
	
	/**
	 * Page size: each load asks for up to 10 friends.
	 */
	private int numOfLoad = 10;
	/**
	 * Set when a load starts and cleared only in returnRes. After an empty page it stays true, so
	 * scrolling starts no more loads.
	 */
	private boolean loadingMore = false;
	
    private Runnable loadMoreListItems = new Runnable() {
        @Override
        public void run() {
            //Background work here...
            loadingMore = true;
            CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
    		
    		RosemaryWSFriend rosemaryWSFriend = new RosemaryWSFriend();
    		// This runs on the background thread. The request carries numOfLoad and the current
    		// size of the shared game-friends list, so with 10 friends held the size sent is 10.
    		final ArrayList<User> userlist = (ArrayList<User>) rosemaryWSFriend.friendList(currentUser, currentUser.uid, numOfLoad, currentUser.getFriendsManager().getFriendsOfGame().size(), "game_friends").get("friends");
	
            runOnUiThread(new Runnable() {
                public void run() {
                    // A row is added only when its friendtype is "game_friends" and isFriend does
                    // not already report its uid.
                    for(int i=0; i<userlist.size(); i++) {
                    	if(userlist.get(i).friendtype.equals("game_friends")) {
                    		if(!currentUser.getFriendsManager().isFriend(userlist.get(i).uid)) {
                        		currentUser.getFriendsManager().getFriendsOfGame().add(userlist.get(i));
                        	}
                    	}
                    }
                }
            });
            
            // An empty page switches the footer to child 1 and skips returnRes, which leaves
            // loadingMore true.
            if(userlist.size() == 0) {
            	runOnUiThread(new Runnable() {
                    public void run() {
                    	try {
                    		// A NullPointerException here means onDestroy has already cleared
                    		// footerView, so the activity just finishes.
                    		footerView.setDisplayedChild(1);
                    	} catch(NullPointerException npe) {
                    		finish();
            			}
                    }
                });
            }
            else {
            	// returnRes is posted after the Runnable that adds the rows, and the UI thread
            	// runs posted Runnables in order, so the refresh sees the new rows.
            	runOnUiThread(returnRes);
            }
        }
    };
    
    private Runnable returnRes = new Runnable() {
        @Override
        public void run() {
        	try {
        		// A NullPointerException means onDestroy cleared the adapter while the load ran,
        		// so the activity finishes instead.
        		hub_lv_friend_game_adapter.notifyDataSetChanged();
                loadingMore = false;
        	} catch(NullPointerException npe) {
        		finish();
			}
        }
    };
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(Resource.R("R.style.HubTheme"));
        super.onCreate(savedInstanceState);
        setContentView(Resource.R("R.layout.hub_activity_friends_game"));
        
        navigationTitle = (TextView)findViewById(Resource.R("R.id.navigationTitle"));
        navigationTitle.setText(getString(Resource.R("R.string.HUB_FRIENDS_STATUS_BAR_1"), getString(Resource.R("R.string.HUB_FRIENDS_STATUS_BAR_1_FOR_NULL"))));
        
        hub_friends_game_list = (ListView)findViewById(Resource.R("R.id.hub_friends_game_list"));
        
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		footerView = (ViewChanger)inflater.inflate(Resource.R("R.layout.hub_item_list_more_data"), null, false);
		hub_friends_game_list.addFooterView(footerView);
		
        hub_lv_friend_game_adapter = new FriendListViewAdapter(this);
        hub_lv_friend_game_adapter.set(CSHubInternal.getInstance().getCurrentUser().getFriendsManager().getFriendsOfGame());
        hub_friends_game_list.setAdapter(hub_lv_friend_game_adapter);
        
        hub_friends_game_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	User user = hub_lv_friend_game_adapter.getItem(position);
				Dashboard.startProfilePage(ActivityFriendsGameOfMine.this, user);
			}
		});
        
        hub_friends_game_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// With firstVisibleItem 1 and visibleItemCount 10, lastInScreen is 11; with ten
				// friends plus the footer, totalItemCount is also 11, so a load starts.
				int lastInScreen = firstVisibleItem + visibleItemCount;

		        // is the bottom item visible & not loading more already ? Load more !
		        if((lastInScreen == totalItemCount) && !(loadingMore)) {
		        	// loadingMore is set before the thread starts, so the next onScroll call,
		        	// which may come before the thread runs, starts no second thread.
		        	synchronized (loadMoreListItems) {
		        		loadingMore = true;
		        		Thread thread =  new Thread(null, loadMoreListItems);
		        		thread.start();
		        	}
		        }
			}
		});
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// Refreshes on every resume so the rows follow the current contents of the shared
    	// game-friends list.
    	runOnUiThread(new Runnable() {
    		@Override
			public void run() {
	        	hub_lv_friend_game_adapter.notifyDataSetChanged();
			}
		});
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed to onBackPressed, which only finishes the activity.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	// Detaching the listeners and adapter and nulling the fields makes late background
    	// callbacks hit the NullPointerException handlers above and finish instead of using a dead
    	// view.
    	hub_friends_game_list.setOnItemClickListener(null);
    	hub_friends_game_list.setOnScrollListener(null);
    	hub_friends_game_list.setAdapter(null);
    	hub_friends_game_list = null;
    	
    	footerView = null;
    	navigationTitle = null;
    	hub_lv_friend_game_adapter.destroy();
    	hub_lv_friend_game_adapter = null;

    	// The whole window's view tree is recycled last, after the list has released its adapter.
    	Util.recursiveRecycle(getWindow().getDecorView());
    }
}
