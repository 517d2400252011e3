/*
 * Shows one game, passed in as the "gameItem" extra, with its name, publisher and rounded icon,
 * and below that a list of the current user's friends who play it. OnScrollListenerForListView
 * calls the delegate's loading method, which fetches pages of numOfLoad friends and adds them to
 * the adapter on the UI thread. When the server reports a count of zero, a grey text line is added
 * as a list footer instead. onDestroy detaches the list, recycles the icon bitmap, destroys the
 * image loader and nulls the fields.
 */
package com.daldavel.hub.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.GameItem;
import com.daldavel.hub.api.resource.LocalStorage;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.api.ui.Dashboard;
import com.daldavel.hub.api.ui.ViewChanger;
import com.daldavel.hub.api.ui.dynimicloading.OnScrollListenerForListView;
import com.daldavel.hub.api.ui.dynimicloading.OnScrollListenerForListViewDelegate;
import com.daldavel.hub.httpclient.ImageLoader;
import com.daldavel.hub.httpclient.ImageLoaderDelegate;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.rosemary.RosemaryWSFriend;
import com.daldavel.hub.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityFriendsInfoGame extends Activity {
	
	private ListView hub_lv_friends_list;
	private TextView hub_status_bar_gamename;
	private TextView hub_game_name;
	private TextView hub_game_publisher;
    private ImageView hub_game_icon;
    private TextView navigationTitle;
    private ViewChanger footerView;
    
    private ProfileFriendsListViewAdapter friendListViewAdapter;
    private OnScrollListenerForListView listenerForListView_games;
    
    private boolean loadingMore = false;
    /**
     * Static, so every instance shares it; each page asks for up to this many friends.
     */
    public static int numOfLoad = 10;
	
	private GameItem gameItem;
	public ImageLoader imageLoader = null;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(Resource.R("R.style.HubTheme"));
		super.onCreate(savedInstanceState);
		setContentView(Resource.R("R.layout.hub_activity_friends_info_game"));
		
		hub_lv_friends_list = (ListView)findViewById(Resource.R("R.id.hub_lv_friends_list"));
		hub_status_bar_gamename = (TextView)findViewById(Resource.R("R.id.hub_status_bar_gamename"));
		
		friendListViewAdapter = new ProfileFriendsListViewAdapter(this);
		
		hub_lv_friends_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A footer may follow the rows, and its position equals the adapter's count. With
				// 3 friends the footer sits at position 3, so tapping it opens no profile.
				if(friendListViewAdapter.getCount() != position) {
					User user = friendListViewAdapter.getItem(position);
					Dashboard.startProfilePage(ActivityFriendsInfoGame.this, user);
				}
			}
		});
		
		// The loader shows the onload drawable until the icon arrives and uses
		// LocalStorage.IMAGE_CACHE_DIR; onReadyHardCacheImage returns each bitmap with its corners
		// rounded by Util.setRoundedCornerBitmap(bitmap, 10, 0).
		imageLoader = new ImageLoader(this, Resource.R("R.drawable.state_games_gameicon_onload"), LocalStorage.IMAGE_CACHE_DIR, new ImageLoaderDelegate() {
			@Override
			public Bitmap onReadyHardCacheImage(Bitmap bitmap) {
				return Util.setRoundedCornerBitmap(bitmap, 10, 0);
			}
		});
		
		navigationTitle = (TextView)findViewById(Resource.R("R.id.navigationTitle"));
		hub_game_icon = (ImageView)findViewById(Resource.R("R.id.hub_game_icon"));
		hub_game_name = (TextView)findViewById(Resource.R("R.id.hub_game_name"));
		hub_game_publisher = (TextView)findViewById(Resource.R("R.id.hub_game_publisher"));
		
		// The caller must pass a GameItem under "gameItem"; without one, gameItem is null and the
		// next line throws.
		gameItem = (GameItem)getIntent().getSerializableExtra("gameItem");
		navigationTitle.setText(gameItem.gamename);
		hub_game_name.setText(gameItem.gamename);
		hub_status_bar_gamename.setText(getString(Resource.R("R.string.HUB_FRIENDS_STATUS_BAR_1"), gameItem.gamename));
		
		// A null or empty publisher hides the view instead of leaving a blank line.
		if(gameItem.publisher != null && !gameItem.publisher.equals("")) {
			hub_game_publisher.setText(gameItem.publisher);
		} else {
			hub_game_publisher.setVisibility(View.GONE);
		}
		hub_game_icon.setTag(gameItem.iconimageurl);
		imageLoader.bindImage(gameItem.iconimageurl, ActivityFriendsInfoGame.this, hub_game_icon);

		listenerForListView_games = new OnScrollListenerForListView(this, hub_lv_friends_list, new OnScrollListenerForListViewDelegate() {
			@Override
			public boolean onDataLoadingAndReturnIsMoreData() {
				
				CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
				
				/**
				 * 함께하는 친구 
				 * 목록 조회 (현재 기준으로 10개)
				 */		
				RosemaryWSFriend rosemaryWSFriend = new RosemaryWSFriend();
				// The offset sent is the number of rows already in the adapter, so after one full
				// page of 10 the next request starts at 10.
				HashMap<String, Object> returnObj = rosemaryWSFriend.gameFriendList(currentUser, numOfLoad, friendListViewAdapter.listData.size(), gameItem.gameindex);
				// count arrives as a String and is parsed; a reply without count goes straight to
				// the final return false.
				if(returnObj.containsKey("count")) {
					int count = Integer.valueOf((String)returnObj.get("count"));
					if(count > 0) {
						ArrayList<User> userlist = (ArrayList<User>)returnObj.get("friends");
						
						// A positive count with an empty friends list still ends loading.
						if(userlist.size() == 0) {
							return false;
				        }
				        
						// The rows are added on the UI thread together with the refresh, so no layout
						// in between finds the adapter changed unannounced.
						runOnUiThread(new Runnable() {
							public void run() {
								try {
									for(int i=0; i<userlist.size(); i++) {
										friendListViewAdapter.listData.add(userlist.get(i));
							        }
									friendListViewAdapter.notifyDataSetChanged();
						        } catch(NullPointerException npe) {
						        	finish();
						        }
							}
						});
						// Any non-empty page returns true, even a short one, so the end is found
						// only by a later empty page or a zero count.
						return true;
					} 
					else {
						// A zero count puts the "no friends" text under the list as a footer; a
						// NullPointerException after onDestroy is ignored here instead of
						// finishing the activity.
						runOnUiThread(new Runnable() {
				        	public void run() {
				        		runOnUiThread(new Runnable() {
									public void run() {
								    	try {
											TextView tv = getTextViewForViewPager(ActivityFriendsInfoGame.this, getString(Resource.R("R.string.HUB_MYINFO_FRIENDS_LIST_NO_EXIST"))); 
											hub_lv_friends_list.addFooterView(tv);
								    	} catch(NullPointerException npe) {
								    		
								    	}
									}
								});
				        	}
			            });
					}
				}
				// Reached when the reply has no count or the count is not positive.
				return false;
			}

			@Override
			public void onReadyToNextDataLoading() {
				runOnUiThread(new Runnable() {
	            	public void run() {
	            		// The null check covers a load that returns after onDestroy has cleared
	            		// the adapter.
	            		if(friendListViewAdapter != null) {
	            			friendListViewAdapter.notifyDataSetChanged();
	            		}
	            	}
	            });
			}

			@Override
			public void onDataLoadEnd() {
				
			}
		});
		hub_lv_friends_list.setOnScrollListener(listenerForListView_games);
		hub_lv_friends_list.setAdapter(this.friendListViewAdapter);
	}
	
	/**
	 * Padding and font size are converted from dp to pixels for the current display, so on a
	 * density-2 screen the 30dp top padding becomes 60 and the 20dp side padding becomes 40.
	 */
	private TextView getTextViewForViewPager(Context mContext, String string) {
		int viewPagerContentUpPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
		int viewPagerContentSidePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
		int viewPagerContentFontSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		
		TextView tv = new TextView(mContext);
		tv.setText(string);
		tv.setTextColor(ColorStateList.valueOf(0xff898989));
		tv.setGravity(Gravity.TOP);
		tv.setTextSize(viewPagerContentFontSize);
		tv.setPadding(viewPagerContentSidePadding, viewPagerContentUpPadding, viewPagerContentSidePadding, 0);
		return tv;
	}
	
	@Override
    protected void onResume() {
    	super.onResume();
    	
    }	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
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
	
    /**
     * Opens the game's descriptionurl with whichever app handles ACTION_VIEW for that URI.
     */
    public void clickGameDesc(View v) {
    	Intent i = new Intent(Intent.ACTION_VIEW);
        Uri u = Uri.parse(gameItem.descriptionurl);
        
        i.setData(u);
        startActivity(i);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Listeners are removed first so no click or scroll reaches the fields cleared below.
    	hub_lv_friends_list.setOnItemClickListener(null);
    	hub_lv_friends_list.setOnScrollListener(null);
    	hub_lv_friends_list.setAdapter(null);
    	hub_lv_friends_list.removeFooterView(footerView);
    	hub_lv_friends_list = null;
    	footerView = null;

    	friendListViewAdapter.destroy();
    	friendListViewAdapter = null;
    	
    	navigationTitle = null;
    	
    	//bitmap 소거	
    	BitmapDrawable bitmapDrawable = (BitmapDrawable)hub_game_icon.getDrawable();
		bitmapDrawable.getBitmap().recycle();
		hub_game_icon = null;
    	
    	hub_game_name = null;
    	hub_game_publisher = null;
    	gameItem = null;

    	// The image loader is destroyed before the whole window's view tree is recycled.
    	imageLoader.destroy();
    	imageLoader = null;
    	
    	Util.recursiveRecycle(getWindow().getDecorView());
    }
}
