/*
 * Host example for the signed-in player's profile page, opened from Unity: this Activity plays the
 * part of Unity and its C# scripts (Unity is not rebuilt), which create HubUnityController, log in,
 * open the dashboard and read the player's info through it; each answer reaches Unity through
 * UnitySendMessage (the stand-in com.unity3d.player.UnityPlayer prints each one). Under Robolectric
 * two more parts are played here: the player's (tapping and typing on the profile and its edit
 * pages: a new comment, gender and region) and the system's (launching each activity the hub starts
 * and handing a SINGLE_TOP intent to the page already open). After a new login the changes come
 * back from the hub server stand-in, to Unity and onto the profile page.
 * Run: mvn -q test -Dtest=RunExample -Dexample=UnityMyInfoExample -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.daldavel.examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.daldavel.hub.activity.ActivityAccountEditComment;
import com.daldavel.hub.activity.ActivityAccountEditGender;
import com.daldavel.hub.activity.ActivityAccountEditRegion;
import com.daldavel.hub.activity.ActivityMyInfoEdit;
import com.daldavel.hub.activity.ActivityMyInfoEx;
import com.daldavel.hub.activity.TabController;
import com.daldavel.hub.api.resource.Resource;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class UnityMyInfoExample extends UnityScriptExample {
	/**
	 * Kept as a controller, not just the activity, so later SINGLE_TOP intents can reach this same
	 * page through newIntent.
	 */
	private ActivityController<ActivityMyInfoEdit> edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each step waits until what it needs is on screen (or has reached Unity), then acts.
		step("Unity logs in", () -> accountsReady, () -> hub.Login(OBJECT, "OnLogin", "alice", "alice-pw1"));
		step("Unity opens the dashboard", () -> heard("OnLogin", 1), () -> hub.DashBoardOpen());
		step("system launches it", () -> started(this, TabController.class), () -> tabs = launch(this));
		step("player taps the comment on the profile page", () -> page() instanceof ActivityMyInfoEx, () -> {
			System.out.println("profile page shows " + text(page(), "hub_username") + ", comment '" + text(page(), "hub_comment") + "'");
			page().findViewById(Resource.R("R.id.hub_comment")).performClick();
		});
		step("player writes a comment and saves it", () -> started(this, ActivityAccountEditComment.class), () -> {
			Activity comment = launch(this);
			((EditText) comment.findViewById(Resource.R("R.id.editText_comment"))).setText("Raid at nine");
			button(comment, "Save").performClick();
		});
		step("system shows the edit page; player taps the gender", () -> started(this, ActivityMyInfoEdit.class), () -> {
			// launchController consumes the started intent, so the next started() call sees only
			// what the edit page starts.
			edit = launchController(this);
			System.out.println("edit page shows comment '" + text(edit.get(), "tv_comment") + "'");
			edit.get().findViewById(Resource.R("R.id.hub_myinfo_cell_gender")).performClick();
		});
		step("player picks a gender and saves it", () -> started(this, ActivityAccountEditGender.class), () -> {
			Activity gender = launch(this);
			gender.findViewById(Resource.R("R.id.editText_Gender")).performClick();
			// The gender is picked by its position in the dialog, item 1.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			button(gender, "Save").performClick();
		});
		step("system hands the change to the edit page; player taps the region", () -> started(this, ActivityMyInfoEdit.class), () -> {
			// getNextStartedActivity takes the intent off the queue. Handing it to the open edit
			// page instead of launching a new one plays the SINGLE_TOP case.
			edit.newIntent(shadowOf(this).getNextStartedActivity());
			System.out.println("edit page shows gender '" + text(edit.get(), "editText_gender") + "'");
			edit.get().findViewById(Resource.R("R.id.editText_region")).performClick();
		});
		step("player picks a region and saves it", () -> started(this, ActivityAccountEditRegion.class), () -> {
			Activity region = launch(this);
			region.findViewById(Resource.R("R.id.editText_region")).performClick();
			ListView countries = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView();
			@SuppressWarnings("unchecked")
			int canada = ((ArrayAdapter<String>) countries.getAdapter()).getPosition("Canada");
			countries.performItemClick(null, canada, canada);
			button(region, "Save").performClick();
		});
		step("system hands the change to the edit page; player goes back and closes the dashboard",
				() -> started(this, ActivityMyInfoEdit.class), () -> {
					edit.newIntent(shadowOf(this).getNextStartedActivity());
					System.out.println("edit page shows region '" + text(edit.get(), "editText_region") + "'");
					// The next step waits until this back press leaves the edit page finishing.
					edit.get().onBackPressed();
					tabs.findViewById(Resource.R("R.id.hubExitBtn")).performClick();
				});
		step("Unity logs out and in again", () -> edit.get().isFinishing(), () -> hub.Logout(OBJECT, "OnLogout"));
		step("", () -> heard("OnLogout", 1), () -> hub.Login(OBJECT, "OnLogin", "alice", "alice-pw1"));
		// Two OnLogin answers are needed, because the first login counts too.
		step("Unity reads the player's info", () -> heard("OnLogin", 2), () -> hub.GetPlayerInfo(OBJECT, "OnPlayerInfo"));
		step("Unity opens the dashboard", () -> heard("OnPlayerInfo", 1), () -> hub.DashBoardOpen());
		step("system launches it", () -> started(this, TabController.class), () -> tabs = launch(this));
		step("player taps Edit my info on the profile page", () -> page() instanceof ActivityMyInfoEx, () -> {
			System.out.println("profile page shows " + text(page(), "hub_username") + ", comment '" + text(page(), "hub_comment") + "'");
			button(page(), "Edit my info").performClick();
		});
		step("system shows the edit page", () -> started(this, ActivityMyInfoEdit.class), () -> {
			Activity page = launch(this);
			System.out.println("edit page shows comment '" + text(page, "tv_comment") + "', gender '" + text(page, "editText_gender")
					+ "', region '" + text(page, "editText_region") + "'");
			// Finishing ends the poll loop and the example.
			finish();
		});

		// Only alice is joined. The first step waits until that is done.
		join("alice");
	}
}
