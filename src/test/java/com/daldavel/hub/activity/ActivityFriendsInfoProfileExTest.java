/*
 * Opens a friend's profile the way the Friends tab does and checks both profile pages against the
 * server. setUp gives bob a comment, makes alice, carol and dave his friends, logs alice in,
 * builds the tab group and taps the first row of the game friend list. It keeps the intent the
 * group started, and each test builds its page from that intent. gameList and names read the tab's
 * list and the names a list shows, and status asks the server how alice stands with bob.
 */
package com.daldavel.hub.activity;

import static com.daldavel.hub.testutil.HubTestSession.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.rosemary.RosemaryWSAccount;
import com.daldavel.hub.rosemary.RosemaryWSFriend;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A friend's profile, opened as the Friends tab opens it (Dashboard.startProfilePage from a row of
 * the friend list), with its add / delete button and its "more friends" and "more games" pages.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityFriendsInfoProfileExTest {
	private Intent profile;
	private CurrentUser me;

	@Before
	public void setUp() throws Exception {
		Activity host = start();
		join("alice", "bob", "carol", "dave");
		CurrentUser bob = session("bob");
		// This comment is what the profile page later shows under bob's name.
		new RosemaryWSAccount().setAccountInfoModify(bob, "8", "Arena regular", "");
		befriend(bob, session("alice"));
		befriend(session("carol"), bob);
		befriend(session("dave"), bob);
		me = login(host, "alice");

		ActivityGroupFriends group = Robolectric.buildActivity(ActivityGroupFriends.class).setup().get();
		waitFor(() -> group.getLocalActivityManager().getCurrentActivity() instanceof ActivityFriendsEx);
		ActivityFriendsEx friends = (ActivityFriendsEx) group.getLocalActivityManager().getCurrentActivity();
		ListView[] list = new ListView[1];
		// The assignment inside the condition keeps the list found on the poll that succeeds.
		waitFor(() -> (list[0] = gameList(friends)) != null);
		// Row 0 is bob, alice's only friend.
		list[0].performItemClick(list[0].getChildAt(0), 0, 0);
		profile = shadowOf((Activity) group).getNextStartedActivity();
	}

	/** The Friends tab's list of friends in this game, once it shows a row. */
	private static ListView gameList(ActivityFriendsEx friends) {
		ViewPager pager = friends.findViewById(Resource.R("R.id.hub_viewpager_friends"));
		for (int i = 0; i < pager.getChildCount(); i++) {
			// A count above one is required, so a list holding a single child is not taken yet.
			if (pager.getChildAt(i) instanceof ListView && ((ListView) pager.getChildAt(i)).getChildCount() > 1) {
				return (ListView) pager.getChildAt(i);
			}
		}
		return null;
	}

	/** The names a list's rows show. */
	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View name = list.getChildAt(i).findViewById(Resource.R("R.id.name"));
			if (name != null) {
				names.add(((TextView) name).getText().toString());
			}
		}
		return names;
	}

	private String status() {
		// bob's uid comes from the user parcelled in the profile intent, and the reply's status
		// entry is turned into text.
		return new RosemaryWSFriend().friendProfile(me, ((User) profile.getParcelableExtra("user")).uid, 0, 0).get("status").toString();
	}

	@Test
	public void showsTheFriendDeletesAndAddsAndOpensMoreFriendsAndGames() throws Exception {
		assertEquals(ActivityFriendsInfoProfileEx.class.getName(), profile.getComponent().getClassName());
		ActivityFriendsInfoProfileEx page = Robolectric.buildActivity(ActivityFriendsInfoProfileEx.class, profile).setup().get();
		TextView comment = page.findViewById(Resource.R("R.id.hub_tv_profile_comment"));
		waitFor(() -> comment.getText().length() > 0);
		assertEquals("bob", ((TextView) page.findViewById(Resource.R("R.id.hub_tv_profile_username"))).getText().toString());
		assertEquals("Arena regular", comment.getText().toString());
		View flipper = page.findViewById(Resource.R("R.id.hub_friend_btn_flipper"));
		// Flipper child 2 shows while bob is a friend; deleting shows child 1 with status none,
		// and adding sends a request, so the status reads request rather than a restored
		// friendship.
		assertEquals(true, shown(flipper, 2));

		page.findViewById(Resource.R("R.id.hub_btn_delete_friend")).performClick();
		waitFor(() -> shown(flipper, 1));
		assertEquals("none", status());
		page.findViewById(Resource.R("R.id.hub_btn_add_friend")).performClick();
		waitFor(() -> shown(flipper, 2));
		assertEquals("request", status());

		// Each more-button starts a page from the profile page, and launch builds it from that
		// started intent.
		page.clickMoreFriends(null);
		Activity moreFriends = launch(page);
		ListView friendList = moreFriends.findViewById(Resource.R("R.id.hub_lv_friends_list"));
		waitFor(() -> names(friendList).size() == 2);
		// By now alice is no longer bob's friend, so the list holds only carol and dave.
		assertEquals(List.of("carol", "dave"), names(friendList));
		page.clickMoreGames(null);
		Activity moreGames = launch(page);
		ListView gameList = moreGames.findViewById(Resource.R("R.id.hub_lv_games_list"));
		waitFor(() -> names(gameList).size() == 1);
		assertEquals(List.of("Game 1"), names(gameList));
	}

	@Test
	public void olderProfilePageShowsTheFriendWithUpToThreeOfEach() throws Exception {
		// The older profile page takes the same intent; in this test the friendship is intact, so
		// alice is listed with carol and dave.
		ActivityFriendsInfoProfile page = Robolectric.buildActivity(ActivityFriendsInfoProfile.class, profile).setup().get();
		ListView friendList = page.findViewById(Resource.R("R.id.hub_lv_friends"));
		waitFor(() -> names(friendList).size() == 3);
		assertEquals("bob", ((TextView) page.findViewById(Resource.R("R.id.hub_tv_profile_username"))).getText().toString());
		assertEquals(List.of("alice", "carol", "dave"), names(friendList));
		assertEquals(List.of("Game 1"), names((ListView) page.findViewById(Resource.R("R.id.hub_lv_games"))));
	}
}
