package com.daldavel.hub.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.api.ui.Dashboard;
import com.daldavel.hub.api.ui.ViewChanger;
import com.daldavel.hub.api.ui.dynimicloading.OnScrollListenerForListView;
import com.daldavel.hub.facebook.SessionStore;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.internal.UIAssistance;
import com.daldavel.hub.rosemary.RosemaryType;
import com.daldavel.hub.rosemary.RosemaryWSFriend;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;

import stubs.FacebookService;

/**
 * Finds friends through Facebook. After the Facebook sign-in (kept by SessionStore), the user's
 * Facebook account is registered with the hub, and the Facebook friends are split into two pages:
 * those with a hub account, offered a friend request, and the others, offered an invite. Rows are
 * added in bundles as each list is scrolled to its end.
 */
public class ActivitySearchFriendsFacebook extends Activity {

	private ViewChanger hub_fb_friendtype_flipper;
	private Button hub_fb_btn_login;
	private ViewPager hub_fb_viewpager_friends;

	private ListView hub_lv_fb_member;
	private ListView hub_lv_fb_invite;
	private FBFriendRequestListViewAdapter hub_lv_fb_member_adapter;
	private FBFriendRequestListViewAdapter hub_lv_fb_invite_adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so the window is built with it.
		setTheme(Resource.R("R.style.HubTheme"));
		super.onCreate(savedInstanceState);
		setContentView(Resource.R("R.layout.hub_activity_search_friends_facebook"));

		hub_fb_friendtype_flipper = (ViewChanger) findViewById(Resource.R("R.id.hub_fb_friendtype_flipper"));
		hub_fb_btn_login = (Button) findViewById(Resource.R("R.id.hub_fb_btn_login"));
		hub_fb_viewpager_friends = (ViewPager) findViewById(Resource.R("R.id.hub_fb_viewpager_friends"));

		// Both lists are made in code and handed to the pager by FacebookPagerAdapter: the member
		// list as page 0, the invite list as page 1.
		hub_lv_fb_member = new ListView(this);
		hub_lv_fb_invite = new ListView(this);
		setAttrListViewForViewPager(hub_lv_fb_member);
		setAttrListViewForViewPager(hub_lv_fb_invite);
		hub_lv_fb_member.setOnItemClickListener(new FBFriendListOnItemClickListener());
		hub_lv_fb_invite.setOnItemClickListener(new FBFriendListOnItemClickListener());
		hub_fb_viewpager_friends.setAdapter(new FacebookPagerAdapter());

		hub_fb_btn_login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String accessToken = FacebookService.authorize();
				// A null token ends the sign-in with the offline toast, and nothing is saved.
				if (accessToken == null) {
					UIAssistance.showToast(ActivitySearchFriendsFacebook.this, getString(Resource.R("R.string.HUB_ERRORMSG_NETWORK_OFFLINE")));
					return;
				}
				SessionStore.save(accessToken, ActivitySearchFriendsFacebook.this);
				loadFriends(accessToken);
			}
		});

		// A kept session skips the sign-in button; one the service no longer knows is dropped.
		String accessToken = SessionStore.restore(this);
		if (accessToken != null && FacebookService.getMe(accessToken) != null) {
			loadFriends(accessToken);
		} else {
			SessionStore.clear(this);
			// Child 0 is the sign-in view and child 1 the friend pages.
			hub_fb_friendtype_flipper.setDisplayedChild(0);
		}
	}

	/**
	 * On a worker thread: registers the Facebook account with the hub, reads the Facebook friends
	 * and asks the hub which of them have accounts (friendSearch answers each with the Facebook
	 * uid as its keyword). Then the two pages are filled on the UI thread.
	 */
	private void loadFriends(final String accessToken) {
		// The dialog cannot be cancelled. Every path of the worker dismisses it on the UI thread.
		UIAssistance.showProgressDialog(ProgressDialog.show(this, "", getString(Resource.R("R.string.HUB_NETWORK_LOADING")), true, false, null));

		new Thread(new Runnable() {
			public void run() {
				CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
				RosemaryWSFriend rosemaryWSFriend = new RosemaryWSFriend();

				JSONArray friends;
				ArrayList<User> registeredUsers = null;
				try {
					// Any exception from here on, including a failed registration, makes friends
					// null and leads to the offline toast.
					rosemaryWSFriend.friendRegisterAccount(currentUser, FacebookService.getMe(accessToken), RosemaryType.RequestFrom.Facebook);

					friends = new JSONArray(FacebookService.getFriends(accessToken));
					// The Facebook uids are joined with '|': uids 11, 22 and 33 give "11|22|33".
					StringBuffer keyword = new StringBuffer();
					for (int i = 0; i < friends.length(); i++) {
						if (i > 0) keyword.append("|");
						keyword.append(friends.getJSONObject(i).getString("uid"));
					}
					// With no friends the search is skipped. The empty registered list then leaves
					// both pages empty.
					if (friends.length() > 0) {
						HashMap<String, Object> returnObject = rosemaryWSFriend.friendSearch(currentUser, RosemaryType.RequestFrom.Facebook, keyword.toString());
						// Any result other than "100" leaves registeredUsers null, which is
						// treated as failure below.
						if (returnObject.containsKey("result") && returnObject.get("result").equals("100")) {
							registeredUsers = (ArrayList<User>) returnObject.get("registeredusers");
						}
					} else {
						registeredUsers = new ArrayList<User>();
					}
				} catch (Exception e) {
					friends = null;
				}

				// On failure the sign-in view is shown again.
				if (friends == null || registeredUsers == null) {
					runOnUiThread(new Runnable() {
						public void run() {
							UIAssistance.dismissProgressDialog();
							UIAssistance.showToast(ActivitySearchFriendsFacebook.this, getString(Resource.R("R.string.HUB_ERRORMSG_NETWORK_OFFLINE")));
							hub_fb_friendtype_flipper.setDisplayedChild(0);
						}
					});
					return;
				}

				// Each friend goes to the member page with its hub user, matched by the keyword
				// (kept in the user's email field), or else to the invite page.
				int[] idxMember = new int[friends.length()];
				// users is filled in step with idxMember, so users[k] belongs to friend
				// idxMember[k].
				User[] users = new User[friends.length()];
				int[] idxInvite = new int[friends.length()];
				int memberCount = 0, inviteCount = 0;
				for (int i = 0; i < friends.length(); i++) {
					User match = null;
					try {
						for (int j = 0; j < registeredUsers.size(); j++) {
							// Each match appends the Facebook name to the hub nickname: "Bob" with
							// name "Bob Lee" becomes "Bob ( Bob Lee ) ".
							if (friends.getJSONObject(i).getString("uid").equals(registeredUsers.get(j).email)) {
								match = registeredUsers.get(j);
								match.nickname = match.nickname + " ( " + friends.getJSONObject(i).getString("name") + " ) ";
							}
						}
					} catch (Exception e) {
					}
					if (match != null) {
						idxMember[memberCount] = i;
						users[memberCount++] = match;
					} else {
						idxInvite[inviteCount++] = i;
					}
				}
				// Slots past the counts are set to -1 because 0 is a valid friend index. For 5
				// friends of whom 2 are members, idxMember holds those 2 indexes and then -1, -1,
				// -1.
				for (int i = memberCount; i < idxMember.length; i++) idxMember[i] = -1;
				for (int i = inviteCount; i < idxInvite.length; i++) idxInvite[i] = -1;

				final JSONArray jsonList = friends;
				final int[] memberIdx = idxMember;
				final int[] inviteIdx = idxInvite;
				final User[] memberUsers = users;
				runOnUiThread(new Runnable() {
					public void run() {
						int layout = Resource.R("R.layout.hub_item_friend_request_to_you_cell");
						hub_lv_fb_member_adapter = new FBFriendRequestListViewAdapter(ActivitySearchFriendsFacebook.this, FriendRequestListViewAdapter.STATE_REQUEST, layout, jsonList, memberIdx, memberUsers);
						// Both adapters share the friend array and layout. The invite adapter gets
						// no users.
						hub_lv_fb_invite_adapter = new FBFriendRequestListViewAdapter(ActivitySearchFriendsFacebook.this, FriendRequestListViewAdapter.STATE_INVITE, layout, jsonList, inviteIdx, null);

						// The first bundle shows at once; the scroll listeners add the rest.
						hub_lv_fb_member_adapter.addNextBundle();
						hub_lv_fb_invite_adapter.addNextBundle();
						hub_lv_fb_member.setOnScrollListener(new OnScrollListenerForListView(ActivitySearchFriendsFacebook.this, hub_lv_fb_member, new FBOnScrollListenerForListViewDelegate(ActivitySearchFriendsFacebook.this, hub_lv_fb_member_adapter)));
						hub_lv_fb_invite.setOnScrollListener(new OnScrollListenerForListView(ActivitySearchFriendsFacebook.this, hub_lv_fb_invite, new FBOnScrollListenerForListViewDelegate(ActivitySearchFriendsFacebook.this, hub_lv_fb_invite_adapter)));
						hub_lv_fb_member.setAdapter(hub_lv_fb_member_adapter);
						hub_lv_fb_invite.setAdapter(hub_lv_fb_invite_adapter);

						hub_fb_friendtype_flipper.setDisplayedChild(1);
						// The pager is told its pages changed only after both lists have their
						// adapters.
						hub_fb_viewpager_friends.getAdapter().notifyDataSetChanged();
						UIAssistance.dismissProgressDialog();
					}
				});
			}
		}).start();
	}

	/**
	 * The view's tag holds the row position in the member adapter. Each handler passes the state
	 * for success, then the state for failure. Once a request is sent, the row offers a cancel.
	 */
	public void clickRequestToYou(View v) {
		changeRelation((Integer) v.getTag(), null, FriendRequestListViewAdapter.STATE_CANCEL, FriendRequestListViewAdapter.STATE_REQUEST);
	}

	public void clickCancelToYou(View v) {
		changeRelation((Integer) v.getTag(), RosemaryWSFriend.action_cancel, FriendRequestListViewAdapter.STATE_REQUEST, FriendRequestListViewAdapter.STATE_CANCEL);
	}

	public void clickDenyToYou(View v) {
		changeRelation((Integer) v.getTag(), RosemaryWSFriend.action_deny, FriendRequestListViewAdapter.STATE_REQUEST, FriendRequestListViewAdapter.STATE_DENY_ACCEPT);
	}

	public void clickAcceptToYou(View v) {
		changeRelation((Integer) v.getTag(), RosemaryWSFriend.action_accept, FriendRequestListViewAdapter.STATE_ADDED, FriendRequestListViewAdapter.STATE_DENY_ACCEPT);
	}

	/**
	 * Facebook gives no email address, so the hub's invite page opens empty.
	 */
	public void clickInviteToYou(View v) {
		Dashboard.startInviteFriendsPage(CSHubInternal.getInstance().getMainActivity(), null);
	}

	/**
	 * Sends a friend request (action null) or the given request action for a member row. The row
	 * shows a spinner meanwhile, then stateOnSuccess on result "100", else a toast and stateOnFail.
	 * An accepted user joins the game's friends.
	 */
	private void changeRelation(final int position, final String action, final int stateOnSuccess, final int stateOnFail) {
		final CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
		// The user is read on the UI thread before the worker starts.
		final User user = hub_lv_fb_member_adapter.getItem(position);

		// The spinner covers the row until the answer comes back.
		hub_lv_fb_member_adapter.changeState(position, FriendRequestListViewAdapter.STATE_SPINNER, hub_lv_fb_member);

		new Thread(new Runnable() {
			public void run() {
				RosemaryWSFriend rosemaryWSFriend = new RosemaryWSFriend();
				HashMap<String, String> returnObject;
				if (action == null) {
					returnObject = rosemaryWSFriend.friendRequest(currentUser, user.uid, RosemaryType.RequestFrom.Facebook);
				} else {
					returnObject = rosemaryWSFriend.friendRequestAction(currentUser, user.uid, action);
				}

				// Only result "100" counts as success, and a missing result key counts as failure.
				final boolean success = returnObject.containsKey("result") && returnObject.get("result").equals("100");
				if (success && RosemaryWSFriend.action_accept.equals(action)) {
					// An accepted user goes to the front of the game's friends.
					currentUser.getFriendsManager().getFriendsOfGame().add(0, user);
				}
				runOnUiThread(new Runnable() {
					public void run() {
						if (success) {
							hub_lv_fb_member_adapter.changeState(position, stateOnSuccess, hub_lv_fb_member);
						} else {
							UIAssistance.showToast(ActivitySearchFriendsFacebook.this, getString(Resource.R("R.string.HUB_FRIENDS_INFO_UPDATE_FAIL")));
							hub_lv_fb_member_adapter.changeState(position, stateOnFail, hub_lv_fb_member);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Lists get 30dp top padding so the first row clears the overlaid PagerTitleStrip.
	 */
	private void setAttrListViewForViewPager(ListView lv) {
		// Converts 30dp to pixels for this screen, e.g. 90 px at a density of 3.0.
		int paddingTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
		lv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		lv.setPadding(0, paddingTop, 0, 0);
		lv.setDivider(null);
		// A transparent cache color hint, so scrolling draws no solid background behind the rows.
		lv.setCacheColorHint(0);
	}

	/**
	 * Two fixed pages: Facebook friends with a hub account at 0, the others at 1.
	 */
	private class FacebookPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Object instantiateItem(ViewGroup collection, int position) {
			// The list is added at index 0 and returned as the page's key object, which
			// isViewFromObject matches by identity.
			ListView lv = (position == 0) ? hub_lv_fb_member : hub_lv_fb_invite;
			((ViewPager) collection).addView(lv, 0);
			return lv;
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
			return getString(Resource.R(position == 0 ? "R.string.HUB_FINDFRIENDS_FACEBOOK_STATUS_BAR_1" : "R.string.HUB_FINDFRIENDS_FACEBOOK_STATUS_BAR_2"));
		}
	}
}
