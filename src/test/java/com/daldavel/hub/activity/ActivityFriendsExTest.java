/*
 * Checks the Friends tab under Robolectric. openTab builds the tab group and waits until it hosts
 * ActivityFriendsEx, and page finds, among the view pager's child lists, the one bound to a given
 * adapter once it has rows. One test has two users ask alice for friendship, accepts one request
 * and denies the other from the third page, and checks the server's friend and request lists. The
 * other gives alice fourteen friends and scrolls the friend list until everything has paged in.
 * Each test calls join and login before opening the tab, and setUp's start comes first.
 */
package com.daldavel.hub.activity;

import static com.daldavel.hub.testutil.HubTestSession.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.api.ui.ViewChanger;
import com.daldavel.hub.rosemary.RosemaryType;
import com.daldavel.hub.rosemary.RosemaryWSFriend;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Friends tab: ActivityFriendsEx as the tab's group ActivityGroupFriends starts it. */
@RunWith(RobolectricTestRunner.class)
public class ActivityFriendsExTest {
	private Activity host;

	@Before
	public void setUp() throws Exception {
		host = start();
	}

	private static ActivityFriendsEx openTab() throws InterruptedException {
		ActivityGroupFriends group = Robolectric.buildActivity(ActivityGroupFriends.class).setup().get();
		// The group starts its child page itself, so the current activity is polled until it is
		// the friends page.
		waitFor(() -> group.getLocalActivityManager().getCurrentActivity() instanceof ActivityFriendsEx);
		return (ActivityFriendsEx) group.getLocalActivityManager().getCurrentActivity();
	}

	/** The pager's list showing that adapter's rows. */
	private static ListView page(ViewPager pager, Object adapter) throws InterruptedException {
		ListView[] found = new ListView[1];
		waitFor(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				if (pager.getChildAt(i) instanceof ListView) {
					ListView list = (ListView) pager.getChildAt(i);
					// A list with header or footer views wraps its adapter, so the wrapped adapter
					// is compared instead; matching the wrapper by identity would never succeed.
					Object shown = list.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
					// The loop keeps the last matching list, and the wait continues until that
					// list has laid out at least one row.
					found[0] = shown == adapter ? list : found[0];
				}
			}
			return found[0] != null && found[0].getChildCount() > 0;
		});
		return found[0];
	}

	@Test
	public void requestsToMeAreAcceptedAndDenied() throws Exception {
		join("alice", "bob", "carol");
		String alice = session("alice").uid;
		new RosemaryWSFriend().friendRequest(session("bob"), alice, RosemaryType.RequestFrom.HubSearch);
		new RosemaryWSFriend().friendRequest(session("carol"), alice, RosemaryType.RequestFrom.HubSearch);
		CurrentUser me = login(host, "alice");

		ActivityFriendsEx friends = openTab();
		waitFor(() -> friends.hub_lv_friend_request_to_me_adapter.getCount() == 2);
		ViewPager pager = friends.findViewById(Resource.R("R.id.hub_viewpager_friends"));
		// Page index 2 holds the requests made to alice.
		pager.setCurrentItem(2);
		ListView requests = page(pager, friends.hub_lv_friend_request_to_me_adapter);
		assertEquals("bob", ((TextView) row(requests, 0, "name")).getText().toString());

		row(requests, 0, "btn_accept").performClick();
		// Accepting flips the row's buttons to the added state and puts bob into the game friend
		// adapter; denying leaves the flipper on the request state.
		waitFor(() -> shown(row(requests, 0, "btns_flipper"), FriendRequestListViewAdapter.STATE_ADDED));
		assertEquals("bob", friends.hub_lv_friend_game_adapter.getItem(0).nickname);
		row(requests, 1, "btn_deny").performClick();
		waitFor(() -> shown(row(requests, 1, "btns_flipper"), FriendRequestListViewAdapter.STATE_REQUEST));

		List<String> friendNames = new ArrayList<String>();
		for (User u : (ArrayList<User>) new RosemaryWSFriend().friendList(me, me.uid, 10, 0, "all").get("friends")) {
			friendNames.add(u.nickname);
		}
		// Only bob is a friend on the server and no requests remain, so the deny removed carol's
		// request instead of accepting it.
		assertEquals(List.of("bob"), friendNames);
		assertTrue(((ArrayList<?>) new RosemaryWSFriend().friendRequestList(me).get("friendrequests")).isEmpty());
	}

	@Test
	public void friendListPagesInAsItScrolls() throws Exception {
		List<CurrentUser> others = new ArrayList<CurrentUser>();
		join("alice");
		// Joins friend10 through friend23, fourteen users, each of whom is made alice's friend
		// below.
		for (int i = 10; i < 24; i++) {
			join("friend" + i);
			others.add(session("friend" + i));
		}
		CurrentUser alice = session("alice");
		for (CurrentUser other : others) {
			befriend(other, alice);
		}
		// The login keeps the first 3; the list shows them and pages in 10 more while its end is in view.
		CurrentUser me = login(host, "alice");
		// The tab is opened only after these three are in, so its first page starts from them.
		waitFor(() -> me.getFriendsManager().getFriendsOfGame().size() == 3);

		ActivityFriendsEx friends = openTab();
		ListView list = page((ViewPager) friends.findViewById(Resource.R("R.id.hub_viewpager_friends")), friends.hub_lv_friend_game_adapter);
		waitFor(() -> friends.hub_lv_friend_game_adapter.getCount() == 13);
		// Selecting position 13 brings the end of the list into view, which loads the remaining
		// friend for 14 in all.
		list.setSelection(13);
		waitFor(() -> friends.hub_lv_friend_game_adapter.getCount() == 14);
		list.setSelection(14);
		// The footer is the last child once the list has laid out its end.
		waitFor(() -> list.getChildAt(list.getChildCount() - 1) instanceof ViewChanger
				&& shown((ViewChanger) list.getChildAt(list.getChildCount() - 1), 1));
		// The last friend joined, friend23, sits at the final index, 13.
		assertEquals("friend23", friends.hub_lv_friend_game_adapter.getItem(13).nickname);
	}
}
