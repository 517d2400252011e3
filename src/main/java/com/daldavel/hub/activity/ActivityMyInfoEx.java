/*
 * Builds the signed-in user's own profile screen: avatar, nickname and comment at the top, and a
 * three-page ViewPager whose first page is an inflated info layout and whose other two pages are
 * code-built ListViews of the user's games and friends. Both lists fill in pages through
 * OnScrollListenerForListView delegates that call RosemaryWSGame or RosemaryWSFriend, post every
 * new item to the UI thread and then ask the adapter to redraw. onResume either sends a logged-out
 * user to ActivityLogin after a three-second loading dialog or repaints the header from
 * CurrentUser. The remaining public click handlers open dialogs, the browser or other activities,
 * mostly through the parent activity.
 */
package com.daldavel.hub.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavel.hub.api.async.AsyncFriendProfile;
import com.daldavel.hub.api.async.AsyncLogout;
import com.daldavel.hub.api.asyncdelegate.AsyncDelegateFriendProfile;
import com.daldavel.hub.api.asyncdelegate.AsyncDelegateLogout;
import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.GameItem;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.api.ui.Dashboard;
import com.daldavel.hub.api.ui.ViewChanger;
import com.daldavel.hub.api.ui.ViewPagerGuide;
import com.daldavel.hub.api.ui.dynimicloading.OnScrollListenerForListView;
import com.daldavel.hub.api.ui.dynimicloading.OnScrollListenerForListViewDelegate;
import com.daldavel.hub.facebook.SessionStore;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.internal.UIAssistance;
import com.daldavel.hub.rosemary.RosemarySharedData;
import com.daldavel.hub.rosemary.RosemaryWSFriend;
import com.daldavel.hub.rosemary.RosemaryWSGame;
import com.daldavel.hub.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Runs as a child inside a TabGroupActivity, whose own parent is a TabController; several methods
 * cast getParent() to these types, so the activity must be hosted that way.
 */
public class ActivityMyInfoEx extends HubActivity{

	/**
	 * Request codes 1 to 7 for avatar pick and crop steps, split into a public-avatar group and a
	 * private-avatar group so each result can be told apart.
	 */
	public static final int CODE_PUBLIC_AVATAR_PICK_FROM_GAME_CHARACTER = 1;
	public static final int CODE_PUBLIC_AVATAR_PICK_FROM_CAMERA = 2;
	public static final int CODE_PUBLIC_AVATAR_PICK_FROM_ALBUM = 3;
	public static final int CODE_PUBLIC_AVATAR_CROP_FROM_CAMERA = 4;
	public static final int CODE_PRIVATE_AVATAR_PICK_FROM_CAMERA = 5;
	public static final int CODE_PRIVATE_AVATAR_PICK_FROM_ALBUM = 6;
	public static final int CODE_PRIVATE_AVATAR_CROP_FROM_CAMERA = 7;

	private TextView hub_username, hub_comment;
	private ImageView iv_public;

	private ListView hub_lv_games, hub_lv_friends;
	private OnScrollListenerForListView listenerForListView_games, listenerForListView_friends;
	/**
	 * Page size for both paged web-service calls; the offset sent with it is the adapter's current
	 * listData size, so after 10 loaded games the next request asks for 10 more starting at 10.
	 */
	private int numOfLoad = 10;

	/**
	 * Static, so the value is shared by all instances; the initial 76 is replaced in onCreate by
	 * 52dp converted to pixels plus 3.
	 */
	private static int cell_height = 76;

	private ProfileGamesListViewAdapter profileGamesListViewAdapter;
	private ProfileFriendsListViewAdapter profileFriendsListViewAdapter;

	private ViewPagerGuide viewPagerGuide;

	private ActivityMyInfoInfoPagerAdapter activityMyInfoInfoPagerAdapter;
	private ViewPager hub_viewpager_myinfo;
	private PagerTitleStrip hub_pagertitlestrip_myinfo;

	private TextView navigationTitle;
	private ViewChanger vf_more_games;
	private ViewChanger vf_more_friends;

	/**
	 * Only ever set to true here, so after the first logout click further clicks on this instance
	 * do nothing.
	 */
	private boolean isClickedLogout = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView so the inflated views
		// pick it up.
		setTheme(Resource.R("R.style.HubTheme"));
		super.onCreate(savedInstanceState);

		setContentView(Resource.R("R.layout.hub_activity_my_info_ex"));

		// current dp/px change
		cell_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, getResources()
				.getDisplayMetrics());
		// Adds a fixed 3 pixels to the converted height; at density 1.5, 52dp is 78px, giving 81.
		cell_height += 3;
		CSHubInternal.log("mj", "cell height is :" + cell_height);
		
		// The nickname and comment fields are read without a null check, so a current user object
		// must exist when this screen is created.
		CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();

		// title
		navigationTitle = (TextView) findViewById(Resource.R("R.id.navigationTitle"));
		navigationTitle.setText(currentUser.nickname);

		// img/name/comment
		iv_public = (ImageView) findViewById(Resource.R("R.id.iv_public"));
		hub_username = (TextView) findViewById(Resource.R("R.id.hub_username"));
		hub_comment = (TextView) findViewById(Resource.R("R.id.hub_comment"));

		hub_username.setText(currentUser.nickname);
		hub_comment.setText(currentUser.comment);

		// lazy loading
		new Thread(new Runnable() {
			public void run() {
				// make icon bitmap for user
				final CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
				// The avatar bitmap is fetched on a background thread and only applied on the UI
				// thread; the null check skips the update if onDestroy has already cleared
				// iv_public.
				final Bitmap pubavatar = currentUser.getPubavatarBitmap();

				runOnUiThread(new Runnable() {
					public void run() {
						if (iv_public != null)
							iv_public.setImageBitmap(Util.setRoundedCornerBitmap(pubavatar, 11, 2));
					}
				});
			}
		}).start();

		iv_public.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
				// Tapping the avatar opens the full-size image viewer; with no origin URL the tap
				// does nothing.
				String url = currentUser.getURLPubAvatarOrigin();
				if (url != null) {
					Dashboard.startImageViewerWithUri(ActivityMyInfoEx.this,
							Uri.parse(url));
				}
			}
		});

		
		// page 1/2 layer build
		hub_viewpager_myinfo = (ViewPager) findViewById(Resource.R("R.id.hub_viewpager_myinfo"));
		hub_pagertitlestrip_myinfo = (PagerTitleStrip) findViewById(Resource.R("R.id.hub_pagertitlestrip_myinfo"));
		activityMyInfoInfoPagerAdapter = new ActivityMyInfoInfoPagerAdapter();
		hub_viewpager_myinfo.setAdapter(activityMyInfoInfoPagerAdapter);

		// The two lists are built in code rather than inflated so the pager adapter can hand the
		// same instances back for pages 1 and 2 every time it instantiates them.
		hub_lv_games = new ListView(this);
		hub_lv_friends = new ListView(this);
		setAttrListViewForViewPager(hub_lv_games);
		setAttrListViewForViewPager(hub_lv_friends);
		
		// refreshProfile picks a child of each ViewChanger by count: 1 for none, 2 for one to
		// three, 3 for more than three.
		vf_more_games = (ViewChanger) findViewById(Resource.R("R.id.vf_more_games"));
		vf_more_friends = (ViewChanger) findViewById(Resource.R("R.id.vf_more_friends"));

		// adapter here
		profileGamesListViewAdapter = new ProfileGamesListViewAdapter(this);
		profileFriendsListViewAdapter = new ProfileFriendsListViewAdapter(this);

		// dynamic loading
		listenerForListView_games = new OnScrollListenerForListView(this, hub_lv_games,
				new OnScrollListenerForListViewDelegate() {

					@Override
					public boolean onDataLoadingAndReturnIsMoreData() {
						CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();

						boolean ret = false;

						RosemaryWSGame rosemaryWSGame = new RosemaryWSGame();
						// Asks for numOfLoad games starting at the number already loaded; the
						// reply carries "count" as a String and "games" as an ArrayList of
						// GameItem, and a reply without "count" leaves ret false.
						HashMap< String , Object > returnObj = rosemaryWSGame.userGameList(currentUser,	currentUser.uid, numOfLoad, profileGamesListViewAdapter.listData.size());

						if (returnObj.containsKey("count")) {
							int count = Integer.valueOf((String) returnObj.get("count"));

							// With a positive count, each game is added on the UI thread so
							// listData is only changed there; ret turns true as soon as one game
							// is queued, telling the listener more data may follow.
							if (count > 0) {
								ArrayList< GameItem > gameList = (ArrayList< GameItem >) returnObj.get("games");

								if (gameList.size() == 0) {
									ret = false;
								}

								for (int i = 0; i < gameList.size(); i++) {
									if (profileGamesListViewAdapter != null) {
										final GameItem gameItem = gameList.get(i);
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												try {
													profileGamesListViewAdapter.listData.add(gameItem);
												} catch (NullPointerException e) {
												}
											}
										});
									}
									ret = true;
								}
							} else {
								CSHubInternal.log("mj", "게임이 없습니다.");
								// With a count of zero or less, a grey message row is added as a
								// footer and faded in over 500 ms; fill-after keeps it fully
								// visible once the animation ends, and ret stays false.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {
											
											TextView tv = getTextViewForViewPager(ActivityMyInfoEx.this,
													getString(Resource.R("R.string.HUB_MYINFO_GAMES_LIST_NO_EXIST")));
											
											
											hub_lv_games.addFooterView(tv);

											AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
											alphaAnimation.setDuration(500);
											alphaAnimation.setFillEnabled(true);
											alphaAnimation.setFillAfter(true);

											tv.startAnimation(alphaAnimation);
										} catch (NullPointerException e) {
										}
									}
								});
								ret = false;
							}
						}

						return ret;
					}

					@Override
					public void onReadyToNextDataLoading() {
						// Posted runnables run on the main looper in the order they were queued,
						// so the item adds queued during loading are applied before this redraw.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									profileGamesListViewAdapter.notifyDataSetChanged();
								} catch (NullPointerException e) {
								}
							}
						});
					}

					@Override
					public void onDataLoadEnd() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									profileGamesListViewAdapter.notifyDataSetChanged();
								} catch (NullPointerException e) {
								}
							}
						});
					}
				});
		hub_lv_games.setOnScrollListener(listenerForListView_games);
		hub_lv_games.setAdapter(profileGamesListViewAdapter);

		listenerForListView_friends = new OnScrollListenerForListView(this, hub_lv_friends,
				new OnScrollListenerForListViewDelegate() {

					@Override
					public boolean onDataLoadingAndReturnIsMoreData() {
						CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();

						boolean ret = false;

						RosemaryWSFriend rosemaryWSFriend = new RosemaryWSFriend();
						// Same paging scheme as the games list with the "all" filter; the two
						// counts arrive as Strings and are summed to decide whether the user has
						// any friends.
						HashMap< String , Object > returnObj = rosemaryWSFriend.friendList(currentUser, currentUser.uid, numOfLoad,
								profileFriendsListViewAdapter.listData.size(), "all");

						if (returnObj.containsKey("game_friends_count") && returnObj.containsKey("other_friends_count")) {
							int nGameCount = Integer.valueOf((String) returnObj.get("game_friends_count"));
							int nOtherCount = Integer.valueOf((String) returnObj.get("other_friends_count"));
							// For example, 2 game friends and 0 other friends total 2, so the list
							// branch runs; only a total of zero or less shows the empty-list
							// footer.
							if (nGameCount + nOtherCount <= 0) {
								CSHubInternal.log("mj", "친구가 없습니다.");
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {
											TextView tv = getTextViewForViewPager(ActivityMyInfoEx.this,
													getString(Resource.R("R.string.HUB_MYINFO_FRIENDS_LIST_NO_EXIST")));
											hub_lv_friends.addFooterView(tv);

											AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
											alphaAnimation.setDuration(500);
											alphaAnimation.setFillEnabled(true);
											alphaAnimation.setFillAfter(true);

											tv.startAnimation(alphaAnimation);
										} catch (NullPointerException e) {
										}
									}
								});
								ret = false;
							} else {
								ArrayList< User > userlist = (ArrayList< User >) returnObj.get("friends");
								// Null entries in the reply are skipped, but ret becomes true
								// whenever the list itself is non-empty.
								if (userlist.size() > 0) {
									for (int i = 0; i < userlist.size(); i++) {
										if (profileFriendsListViewAdapter != null) {
											final User user = userlist.get(i);

											if (user != null) {
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														try {
															ArrayList<User> list = profileFriendsListViewAdapter.listData;
															list.add(user);
														} catch (NullPointerException e) {
														}
													}
												});
											}
										}
									}
									ret = true;
								}
							}
						}

						return ret;
					}

					@Override
					public void onReadyToNextDataLoading() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									profileFriendsListViewAdapter.notifyDataSetChanged();
								} catch (NullPointerException e) {
								}
							}
						});
					}

					@Override
					public void onDataLoadEnd() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									profileFriendsListViewAdapter.notifyDataSetChanged();
								} catch (NullPointerException e) {
								}
							}
						});
					}
				});
		hub_lv_friends.setOnScrollListener(listenerForListView_friends);
		hub_lv_friends.setAdapter(profileFriendsListViewAdapter);

		// listView click delegate 
		hub_lv_games.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
				try {
					// Any exception from the lookup or from opening the game page is swallowed, so
					// a failed tap leaves the screen as it is.
					GameItem gameItem = profileGamesListViewAdapter.getItem(position);

					Dashboard.startGamePage(getParent(), gameItem);
				} catch (Exception e) {
				}
			}
		});

		hub_lv_friends.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
				try {
					User user = profileFriendsListViewAdapter.getItem(position);

					// Opens the tapped friend's profile through the parent activity, with failures
					// ignored as for the games list.
					Dashboard.startProfilePage(getParent(), user);
				} catch (Exception e) {
				}
			}
			
		});
		
		// view pager guide animation
		viewPagerGuide = new ViewPagerGuide(this, hub_viewpager_myinfo);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
        
        // Only logs whether a logged-in user arrived with the intent's isUILogin flag set; nothing
        // else depends on the check.
        if (CSHubInternal.getInstance().isUserLoggedIn() && getIntent().getBooleanExtra("isUILogin", false)) {
            CSHubInternal.log("mj", "isUILogin true");
        } else {
            CSHubInternal.log("mj", "isUILogin false");
        }
	}
	
	public void clickMoreGames(View targetView) {
		// The single View parameter is the signature Android requires for handlers named in a
		// layout's onClick attribute; the current user goes along as the "user" extra.
		CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
		Intent edit = new Intent(getParent(), ActivityFriendsInfoProfileMoreGames.class);
		edit.putExtra("user", currentUser);
		getParent().startActivity(edit);
	}
	
	/**
	 * Same pattern as clickMoreGames, opening the full friends list for the current user.
	 */
	public void clickMoreFriends(View targetView) {
		CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
		Intent edit = new Intent(getParent(), ActivityFriendsInfoProfileMoreFriends.class);
		edit.putExtra("user", currentUser);
		getParent().startActivity(edit);
	}

	/**
	 * Requests the current user's profile with three friends and three games; on success the items
	 * are appended to both adapters and each ViewChanger child is picked by its total, so a
	 * games_count of 5 shows child 3 while 2 shows child 2.
	 */
	public void refreshProfile() {
		AsyncFriendProfile asyncFriendProfile = new AsyncFriendProfile(this, new AsyncDelegateFriendProfile() {

			@Override
			public void onSuccess(final User user, final ArrayList< User > friends, final int friends_count, final ArrayList< GameItem > games, final int games_count) {
				runOnUiThread(new Runnable() {
					public void run() {
						try {

							for (int i = 0; i < games.size(); i++) {
								CSHubInternal.log("mj", "games load " + games.get(i).gamename);
								profileGamesListViewAdapter.listData.add(games.get(i));
							}

							for (int i = 0; i < friends.size(); i++) {
								CSHubInternal.log("mj", "friends load " + friends.get(i).nickname);
								profileFriendsListViewAdapter.listData.add(friends.get(i));
							}

							navigationTitle.setText(user.nickname);

							if (games_count == 0) {
								vf_more_games.setDisplayedChild(1);
							} else if (games_count <= 3) {
								vf_more_games.setDisplayedChild(2);
							} else {
								vf_more_games.setDisplayedChild(3);
							}

							if (friends_count == 0) {
								vf_more_friends.setDisplayedChild(1);
							} else if (friends_count <= 3) {
								vf_more_friends.setDisplayedChild(2);
							} else {
								vf_more_friends.setDisplayedChild(3);
							}

							profileGamesListViewAdapter.notifyDataSetChanged();
							profileFriendsListViewAdapter.notifyDataSetChanged();
						} catch (NullPointerException e) {
						}
					}
				});
			}

			@Override
			public void onFail(Object returnObj, String code, String message) {
				runOnUiThread(new Runnable() {
					public void run() {
						vf_more_games.setDisplayedChild(1);
						vf_more_friends.setDisplayedChild(1);
					}
				});
			}
		});
		CurrentUser user = CSHubInternal.getInstance().getCurrentUser();
		asyncFriendProfile.request(user, user.uid, 3, 3);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// When nobody is logged in, a non-cancelable loading dialog is shown and, three seconds
		// later on the main handler, dismissed before ActivityLogin is started as a child of the
		// TabGroupActivity with animation turned off.
		if (!CSHubInternal.getInstance().isUserLoggedIn()) {
			// not logged in: show loading, then open the login screen
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UIAssistance.showProgressDialog(ProgressDialog.show(getParent(), "", getResources().getString(
							Resource.R("R.string.HUB_NETWORK_LOADING")), true, false, null));

					CSHubInternal.getInstance().getMainHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							UIAssistance.dismissProgressDialog();
							Intent intent = new Intent(getParent(), ActivityLogin.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							intent.putExtra("animation", "no");
							((TabGroupActivity) getParent()).startChildActivity("ActivityLogin", intent);
						}
					}, 3000);
				}
			});
		} else {
			// Repaints the header on every resume so edits made in other screens show up; here the
			// bitmap is fetched on the calling thread, unlike in onCreate.
			final CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
			if (hub_username != null)
				hub_username.setText(currentUser.nickname);
			if (hub_comment != null)
				hub_comment.setText(currentUser.comment);

			final Bitmap pubavatar = currentUser.getPubavatarBitmap();

			runOnUiThread(new Runnable() {
				public void run() {
					if (iv_public != null)
						iv_public.setImageBitmap(Util.setRoundedCornerBitmap(pubavatar, 11, 2));
				}
			});
		}

		// Runs on every resume, logged in or not, starting the swipe hint one second later.
		Handler handler = CSHubInternal.getInstance().getMainHandler();
		handler.postDelayed(new Runnable() {
			public void run() {
				viewPagerGuide.startAnimation();
			}
		}, 1000);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Stopping is also delayed by one second, so the hint keeps playing briefly after the
		// screen is left.
		Handler handler = CSHubInternal.getInstance().getMainHandler();
		handler.postDelayed(new Runnable() {
			public void run() {
				viewPagerGuide.stopAnimation();
			}
		}, 1000);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// Clearing these fields makes pending avatar updates skip their work; the adapters are
		// released and the view tree is recycled before the superclass call.
		iv_public = null;
		navigationTitle = null;

		profileGamesListViewAdapter.destroy();
		profileFriendsListViewAdapter.destroy();

		Util.recursiveRecycle(getWindow().getDecorView());

		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		boolean refresh = intent.getBooleanExtra("refresh", false);
		if (refresh) {
			CurrentUser user = CSHubInternal.getInstance().getCurrentUser();
			String target = intent.getStringExtra("target");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle saveInstanceState) {
		super.onRestoreInstanceState(saveInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key so the default finish does not run; onBackPressed
		// closes the whole hub instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Goes two levels up, from the TabGroupActivity to the TabController, to close the hub rather
	 * than just this tab.
	 */
	@Override
	public void onBackPressed() {
		((TabController) getParent().getParent()).closeHub();
	}

	public void clickBtnLogout(View v) {
		if (!isClickedLogout) {
			this.doLogout();

			isClickedLogout = true;
		}
	}

	public void doLogout() {
		// Keeps a reference to the activity because inside the anonymous delegate "this" refers to
		// the delegate.
		final ActivityMyInfoEx ex = this;

		// The loading dialog is shown before the request starts and is dismissed in both the
		// success and the failure callbacks.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UIAssistance.showProgressDialog(ProgressDialog.show(getParent(), "", getResources().getString(
						Resource.R("R.string.HUB_NETWORK_LOADING")), true, false, null));
			}
		});

		AsyncLogout asyncLogout = new AsyncLogout(this, new AsyncDelegateLogout() {

			@Override
			public void onSuccess(User user) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							UIAssistance.dismissProgressDialog();
							Intent intent = new Intent(getParent(), ActivityLogin.class);
							intent.putExtra("isLogout", true);
							intent.putExtra("errorCode", 0);
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							((TabGroupActivity) getParent()).startChildActivity("ActivityLogin", intent);
						} catch (IllegalArgumentException e) {

						}
					}
				});

				SessionStore.clear(ex);
			}

			@Override
			public void onFail(Object returnObj, String code, String message) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						UIAssistance.dismissProgressDialog();
						Intent intent = new Intent(getParent(), ActivityLogin.class);
						intent.putExtra("isLogout", true);
						intent.putExtra("errorCode", -1);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						((TabGroupActivity) getParent()).startChildActivity("ActivityLogin", intent);
					}
				});
			}
		});

		asyncLogout.request();
	}

	@Override
	void handleActivityResult(int requestCode, int resultCode, Intent intent) {

	}

	/**
	 * Started from this activity itself, unlike most handlers here, which go through the parent.
	 */
	public void clickEditInfo(View view) {
		// 정보 수정하기
		Intent intent = new Intent(this, ActivityMyInfoEdit.class);
		startActivity(intent);
	}

	public void clickGotoClub(View view) {

		// Shows a one-item dialog; choosing item 0 opens the club page in the browser, passing the
		// app id and the service's country code, which falls back to "eng" when it is empty.
		final String[] selection = {getString(Resource.R("R.string.HUB_OPEN_AT_BROWSER"))};
		final ArrayAdapter< String > adapter = new ArrayAdapter< String >(this, android.R.layout.select_dialog_item,
				selection);
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(getParent());

		alt_bld.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				dialog.cancel();

				switch (item) {
					case 0 : {
						String lan = RosemarySharedData.getRosemarySharedData().apiCountryCode;
						if (lan.equals("")) lan = "eng";
						String appid = CSHubInternal.getInstance().getSettings().appid;
						String targetURL = "http://m.gamehub.example/link/club?appid="+appid+"&lang="+lan;
				        Intent intent = new Intent(Intent.ACTION_VIEW);
				        Uri uri = Uri.parse(targetURL);
				        intent.setData(uri);
				        startActivity(intent);
						break;
					}

					default : {
						break;
					}
				}
			}
		});

		AlertDialog alert = alt_bld.create();
		alert.show();

	}

	/**
	 * Same one-item dialog as clickGotoClub, but the page language comes from the main activity's
	 * locale, falling back to "en" when it is empty.
	 */
	public void clickGotoWall(View view) {
		final String[] selection = {getString(Resource.R("R.string.HUB_OPEN_AT_BROWSER"))};
		final ArrayAdapter< String > adapter = new ArrayAdapter< String >(this, android.R.layout.select_dialog_item,
				selection);
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(getParent());

		alt_bld.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				dialog.cancel();
				
				switch (item) {
					case 0 : {
						Locale systemLocale = CSHubInternal.getInstance().getMainActivity().getResources().getConfiguration().locale;
						
						String lan = systemLocale.getLanguage();
						if (lan.equals("")) lan = "en";
						String appid = CSHubInternal.getInstance().getSettings().appid;
						String targetURL = "https://m.gamehub.example/" + lan + "/hub/android/login";
				        Intent intent = new Intent(Intent.ACTION_VIEW);
				        Uri uri = Uri.parse(targetURL);
				        intent.setData(uri);
				        startActivity(intent);
						break;
					}

					default : {
						break;
					}
				}
			}
		});

		AlertDialog alert = alt_bld.create();
		alert.show();
	}

	public void clickEditComment(View view) {
		// The intent is built with the parent as its context but started from this activity.
		Intent intent = new Intent(getParent(), ActivityAccountEditComment.class);
		startActivity(intent);
	}

	// myinfo view pager setting
	private void setAttrViewForViewPager(View view) {
		int dpHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources()
				.getDisplayMetrics());
		int pixelHeight = dpHeight;
		ViewGroup.LayoutParams attr = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		
		view.setLayoutParams(attr);
		view.setPadding(0, pixelHeight, 0, 0);
	}
	
	/**
	 * Applies the same size and top padding as the info page, then removes dividers, the selection
	 * highlight and focus so the rows draw as plain cells.
	 */
	private void setAttrListViewForViewPager(ListView lv) {
		int dpHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources()
				.getDisplayMetrics());
		int pixelHeight = dpHeight;
		ViewGroup.LayoutParams attr = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		
		lv.setLayoutParams(attr);
		lv.setPadding(0, pixelHeight, 0, 0);
		lv.setDivider(null);
		lv.setCacheColorHint(0);
		lv.setDrawSelectorOnTop(false);
		lv.setSelector(android.R.color.transparent);
		lv.setFocusable(false);
	}
	
	/**
	 * Builds the grey empty-list message row; the 10dp size is converted to pixels and set in
	 * pixels, so at density 3.0 the text is 30px.
	 */
	private TextView getTextViewForViewPager(Context mContext, String string) {
		int paddingTop = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
		int paddingSide = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
		int textSize = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		
		TextView tv = new TextView(mContext);
		tv.setText(string);
		tv.setTextColor(ColorStateList.valueOf(0xff898989));
		tv.setGravity(Gravity.TOP);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		tv.setPadding(paddingSide, paddingTop, paddingSide, 0);
		
		return tv;
	}
	
	/**
	 * Page 0 is inflated again on each instantiation, while pages 1 and 2 reuse the same ListView
	 * instances; destroyItem must remove them from the pager before they can be added again, since
	 * a View can have only one parent.
	 */
	private class ActivityMyInfoInfoPagerAdapter extends PagerAdapter{

		/**
		 * Three pages, with the info, games and friends indices below fixed at 0, 1 and 2.
		 */
		private int VIEW_COUNT = 3;
		
		private int INDEX_INFO = 0;
		private int INDEX_GAMES = 1;
		private int INDEX_FRIENDS = 2;
		
		@Override
		public int getCount() {
			return VIEW_COUNT;
		}

		@Override
		public Object instantiateItem(ViewGroup collection, int position) {
			View view = null;
			
			if (position == 0) {
				view = View.inflate(ActivityMyInfoEx.this, Resource.R("R.layout.hub_custom_view_myinfo"), null);
				setAttrViewForViewPager(view);
				
				((ViewPager) collection).addView(view, 0);
			} else if (position == 1) {
				view = hub_lv_games;
				((ViewPager) collection).addView(view, 0);
			} else if (position == 2) {
				view = hub_lv_friends;
				((ViewPager) collection).addView(view, 0);
			}
		
			return view;
		}

		@Override
		public void destroyItem(ViewGroup collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			
			String ret = "";
			
			if (position == INDEX_INFO) {
				ret = getString(Resource.R("R.string.HUB_MYINFO_STATUS_BAR_1"));
			} else if (position == INDEX_GAMES) {
				ret = getString(Resource.R("R.string.HUB_MYINFO_STATUS_BAR_2"));
			} else if (position == INDEX_FRIENDS) {
				// The friends title is a format string filled with the current user's nickname.
				ret = getString(Resource.R("R.string.HUB_MYINFO_STATUS_BAR_3"), CSHubInternal.getInstance().getCurrentUser().nickname);
			}
			
			return ret;
		}
		
		/*
		 * INFO 페이지 업데이트를 위해
		 */
		@Override
		public int getItemPosition(Object object) { 
		        // POSITION_NONE for every object makes a notifyDataSetChanged on this adapter
		        // destroy and rebuild all pages, re-inflating the info page.
		        return POSITION_NONE;
		}
	}
	
}
