/*
 * Shows a paged list of another user's games, fetched numOfLoad at a time as the list is scrolled
 * to its end. onCreate takes the User from the intent, adds a footer row and the adapter, and
 * installs click and scroll listeners. Reaching the bottom starts a background thread running
 * loadMoreListItems, which calls the server at an offset equal to the rows already held and posts
 * the results to the UI thread. There rows are appended and returnRes refreshes the list and
 * lowers loadingMore, while an empty result switches the footer instead. onDestroy clears
 * listeners, adapter and runnables, so late tasks catch the resulting NullPointerException and
 * finish or return.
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
import com.daldavel.hub.api.resource.GameItem;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.api.ui.Dashboard;
import com.daldavel.hub.api.ui.ViewChanger;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.rosemary.RosemaryWSGame;
import com.daldavel.hub.util.Util;

import java.util.ArrayList;

public class ActivityFriendsInfoProfileMoreGames extends Activity {

	/* Layout Variable */
	private TextView navigationTitle; // navigation bar title
	
	/* List View Variables */		
	private static final int numOfLoad = 10;
	/**
	 * Raised by the loader thread and lowered only in returnRes; after an empty page it stays
	 * raised, which stops all later loads.
	 */
	private boolean loadingMore = false;
	/**
	 * Footer row under the list; its child 1 is displayed once the server returns no more games.
	 */
	private ViewChanger footerView;
	private ListView hub_lv_games_list; // List view of the game list
	private ProfileGamesListViewAdapter gamesListViewAdapter; // Adapter for the game list
	
	/* User Info Variables */
	private User user;
	private String opponentuid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(Resource.R("R.style.HubTheme"));
		super.onCreate(savedInstanceState);
		setContentView(Resource.R("R.layout.hub_activity_friends_info_profile_more_games"));
		// The intent must carry a parcelable User under "user"; its uid is the user whose games
		// are fetched.
		user = (User)this.getIntent().getParcelableExtra("user");
		opponentuid = user.uid;
		
		if(opponentuid == null) {
			finish();
		}
		
		navigationTitle = (TextView) findViewById(Resource.R("R.id.navigationTitle"));
		navigationTitle.setText(getString(Resource.R("R.string.HUB_MYINFO_STATUS_BAR_2")));
		
		hub_lv_games_list = (ListView)findViewById(Resource.R("R.id.hub_lv_games_list"));
		
		LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = (ViewChanger) inflator.inflate(Resource.R("R.layout.hub_item_list_more_data"), null, false);
        // Because the footer counts in totalItemCount, an empty list shows only the footer, the
        // bottom test succeeds, and the first page is requested.
        hub_lv_games_list.addFooterView(footerView);
        
		gamesListViewAdapter = new ProfileGamesListViewAdapter(ActivityFriendsInfoProfileMoreGames.this);
        hub_lv_games_list.setAdapter(gamesListViewAdapter);
        
        hub_lv_games_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        		// the footer row sits at position getCount()
        		if(gamesListViewAdapter.getCount() != arg2) {
	        		// Tapping a game row opens that game's page via Dashboard.
	        		GameItem game = gamesListViewAdapter.getItem(arg2);  
	        		Dashboard.startGamePage(ActivityFriendsInfoProfileMoreGames.this, game);
        		}
        	}
		});
        
        hub_lv_games_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        		// Example: 15 rows plus the footer make 16; with position 9 first and 7 rows
        		// visible, 9 + 7 = 16 reaches the bottom.
        		int lastInScreen = firstVisibleItem + visibleItemCount;
                if((lastInScreen == totalItemCount) && !(loadingMore)) {
                	// A new thread is started for each trigger; those threads serialize on the
                	// adapter's listData lock rather than on this Runnable.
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
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and finishes the activity through onBackPressed.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
        	ActivityFriendsInfoProfileMoreGames.this.onBackPressed();
        	return(true);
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
		
		// Listeners and adapter are detached before the fields are nulled, so the ListView no
		// longer calls back into this activity.
		hub_lv_games_list.setOnItemClickListener(null);
		hub_lv_games_list.setOnScrollListener(null);
		hub_lv_games_list.setAdapter(null);
		hub_lv_games_list = null;
		footerView = null;
		
		navigationTitle = null;
		opponentuid = null;
		
		gamesListViewAdapter.destroy();
		gamesListViewAdapter = null;
		
		user = null;
		
		Util.recursiveRecycle(getWindow().getDecorView());
		
		// Once these are null, a queued UI task fails at returnRes.run(), and its catch finishes
		// the activity.
		loadMoreListItems = null;
		returnRes = null;
	}
	
	private Runnable loadMoreListItems = new Runnable() {
		@Override
		public void run() {
			try {
				// While one thread holds the adapter's list, other loader threads wait, so their
				// fetches run in turn; rows are added afterwards on the UI thread, outside this
				// lock.
				synchronized(gamesListViewAdapter.listData) {
					loadingMore = true;
					CurrentUser cuser = CSHubInternal.getInstance().getCurrentUser();
					RosemaryWSGame rosemary = new RosemaryWSGame();
					// Asks for numOfLoad (10) games of the opponent, offset by the rows already
					// loaded; with 30 rows the offset passed is 30.
					final ArrayList<GameItem> gameList = (ArrayList<GameItem>) rosemary.userGameList(cuser, opponentuid, numOfLoad, gamesListViewAdapter.listData.size()).get("games");
					
					// No games means the end of the list: the footer changes and returnRes is
					// skipped.
					if(gameList.size() == 0) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									// footerView is null after onDestroy; the NullPointerException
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
									// The list is extended on the UI thread, the thread that reads
									// it for the ListView, and returnRes is called inline since
									// this task already runs there.
									for(int i = 0; i < gameList.size(); i++) {
										gamesListViewAdapter.listData.add(gameList.get(i));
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
				// The adapter was cleared by onDestroy; the loader thread just ends.
				return;
			}
		}
	};
	private Runnable returnRes = new Runnable() {
		@Override
		public void run() {
			try {
				// Refreshes the rows shown, then lets the next scroll to the bottom start another
				// load.
				gamesListViewAdapter.notifyDataSetChanged();
				loadingMore = false;
			} catch(NullPointerException e) {
				finish();
			}
		}
	};
}
