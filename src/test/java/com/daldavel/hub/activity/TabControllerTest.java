/*
 * Drives the hub dashboard the way a Unity game does: a HubUnityController bound to a plain
 * Activity opens it, the home tab's login page signs alice in, tabs are switched by touch, and the
 * exit button closes it. HubTestSession is reset first, and UnityPlayer.messages is cleared after
 * the join, so the final check on the last message sees only what the dashboard sent. The two
 * helpers read the visible page and switch tabs; each tab holds an ActivityGroup with its own
 * current page.
 */
package com.daldavel.hub.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.daldavel.TT.HubUnityController;
import com.daldavel.hub.api.CSHub;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.ui.Dashboard;
import com.daldavel.hub.testutil.HubTestSession;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The dashboard as a Unity game opens it: TabController with its tab groups, and the exit button. */
@RunWith(RobolectricTestRunner.class)
public class TabControllerTest {
	/** The page on top of the tab group that the dashboard shows now. */
	static Activity page(TabController tabs) {
		// The cast assumes every tab's content is an ActivityGroup; a tab showing a plain Activity
		// would throw ClassCastException here.
		return ((ActivityGroup) tabs.getCurrentActivity()).getCurrentActivity();
	}

	/**
	 * Switches tabs through the tab widget's own indicator view rather than by calling
	 * setCurrentTab, then idles the main looper so the tab's activity work finishes before the
	 * caller asserts; index uses the Dashboard.TAB_* positions.
	 */
	static void touchTab(TabController tabs, int index) {
		TabHost host = (TabHost) tabs.findViewById(Resource.R("R.id.hubTabHost"));
		// Only an ACTION_DOWN at (0,0), with zero times and meta state, is sent, and no ACTION_UP
		// follows; the assertions after each touch rely on this alone switching the tab.
		host.getTabWidget().getChildTabViewAt(index).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void unityOpensTheTabsAndHearsTheLoginMadeThereOnExit() throws Exception {
		HubTestSession.reset();
		// The game is a bare Activity; on exit the test expects an intent back to this same class.
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		HubUnityController hub = new HubUnityController(game);
		hub.Initialize("com.daldavel.test", "1");
		// Events for the game go to object "Hub", method "OnEvent", which is why the last message
		// starts "Hub.OnEvent: ".
		hub.SetEventCBFunction("Hub", "OnEvent");
		HubTestSession.join("alice");
		UnityPlayer.messages.clear();

		hub.DashBoardOpen();
		// Idling lets the work DashBoardOpen posted run before the started TabController is
		// launched from the game.
		shadowOf(Looper.getMainLooper()).idle();
		TabController tabs = HubTestSession.launch(game);
		// alice has joined but has not logged in through the hub yet, so the home tab starts on
		// ActivityLogin.
		HubTestSession.waitFor(() -> page(tabs) instanceof ActivityLogin);

		// The home tab's login page signs alice in and moves on to her own page.
		Activity login = page(tabs);
		((EditText) login.findViewById(Resource.R("R.id.editText_id"))).setText("alice");
		((EditText) login.findViewById(Resource.R("R.id.editText_pw"))).setText("alice-pw");
		// After the login the home group puts ActivityMyInfoEx on top, whose username field shows
		// the id typed in.
		login.findViewById(Resource.R("R.id.hub_myinfo_login_btn")).performClick();
		HubTestSession.waitFor(() -> page(tabs) instanceof ActivityMyInfoEx);
		assertEquals("alice", ((TextView) page(tabs).findViewById(Resource.R("R.id.hub_username"))).getText().toString());

		touchTab(tabs, Dashboard.TAB_FRIENDS);
		assertTrue(tabs.getCurrentActivity() instanceof ActivityGroupFriends);
		assertTrue(page(tabs) instanceof ActivityFriendsEx);
		touchTab(tabs, Dashboard.TAB_GAMES);
		// Dashboard keeps the selected tab index, and the touch updates it.
		assertEquals(Dashboard.TAB_GAMES, Dashboard.getTabIndex());
		assertTrue(page(tabs) instanceof ActivityGames);
		touchTab(tabs, Dashboard.TAB_HOME);
		// Coming back home still shows ActivityMyInfoEx, so the home group kept its page while
		// other tabs were shown.
		assertTrue(page(tabs) instanceof ActivityMyInfoEx);

		// Exit closes the dashboard, starts the game again, keeps the login in CSHub, and sends
		// the game a success event whose message is dashboard_login.
		tabs.findViewById(Resource.R("R.id.hubExitBtn")).performClick();
		assertFalse(Dashboard.isOpen());
		Intent back = shadowOf(game).getNextStartedActivity();
		assertEquals(game.getClass().getName(), back.getComponent().getClassName());
		assertTrue(CSHub.isUserLoggedIn());
		assertEquals("Hub.OnEvent: {\"result\":\"success\",\"message\":\"dashboard_login\"}", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));
	}
}
