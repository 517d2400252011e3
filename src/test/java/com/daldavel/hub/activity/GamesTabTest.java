/*
 * Exercises the Games tab and game pages through Dashboard: the server's game list with its paid
 * filter and banner gallery, the description page and going back from it, how the games web view
 * routes links, dropping the tab by its manifest label, and a game page's list of friends. Each
 * test starts a fresh host, opens the dashboard with open(), and reaches inner pages through
 * ActivityGroupGames, whose getCurrentActivity follows the child page on top. Anything that
 * arrives later is waited for with HubTestSession.waitFor.
 */
package com.daldavel.hub.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.GameItem;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.ui.Dashboard;
import com.daldavel.hub.rosemary.RosemaryWSFriend;
import com.daldavel.hub.testutil.HubTestSession;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GamesTabTest {
	/** Opens the dashboard on that tab, as Dashboard.open starts it. */
	private static TabController open(Activity host, int tab) throws Exception {
		// Dashboard.open returns whether it queued the dashboard; launch then starts the queued
		// TabController.
		assertTrue(Dashboard.open(tab));
		return HubTestSession.launch(host);
	}

	private static <T extends View> T view(Activity page, String id) {
		return page.findViewById(Resource.R("R.id." + id));
	}

	@Test
	public void gamesTabListsTheServersGamesAndAGameOpensItsDescription() throws Exception {
		Activity host = HubTestSession.start();
		ActivityGroupGames group = (ActivityGroupGames) open(host, Dashboard.TAB_GAMES).getCurrentActivity();
		ActivityGames games = (ActivityGames) group.getCurrentActivity();
		ListView list = view(games, "game_list_view");
		// The header row comes first, then every game the server offers besides this one.
		HubTestSession.waitFor(() -> list.getAdapter().getCount() == 4);
		MoreGamesGallery gallery = view(games, "gallery");
		MoreGamesGalleryAdapter banners = (MoreGamesGalleryAdapter) gallery.getAdapter();
		// The gallery holds three banners, and banner 1's icon URL is game 902's.
		assertEquals(3, banners.listData.size());
		assertEquals("http://service.example/hub/img/game/902_small.png", banners.getItem(1).iconimageurl);

		// The paid filter keeps the one paid game.
		((RadioGroup) view(games, "segment_costType")).check(Resource.R("R.id.button_Paid"));
		// Checking Paid filters the list at once: the header plus one game.
		assertEquals(2, list.getAdapter().getCount());
		MoreGamesListViewItemData paid = (MoreGamesListViewItemData) list.getAdapter().getItem(1);
		assertEquals("Road Racer", paid.name);
		assertEquals("Hub Games", paid.publisher);

		// The header row opens nothing, and keys other than back go on to the default handling.
		list.performItemClick(null, 0, 0);
		assertSame(games, group.getCurrentActivity());
		// false means the page did not consume the key.
		assertFalse(games.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

		// The game's row opens its description in the tab, sliding in from the right.
		list.performItemClick(null, 1, 1);
		HubTestSession.waitFor(() -> group.getCurrentActivity() instanceof ActivityGamesDesc);
		ActivityGamesDesc desc = (ActivityGamesDesc) group.getCurrentActivity();
		assertEquals("http://service.example/hub/page/game/902.html?gameindex=902&nolayout=true", shadowOf((WebView) view(desc, "webview")).getLastLoadedUrl());
		assertTrue(desc.getWindow().getDecorView().getAnimation() instanceof TranslateAnimation);
		assertEquals(300, desc.getWindow().getDecorView().getAnimation().getDuration());
		// Once the slide is over, back returns to the list it came from.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		desc.clickNavigationBack(null);
		HubTestSession.waitFor(() -> group.getCurrentActivity() instanceof ActivityGames);
		assertSame(games, group.getCurrentActivity());
	}

	@Test
	public void gamesWebViewLoadsTheMoreGamesPageAndSendsDownloadsOut() throws Exception {
		Activity host = HubTestSession.start();
		ActivityGroupGames group = (ActivityGroupGames) open(host, Dashboard.TAB_GAMES).getCurrentActivity();
		Intent intent = new Intent(group, ActivityGamesWebView.class).putExtra("animation", "no");
		// Starts the web view as a child page of the group, under the id "ActivityGamesWebView".
		group.startChildActivity("ActivityGamesWebView", intent);
		HubTestSession.waitFor(() -> group.getCurrentActivity() instanceof ActivityGamesWebView);
		WebView web = view(group.getCurrentActivity(), "webview");
		// The first load is the more-games page, with the app id and language as query parameters.
		assertEquals("http://m.gamehub.example/link/moregames?nolayout=true&appid=com.daldavel.test&lang=eng", shadowOf(web).getLastLoadedUrl());
		// The hub's pages stay in the view; a download link goes to whatever app views it.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://m.gamehub.example/link/game?gameindex=902");
		// A hub link is loaded in the view, so it becomes the last loaded URL.
		assertEquals("http://m.gamehub.example/link/game?gameindex=902", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://m.gamehub.example/link/download?gameindex=902");
		// A download link starts an ACTION_VIEW intent through host, and the view's URL stays on
		// the game link.
		Intent download = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://m.gamehub.example/link/download?gameindex=902", download.getDataString());
		// A link to another host leaves the view, whose bridge is for the hub's own pages.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/page");
		assertEquals("http://m.gamehub.example/link/game?gameindex=902", shadowOf(web).getLastLoadedUrl());
		assertEquals("http://other.example/page", shadowOf(host).getNextStartedActivity().getDataString());
	}

	@Test
	public void gamesTabIsLeftOutWhenTheGroupsLabelIsFalse() throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		ActivityInfo info = pm.getActivityInfo(new ComponentName("com.daldavel.hub", ActivityGroupGames.class.getName()), 0);
		// Setting the group's label to "false" in the package manager drops the Games tab: two
		// tabs remain, and the third tab's effect view is GONE.
		info.nonLocalizedLabel = "false";
		shadowOf(pm).addOrUpdateActivity(info);
		Activity host = HubTestSession.start();
		TabController tabs = open(host, Dashboard.TAB_HOME);
		assertEquals(2, ((TabHost) view(tabs, "hubTabHost")).getTabWidget().getTabCount());
		assertEquals(View.GONE, view(tabs, "hub_effect_for_tab_3").getVisibility());
	}

	@Test
	public void gamePageListsTheFriendsWhoPlayTheGame() throws Exception {
		Activity host = HubTestSession.start();
		HubTestSession.join("alice", "bob");
		CurrentUser alice = HubTestSession.login(host, "alice");
		CurrentUser bob = HubTestSession.session("bob");
		// bob must be alice's friend to appear on the game page's friend list.
		HubTestSession.befriend(bob, alice);
		// bob's profile names the games he plays: this game (index 1), learned when he signed in.
		@SuppressWarnings("unchecked")
		GameItem game = ((ArrayList<GameItem>) new RosemaryWSFriend().friendProfile(alice, bob.uid, 5, 0).get("games")).get(0);
		// true means the game page was queued, so launch can start it.
		assertTrue(Dashboard.startGamePage(host, game));
		ActivityFriendsInfoGame page = HubTestSession.launch(host);
		assertEquals("Game 1", ((TextView) view(page, "hub_game_name")).getText().toString());
		ListView friends = view(page, "hub_lv_friends_list");
		// bob's row laid out above the list's footer.
		HubTestSession.waitFor(() -> friends.getChildCount() > 1);
		assertEquals("bob", ((TextView) HubTestSession.row(friends, 0, "name")).getText().toString());
	}
}
