/*
 * Host example for the dashboard's Games tab, opened from Unity: this Activity plays the part of
 * Unity and its C# scripts (Unity is not rebuilt), which create HubUnityController, log in and open
 * the dashboard; each answer reaches Unity through UnitySendMessage (the stand-in
 * com.unity3d.player.UnityPlayer prints each one). Under Robolectric two more parts are played
 * here: the player's (tapping the Games tab and a game in its list) and the system's (launching the
 * activity the hub starts). The games and their pages come from the hub server stand-in. Last, the
 * host activity's Java side asks the update check (CSHubUpdate) as the game comes back to the front.
 * Run: mvn -q test -Dtest=RunExample -Dexample=UnityGamesExample -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.daldavel.examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.daldavel.TT.HubUnityController;
import com.daldavel.hub.activity.ActivityGames;
import com.daldavel.hub.activity.ActivityGamesDesc;
import com.daldavel.hub.activity.TabController;
import com.daldavel.hub.api.CSHub;
import com.daldavel.hub.api.CSHubUpdate;
import com.daldavel.hub.api.asyncdelegate.AsyncDelegateBasic;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.rosemary.RosemaryWSAuth;
import com.daldavel.hub.util.Util;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

public class UnityGamesExample extends Activity {
	/** The game object that receives every answer, as in a Unity scene. */
	static final String OBJECT = "HubBridge";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<String> names = new ArrayList<String>();
	private final List<BooleanSupplier> waits = new ArrayList<BooleanSupplier>();
	private final List<Runnable> actions = new ArrayList<Runnable>();
	private int next = 0;
	private volatile boolean accountReady = false;
	private volatile boolean updateAnswered = false;
	private HubUnityController hub;
	private TabController tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// What a Unity script does at start.
		hub = new HubUnityController(this);
		hub.Initialize("com.daldavel.examples", "1");
		hub.SetEventCBFunction(OBJECT, "OnHubEvent");

		// Each step waits until what it needs is on screen (or has reached Unity), then acts.
		step("Unity logs in", () -> accountReady, () -> hub.Login(OBJECT, "OnLogin", "alice", "alice-pw1"));
		step("Unity opens the dashboard", () -> heard("OnLogin"), () -> hub.DashBoardOpen());
		step("system launches it; player taps the Games tab", () -> started(TabController.class), () -> {
			tabs = (TabController) launch();
			((TabHost) tabs.findViewById(Resource.R("R.id.hubTabHost"))).getTabWidget().getChildTabViewAt(2).performClick();
		});
		step("player taps the first game in the list", () -> gameRows() > 0, () -> {
			ListView list = page().findViewById(Resource.R("R.id.game_list_view"));
			for (int row = 1; row < list.getChildCount(); row++) {
				System.out.println("Games tab lists " + text(list.getChildAt(row), "name") + " by " + text(list.getChildAt(row), "publisher"));
			}
			list.performItemClick(null, 1, 1);
		});
		step("the game's description opens in the tab", () -> page() instanceof ActivityGamesDesc, () -> {
			WebView web = page().findViewById(Resource.R("R.id.webview"));
			System.out.println("description page loads " + shadowOf(web).getLastLoadedUrl());
			tabs.findViewById(Resource.R("R.id.hubExitBtn")).performClick();
			askUpdate();
		});
		step("", () -> updateAnswered, this::finish);

		// Not Unity's part: the hub server stand-in starts empty, so alice joins first.
		new Thread(() -> {
			new RosemaryWSAuth().setJoin("alice", "alice@mail.example", Util.getMD5Hash("alice-pw1".getBytes()), "20");
			accountReady = true;
		}).start();
		handler.post(this::poll);
	}

	/** The host activity's Java side: the player is back in the game, which the update check reports. */
	private void askUpdate() {
		new Thread(() -> CSHubUpdate.getInstance().changeStatus(CSHub.getCurrentUser(), true, new AsyncDelegateBasic() {
			public void onSuccess(Object returnObj) {
				System.out.println("update check answers: result " + ((Map<?, ?>) returnObj).get("result"));
				updateAnswered = true;
			}

			public void onFail(Object returnObj, String code, String message) {
				System.out.println("update check answers " + code + ": " + message);
				updateAnswered = true;
			}
		})).start();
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

	/** Whether Unity has had an answer to that callback. */
	private boolean heard(String callback) {
		synchronized (UnityPlayer.messages) {
			for (String message : UnityPlayer.messages) {
				if (message.startsWith(OBJECT + "." + callback + ":")) {
					return true;
				}
			}
		}
		return false;
	}

	/** The page on top of the dashboard's current tab. */
	private Activity page() {
		return tabs == null ? null : ((ActivityGroup) tabs.getCurrentActivity()).getCurrentActivity();
	}

	private static String text(View row, String id) {
		return ((TextView) row.findViewById(Resource.R("R.id." + id))).getText().toString();
	}

	/** The games the Games tab's list shows so far (its first row is the header). */
	private int gameRows() {
		if (!(page() instanceof ActivityGames)) {
			return 0;
		}
		ListAdapter rows = ((ListView) page().findViewById(Resource.R("R.id.game_list_view"))).getAdapter();
		return Math.min(rows.getCount(), ((ListView) page().findViewById(Resource.R("R.id.game_list_view"))).getChildCount()) - 1;
	}

	// The system's part, which Robolectric leaves to the caller.

	private boolean started(Class<? extends Activity> type) {
		Intent intent = shadowOf(this).peekNextStartedActivity();
		return intent != null && intent.getComponent().getClassName().equals(type.getName());
	}

	/** Launches the activity the hub started, as Android would. */
	@SuppressWarnings("unchecked")
	private Activity launch() {
		Intent intent = shadowOf(this).getNextStartedActivity();
		try {
			return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
