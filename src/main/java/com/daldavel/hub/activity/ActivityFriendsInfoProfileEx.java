/*
 * Shows another user's profile: the User passed in the "user" intent extra is sent to
 * AsyncFriendProfile in refreshProfile, and the success callback fills the header views and picks
 * the friend-button state in a ViewChanger. Two ListViews built in code are hosted as the two
 * pages of a ViewPager, and each pages its rows from a web service through an
 * OnScrollListenerForListView delegate. The delegates call the services directly and hand every
 * list change to the UI thread with runOnUiThread. The add and delete buttons send async friend
 * requests and flip the button state in their callbacks. onDestroy nulls views and adapters, so
 * most posted runnables catch NullPointerException to survive callbacks that arrive afterwards.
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
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavel.hub.api.CSHubType;
import com.daldavel.hub.api.async.AsyncFriendProfile;
import com.daldavel.hub.api.async.AsyncFriendRequest;
import com.daldavel.hub.api.async.AsyncFriendRequestAction;
import com.daldavel.hub.api.asyncdelegate.AsyncDelegateFriendProfile;
import com.daldavel.hub.api.asyncdelegate.AsyncDelegateFriendRequest;
import com.daldavel.hub.api.asyncdelegate.AsyncDelegateFriendRequestAction;
import com.daldavel.hub.api.resource.CountryFlag;
import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.GameItem;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.api.ui.Dashboard;
import com.daldavel.hub.api.ui.ViewChanger;
import com.daldavel.hub.api.ui.ViewPagerGuide;
import com.daldavel.hub.api.ui.dynimicloading.OnScrollListenerForListView;
import com.daldavel.hub.api.ui.dynimicloading.OnScrollListenerForListViewDelegate;
import com.daldavel.hub.httpclient.HttpClient;
import com.daldavel.hub.httpclient.RosemaryHttp;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.internal.UIAssistance;
import com.daldavel.hub.rosemary.RosemaryWSFriend;
import com.daldavel.hub.rosemary.RosemaryWSGame;
import com.daldavel.hub.util.HubAnimation;
import com.daldavel.hub.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityFriendsInfoProfileEx extends Activity {

	private TextView navigationTitle;
	private LinearLayout buttonContainer;

	private ViewPager hub_viewpager_profile;
	private PagerTitleStrip hub_pagertitlestrip_profile;
	private ActivityFriendsInfoProfilePagerAdapter activityFriendsInfoProfilePagerAdapter;

	private ListView hub_lv_games;
	private ListView hub_lv_friends;

	private ImageView hub_iv_profile_avatar;
	private TextView hub_tv_profile_username;
	private TextView hub_tv_profile_comment;
	private ImageView hub_iv_profile_bloodtype;
	private ImageView hub_iv_profile_status;
	private ImageView hub_iv_profile_country;
	private ImageView hub_iv_profile_gender;

	private ImageButton hub_btn_add_friend;
	private ImageButton hub_btn_delete_friend;
	private ViewChanger hub_friend_btn_flipper;

	private ProfileFriendsListViewAdapter profileFriendsListViewAdapter;
	private ProfileGamesListViewAdapter profileGamesListViewAdapter;

	// listview last item detection
	private OnScrollListenerForListView listenerForListView_friends;
	private OnScrollListenerForListView listenerForListView_games;
	/**
	 * Page size passed as the limit to both the game list and the friend list calls; the offset is
	 * the current row count of the matching adapter.
	 */
	private int numOfLoad = 10;

	/**
	 * Overwritten in onCreate with 52dp converted to pixels plus 3, so the 76 only holds before
	 * onCreate runs.
	 */
	private int cell_height = 76;

	/**
	 * Starts as the intent extra and is replaced by the server's copy in refreshProfile's
	 * onSuccess; the loaders read its uid and the friends page title reads its nickname.
	 */
	private User user;
	private boolean isFriend = false;

	/**
	 * Child indices passed to hub_friend_btn_flipper.setDisplayedChild, so they must follow the
	 * order of the flipper's children in the layout: progress, add, delete, and the view shown for
	 * one's own profile.
	 */
	final private int TYPE_BTN_PROGRESS = 0;
	final private int TYPE_BTN_ADD = 1;
	final private int TYPE_BTN_DELETE = 2;
	final private int TYPE_BTN_ME = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The theme is applied before super.onCreate and setContentView so the layout inflated
		// below uses it.
		setTheme(R("R.style.HubTheme"));

		super.onCreate(savedInstanceState);

		// Read before any listener is created, because the avatar click, the loaders and the
		// friend buttons all dereference user.
		user = getIntent().getParcelableExtra("user");
		// Example: at a display density of 2.0, 52dp becomes 104 pixels, so cell_height is 107.
		cell_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, this.getResources().getDisplayMetrics()) + 3;
		
		setContentView(R("R.layout.hub_activity_friends_info_profile_ex"));

		hub_viewpager_profile = (ViewPager) findViewById(R("R.id.hub_viewpager_profile"));
		hub_pagertitlestrip_profile = (PagerTitleStrip) findViewById(R("R.id.hub_pagertitlestrip_profile"));
		activityFriendsInfoProfilePagerAdapter = new ActivityFriendsInfoProfilePagerAdapter();

		navigationTitle = (TextView)findViewById(R("R.id.navigationTitle"));
		buttonContainer = (LinearLayout)findViewById(R("R.id.customButtonContainer"));

		// These lists are not in the layout;
		// ActivityFriendsInfoProfilePagerAdapter.instantiateItem adds them to the pager when their
		// page is created.
		hub_lv_games = new ListView(this);
		hub_lv_friends = new ListView(this);
		setAttrListViewForViewPager(hub_lv_games);
		setAttrListViewForViewPager(hub_lv_friends);

		hub_iv_profile_avatar = (ImageView) findViewById(R("R.id.hub_iv_profile_avatar"));
		// Opens the image viewer only when the profile has an original-size avatar URL; the field
		// read here is the server copy once refreshProfile has succeeded.
		hub_iv_profile_avatar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String url_avatar_origin = user.getURLPubAvatarOrigin();
				if(url_avatar_origin != null) {
					Dashboard.startImageViewerWithUri(ActivityFriendsInfoProfileEx.this, Uri.parse(url_avatar_origin));
				}
			}
		});
		hub_tv_profile_username = (TextView) findViewById(R("R.id.hub_tv_profile_username"));
		hub_tv_profile_comment = (TextView) findViewById(R("R.id.hub_tv_profile_comment"));
		hub_iv_profile_bloodtype = (ImageView) findViewById(R("R.id.hub_iv_profile_bloodtype"));
		hub_iv_profile_status = (ImageView) findViewById(R("R.id.hub_iv_profile_status"));
		hub_iv_profile_country = (ImageView) findViewById(R("R.id.hub_iv_profile_country"));
		hub_iv_profile_gender = (ImageView) findViewById(R("R.id.hub_iv_profile_gender"));
		hub_btn_add_friend = (ImageButton) findViewById(R("R.id.hub_btn_add_friend"));
		hub_btn_delete_friend = (ImageButton) findViewById(R("R.id.hub_btn_delete_friend"));
		hub_friend_btn_flipper = (ViewChanger)findViewById(R("R.id.hub_friend_btn_flipper"));

		profileGamesListViewAdapter = new ProfileGamesListViewAdapter(this);
		profileFriendsListViewAdapter = new ProfileFriendsListViewAdapter(this);

		hub_lv_games.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0,View arg1,int arg2,long arg3) {
				// An IndexOutOfBoundsException from getItem is swallowed, so a tap that matches no
				// data row does nothing.
				try {
					GameItem gameItem = profileGamesListViewAdapter.getItem(arg2);
					Dashboard.startGamePage(ActivityFriendsInfoProfileEx.this, gameItem);
				} catch (IndexOutOfBoundsException e) {

				}
			}
		});
		hub_lv_friends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0,View arg1,int arg2,long arg3) {
				// Same guard as the games list; the local user shadows the field and is the tapped
				// friend, not the profile owner.
				try {
					User user = profileFriendsListViewAdapter.getItem(arg2);

					Dashboard.startProfilePage(ActivityFriendsInfoProfileEx.this, user);
				} catch (IndexOutOfBoundsException e) {

				}
			}
		});
		// Returns true when a page of games was queued for appending and false to report no more
		// data. A missing "count" key returns false at once; a count of 0 adds the empty-list
		// footer and returns false; a positive count with an empty "games" list also returns
		// false.
		listenerForListView_games = new OnScrollListenerForListView(this, hub_lv_games,new OnScrollListenerForListViewDelegate() {
			@Override
			public boolean onDataLoadingAndReturnIsMoreData() {
				// 웹서비스호출
				CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
				RosemaryWSGame rosemaryWSGame = new RosemaryWSGame();
				// The offset is listData.size(): the scroll listener starts this load only after the
				// rows of the last page were appended on the UI thread.
				HashMap<String, Object> returnObj = rosemaryWSGame.userGameList(currentUser, user.uid, numOfLoad, profileGamesListViewAdapter
						.listData.size());

				if (returnObj.containsKey("count")) {
					// The service returns the count as a string, so it is parsed here before the
					// zero test.
					int count = Integer.valueOf((String) returnObj.get("count"));

					if (count > 0) {
						final ArrayList<GameItem> gameList = (ArrayList<GameItem>) returnObj.get("games");
						// 리스너 호출까지는 왔지만 game list 가 0인경우
						if (gameList.size() == 0) return false;

						for (int i = 0; i < gameList.size(); i++) {
							// A final copy of the loop index is needed because the runnable runs
							// later on the UI thread and Java closures can only capture
							// effectively final values.
							final int j = i;
							// Checked twice: here on the loader's thread and again inside the
							// runnable, because onDestroy may null the adapter between posting and
							// running.
							if (profileGamesListViewAdapter != null) {
								ActivityFriendsInfoProfileEx.this.runOnUiThread(new Runnable() {
									public void run() {
										if (profileGamesListViewAdapter != null) {
											profileGamesListViewAdapter.listData.add(gameList.get(j));
										}
									}
								});
							}
						}
						return true;

					} else {

						CSHubInternal.log("mj", "게임이 없습니다.");

						// The footer is added on the UI thread; the NullPointerException catch
						// covers hub_lv_games having been nulled by onDestroy.
						ActivityFriendsInfoProfileEx.this.runOnUiThread(new Runnable() {
							public void run() {
								try{
									TextView tv = getTextViewForViewPager(ActivityFriendsInfoProfileEx.this,getString(R("R.string.HUB_MYINFO_GAMES_LIST_NO_EXIST")));
									hub_lv_games.addFooterView(tv);

									// Fades the footer from fully transparent to opaque over 500
									// ms, and setFillAfter keeps the final opaque state after the
									// animation ends.
									AlphaAnimation alphaAnimation= new AlphaAnimation(0,1);
									alphaAnimation.setDuration(500);
									alphaAnimation.setFillEnabled(true);
									alphaAnimation.setFillAfter(true);
									tv.startAnimation(alphaAnimation);
								} catch(NullPointerException e) {

								}
							}
						});
					}
				}
				return false;
			}

			@Override
			public void onReadyToNextDataLoading() {
				ActivityFriendsInfoProfileEx.this.runOnUiThread(new Runnable() {
					public void run() {
						try{
							profileGamesListViewAdapter.notifyDataSetChanged();
						} catch (NullPointerException e) {

						}
					}
				});
			}
			@Override
			public void onDataLoadEnd() {

			}
		});

		// Mirrors the games loader but needs both count keys. Example: "2" game friends and "0"
		// other friends sum to 2, so the "friends" rows are queued and true is returned; a sum of
		// 0 adds the footer, and a positive sum with an empty list returns false with no footer.
		listenerForListView_friends = new OnScrollListenerForListView(this, hub_lv_friends,new OnScrollListenerForListViewDelegate() {
			@Override
			public boolean onDataLoadingAndReturnIsMoreData() {
				// 웹서비스호출
				CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
				RosemaryWSFriend rosemaryWSFriend = new RosemaryWSFriend();
				// "all" is passed as the friend filter, and the offset is the number of friend
				// rows already held by the adapter.
				HashMap<String, Object> returnObj = rosemaryWSFriend.friendList(currentUser, user.uid, numOfLoad, profileFriendsListViewAdapter.listData.size(), "all" );

				if (returnObj.containsKey("game_friends_count") && returnObj.containsKey("other_friends_count")) {
					int game_friends_count = Integer.valueOf((String) returnObj.get("game_friends_count"));
					int other_friends_count = Integer.valueOf((String) returnObj.get("other_friends_count"));

					if ((game_friends_count + other_friends_count) > 0) {
						final ArrayList<User> userlist = (ArrayList<User>) returnObj.get("friends");

						if (userlist.size() > 0) {
							for (int i = 0; i < userlist.size(); i++) {
								final int j = i;
								if (profileFriendsListViewAdapter != null) {
									ActivityFriendsInfoProfileEx.this.runOnUiThread(new Runnable() {
										public void run() {
											if (profileFriendsListViewAdapter != null) {
												profileFriendsListViewAdapter.listData.add(userlist.get(j));
											}
										}
									});
								}
							}
							return true;
						}
					} else {
						CSHubInternal.log("mj", "친구가 없습니다.");

						ActivityFriendsInfoProfileEx.this.runOnUiThread(new Runnable() {
							public void run() {
								try {
									TextView tv = getTextViewForViewPager(ActivityFriendsInfoProfileEx.this,getString(R("R.string.HUB_MYINFO_FRIENDS_LIST_NO_EXIST")));
									hub_lv_friends.addFooterView(tv);

									AlphaAnimation alphaAnimation= new AlphaAnimation(0,1);
									alphaAnimation.setDuration(500);
									alphaAnimation.setFillEnabled(true);
									alphaAnimation.setFillAfter(true);
									tv.startAnimation(alphaAnimation);
								} catch(NullPointerException e) {

								}
							}
						});
					}
				}
				return false;
			}

			@Override
			public void onReadyToNextDataLoading() {
				ActivityFriendsInfoProfileEx.this.runOnUiThread(new Runnable() {
					public void run() {
						try{
							profileFriendsListViewAdapter.notifyDataSetChanged();
						} catch (NullPointerException e) {

						}
					}
				});
			}
			@Override
			public void onDataLoadEnd() {

			}
		});

		// Each scroll listener is attached before its adapter, so the listener is in place when
		// the list first gets rows.
		hub_viewpager_profile.setAdapter(activityFriendsInfoProfilePagerAdapter);
		hub_lv_friends.setOnScrollListener(listenerForListView_friends);
		hub_lv_friends.setAdapter(profileFriendsListViewAdapter);
		hub_lv_games.setOnScrollListener(listenerForListView_games);
		hub_lv_games.setAdapter(profileGamesListViewAdapter);

		// Shows the progress child at once, and each callback later sets the final state: success
		// and both already-requested cases show the delete button, and failure restores the add
		// button with a toast.
		hub_btn_add_friend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				hub_friend_btn_flipper.setDisplayedChild(TYPE_BTN_PROGRESS);
				// 친구추가 요청
				CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
				currentUser.getFriendsManager();
				AsyncFriendRequest asyncFriendRequest = new AsyncFriendRequest(ActivityFriendsInfoProfileEx.this, new AsyncDelegateFriendRequest() {
					public void onSuccess(String opponentuid) {
						CSHubInternal.log("mj", "onSuccess");
						ActivityFriendsInfoProfileEx.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try{
									hub_friend_btn_flipper.setDisplayedChild(TYPE_BTN_DELETE);

								}catch(NullPointerException e) {

								}
							}
						});
					}
					public void onFail(Object returnObj, String code, String message) {
						CSHubInternal.log("mj", "onFail");

						ActivityFriendsInfoProfileEx.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try{
									hub_friend_btn_flipper.setDisplayedChild(TYPE_BTN_ADD);
									UIAssistance.showToast(ActivityFriendsInfoProfileEx.this, getString(R("R.string.HUB_FRIENDS_INFO_PROFILE_REQUEST_FRIEND_FAIL")));
								}catch(NullPointerException e) {

								}
							}
						});
					}

					public void onAlreadyRequestFriendToMe(String opponentuid, String friendtype, final String code, final String msg) {
						CSHubInternal.log("mj", "onAlreadyRequestFriendToMe");
						CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
						currentUser.getFriendsManager();
						if (friendtype.equals("game_friends")) {

						} else if (friendtype.equals("other_friends")) {

						}
						// Both already-requested callbacks end with the delete button shown and
						// the server's message in a toast, whatever friendtype held.
						ActivityFriendsInfoProfileEx.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try {
									hub_friend_btn_flipper.setDisplayedChild(TYPE_BTN_DELETE);
									UIAssistance.showToast(ActivityFriendsInfoProfileEx.this, msg);
								}catch(NullPointerException e) {

								}
							}
						});
					}
					public void onAlreadyRequestFriendToYou(String opponentuid,final String code, final String msg) {
						CSHubInternal.log("mj", "onAlreadyRequestFriendToYou");
						ActivityFriendsInfoProfileEx.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try{
									hub_friend_btn_flipper.setDisplayedChild(TYPE_BTN_DELETE);
									UIAssistance.showToast(ActivityFriendsInfoProfileEx.this, msg);
								}catch(NullPointerException e) {

								}
							}
						});
					}
				});
				// The request targets the uid of the displayed profile, which is the server's copy
				// once refreshProfile has succeeded.
				CurrentUser currentUser2 = CSHubInternal.getInstance().getCurrentUser();
				asyncFriendRequest.request(currentUser2, user.uid);
			}
		});
		// The delete button both removes a friend and cancels a pending request. Success shows the
		// add button; failure keeps the delete button and toasts the message; the two race
		// callbacks, cancel before accept and accept before cancel, also keep the delete button.
		hub_btn_delete_friend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				hub_friend_btn_flipper.setDisplayedChild(TYPE_BTN_PROGRESS);
				// 요청취소
				AsyncFriendRequestAction asyncFriendRequestAction = new AsyncFriendRequestAction(ActivityFriendsInfoProfileEx.this, new AsyncDelegateFriendRequestAction() {
					public void onSuccess(String opponentuid, CSHubType.HubFriendRequestActionType action) {
						ActivityFriendsInfoProfileEx.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try {
									hub_friend_btn_flipper.setDisplayedChild(TYPE_BTN_ADD);
								} catch(NullPointerException e) {

								}
							}
						});
					}
					public void onFail(Object returnObj, String code, final String message) {
						ActivityFriendsInfoProfileEx.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try {
									hub_friend_btn_flipper.setDisplayedChild(TYPE_BTN_DELETE);
									UIAssistance.showToast(ActivityFriendsInfoProfileEx.this, message);
								} catch(NullPointerException e) {

								}
							}
						});
					}
					public void onAlreadyCancelBeforeAccept(String opponentuid, CSHubType.HubFriendRequestActionType action, String code, String msg) {
						ActivityFriendsInfoProfileEx.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try {
									hub_friend_btn_flipper.setDisplayedChild(TYPE_BTN_DELETE);
								} catch(NullPointerException e) {

								}
							}
						});
					}
					public void onAlreadyAcceptBeforeCancel(String opponentuid, CSHubType.HubFriendRequestActionType action, String friendType) {
						ActivityFriendsInfoProfileEx.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try {
									hub_friend_btn_flipper.setDisplayedChild(TYPE_BTN_DELETE);
								} catch(NullPointerException e) {

								}
							}
						});
					}

				});
				CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
				// The local friends manager decides the action: an existing friend gets Remove,
				// anyone else gets Cancel for an outstanding request.
				if (currentUser.getFriendsManager().isFriend(user.uid)) {
					asyncFriendRequestAction.request(currentUser, user.uid, CSHubType.HubFriendRequestActionType.HubFriendRequestActionType_Remove);
				} else {
					asyncFriendRequestAction.request(currentUser, user.uid, CSHubType.HubFriendRequestActionType.HubFriendRequestActionType_Cancel);
				}
			}
		});

		// Called last, so every listener and adapter the profile callbacks touch already exists.
		refreshProfile();
	}
	/**
	 * Requests the full profile for the uid taken from the intent extra, not the user field, so a
	 * repeat call always asks for the user the activity was opened with. onSuccess loads the
	 * avatar, sets the button state and fills the header, each in its own posted runnable, and
	 * onFail closes the activity.
	 */
	public void refreshProfile() {
		AsyncFriendProfile asyncFriendProfile = new AsyncFriendProfile(this, new AsyncDelegateFriendProfile() {
			public void onSuccess(final User tmpUser, ArrayList<User> friends, int friends_count, ArrayList<GameItem> games, int games_count) {
				// Replaces the field, so later page loads, the page titles and the friend buttons
				// all use the server's copy from here on.
				user = tmpUser;
				isFriend = CSHubInternal.getInstance().getCurrentUser().getFriendsManager().isFriend(user.uid);

				String avatar_url = null;

				if (isFriend) {
					avatar_url = user.pubavatar;
				} else {
					avatar_url = user.pubavatar;
				}

				final String s = avatar_url;
				Handler handler = CSHubInternal.getInstance().getMainHandler();
				// The avatar is fetched in a runnable posted to the handler from getMainHandler,
				// and the result is applied to the view through runOnUiThread.
				handler.post(new Runnable() {
					public void run() {
						try {
							RosemaryHttp rosemaryHttp = HttpClient.getRosemaryHttp();
							final Bitmap bmp_avatar = rosemaryHttp.getCachedBitmap(s);
							ActivityFriendsInfoProfileEx.this.runOnUiThread(new Runnable() {
								public void run() {
									Bitmap bitmap = null;
									// The source bitmap is recycled once the rounded copy exists;
									// a null avatar throws NullPointerException here, and the
									// early return leaves the avatar image as it was.
									try {
										bitmap = Util.setRoundedCornerBitmap(bmp_avatar, 11, 2);
										bmp_avatar.recycle();
									} catch(NullPointerException e) {
										return;
									}

									try {
										HubAnimation hubAnimation = new HubAnimation();
										// If the avatar view was nulled by onDestroy, the activity
										// is finished instead of updating it.
										hubAnimation.startFadeInOutImageView(hub_iv_profile_avatar,bitmap);
									} catch (NullPointerException e) {
										e.printStackTrace();
										ActivityFriendsInfoProfileEx.this.finish();
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				ActivityFriendsInfoProfileEx.this.runOnUiThread(new Runnable() {
					public void run() {
						try {
							// Maps the relationship status to a button: "none" and "requested"
							// show add, "added" and "request" show delete, "me" shows TYPE_BTN_ME,
							// and null or any other value falls back to add.
							if (user.status != null && user.status.equals("none")) {
								hub_friend_btn_flipper.setDisplayedChild(TYPE_BTN_ADD);
							} else if (user.status != null && user.status.equals("added")) {
								hub_friend_btn_flipper.setDisplayedChild(TYPE_BTN_DELETE);
							} else if (user.status != null && user.status.equals("request")) {
								hub_friend_btn_flipper.setDisplayedChild(TYPE_BTN_DELETE);
							} else if (user.status != null && user.status.equals("requested")) {
								hub_friend_btn_flipper.setDisplayedChild(TYPE_BTN_ADD);
							} else if (user.status != null && user.status.equals("me")) {
								hub_friend_btn_flipper.setDisplayedChild(TYPE_BTN_ME);
							} else {
								hub_friend_btn_flipper.setDisplayedChild(TYPE_BTN_ADD);
							}
						} catch (Exception e) {
							e.printStackTrace();
							ActivityFriendsInfoProfileEx.this.finish();
						}
					}
				});
				ActivityFriendsInfoProfileEx.this.runOnUiThread(new Runnable() {
					public void run() {
						try {
							navigationTitle.setText(user.nickname);
							hub_tv_profile_username.setText(user.nickname);
							hub_tv_profile_comment.setText(user.comment);
							// Null or "U" shows the unknown icon; an unrecognised blood type or
							// gender leaves the image from the layout unchanged.
							if (user.bloodtype == null || user.bloodtype.equals("U")) {
								hub_iv_profile_bloodtype.setImageResource(R("R.drawable.hub_bloodtype_u"));
							} else if (user.bloodtype.equals("A")) {
								hub_iv_profile_bloodtype.setImageResource(R("R.drawable.hub_bloodtype_a"));
							} else if (user.bloodtype.equals("B")) {
								hub_iv_profile_bloodtype.setImageResource(R("R.drawable.hub_bloodtype_b"));
							} else if (user.bloodtype.equals("AB")) {
								hub_iv_profile_bloodtype.setImageResource(R("R.drawable.hub_bloodtype_ab"));
							} else if (user.bloodtype.equals("O")) {
								hub_iv_profile_bloodtype.setImageResource(R("R.drawable.hub_bloodtype_o"));
							}
							if (user.gender == null || user.gender.equals("U")) {
								hub_iv_profile_gender.setImageResource(R("R.drawable.hub_gender_u"));
							} else if (user.gender.equals("M")) {
								hub_iv_profile_gender.setImageResource(R("R.drawable.hub_gender_man"));
							} else if (user.gender.equals("F")) {
								hub_iv_profile_gender.setImageResource(R("R.drawable.hub_gender_woman"));
							}
							BitmapDrawable flag = CountryFlag.getInstance().getDrawableWithCountry2Code(user.countryCode);
							hub_iv_profile_country.setImageDrawable(flag);
							// The status icon is always set to the off image, whatever the profile
							// holds.
							hub_iv_profile_status.setImageResource(R("R.drawable.hub_status_off"));
							Handler handler = CSHubInternal.getInstance().getMainHandler();
							// The swipe hint on the pager starts 1000 ms after the header is
							// filled.
							handler.postDelayed(new Runnable() {
								public void run() {
									ViewPagerGuide viewPagerGuide = new ViewPagerGuide(ActivityFriendsInfoProfileEx.this, hub_viewpager_profile);
									viewPagerGuide.startAnimation();
								}
							}, 1000);
						} catch (Exception e) {
							ActivityFriendsInfoProfileEx.this.finish();
						}
					}
				});
			}

			public void onFail(Object returnObj, String code, String message) {
				ActivityFriendsInfoProfileEx.this.finish();
			}
		});
		CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
		// This local copy shadows the field, which is why the request uses the original intent
		// uid.
		User user = getIntent().getParcelableExtra("user");
		String opponentuid = user.uid;
		asyncFriendProfile.request(currentUser, opponentuid, 3, 3);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		CSHubInternal.log("mj", "onKeyDown");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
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
	 * The (View) signature lets a layout click attribute call it; it forwards the intent's
	 * original user, not the refreshed copy.
	 */
	public void clickMoreGames(View targetView) {
		User user = getIntent().getParcelableExtra("user");
		Intent edit = new Intent(this, ActivityFriendsInfoProfileMoreGames.class);
		edit.putExtra("user", user);
		startActivity(edit);
	}
	public void clickMoreFriends(View targetView) {
		User user = getIntent().getParcelableExtra("user");
		Intent edit = new Intent(this, ActivityFriendsInfoProfileMoreFriends.class);
		edit.putExtra("user", user);
		startActivity(edit);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CSHubInternal.log("mj", "ActivityFriendsInfoProfile onDestory");

		navigationTitle = null;
		buttonContainer = null;

		hub_lv_games.setOnItemClickListener(null);
		hub_lv_games.setAdapter(null);
		hub_lv_games = null;
		hub_lv_friends.setOnItemClickListener(null);
		hub_lv_friends.setAdapter(null);
		hub_lv_friends = null;
		profileGamesListViewAdapter.destroy();
		profileFriendsListViewAdapter.destroy();
		profileGamesListViewAdapter = null;
		profileFriendsListViewAdapter = null;
		hub_iv_profile_avatar = null;
		hub_tv_profile_username = null;
		hub_tv_profile_comment = null;
		hub_iv_profile_bloodtype = null;
		hub_iv_profile_status = null;
		hub_iv_profile_country = null;
		hub_iv_profile_gender = null;
		hub_btn_add_friend.setOnClickListener(null);
		hub_btn_add_friend = null;
		hub_btn_delete_friend.setOnClickListener(null);
		hub_btn_delete_friend = null;
		user = null;

		Util.recursiveRecycle(getWindow().getDecorView());
		setResult(RESULT_OK);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		menu.add(0, 0, 0, "HOME");
		menu.add(0, 1, 1, "EXIT");
		menu.getItem(0).setIcon(android.R.drawable.ic_menu_slideshow);
		menu.getItem(1).setIcon(android.R.drawable.ic_menu_send);
		return result;	
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Id 0 only logs and id 1 calls Dashboard.close; both return true, and any other id falls
		// through to the default handling.
		switch (item.getItemId()) {
		case 0 : 
			CSHubInternal.log("mj", "onOptionsItemSelected goHome");
			break;
		case 1 : 
			Dashboard.close();
			break;
		default:
            return super.onOptionsItemSelected(item);
		}
		return true;
	}


	/**
	 * Serves the two prebuilt list views as pages, with games at index 0 and friends at index 1.
	 * Each is re-added to the pager when instantiated and removed when destroyed. Returning
	 * POSITION_NONE from getItemPosition makes the pager rebuild its pages whenever the pager
	 * adapter's data set changes.
	 */
	private class ActivityFriendsInfoProfilePagerAdapter extends PagerAdapter {
		private int VIEW_COUNT = 2;
		private int INDEX_GAMES = 0;
		private int INDEX_FRIENDS = 1;

		@Override
		public int getCount() {
			return VIEW_COUNT;
		}

		@Override
		public void destroyItem(ViewGroup collection, int position, Object view) {
			((ViewPager)collection).removeView((View) view);
		}

		@Override
		public Object instantiateItem(ViewGroup collection, int position) {
			ListView lv = null;

			// The list's adapter is refreshed before the list is attached, so a page that is
			// rebuilt shows rows appended while it was off screen.
			if (position == INDEX_GAMES) {
				lv = hub_lv_games;
				profileGamesListViewAdapter.notifyDataSetChanged();
				((ViewPager) collection).addView(lv, 0);
			} else if (position == INDEX_FRIENDS) {
				lv = hub_lv_friends;
				profileFriendsListViewAdapter.notifyDataSetChanged();
				((ViewPager) collection).addView(lv, 0);
			}

			return lv;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String ret = "";
			
			if (position == INDEX_GAMES) {
				ret = getString(R("R.string.HUB_MYINFO_STATUS_BAR_2"));
			} else if (position == INDEX_FRIENDS) {
				// The friends title formats the string with the current user field's nickname, so
				// it shows the server's nickname after a successful refresh.
				int id = R("R.string.HUB_MYINFO_STATUS_BAR_3");
				ret = CSHubInternal.getInstance().getMainActivity().getString(id, user.nickname);
				CSHubInternal.log("mj", "getPageTitle id is " + ret);
			}
			return ret;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

	}

	/**
	 * Sizes a list to fill its page with a 30dp top padding and removes the divider, the cache
	 * colour hint and the visible selector.
	 */
	private void setAttrListViewForViewPager(ListView lv) {
		int paddingTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, this.getResources().getDisplayMetrics());

		lv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		lv.setPadding(0, paddingTop, 0, 0);
		lv.setDivider(null);
		lv.setCacheColorHint(0);
		lv.setDrawSelectorOnTop(false);
		lv.setSelector(android.R.color.transparent);
		lv.setFocusable(false);
	}
	/**
	 * Builds the empty-list footer with 20dp side and 30dp top padding. fontSize is 10dp converted
	 * to pixels and handed to setTextSize, which reads the number as sp; at density 2.0 that is
	 * 20.
	 */
	private TextView getTextViewForViewPager(Context mContext, String string) {
		int paddingTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, this.getResources().getDisplayMetrics());
		int paddingSide =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, this.getResources().getDisplayMetrics());
		int fontSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, this.getResources().getDisplayMetrics());

		TextView tv = new TextView(mContext);
		tv.setText(string);
		tv.setTextColor(ColorStateList.valueOf(0xff898989));
		tv.setGravity(Gravity.TOP);
		tv.setTextSize(fontSize);
		tv.setPadding(paddingSide, paddingTop, paddingSide, 0);

		return tv;
	}

	private int R(String id) {
		return Resource.R(id);
	}

}
