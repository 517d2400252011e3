package com.daldavel.hub.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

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
import com.daldavel.hub.rosemary.RosemaryWSAuth;
import com.daldavel.hub.util.Util;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.HubServer;
import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class ActivityMyInfoExTest {
	private Activity host;
	private final List<String> heard = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		StubServers.start();
		HubServer.reset();
		for (Class<?> type : new Class<?>[] {CSHubInternal.class, TempUser.class, CountryFlag.class}) {
			Field instance = type.getDeclaredField("sInstance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		Field open = Dashboard.class.getDeclaredField("isOpen");
		open.setAccessible(true);
		open.set(null, false);
		host = Robolectric.buildActivity(Activity.class).setup().get();
		CSHub.initialize(host, new CSHubSettings(host, "1", "com.daldavel.test", new HashMap<String, Object>()), new CSHubDelegate() {
			public void userLoggedIn(CurrentUser user) { heard.add("in " + user.nickname); }
			public void userLoggedOut(User user) { heard.add("out " + (user == null ? null : user.nickname)); }
			public void onDashboardAppear() { }
			public void onDashboardDisappear() { }
		});
		RosemaryWSAuth auth = new RosemaryWSAuth();
		auth.setJoin("alice", "alice@mail.example", Util.getMD5Hash("alice-pw".getBytes()), "20");
		auth.setJoinAddInfo("alice", Util.getMD5Hash("alice-pw".getBytes()), "1990-07-15", "U", "", "US", "");
		new AsyncLogin(host, new AsyncDelegateLogin() {
			public void onSuccess(CurrentUser user) { }
			public void onFail(Object returnObj, String code, String message) { }
		}).request("alice", "alice-pw");
		waitFor(CSHub::isUserLoggedIn);
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20_000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(10);
		}
	}

	@Test
	public void explore() throws Exception {
		Dashboard.open();
		Intent tabs = shadowOf(host).getNextStartedActivity();
		System.out.println("started " + tabs);
		TabController tc = Robolectric.buildActivity(TabController.class, tabs).setup().get();
		android.widget.TabHost th = (android.widget.TabHost) tc.findViewById(Resource.R("R.id.hubTabHost"));
		System.out.println("destroyed " + tc.isDestroyed() + " fin " + tc.isFinishing() + " th " + th + " cur " + (th == null ? "" : th.getCurrentTab() + " " + th.getCurrentView() + " " + th.getTabWidget().getTabCount()));
		Field f = android.app.LocalActivityManager.class.getDeclaredField("mActivities"); f.setAccessible(true);
		System.out.println("acts " + f.get(tc.getLocalActivityManager()) + " children " + th.getTabWidget().getChildCount() + " content " + th.getTabContentView().getChildCount());
		System.out.println("cur " + tc.getLocalActivityManager().getCurrentId() + " " + tc.getLocalActivityManager().getCurrentActivity());
		ActivityGroupHome home = (ActivityGroupHome) tc.getLocalActivityManager().getActivity("ActivityGroupHome");
		System.out.println("home " + home);
		waitFor(() -> home.getLocalActivityManager().getCurrentActivity() instanceof ActivityMyInfoEx);
		ActivityMyInfoEx ex = (ActivityMyInfoEx) home.getLocalActivityManager().getCurrentActivity();
		System.out.println("ex " + ((TextView) ex.findViewById(Resource.R("R.id.hub_username"))).getText());
		ex.clickEditInfo(null);
		System.out.println("next " + shadowOf(ex).getNextStartedActivity() + " / " + shadowOf(tc).getNextStartedActivity() + " / " + shadowOf(host.getApplication()).getNextStartedActivity());
	}
}
