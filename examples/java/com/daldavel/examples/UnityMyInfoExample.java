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
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavel.TT.HubUnityController;
import com.daldavel.hub.activity.ActivityAccountEditComment;
import com.daldavel.hub.activity.ActivityAccountEditGender;
import com.daldavel.hub.activity.ActivityAccountEditRegion;
import com.daldavel.hub.activity.ActivityMyInfoEdit;
import com.daldavel.hub.activity.ActivityMyInfoEx;
import com.daldavel.hub.activity.TabController;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.rosemary.RosemaryWSAuth;
import com.daldavel.hub.util.Util;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class UnityMyInfoExample extends Activity {
	/** The game object that receives every answer, as in a Unity scene. */
	static final String OBJECT = "HubBridge";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<String> names = new ArrayList<String>();
	private final List<BooleanSupplier> waits = new ArrayList<BooleanSupplier>();
	private final List<Runnable> actions = new ArrayList<Runnable>();
	private int next = 0;
	private boolean accountReady = false;
	private HubUnityController hub;
	private TabController tabs;
	private ActivityController<ActivityMyInfoEdit> edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// What a Unity script does at start.
		hub = new HubUnityController(this);
		hub.Initialize("com.daldavel.examples", "1");
		hub.SetEventCBFunction(OBJECT, "OnHubEvent");

		// Each step waits until what it needs is on screen (or has reached Unity), then acts.
		step("Unity logs in", () -> accountReady, () -> hub.Login(OBJECT, "OnLogin", "alice", "alice-pw1"));
		step("Unity opens the dashboard", () -> heard("OnLogin", 1), () -> hub.DashBoardOpen());
		step("system launches it", () -> started(TabController.class), () -> tabs = this.<TabController>launch().get());
		step("player taps the comment on the profile page", () -> page() instanceof ActivityMyInfoEx, () -> {
			System.out.println("profile page shows " + text(page(), "hub_username") + ", comment '" + text(page(), "hub_comment") + "'");
			page().findViewById(Resource.R("R.id.hub_comment")).performClick();
		});
		step("player writes a comment and saves it", () -> started(ActivityAccountEditComment.class), () -> {
			Activity comment = launch().get();
			((EditText) comment.findViewById(Resource.R("R.id.editText_comment"))).setText("Raid at nine");
			button(comment, "Save").performClick();
		});
		step("system shows the edit page; player taps the gender", () -> started(ActivityMyInfoEdit.class), () -> {
			edit = launch();
			System.out.println("edit page shows comment '" + text(edit.get(), "tv_comment") + "'");
			edit.get().findViewById(Resource.R("R.id.hub_myinfo_cell_gender")).performClick();
		});
		step("player picks a gender and saves it", () -> started(ActivityAccountEditGender.class), () -> {
			Activity gender = launch().get();
			gender.findViewById(Resource.R("R.id.editText_Gender")).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			button(gender, "Save").performClick();
		});
		step("system hands the change to the edit page; player taps the region", () -> started(ActivityMyInfoEdit.class), () -> {
			edit.newIntent(shadowOf(this).getNextStartedActivity());
			System.out.println("edit page shows gender '" + text(edit.get(), "editText_gender") + "'");
			edit.get().findViewById(Resource.R("R.id.editText_region")).performClick();
		});
		step("player picks a region and saves it", () -> started(ActivityAccountEditRegion.class), () -> {
			Activity region = launch().get();
			region.findViewById(Resource.R("R.id.editText_region")).performClick();
			ListView countries = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView();
			@SuppressWarnings("unchecked")
			int canada = ((ArrayAdapter<String>) countries.getAdapter()).getPosition("Canada");
			countries.performItemClick(null, canada, canada);
			button(region, "Save").performClick();
		});
		step("system hands the change to the edit page; player goes back and closes the dashboard",
				() -> started(ActivityMyInfoEdit.class), () -> {
					edit.newIntent(shadowOf(this).getNextStartedActivity());
					System.out.println("edit page shows region '" + text(edit.get(), "editText_region") + "'");
					edit.get().onBackPressed();
					tabs.findViewById(Resource.R("R.id.hubExitBtn")).performClick();
				});
		step("Unity logs out and in again", () -> edit.get().isFinishing(), () -> hub.Logout(OBJECT, "OnLogout"));
		step("", () -> heard("OnLogout", 1), () -> hub.Login(OBJECT, "OnLogin", "alice", "alice-pw1"));
		step("Unity reads the player's info", () -> heard("OnLogin", 2), () -> hub.GetPlayerInfo(OBJECT, "OnPlayerInfo"));
		step("Unity opens the dashboard", () -> heard("OnPlayerInfo", 1), () -> hub.DashBoardOpen());
		step("system launches it", () -> started(TabController.class), () -> tabs = this.<TabController>launch().get());
		step("player taps Edit my info on the profile page", () -> page() instanceof ActivityMyInfoEx, () -> {
			System.out.println("profile page shows " + text(page(), "hub_username") + ", comment '" + text(page(), "hub_comment") + "'");
			button(page(), "Edit my info").performClick();
		});
		step("system shows the edit page", () -> started(ActivityMyInfoEdit.class), () -> {
			Activity page = launch().get();
			System.out.println("edit page shows comment '" + text(page, "tv_comment") + "', gender '" + text(page, "editText_gender")
					+ "', region '" + text(page, "editText_region") + "'");
			finish();
		});

		// Not Unity's part: the hub server stand-in starts empty, so alice joins first.
		new Thread(() -> {
			new RosemaryWSAuth().setJoin("alice", "alice@mail.example", Util.getMD5Hash("alice-pw1".getBytes()), "20");
			accountReady = true;
		}).start();
		handler.post(this::poll);
	}

	private void step(String name, BooleanSupplier ready, Runnable action) {
		names.add(name);
		waits.add(ready);
		actions.add(action);
	}

	private void poll() {
		if (next < actions.size() && waits.get(next).getAsBoolean()) {
			if (!names.get(next).isEmpty()) {
				System.out.println("-- " + names.get(next));
			}
			actions.get(next++).run();
		}
		if (!isFinishing()) {
			handler.postDelayed(this::poll, 50);
		}
	}

	/** Whether Unity has had at least that many answers to that callback. */
	private boolean heard(String callback, int times) {
		int count = 0;
		synchronized (UnityPlayer.messages) {
			for (String message : UnityPlayer.messages) {
				if (message.startsWith(OBJECT + "." + callback + ":")) {
					count++;
				}
			}
		}
		return count >= times;
	}

	/** The page on top of the dashboard's current tab. */
	private Activity page() {
		return tabs == null ? null : ((ActivityGroup) tabs.getCurrentActivity()).getCurrentActivity();
	}

	private static String text(Activity page, String id) {
		return ((TextView) page.findViewById(Resource.R("R.id." + id))).getText().toString();
	}

	private static View button(Activity page, String text) {
		ArrayList<View> found = new ArrayList<View>();
		page.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	// The system's part, which Robolectric leaves to the caller.

	private boolean started(Class<? extends Activity> type) {
		Intent intent = shadowOf(this).peekNextStartedActivity();
		return intent != null && intent.getComponent().getClassName().equals(type.getName());
	}

	/** Launches the activity the hub started, as Android would. */
	@SuppressWarnings("unchecked")
	private <T extends Activity> ActivityController<T> launch() {
		Intent intent = shadowOf(this).getNextStartedActivity();
		try {
			return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
