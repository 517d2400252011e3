/*
 * Shows the signed-in user's friends in a four-page pager: game friends, other friends, requests
 * sent to the user, and requests the user sent. onResume fills the four list adapters from the
 * current user's FriendsManager, clearing them first when it reports that the friends need a
 * refresh, and fetches the request lists again when requests need a refresh. Scrolling either
 * friend page to its footer starts a worker thread that fetches the next page, appends it to the
 * FriendsManager list and refreshes the adapter on the UI thread. Row buttons call the click
 * handlers, which put the row into a spinner state, send a request action and set the row's state
 * from whichever callback arrives.
 */
package com.daldavel.hub.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavel.hub.api.CSHubType;
import com.daldavel.hub.api.async.AsyncFriendRequest;
import com.daldavel.hub.api.async.AsyncFriendRequestAction;
import com.daldavel.hub.api.asyncdelegate.AsyncDelegateFriendRequest;
import com.daldavel.hub.api.asyncdelegate.AsyncDelegateFriendRequestAction;
import com.daldavel.hub.api.asyncdelegate.AsyncDelegateFriendRequestList;
import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.FriendsManager;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.api.ui.Dashboard;
import com.daldavel.hub.api.ui.ViewChanger;
import com.daldavel.hub.api.ui.ViewPagerGuide;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.internal.UIAssistance;
import com.daldavel.hub.rosemary.RosemaryType;
import com.daldavel.hub.rosemary.RosemaryWSFriend;

import java.util.ArrayList;

/**
 * Hosted activity whose parent opens profile pages and whose grandparent, a TabController, closes
 * the hub on back.
 */
public class ActivityFriendsEx extends HubActivity {

	public static boolean isInitInUserLoggin = false;

	/**
	 * The four lists are built in code rather than found in the layout, so the pager adapter can
	 * hand the same ListView instances to the pager as page views.
	 */
	private ListView hub_lv_friend_game;
	private ListView hub_lv_friend_other;
	private ListView hub_lv_friend_request_to_me;
	private ListView hub_lv_friend_request_to_you;
	/**
	 * Runs a guide animation on the pager; it is started one second after resume and stopped one
	 * second after pause.
	 */
	private ViewPagerGuide viewPagerGuide;
	/**
	 * Child 0 is shown to logged-out or temporary users, child 1 to everyone else.
	 */
	private ViewChanger hub_friendtype_flipper;
	private PagerTitleStrip hub_pagertitlestrip_friends;
	private ViewPager hub_viewpager_friends;

	private ImageButton hub_btn_search_friends;

	/**
	 * Page size sent to friendList; the offset is the current list size, so with 20 game friends
	 * loaded the next call asks for 10 starting at 20.
	 */
	private int numOfLoad = 10;
	/**
	 * The game adapter also receives users accepted from either request page, inserted at the top.
	 */
	public FriendListViewAdapter hub_lv_friend_game_adapter;
	public FriendListViewAdapter hub_lv_friend_other_adapter;
	public FriendRequestListViewAdapter hub_lv_friend_request_to_me_adapter;
	public FriendRequestListViewAdapter hub_lv_friend_request_to_you_adapter;
	/**
	 * Footer rows of the two friend lists; a load that returns no users switches them to child 1.
	 */
	private ViewChanger footerView_friend_game;
	private ViewChanger footerView_friend_other;

	private ActivityFriendsPagerAdapter activityFriendsPagerAdapter;

	/**
	 * Each flag is true from the scroll trigger until returnRes clears it or onResume resets it,
	 * and with the thread handle it keeps two page loads of one list from overlapping.
	 */
	private boolean loadingMore_friend_game = false;
	private boolean loadingMore_friend_other = false;
	private Thread loadThread_friend_game = null;
	private Thread loadThread_friend_other = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate and setContentView so the inflated views
		// pick it up.
		setTheme(Resource.R("R.style.HubTheme"));
		super.onCreate(savedInstanceState);

		setContentView(Resource.R("R.layout.hub_activity_friends_ex"));

		hub_lv_friend_game = new ListView(this);
		hub_lv_friend_other = new ListView(this);
		hub_lv_friend_request_to_me = new ListView(this);
		hub_lv_friend_request_to_you = new ListView(this);

		hub_friendtype_flipper = (ViewChanger) findViewById(Resource.R("R.id.hub_friendtype_flipper"));
		hub_pagertitlestrip_friends = (PagerTitleStrip) findViewById(Resource.R("R.id.hub_pagertitlestrip_friends"));
		hub_viewpager_friends = (ViewPager) findViewById(Resource.R("R.id.hub_viewpager_friends"));

		// All four lists get the same padding, divider and selector setup so they look alike
		// inside the pager.
		setAttrListViewForViewPager(hub_lv_friend_game);
		setAttrListViewForViewPager(hub_lv_friend_other);
		setAttrListViewForViewPager(hub_lv_friend_request_to_me);
		setAttrListViewForViewPager(hub_lv_friend_request_to_you);

		hub_btn_search_friends = (ImageButton) findViewById(Resource.R("R.id.hub_btn_search_friends"));

		// Inflated with no parent and not attached, because the list attaches it as its footer
		// below.
		footerView_friend_game = (ViewChanger) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(Resource.R("R.layout.hub_item_list_more_data"), null, false);
		footerView_friend_other = (ViewChanger) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(Resource.R("R.layout.hub_item_list_more_data"), null, false);

		// The pager may ask for pages only during layout, after the list adapters below already
		// exist, because instantiateItem reads them.
		activityFriendsPagerAdapter = new ActivityFriendsPagerAdapter();
		hub_viewpager_friends.setAdapter(activityFriendsPagerAdapter);

		hub_lv_friend_game_adapter = new FriendListViewAdapter(this);
		hub_lv_friend_other_adapter = new FriendListViewAdapter(this);
		hub_lv_friend_request_to_me_adapter = new FriendRequestListViewAdapter(this, FriendRequestListViewAdapter.STATE_DENY_ACCEPT, Resource.R("R.layout.hub_item_friend_request_to_me_cell"));
		hub_lv_friend_request_to_you_adapter = new FriendRequestListViewAdapter(this, FriendRequestListViewAdapter.STATE_CANCEL, Resource.R("R.layout.hub_item_friend_request_to_you_cell"));

		// Footers are added before setAdapter, the order older ListView versions require, so the
		// footer counts in totalItemCount and its row reaches the scroll test.
		hub_lv_friend_game.addFooterView(footerView_friend_game);
		hub_lv_friend_other.addFooterView(footerView_friend_other);

		hub_lv_friend_game.setAdapter(hub_lv_friend_game_adapter);
		hub_lv_friend_other.setAdapter(hub_lv_friend_other_adapter);
		hub_lv_friend_request_to_me.setAdapter(hub_lv_friend_request_to_me_adapter);
		hub_lv_friend_request_to_you.setAdapter(hub_lv_friend_request_to_you_adapter);

		hub_lv_friend_game.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// With rows 5 to 10 visible, firstVisibleItem 5 and visibleItemCount 6 give 11; if
				// 10 users plus the footer make totalItemCount 11, a load starts.
				int lastInScreen = firstVisibleItem + visibleItemCount;

				// Loads the next page once the last row, counting the footer, is on screen. The
				// flag is set here before the worker thread starts, and no load starts while an
				// earlier one is still running.
				if ((lastInScreen == totalItemCount) && !(loadingMore_friend_game) && (loadThread_friend_game == null || !loadThread_friend_game.isAlive())) {
					loadingMore_friend_game = true;
					// Thread creation and start happen while holding the current user's monitor,
					// the same object the worker reads as its current user.
					synchronized (CSHubInternal.getInstance().getCurrentUser()) {
						loadThread_friend_game = new Thread(loadMoreListItems_friend_game);
						loadThread_friend_game.start();
					}
				}
			}
		});

		hub_lv_friend_other.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				int lastInScreen = firstVisibleItem + visibleItemCount;

				// Same trigger as the game list, using the other-friends flag, thread and footer.
				if ((lastInScreen == totalItemCount) && !(loadingMore_friend_other) && (loadThread_friend_other == null || !loadThread_friend_other.isAlive())) {
					loadingMore_friend_other = true;
					synchronized (CSHubInternal.getInstance().getCurrentUser()) {
						loadThread_friend_other = new Thread(loadMoreListItems_friend_other);
						loadThread_friend_other.start();
					}
				}
			}
		});

		hub_lv_friend_game.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItem may throw IndexOutOfBoundsException for a position with no user behind
				// it, such as the footer row; the catch ignores it, so that tap opens nothing.
				try {
					User user = hub_lv_friend_game_adapter.getItem(position);
					// The profile page is started from the parent activity that hosts this one.
					Dashboard.startProfilePage(getParent(), user);
				} catch (IndexOutOfBoundsException e) {
				}
			}
		});

		hub_lv_friend_other.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					User user = hub_lv_friend_other_adapter.getItem(position);
					Dashboard.startProfilePage(getParent(), user);
				} catch (IndexOutOfBoundsException e) {
				}
			}
		});

		// Request rows open the tapped user's profile the same way; their buttons are handled by
		// the click methods below.
		hub_lv_friend_request_to_me.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					User user = hub_lv_friend_request_to_me_adapter.getItem(position);
					Dashboard.startProfilePage(getParent(), user);
				} catch (IndexOutOfBoundsException e) {
				}
			}
		});

		hub_lv_friend_request_to_you.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					User user = hub_lv_friend_request_to_you_adapter.getItem(position);
					Dashboard.startProfilePage(getParent(), user);
				} catch (IndexOutOfBoundsException e) {
				}
			}
		});

		// Created last, once the pager already has its adapter.
		viewPagerGuide = new ViewPagerGuide(this, hub_viewpager_friends);
	}

	@Override
	void handleActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A temporary current user is treated like a logged-out one: no lists, no search button,
		// only flipper child 0.
		if ((CSHubInternal.getInstance().isUserLoggedIn() == false) || (CSHubInternal.getInstance().getCurrentUser().isTemp() == true)) {
			hub_friendtype_flipper.setDisplayedChild(0);
			hub_btn_search_friends.setVisibility(View.INVISIBLE);
		} else {
			// Resetting both flags lets a list that stopped after an empty page try loading again
			// on the next scroll.
			loadingMore_friend_game = false;
			loadingMore_friend_other = false;
			hub_friendtype_flipper.setDisplayedChild(1);
			hub_btn_search_friends.setVisibility(View.VISIBLE);

			// check update or not
			final CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
			boolean bNeedUpdate = currentUser.getFriendsManager().isNeedRefreshFriends();
			if (bNeedUpdate == true) {
				// attachFriends runs before the adapters are cleared and refilled, so the lists
				// read below come from the refreshed manager; the pager also returns to the first
				// page.
				currentUser.getFriendsManager().attachFriends();

				hub_viewpager_friends.setCurrentItem(0);
				hub_lv_friend_game_adapter.clear();
				hub_lv_friend_other_adapter.clear();
				hub_lv_friend_request_to_me_adapter.clear();
				hub_lv_friend_request_to_you_adapter.clear();
			}

			// Because getItemPosition returns POSITION_NONE, this rebuilds every page, so a page
			// switches between its list and its placeholder text when a count crosses zero.
			activityFriendsPagerAdapter.notifyDataSetChanged();
			CSHubInternal.log("mj", "getFriendsManager()" + hub_lv_friend_game.getCount() + "/" + hub_lv_friend_other_adapter.getCount() + "/" + hub_lv_friend_request_to_me.getCount() + "/" + hub_lv_friend_request_to_you.getCount());

			// Each adapter is pointed at the manager's list for its page; the later page loads
			// append to these same manager lists before notifying.
			hub_lv_friend_game_adapter.set(currentUser.getFriendsManager().getFriendsOfGame());
			hub_lv_friend_other_adapter.set(currentUser.getFriendsManager().getFriendsOfOther());
			hub_lv_friend_request_to_me_adapter.set(currentUser.getFriendsManager().getFriendsOfRequestToMe());
			hub_lv_friend_request_to_you_adapter.set(currentUser.getFriendsManager().getFriendsOfRequestToYou());

			hub_lv_friend_game_adapter.notifyDataSetChanged();
			hub_lv_friend_other_adapter.notifyDataSetChanged();
			hub_lv_friend_request_to_me_adapter.notifyDataSetChanged();
			hub_lv_friend_request_to_you_adapter.notifyDataSetChanged();

			if (currentUser.getFriendsManager().isNeedRefreshRequest()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});

				// The adapters are pointed at the new request lists in the callback, while the
				// progress dialog is dismissed and all views are refreshed on the UI thread;
				// onFail leaves the pages as they were.
				currentUser.getFriendsManager().getFriendRequestList(new AsyncDelegateFriendRequestList() {
					@Override
					public void onSuccess(ArrayList<User> userList) {
						hub_lv_friend_request_to_me_adapter.set(currentUser.getFriendsManager().getFriendsOfRequestToMe());
						hub_lv_friend_request_to_you_adapter.set(currentUser.getFriendsManager().getFriendsOfRequestToYou());

						runOnUiThread(new Runnable() {
							public void run() {
								try {
									UIAssistance.dismissProgressDialog();
									hub_lv_friend_request_to_me_adapter.notifyDataSetChanged();
									hub_lv_friend_request_to_you_adapter.notifyDataSetChanged();
									activityFriendsPagerAdapter.notifyDataSetChanged();
								} catch (Exception e) {

								}
							}
						});
					}

					@Override
					public void onFail(Object returnObj, String code, String message) {
					}
				});
			}
		}

		// Runs for temporary users as well, since only the login check guards it; any exception
		// from the guide, such as after the activity is gone, is ignored.
		if (CSHubInternal.getInstance().isUserLoggedIn() == true) {
			Handler handler = CSHubInternal.getInstance().getMainHandler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						viewPagerGuide.startAnimation();
					} catch (Exception e) {

					}
				}
			}, 1000);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stopping is also delayed by one second through the main handler, matching the start in
		// onResume.
		Handler handler = CSHubInternal.getInstance().getMainHandler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					viewPagerGuide.stopAnimation();
				} catch (Exception e) {

				}
			}
		}, 1000);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		CSHubInternal.log("mj", "ActivityFriends keyCode : " + keyCode);
		// Back goes through onBackPressed so the keyboard is hidden and the hub closed; search
		// opens the friend search page from the main activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back and search are handled here; other keys reach the default handling.
			onBackPressed();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			Dashboard.startSearchFriendsPage(CSHubInternal.getInstance().getMainActivity());
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// The soft keyboard is hidden before the hub closes, using the decor view's window token.
		InputMethodManager mgr = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
		mgr.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		((TabController) getParent().getParent()).closeHub();
	}

	/**
	 * Runs on a worker thread; friendList blocks until the server answers, and its result map
	 * holds the users under the key friends.
	 */
	private Runnable loadMoreListItems_friend_game = new Runnable() {
		@Override
		public void run() {
			loadingMore_friend_game = true;
			CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
			RosemaryWSFriend friend = new RosemaryWSFriend();
			// Arguments are the current user, that user's uid, the page size, the offset equal to
			// the game list's current size, and the list type game_friends.
			ArrayList<User> userlist = (ArrayList<User>) friend.friendList(currentUser, currentUser.uid, numOfLoad, currentUser.getFriendsManager().getFriendsOfGame().size(), "game_friends").get("friends");

			// The rows are added on the UI thread together with the refresh, so no layout in
			// between finds the adapter changed unannounced.
			runOnUiThread(new Runnable() {
				public void run() {
					// Only users whose friendtype is game_friends and for whom isFriend returns
					// false are appended, so entries of another type in the reply are skipped.
					for (int i = 0; i < userlist.size(); i++) {
						if (userlist.get(i).friendtype.equals("game_friends")) {
							if (currentUser.getFriendsManager().isFriend(userlist.get(i).uid) == false) {
								currentUser.getFriendsManager().getFriendsOfGame().add(userlist.get(i));
							}
						}
					}
					hub_lv_friend_game_adapter.notifyDataSetChanged();
				}
			});
			// After an empty page the footer shows child 1 and loadingMore_friend_game stays true,
			// so scrolling starts no more loads until onResume resets the flag.
			if (userlist.size() == 0) {
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							// A NullPointerException here ends the activity with finish, and any
							// failure from finish is ignored.
							footerView_friend_game.setDisplayedChild(1);
						} catch (NullPointerException e1) {
							try {
								finish();
							} catch (Exception e2) {

							}
						}
					}
				});
			} else {
				// A non-empty page clears the flag on the UI thread, which lets the next scroll to
				// the footer load again.
				runOnUiThread(returnRes_friend_game);
			}
		}
	};

	/**
	 * Posted after the append runnable on the same UI thread, so the rows are in place before the
	 * flag is cleared.
	 */
	private Runnable returnRes_friend_game = new Runnable() {
		@Override
		public void run() {
			try {
				hub_lv_friend_game_adapter.notifyDataSetChanged();
				loadingMore_friend_game = false;
			} catch (NullPointerException e1) {
				try {
					finish();
				} catch (Exception e2) {

				}
			}
		}
	};

	/**
	 * Same flow as the game list, with offset from the other-friends list, type other_friends, and
	 * its own footer, flag and adapter.
	 */
	private Runnable loadMoreListItems_friend_other = new Runnable() {
		@Override
		public void run() {
			loadingMore_friend_other = true;
			CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
			RosemaryWSFriend friend = new RosemaryWSFriend();
			ArrayList<User> userlist = (ArrayList<User>) friend.friendList(currentUser, currentUser.uid, numOfLoad, currentUser.getFriendsManager().getFriendsOfOther().size(), "other_friends").get("friends");

			runOnUiThread(new Runnable() {
				public void run() {
					for (int i = 0; i < userlist.size(); i++) {
						// Keeps only other_friends entries that isFriend does not already report.
						if (userlist.get(i).friendtype.equals("other_friends")) {
							if (currentUser.getFriendsManager().isFriend(userlist.get(i).uid) == false) {
								currentUser.getFriendsManager().getFriendsOfOther().add(userlist.get(i));
							}
						}
					}
					hub_lv_friend_other_adapter.notifyDataSetChanged();
				}
			});
			// An empty page shows the end footer and leaves loadingMore_friend_other set, stopping
			// further loads until onResume.
			if (userlist.size() == 0) {
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							footerView_friend_other.setDisplayedChild(1);
						} catch (NullPointerException e1) {
							try {
								finish();
							} catch (Exception e2) {

							}
						}
					}
				});
			} else {
				runOnUiThread(returnRes_friend_other);
			}

		}
	};

	private Runnable returnRes_friend_other = new Runnable() {
		@Override
		public void run() {
			try {
				hub_lv_friend_other_adapter.notifyDataSetChanged();
				loadingMore_friend_other = false;
			} catch (NullPointerException e1) {
				try {
					finish();
				} catch (Exception e2) {

				}
			}
		}
	};

	/**
	 * The tapped button's tag must hold the row position as an Integer; the row turns into a
	 * spinner, then success or an already-cancelled reply set STATE_REQUEST, while a failure shows
	 * the message and restores the deny and accept buttons.
	 */
	public void clickDenyToMe(View v) {
		final Integer position = ((Integer) v.getTag());
		final CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
		final User user = hub_lv_friend_request_to_me_adapter.getItem(position);

		runOnUiThread(new Runnable() {
			public void run() {
				try {
					hub_lv_friend_request_to_me_adapter.changeState(position, FriendRequestListViewAdapter.STATE_SPINNER, hub_lv_friend_request_to_me);
				} catch (Exception e) {

				}
			}
		});

		AsyncFriendRequestAction asyncFriendRequestAction = new AsyncFriendRequestAction(this, new AsyncDelegateFriendRequestAction() {
			@Override
			public void onSuccess(String opponentuid, CSHubType.HubFriendRequestActionType actionType) {
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							hub_lv_friend_request_to_me_adapter.changeState(position, FriendRequestListViewAdapter.STATE_REQUEST, hub_lv_friend_request_to_me);
						} catch (Exception e) {

						}
					}
				});
			}

			@Override
			public void onFail(Object returnObj, String code, final String message) {
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							UIAssistance.showToast(ActivityFriendsEx.this, message);
							hub_lv_friend_request_to_me_adapter.changeState(position, FriendRequestListViewAdapter.STATE_DENY_ACCEPT, hub_lv_friend_request_to_me);
						} catch (Exception e) {

						}
					}
				});
			}

			@Override
			public void onAlreadyCancelBeforeAccept(String opponentuid, CSHubType.HubFriendRequestActionType actionType, String code, final String message) {
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							UIAssistance.showToast(ActivityFriendsEx.this, message);
							hub_lv_friend_request_to_me_adapter.changeState(position, FriendRequestListViewAdapter.STATE_REQUEST, hub_lv_friend_request_to_me);
						} catch (Exception e) {

						}
					}
				});
			}

			@Override
			public void onAlreadyAcceptBeforeCancel(String opponentuid, CSHubType.HubFriendRequestActionType actionType, String friendType) {

			}
		});
		asyncFriendRequestAction.request(currentUser, user.uid, CSHubType.HubFriendRequestActionType.HubFriendRequestActionType_Deny);
	}

	/**
	 * On success the user is inserted at the top of the game friends adapter from the callback,
	 * then on the UI thread the row shows STATE_ADDED and the game list refreshes; failure
	 * restores deny and accept, and the two already callbacks change nothing.
	 */
	public void clickAcceptToMe(View v) {
		final Integer position = ((Integer) v.getTag());
		final CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
		final User user = hub_lv_friend_request_to_me_adapter.getItem(position);

		runOnUiThread(new Runnable() {
			public void run() {
				try {
					hub_lv_friend_request_to_me_adapter.changeState(position, FriendRequestListViewAdapter.STATE_SPINNER, hub_lv_friend_request_to_me);
				} catch (Exception e) {

				}
			}
		});

		AsyncFriendRequestAction asyncFriendRequestAction = new AsyncFriendRequestAction(this, new AsyncDelegateFriendRequestAction() {
			@Override
			public void onSuccess(String opponentuid, CSHubType.HubFriendRequestActionType actionType) {
				hub_lv_friend_game_adapter.add(0, user);
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							hub_lv_friend_request_to_me_adapter.changeState(position, FriendRequestListViewAdapter.STATE_ADDED, hub_lv_friend_request_to_me);
							hub_lv_friend_game_adapter.notifyDataSetChanged();
						} catch (Exception e) {

						}
					}
				});
			}

			@Override
			public void onFail(Object returnObj, String code, final String message) {
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							UIAssistance.showToast(ActivityFriendsEx.this, message);
							hub_lv_friend_request_to_me_adapter.changeState(position, FriendRequestListViewAdapter.STATE_DENY_ACCEPT, hub_lv_friend_request_to_me);
						} catch (Exception e) {

						}
					}
				});
			}

			@Override
			public void onAlreadyCancelBeforeAccept(String opponentuid, CSHubType.HubFriendRequestActionType actionType, String code, String message) {

			}

			@Override
			public void onAlreadyAcceptBeforeCancel(String opponentuid, CSHubType.HubFriendRequestActionType actionType, String friendType) {

			}
		});
		asyncFriendRequestAction.request(currentUser, user.uid, CSHubType.HubFriendRequestActionType.HubFriendRequestActionType_Accept);
	}

	/**
	 * Sends a friend request with the user's requestfrom value mapped through
	 * RosemaryType.RequestFrom.getEnum; success shows the cancel button.
	 */
	public void clickRequestToMe(View v) {
		final Integer position = ((Integer) v.getTag());
		final CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
		final User user = hub_lv_friend_request_to_me_adapter.getItem(position);

		runOnUiThread(new Runnable() {
			public void run() {
				try {
					hub_lv_friend_request_to_me_adapter.changeState(position, FriendRequestListViewAdapter.STATE_SPINNER, hub_lv_friend_request_to_me);
				} catch (Exception e) {

				}
			}
		});

		AsyncFriendRequest asyncFriendRequest = new AsyncFriendRequest(this, new AsyncDelegateFriendRequest() {
			@Override
			public void onAlreadyRequestFriendToMe(String opponentuid, String friendtype, String code, String message) {
				hub_lv_friend_game_adapter.add(0, user);
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							hub_lv_friend_request_to_me_adapter.changeState(position, FriendRequestListViewAdapter.STATE_ADDED, hub_lv_friend_request_to_me);
							hub_lv_friend_game_adapter.notifyDataSetChanged();
						} catch (Exception e) {

						}
					}
				});
			}

			@Override
			public void onSuccess(String opponentuid) {
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							hub_lv_friend_request_to_me_adapter.changeState(position, FriendRequestListViewAdapter.STATE_CANCEL, hub_lv_friend_request_to_me);
						} catch (Exception e) {

						}
					}
				});
			}

			@Override
			public void onFail(Object returnObj, String code, final String message) {
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							UIAssistance.showToast(ActivityFriendsEx.this, message);
							// This failure path calls the two-argument changeState, without
							// passing the list view as the other calls do.
							hub_lv_friend_request_to_me_adapter.changeState(position, FriendRequestListViewAdapter.STATE_REQUEST);
						} catch (Exception e) {

						}
					}
				});
			}

			@Override
			public void onAlreadyRequestFriendToYou(String opponentuid, String code, final String message) {
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							UIAssistance.showToast(ActivityFriendsEx.this, message);
							hub_lv_friend_request_to_me_adapter.changeState(position, FriendRequestListViewAdapter.STATE_CANCEL, hub_lv_friend_request_to_me);
						} catch (Exception e) {

						}
					}
				});
			}

		});
		asyncFriendRequest.request(currentUser, user.uid, RosemaryType.RequestFrom.getEnum(user.requestfrom));
	}

	/**
	 * Cancels a request from a row on the requests-to-me page; success shows the request button
	 * again, while failure or an already-cancelled reply restores the cancel button with a
	 * message.
	 */
	public void clickCancelToMe(View v) {
		final Integer position = ((Integer) v.getTag());
		final CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
		final User user = hub_lv_friend_request_to_me_adapter.getItem(position);

		runOnUiThread(new Runnable() {
			public void run() {
				try {
					hub_lv_friend_request_to_me_adapter.changeState(position, FriendRequestListViewAdapter.STATE_SPINNER, hub_lv_friend_request_to_me);
				} catch (Exception e) {

				}
			}
		});

		AsyncFriendRequestAction asyncFriendRequestAction = new AsyncFriendRequestAction(this, new AsyncDelegateFriendRequestAction() {
			@Override
			public void onSuccess(String opponentuid, CSHubType.HubFriendRequestActionType actionType) {
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							hub_lv_friend_request_to_me_adapter.changeState(position, FriendRequestListViewAdapter.STATE_REQUEST, hub_lv_friend_request_to_me);
						} catch (Exception e) {

						}
					}
				});
			}

			@Override
			public void onFail(Object returnObj, String code, final String message) {
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							UIAssistance.showToast(ActivityFriendsEx.this, message);
							hub_lv_friend_request_to_me_adapter.changeState(position, FriendRequestListViewAdapter.STATE_CANCEL, hub_lv_friend_request_to_me);
						} catch (Exception e) {

						}
					}
				});
			}

			@Override
			public void onAlreadyCancelBeforeAccept(String opponentuid, CSHubType.HubFriendRequestActionType actionType, String code, final String message) {
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							UIAssistance.showToast(ActivityFriendsEx.this, message);
							hub_lv_friend_request_to_me_adapter.changeState(position, FriendRequestListViewAdapter.STATE_CANCEL, hub_lv_friend_request_to_me);
						} catch (Exception e) {

						}
					}
				});
			}

			@Override
			public void onAlreadyAcceptBeforeCancel(String opponentuid, CSHubType.HubFriendRequestActionType actionType, String friendType) {

			}
		});
		asyncFriendRequestAction.request(currentUser, user.uid, CSHubType.HubFriendRequestActionType.HubFriendRequestActionType_Cancel);
	}

	public void clickDenyToYou(View v) {
	}

	public void clickAcceptToYou(View v) {
	}

	/**
	 * Sends a request to the row's user without a request source; the same callbacks as on the
	 * requests-to-me page update this page's row, and an already-requested-to-me reply adds the
	 * user to game friends.
	 */
	public void clickRequestToYou(View v) {
		final Integer position = ((Integer) v.getTag());
		final CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
		final User user = hub_lv_friend_request_to_you_adapter.getItem(position);

		runOnUiThread(new Runnable() {
			public void run() {
				try {
					hub_lv_friend_request_to_you_adapter.changeState(position, FriendRequestListViewAdapter.STATE_SPINNER, hub_lv_friend_request_to_you);
				} catch (Exception e) {

				}
			}
		});

		AsyncFriendRequest asyncFriendRequest = new AsyncFriendRequest(this, new AsyncDelegateFriendRequest() {
			@Override
			public void onAlreadyRequestFriendToMe(String opponentuid, String friendtype, String code, String message) {
				hub_lv_friend_game_adapter.add(0, user);
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							hub_lv_friend_request_to_you_adapter.changeState(position, FriendRequestListViewAdapter.STATE_ADDED, hub_lv_friend_request_to_you);
							hub_lv_friend_game_adapter.notifyDataSetChanged();
						} catch (Exception e) {

						}
					}
				});
			}

			@Override
			public void onSuccess(String opponentuid) {
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							hub_lv_friend_request_to_you_adapter.changeState(position, FriendRequestListViewAdapter.STATE_CANCEL, hub_lv_friend_request_to_you);
						} catch (Exception e) {

						}
					}
				});
			}

			@Override
			public void onFail(Object returnObj, String code, final String message) {
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							UIAssistance.showToast(ActivityFriendsEx.this, message);
							hub_lv_friend_request_to_you_adapter.changeState(position, FriendRequestListViewAdapter.STATE_REQUEST, hub_lv_friend_request_to_you);
						} catch (Exception e) {

						}
					}
				});
			}

			@Override
			public void onAlreadyRequestFriendToYou(String opponentuid, String code, final String message) {
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							UIAssistance.showToast(ActivityFriendsEx.this, message);
							hub_lv_friend_request_to_you_adapter.changeState(position, FriendRequestListViewAdapter.STATE_CANCEL, hub_lv_friend_request_to_you);
						} catch (Exception e) {

						}
					}
				});
			}

		});
		asyncFriendRequest.request(currentUser, user.uid);
	}

	/**
	 * Cancels the user's own request; success shows the request button, and failure or an
	 * already-cancelled reply shows the message and keeps the cancel button.
	 */
	public void clickCancelToYou(View v) {
		final Integer position = ((Integer) v.getTag());
		final CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
		final User user = hub_lv_friend_request_to_you_adapter.getItem(position);

		runOnUiThread(new Runnable() {
			public void run() {
				try {
					hub_lv_friend_request_to_you_adapter.changeState(position, FriendRequestListViewAdapter.STATE_SPINNER, hub_lv_friend_request_to_you);
				} catch (Exception e) {

				}
			}
		});

		AsyncFriendRequestAction asyncFriendRequestAction = new AsyncFriendRequestAction(this, new AsyncDelegateFriendRequestAction() {
			@Override
			public void onSuccess(String opponentuid, CSHubType.HubFriendRequestActionType actionType) {
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							hub_lv_friend_request_to_you_adapter.changeState(position, FriendRequestListViewAdapter.STATE_REQUEST, hub_lv_friend_request_to_you);
						} catch (Exception e) {

						}
					}
				});
			}

			@Override
			public void onFail(Object returnObj, String code, final String message) {
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							UIAssistance.showToast(ActivityFriendsEx.this, message);
							hub_lv_friend_request_to_you_adapter.changeState(position, FriendRequestListViewAdapter.STATE_CANCEL, hub_lv_friend_request_to_you);
						} catch (Exception e) {

						}
					}
				});
			}

			@Override
			public void onAlreadyCancelBeforeAccept(String opponentuid, CSHubType.HubFriendRequestActionType actionType, String code, final String message) {
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							UIAssistance.showToast(ActivityFriendsEx.this, message);
							hub_lv_friend_request_to_you_adapter.changeState(position, FriendRequestListViewAdapter.STATE_CANCEL, hub_lv_friend_request_to_you);
						} catch (Exception e) {

						}
					}
				});
			}

			@Override
			public void onAlreadyAcceptBeforeCancel(String opponentuid, CSHubType.HubFriendRequestActionType actionType, String friendType) {

			}
		});
		asyncFriendRequestAction.request(currentUser, user.uid, CSHubType.HubFriendRequestActionType.HubFriendRequestActionType_Cancel);
	}

	/**
	 * Opens the same search page as the search key, from the main activity.
	 */
	public void clickFindFriends(View v) {
		Dashboard.startSearchFriendsPage(CSHubInternal.getInstance().getMainActivity());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The title strip is laid out and redrawn again after the configuration change.
		hub_pagertitlestrip_friends.requestLayout();
		hub_pagertitlestrip_friends.invalidate();
	}

	private void setAttrListViewForViewPager(ListView lv) {
		// 30dp becomes pixels for the current density, for example 60 px at density 2.0, and is
		// used as top padding.
		int paddingTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
		lv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		lv.setPadding(0, paddingTop, 0, 0);
		lv.setDivider(null);
		// A zero cache color hint and a transparent selector keep the list background and rows
		// from being painted over while scrolling or pressing.
		lv.setCacheColorHint(0);
		lv.setDrawSelectorOnTop(false);
		lv.setSelector(android.R.color.transparent);
		// Lists are not focusable.
		lv.setFocusable(false);
	}

	/**
	 * Builds the placeholder shown on a page whose list is empty: grey text at the top, padded
	 * 40dp at the top and 15dp at the sides.
	 */
	private TextView getTextViewForViewPager(Context mContext, String string) {
		int paddingTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
		int paddingSide = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
		// The size is converted to pixels and then passed to setTextSize, which reads it as scaled
		// pixels, so at density 2.0 the text is set to 20sp.
		int fontSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		TextView tv = new TextView(mContext);
		tv.setText(string);
		tv.setTextColor(ColorStateList.valueOf(0xff898989));
		tv.setGravity(Gravity.TOP);
		tv.setTextSize(fontSize);
		tv.setPadding(paddingSide, paddingTop, paddingSide, 0);
		return tv;
	}

	/**
	 * Supplies the four pager pages; each page is either the shared ListView for that list or a
	 * new placeholder TextView, chosen from the FriendsManager list size when the page is built.
	 */
	private class ActivityFriendsPagerAdapter extends PagerAdapter {
		/**
		 * Page count and fixed page indices; positions 0 to 3 are game friends, other friends,
		 * requests to the user and requests by the user.
		 */
		private int VIEW_COUNT = 4;
		private int INDEX_GAME_FRIENDS = 0;
		private int INDEX_OTHER_FRIENDS = 1;
		private int INDEX_FRIEND_REQUESTS = 2;
		private int INDEX_MY_REQUESTS = 3;

		@Override
		public int getCount() {
			return VIEW_COUNT;
		}

		// Shows the list when it has entries, otherwise a text placeholder.
		@Override
		public Object instantiateItem(ViewGroup collection, int position) {
			View rtn = null;
			// The lists are checked in the current user's FriendsManager, not in the adapters, so
			// the choice follows the manager's data.
			FriendsManager friendsManager = CSHubInternal.getInstance().getCurrentUser().getFriendsManager();

			if (position == INDEX_GAME_FRIENDS) {
				if (friendsManager.getFriendsOfGame().size() > 0) {
					// The same ListView object is returned each time the page is built;
					// destroyItem removes it first, so it is never in the pager twice.
					rtn = hub_lv_friend_game;
					hub_lv_friend_game_adapter.notifyDataSetChanged();
					((ViewPager) collection).addView(rtn, 0);
				} else {
					rtn = getTextViewForViewPager(ActivityFriendsEx.this, getString(Resource.R("R.string.HUB_FRIENDS_NOT_EXIST")));
					((ViewPager) collection).addView(rtn, 0);
				}
			} else if (position == INDEX_OTHER_FRIENDS) {
				if (friendsManager.getFriendsOfOther().size() > 0) {
					rtn = hub_lv_friend_other;
					hub_lv_friend_other_adapter.notifyDataSetChanged();
					((ViewPager) collection).addView(rtn, 0);
				} else {
					rtn = getTextViewForViewPager(ActivityFriendsEx.this, getString(Resource.R("R.string.HUB_FRIENDS_NOT_EXIST")));
					((ViewPager) collection).addView(rtn, 0);
				}
			} else if (position == INDEX_FRIEND_REQUESTS) {
				if (friendsManager.getFriendsOfRequestToMe().size() > 0) {
					rtn = hub_lv_friend_request_to_me;
					hub_lv_friend_request_to_me_adapter.notifyDataSetChanged();
					((ViewPager) collection).addView(rtn, 0);
				} else {
					rtn = getTextViewForViewPager(ActivityFriendsEx.this, getString(Resource.R("R.string.HUB_FRIENDS_NO_REQUEST_FROM_OTHER_TO_YOU")));
					((ViewPager) collection).addView(rtn, 0);
				}
			} else if (position == INDEX_MY_REQUESTS) {
				if (friendsManager.getFriendsOfRequestToYou().size() > 0) {
					rtn = hub_lv_friend_request_to_you;
					hub_lv_friend_request_to_you_adapter.notifyDataSetChanged();
					((ViewPager) collection).addView(rtn, 0);
				} else {
					rtn = getTextViewForViewPager(ActivityFriendsEx.this, getString(Resource.R("R.string.HUB_FRIENDS_NO_REQUEST_FROM_YOU_TO_OHTER")));
					((ViewPager) collection).addView(rtn, 0);
				}
			}
			// The returned view doubles as the page key, which isViewFromObject compares by
			// identity; a position outside 0 to 3 returns null.
			return rtn;
		}

		@Override
		public void destroyItem(ViewGroup collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);
		}

		@Override
		public void finishUpdate(ViewGroup arg0) {
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so restoreState has nothing to read.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Positions outside 0 to 3 get an empty title.
			String ret = "";
			if (position == INDEX_GAME_FRIENDS) {
				// The first title is a format string filled with the
				// HUB_FRIENDS_STATUS_BAR_1_FOR_NULL string as its argument.
				ret = getString(Resource.R("R.string.HUB_FRIENDS_STATUS_BAR_1"), getString(Resource.R("R.string.HUB_FRIENDS_STATUS_BAR_1_FOR_NULL")));
			} else if (position == INDEX_OTHER_FRIENDS) {
				ret = getString(Resource.R("R.string.HUB_FRIENDS_STATUS_BAR_2"));
			} else if (position == INDEX_FRIEND_REQUESTS) {
				ret = getString(Resource.R("R.string.HUB_FRIENDS_STATUS_BAR_3"));
			} else if (position == INDEX_MY_REQUESTS) {
				ret = getString(Resource.R("R.string.HUB_FRIENDS_STATUS_BAR_4"));
			}
			return ret;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE marks every page as changed, so each notifyDataSetChanged destroys and
			// rebuilds all pages instead of keeping the old views.
			return PagerAdapter.POSITION_NONE;
		}
	}

}
