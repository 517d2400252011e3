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

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.daldavel.hub.activity.ActivityGames;
import com.daldavel.hub.activity.ActivityGamesDesc;
import com.daldavel.hub.activity.TabController;
import com.daldavel.hub.api.CSHub;
import com.daldavel.hub.api.CSHubUpdate;
import com.daldavel.hub.api.asyncdelegate.AsyncDelegateBasic;
import com.daldavel.hub.api.resource.Resource;

import java.util.Map;

public class UnityGamesExample extends UnityScriptExample {
	/**
	 * Set on the update check's thread and read by the poll on the main thread, hence volatile.
	 */
	private volatile boolean updateAnswered = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each step waits until what it needs is on screen (or has reached Unity), then acts.
		step("Unity logs in", () -> accountsReady, () -> hub.Login(OBJECT, "OnLogin", "alice", "alice-pw1"));
		step("Unity opens the dashboard", () -> heard("OnLogin", 1), () -> hub.DashBoardOpen());
		step("system launches it; player taps the Games tab", () -> started(this, TabController.class), () -> {
			// Tab index 2 is taken as the Games tab. The launched TabController is kept in tabs so
			// page() can reach it.
			tabs = launch(this);
			((TabHost) tabs.findViewById(Resource.R("R.id.hubTabHost"))).getTabWidget().getChildTabViewAt(2).performClick();
		});
		// gameRows() stays at 0 or below until a game row, and not only the header, is laid out.
		step("player taps the first game in the list", () -> gameRows() > 0, () -> {
			ListView list = page().findViewById(Resource.R("R.id.game_list_view"));
			// Row 0 is the header, so the listing starts at 1.
			for (int row = 1; row < list.getChildCount(); row++) {
				System.out.println("Games tab lists " + text(list.getChildAt(row), "name") + " by " + text(list.getChildAt(row), "publisher"));
			}
			// Position 1 is the first game, just below the header row.
			list.performItemClick(null, 1, 1);
		});
		step("the game's description opens in the tab", () -> page() instanceof ActivityGamesDesc, () -> {
			WebView web = page().findViewById(Resource.R("R.id.webview"));
			System.out.println("description page loads " + shadowOf(web).getLastLoadedUrl());
			// The player leaves the dashboard before the game reports being back in front.
			tabs.findViewById(Resource.R("R.id.hubExitBtn")).performClick();
			askUpdate();
		});
		// The empty name prints nothing. Finishing stops the poll loop.
		step("", () -> updateAnswered, this::finish);

		// Called after the steps are added. The first step waits on the accountsReady flag this
		// call sets.
		join("alice");
	}

	/** The host activity's Java side: the player is back in the game, which the update check reports. */
	private void askUpdate() {
		// Runs on its own thread so the main looper keeps polling meanwhile. Both callbacks set
		// the flag, so the example also ends when the check fails.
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

	private static String text(View row, String id) {
		return ((TextView) row.findViewById(Resource.R("R.id." + id))).getText().toString();
	}

	/** The games the Games tab's list shows so far (its first row is the header). */
	private int gameRows() {
		if (!(page() instanceof ActivityGames)) {
			return 0;
		}
		ListAdapter rows = ((ListView) page().findViewById(Resource.R("R.id.game_list_view"))).getAdapter();
		// Takes the smaller of the adapter count and the laid-out children, less the header. An
		// adapter of 6 rows with 3 children drawn gives 2.
		return Math.min(rows.getCount(), ((ListView) page().findViewById(Resource.R("R.id.game_list_view"))).getChildCount()) - 1;
	}
}
