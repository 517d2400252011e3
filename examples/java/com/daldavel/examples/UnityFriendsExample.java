/*
 * Host example for the dashboard's friends and direct-message pages, opened from Unity: this
 * Activity plays the part of Unity and its C# scripts (Unity is not rebuilt), which create
 * HubUnityController, log in and out, open the dashboard, read the friend list and write a message
 * through it; each answer reaches Unity through UnitySendMessage (the stand-in
 * com.unity3d.player.UnityPlayer prints each one). Under Robolectric two more parts are played
 * here: the players' (tapping and typing on the pages) and the system's (launching each activity
 * the hub starts). alice finds bobby through the hub search and asks him; bobby accepts on the
 * Friends tab; bobby's script writes to alice; alice's message list shows it and she answers
 * through the write page, which bobby's list then shows.
 * Run: mvn -q test -Dtest=RunExample -Dexample=UnityFriendsExample -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.daldavel.examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.daldavel.hub.activity.ActivityDirectMessage;
import com.daldavel.hub.activity.ActivityDirectMessageWrite;
import com.daldavel.hub.activity.ActivityFriendsEx;
import com.daldavel.hub.activity.ActivitySearchFriends;
import com.daldavel.hub.activity.ActivitySearchFriendsHub;
import com.daldavel.hub.activity.FriendRequestListViewAdapter;
import com.daldavel.hub.activity.TabController;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.ui.Dashboard;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class UnityFriendsExample extends UnityScriptExample {
	/**
	 * Activities launched by earlier steps and used by later ones.
	 */
	private Activity menu, search, messages, write;
	/**
	 * Reused: first the search results, then the requests to bobby.
	 */
	private ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each step waits until what it needs is on screen (or has reached Unity), then acts.
		step("Unity logs in as alice", () -> accountsReady, () -> hub.Login(OBJECT, "OnLogin", "alice", "alice-pw1"));
		step("Unity opens the dashboard", () -> heard("OnLogin", 1), () -> hub.DashBoardOpen());
		step("system launches it; alice taps the Friends tab", () -> started(this, TabController.class), () -> {
			tabs = launch(this);
			TabHost tabHost = tabs.findViewById(Resource.R("R.id.hubTabHost"));
			tabHost.getTabWidget().getChildTabViewAt(Dashboard.TAB_FRIENDS).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		});
		step("alice taps the search button", () -> page() instanceof ActivityFriendsEx,
				() -> page().findViewById(Resource.R("R.id.hub_btn_search_friends")).performClick());
		step("system shows the search menu; alice picks searching the hub", () -> started(this, ActivitySearchFriends.class), () -> {
			menu = launch(this);
			ListView entries = menu.findViewById(Resource.R("R.id.hub_lv_find_friends"));
			System.out.println("search menu shows " + texts(entries, "name"));
			shadowOf(entries).performItemClick(0);
		});
		step("system shows the hub search; alice searches for bobby", () -> started(menu, ActivitySearchFriendsHub.class), () -> {
			search = launch(menu);
			((EditText) search.findViewById(Resource.R("R.id.editText_search"))).setText("bobby");
			button(search, "Search").performClick();
			// Captured now, while rows arrive later; the next step polls its child count.
			list = search.findViewById(Resource.R("R.id.hub_lv_friend_request_to_you"));
		});
		step("alice taps Add on bobby's row", () -> list.getChildCount() > 0, () -> {
			System.out.println("search results show " + texts(list, "name"));
			list.getChildAt(0).findViewById(Resource.R("R.id.btn_request")).performClick();
		});
		// STATE_CANCEL is used as the index of the flipper child that must be visible.
		step("alice goes back twice and closes the dashboard", () -> shown(list.getChildAt(0), FriendRequestListViewAdapter.STATE_CANCEL), () -> {
			System.out.println("bobby's row now offers to cancel the request");
			search.onBackPressed();
			menu.onBackPressed();
			tabs.findViewById(Resource.R("R.id.hubExitBtn")).performClick();
		});
		step("Unity logs out", () -> !Dashboard.isOpen(), () -> hub.Logout(OBJECT, "OnLogout"));
		step("Unity logs in as bobby", () -> heard("OnLogout", 1), () -> hub.Login(OBJECT, "OnLogin", "bobby", "bobby-pw1"));
		// heard counts the answers of that name since the start. Logins here are the 2nd of 4, and
		// the logout counts run from 1 to 3.
		step("Unity opens the dashboard", () -> heard("OnLogin", 2), () -> hub.DashBoardOpen());
		step("system launches it on the Friends tab; bobby swipes to the requests to him", () -> started(this, TabController.class), () -> {
			tabs = launch(this);
		});
		// Waits until the page is the Friends tab and its request adapter holds a request. Then it
		// switches the pager to page index 2.
		step("", () -> page() instanceof ActivityFriendsEx && ((ActivityFriendsEx) page()).hub_lv_friend_request_to_me_adapter.getCount() > 0, () -> {
			ViewPager pager = page().findViewById(Resource.R("R.id.hub_viewpager_friends"));
			pager.setCurrentItem(2);
			// Cleared so the next condition finds the request list instead of reusing alice's
			// search list.
			list = null;
		});
		// The condition also stores the list. requestsToMe stays null until the list backed by the
		// request adapter shows a row.
		step("bobby taps Accept on alice's row", () -> (list = requestsToMe()) != null, () -> {
			System.out.println("requests to bobby show " + texts(list, "name"));
			list.getChildAt(0).findViewById(Resource.R("R.id.btn_accept")).performClick();
		});
		step("bobby closes the dashboard", () -> shown(list.getChildAt(0), FriendRequestListViewAdapter.STATE_ADDED), () -> {
			System.out.println("alice's row now shows her as a friend; friends in this game: "
					+ ((ActivityFriendsEx) page()).hub_lv_friend_game_adapter.getItem(0).nickname);
			tabs.findViewById(Resource.R("R.id.hubExitBtn")).performClick();
		});
		step("Unity reads bobby's friend list", () -> !Dashboard.isOpen(), () -> hub.GetFriendList(OBJECT, "OnFriendList", 10, 0));
		step("Unity writes to the friend alice", () -> heard("OnFriendList", 1), () -> {
			// Reads the last OnFriendList answer. A friend missing from it gives null as the uid.
			hub.MessageWrite(OBJECT, "OnMessageWrite", friendUid("alice"), "Thanks for the add, alice! Duel at nine?");
		});
		step("Unity logs out", () -> heard("OnMessageWrite", 1), () -> hub.Logout(OBJECT, "OnLogout"));
		step("Unity logs in as alice", () -> heard("OnLogout", 2), () -> hub.Login(OBJECT, "OnLogin", "alice", "alice-pw1"));
		step("alice opens her messages, as the My info page's message entry does", () -> heard("OnLogin", 3), () -> {
			// Started on this activity, so launch(this) picks the page up like any page the hub
			// starts.
			startActivity(new Intent(this, ActivityDirectMessage.class));
			messages = launch(this);
		});
		// Tapping a row opens a dialog of choices; item 1 is the second choice, writing back.
		step("alice taps bobby's message and picks writing back", () -> texts(messageList(messages), "tv_message").size() > 0, () -> {
			ListView rows = messageList(messages);
			System.out.println("alice's message list shows " + texts(rows, "tv_message"));
			rows.performItemClick(rows.getChildAt(0), 0, 0);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		});
		step("system shows the write page; alice writes and sends", () -> started(messages, ActivityDirectMessageWrite.class), () -> {
			write = launch(messages);
			((EditText) write.findViewById(Resource.R("R.id.editText_message"))).setText("See you at nine, bobby!");
			button(write, "Send").performClick();
		});
		// The write page finishes once the message has been sent.
		step("Unity logs out", () -> write.isFinishing(), () -> {
			System.out.println("write page says '" + ShadowToast.getTextOfLatestToast() + "' and closes");
			hub.Logout(OBJECT, "OnLogout");
		});
		step("Unity logs in as bobby", () -> heard("OnLogout", 3), () -> hub.Login(OBJECT, "OnLogin", "bobby", "bobby-pw1"));
		step("bobby opens his messages", () -> heard("OnLogin", 4), () -> {
			startActivity(new Intent(this, ActivityDirectMessage.class));
			messages = launch(this);
		});
		// Needs at least two message texts in bobby's list.
		step("", () -> texts(messageList(messages), "tv_message").size() > 1, () -> {
			System.out.println("bobby's message list shows " + texts(messageList(messages), "tv_message"));
			finish();
		});

		join("alice", "bobby");
	}

	/** What a script reads from the last friend list answer: the uid of the friend with that name. */
	private static String friendUid(String nickname) {
		String answer = null;
		synchronized (UnityPlayer.messages) {
			for (String message : UnityPlayer.messages) {
				// Keeps the last matching answer. The prefix "<OBJECT>.OnFriendList: " is
				// OBJECT.length() + 15 characters, since ".OnFriendList: " is 15.
				answer = message.startsWith(OBJECT + ".OnFriendList: ") ? message.substring(OBJECT.length() + 15) : answer;
			}
		}
		try {
			// With no answer heard, parsing fails and the error leaves as IllegalStateException.
			JSONArray friends = new JSONObject(answer).getJSONArray("friend_array");
			for (int i = 0; i < friends.length(); i++) {
				if (friends.getJSONObject(i).getString("nickname").equals(nickname)) {
					return friends.getJSONObject(i).getString("uid");
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// No friend has that nickname.
		return null;
	}

	/** The Friends tab's list of requests to the player, once it shows a row. */
	private ListView requestsToMe() {
		ViewGroup pager = page().findViewById(Resource.R("R.id.hub_viewpager_friends"));
		// Only a ListView child that already shows a row qualifies.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i) instanceof ListView && ((ListView) pager.getChildAt(i)).getChildCount() > 0) {
				ListView rows = (ListView) pager.getChildAt(i);
				// A list with headers or footers wraps its adapter in HeaderViewListAdapter, so it
				// is unwrapped before the identity check.
				Object adapter = rows.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter() : rows.getAdapter();
				if (adapter == ((ActivityFriendsEx) page()).hub_lv_friend_request_to_me_adapter) {
					return rows;
				}
			}
		}
		return null;
	}

	/** The list of a message page, which the page puts under its refresh button. */
	private static ListView messageList(Activity page) {
		// Child 1 of the contents view; any other layout there makes the cast fail.
		return (ListView) ((ViewGroup) page.findViewById(Resource.R("R.id.contents"))).getChildAt(1);
	}

	/** The texts of the views with that id in a list's rows. */
	private static List<String> texts(ListView rows, String id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			View text = rows.getChildAt(i).findViewById(Resource.R("R.id." + id));
			// Rows without that view are skipped.
			if (text != null) {
				texts.add(((TextView) text).getText().toString());
			}
		}
		return texts;
	}

	/** Whether a row's button changer shows that state. */
	private static boolean shown(View row, int state) {
		ViewGroup changer = row.findViewById(Resource.R("R.id.btns_flipper"));
		// state doubles as the index of the flipper's child.
		return changer.getChildAt(state).getVisibility() == View.VISIBLE;
	}
}
