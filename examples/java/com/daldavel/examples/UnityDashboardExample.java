/*
 * Host example for the hub's dashboard, opened from Unity: this Activity plays the part of Unity
 * and its C# scripts (Unity is not rebuilt), which create HubUnityController, open the dashboard
 * and the join page through it and hear its events through UnitySendMessage (the stand-in
 * com.unity3d.player.UnityPlayer prints each one). Under Robolectric two more parts are played
 * here: the player's (typing and tapping on the dashboard's pages) and the system's (launching
 * each activity the hub starts, and handing a finished page's result back to its caller).
 * Run: mvn -q test -Dtest=RunExample -Dexample=UnityDashboardExample -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.daldavel.examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.daldavel.hub.activity.ActivityFriendsEx;
import com.daldavel.hub.activity.ActivityGames;
import com.daldavel.hub.activity.ActivityJoin;
import com.daldavel.hub.activity.ActivityJoinAdditional;
import com.daldavel.hub.activity.ActivityLogin;
import com.daldavel.hub.activity.ActivityMyInfoEx;
import com.daldavel.hub.activity.TabController;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.ui.Dashboard;
import com.daldavel.hub.testutil.HubTestSession;
import com.unity3d.player.UnityPlayer;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class UnityDashboardExample extends UnityScriptExample {
	private ActivityController<TabController> dashboard;
	private ActivityJoin join;
	private ActivityJoinAdditional more;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each step waits until what it needs is on screen (or has reached Unity), then acts.
		step("Unity opens the dashboard", () -> accountsReady, () -> hub.DashBoardOpen());
		step("system launches it", () -> started(this, TabController.class), () -> {
			// The controller is kept rather than just its activity, so the dashboard can be taken
			// through pause, stop and destroy when the game returns.
			dashboard = launchController(this);
			// touchTab and the exit button look up their views in tabs.
			tabs = dashboard.get();
		});
		step("player logs in on the home tab", () -> page() instanceof ActivityLogin, () -> {
			type(page(), "editText_id", "alice");
			type(page(), "editText_pw", "alice-pw1");
			page().findViewById(Resource.R("R.id.hub_myinfo_login_btn")).performClick();
		});
		step("player opens the friends tab", () -> page() instanceof ActivityMyInfoEx, () -> {
			System.out.println("home tab shows " + text(page(), "hub_username"));
			touchTab(Dashboard.TAB_FRIENDS);
		});
		step("player opens the games tab", () -> page() instanceof ActivityFriendsEx, () -> touchTab(Dashboard.TAB_GAMES));
		step("player goes back to the home tab", () -> page() instanceof ActivityGames, () -> touchTab(Dashboard.TAB_HOME));
		step("player closes the dashboard", () -> page() instanceof ActivityMyInfoEx,
				() -> tabs.findViewById(Resource.R("R.id.hubExitBtn")).performClick());
		step("system brings the game back, closing the dashboard", () -> started(this, getClass()), () -> {
			// Takes the game's own start off Robolectric's queue of started intents, as the system
			// handles it.
			shadowOf(this).getNextStartedActivity();
			// The dashboard goes through pause, stop and destroy in the order the system would.
			dashboard.pause().stop().destroy();
		});
		// Matches any Unity message containing the event's name.
		step("Unity logs out and plays as a guest", () -> heardEvent("dashboard_login"), () -> hub.Logout(OBJECT, "OnLogout"));
		step("", () -> heard("OnLogout", 1), () -> hub.GuestLogin(OBJECT, "OnGuestLogin"));
		step("Unity opens the join page for the guest", () -> heard("OnGuestLogin", 1), () -> hub.DashBoardOpenForJoinAsGuestTrans());
		step("player fills in the join page", () -> started(this, ActivityJoin.class), () -> {
			join = launch(this);
			type(join, "editText_email", "dave@mail.example");
			type(join, "editText_password", "dave-pw1");
			type(join, "editText_username", "dave");
			((RadioGroup) join.findViewById(Resource.R("R.id.radioBtnGroup"))).getChildAt(0).performClick();
			button(join, "Join").performClick();
		});
		// A ProgressDialog is also an AlertDialog; dialogShown skips it so the confirm dialog is
		// not mistaken for a spinner.
		step("player confirms", () -> dialogShown(), () -> ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick());
		step("player fills in the additional page", () -> started(this, ActivityJoinAdditional.class), () -> {
			more = launch(this);
			more.findViewById(Resource.R("R.id.editText_Region")).performClick();
			// Tapping the region field opens an AlertDialog list of countries; the latest dialog
			// is that list.
			ListView countries = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView();
			@SuppressWarnings("unchecked")
			int canada = ((ArrayAdapter<String>) countries.getAdapter()).getPosition("Canada");
			countries.performItemClick(null, canada, canada);
			System.out.println("region chosen: " + text(more, "editText_Region"));
			// The digits are appended to what the field already shows, which is kept.
			type(more, "editText_phonenumber", text(more, "editText_phonenumber") + "5550100");
			((RadioGroup) more.findViewById(Resource.R("R.id.radioBtnGroup_gender"))).getChildAt(1).performClick();
			button(more, "Save").performClick();
		});
		// Results go back innermost first: the additional page to the join page, then the join
		// page to this activity, which calls onActivityResult.
		step("system returns the pages' results", () -> more.isFinishing(), () -> {
			HubTestSession.returnResult(more, join);
			HubTestSession.returnResult(join, this);
		});
		step("Unity signs in as the joined player", () -> heardEvent("join_as_guest"), () -> hub.Logout(OBJECT, "OnGuestLogout"));
		step("", () -> heard("OnGuestLogout", 1), () -> hub.Login(OBJECT, "OnLogin", "dave", "dave-pw1"));
		step("", () -> heard("OnLogin", 1), () -> hub.GetPlayerInfo(OBJECT, "OnPlayerInfo"));
		step("", () -> heard("OnPlayerInfo", 1), this::finish);

		join("alice");
	}

	/** What Unity's side does with the join page's result: it tells the hub. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("join page returned " + (resultCode == RESULT_OK ? "OK" : "canceled"));
		// Only RESULT_OK counts as joined; RESULT_CANCELED or any other code is reported as false.
		hub.OnResultFromJoin(resultCode == RESULT_OK);
	}

	/** Whether the hub has told Unity of that event. */
	private static boolean heardEvent(String what) {
		// Iterates under the list's own lock, the same lock friendUid takes.
		synchronized (UnityPlayer.messages) {
			for (String message : UnityPlayer.messages) {
				if (message.contains(what)) {
					return true;
				}
			}
		}
		return false;
	}

	private void touchTab(int index) {
		TabHost host = (TabHost) tabs.findViewById(Resource.R("R.id.hubTabHost"));
		// MotionEvent.obtain(0, 0, ACTION_DOWN, 0, 0, 0) is a single down event at the tab view's
		// origin, with down time and event time 0.
		host.getTabWidget().getChildTabViewAt(index).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		System.out.println("tab " + index + " shows " + page().getClass().getSimpleName());
	}

	private static void type(Activity page, String id, String text) {
		((EditText) page.findViewById(Resource.R("R.id." + id))).setText(text);
	}

	private static boolean dialogShown() {
		Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog);
	}
}
