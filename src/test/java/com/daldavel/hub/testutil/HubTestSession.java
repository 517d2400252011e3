package com.daldavel.hub.testutil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.daldavel.hub.api.CSHub;
import com.daldavel.hub.api.CSHubDelegate;
import com.daldavel.hub.api.CSHubSettings;
import com.daldavel.hub.api.async.AsyncLogin;
import com.daldavel.hub.api.asyncdelegate.AsyncDelegateLogin;
import com.daldavel.hub.api.resource.CountryFlag;
import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.resource.TempUser;
import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.api.ui.Dashboard;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.rosemary.RosemaryType;
import com.daldavel.hub.rosemary.RosemaryWSAuth;
import com.daldavel.hub.rosemary.RosemaryWSFriend;
import com.daldavel.hub.util.Util;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import stubs.HubServer;
import stubs.StubServers;

/**
 * A fresh game run for the dashboard's page tests: the stand-in servers, a host activity with the
 * hub initialized on it (game 1), accounts joined and signed in through the project's own calls,
 * and waiting that idles the main looper while the pages' worker threads run.
 */
public final class HubTestSession {
	private HubTestSession() {
	}

	/** A new host activity with the hub initialized; the singletons of an earlier run are dropped. */
	public static Activity start() throws Exception {
		// Done before the host is built, so initialize finds no singletons and no accounts from an
		// earlier test.
		reset();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Game "1". The delegate does nothing, and tests read the state through CSHub instead.
		CSHub.initialize(host, new CSHubSettings(host, "1", "com.daldavel.test", new HashMap<String, Object>()), new CSHubDelegate() {
			public void userLoggedIn(CurrentUser user) {
			}

			public void userLoggedOut(User user) {
			}

			public void onDashboardAppear() {
			}

			public void onDashboardDisappear() {
			}
		});
		return host;
	}

	/** The stand-in servers emptied and the hub's singletons dropped, as at a new start of the game. */
	public static void reset() throws Exception {
		StubServers.start();
		HubServer.reset();
		// Field names must match the classes' own, or getDeclaredField throws
		// NoSuchFieldException.
		for (Class<?> type : new Class<?>[] {CSHubInternal.class, TempUser.class, CountryFlag.class}) {
			setStatic(type, "sInstance", null);
		}
		// Dashboard keeps its open flag and tab index in statics, which would otherwise carry into
		// the next test.
		setStatic(Dashboard.class, "isOpen", false);
		setStatic(Dashboard.class, "tabIndex", 0);
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		// The null target writes the static field.
		field.set(null, value);
	}

	/** Joins each account through the project's join call; the password is the name + "-pw". */
	public static void join(String... names) {
		for (String name : names) {
			new RosemaryWSAuth().setJoin(name, name + "@mail.example", Util.getMD5Hash((name + "-pw").getBytes()), "20");
		}
	}

	/** A session of another account (not the one signed in on the device), for its own requests. */
	public static CurrentUser session(String name) {
		// Only a server login: the account signed in on the device stays as it was.
		HashMap<String, String> login = new RosemaryWSAuth().setLogin(name, name + "-pw");
		CurrentUser user = new CurrentUser();
		user.uid = login.get("uid");
		user.did = login.get("did");
		user.sessionkey = login.get("sessionkey");
		user.nickname = login.get("nickname");
		return user;
	}

	/** Makes the two accounts friends: a asks, b accepts. */
	public static void befriend(CurrentUser a, CurrentUser b) {
		new RosemaryWSFriend().friendRequest(a, b.uid, RosemaryType.RequestFrom.HubSearch);
		new RosemaryWSFriend().friendRequestAction(b, a.uid, "accept");
	}

	/** Signs the account in on the device, as the login page does. */
	public static CurrentUser login(Activity host, String name) throws InterruptedException {
		// The callbacks do nothing; success is seen through CSHub.isUserLoggedIn.
		new AsyncLogin(host, new AsyncDelegateLogin() {
			public void onSuccess(CurrentUser user) {
			}

			public void onFail(Object returnObj, String code, String message) {
			}
		}).request(name, name + "-pw");
		waitFor(CSHub::isUserLoggedIn);
		return CSHub.getCurrentUser();
	}

	/** Idles the main looper until done holds (at most 20 s). */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// The deadline is on the wall clock. idleFor only moves the looper's fake clock 20 ms a
		// round, while sleep gives the worker threads real time.
		long end = System.currentTimeMillis() + 20_000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(10);
		}
	}

	/** Launches the activity an activity started, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Activity from) throws ClassNotFoundException {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The cast is unchecked, so a wrong T fails only at the caller's first use, as
		// ClassCastException.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Hands the result of an activity started for a result back to its caller (or the top activity
	 * holding the caller, which routes it to its child), as Android does when the activity finishes.
	 */
	public static void returnResult(Activity done, Activity caller) {
		// With RealTabs a child reports its group as parent. The result goes to the top activity,
		// which routes it down.
		while (caller.getParent() != null) {
			caller = caller.getParent();
		}
		shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	/** Whether a ViewChanger shows its child at that index. */
	public static boolean shown(View changer, int child) {
		// An index with no child gives getChildAt null and so a NullPointerException.
		return ((ViewGroup) changer).getChildAt(child).getVisibility() == View.VISIBLE;
	}

	/** The view of the row's child with that id name, in a list's row at position. */
	public static View row(ViewGroup list, int position, String id) {
		// Uses the list's current children, so position counts only rows laid out.
		return list.getChildAt(position).findViewById(Resource.R("R.id." + id));
	}
}
