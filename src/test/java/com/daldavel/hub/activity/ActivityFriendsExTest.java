package com.daldavel.hub.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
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
import com.daldavel.hub.rosemary.RosemaryType;
import com.daldavel.hub.rosemary.RosemaryWSAuth;
import com.daldavel.hub.rosemary.RosemaryWSFriend;
import com.daldavel.hub.util.Util;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.HubServer;
import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class ActivityFriendsExTest {
	private Activity host;

	@Before
	public void setUp() throws Exception {
		StubServers.start();
		HubServer.reset();
		for (Class<?> type : new Class<?>[] {CSHubInternal.class, TempUser.class, CountryFlag.class}) {
			Field instance = type.getDeclaredField("sInstance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		host = Robolectric.buildActivity(Activity.class).setup().get();
		Field system = android.app.ActivityThread.class.getDeclaredField("mSystemContext");
		system.setAccessible(true);
		system.set(org.robolectric.RuntimeEnvironment.getActivityThread(), org.robolectric.RuntimeEnvironment.getApplication().getBaseContext());
		CSHub.initialize(host, new CSHubSettings(host, "1", "com.daldavel.test", new HashMap<String, Object>()), new CSHubDelegate() {
			public void userLoggedIn(CurrentUser user) { }
			public void userLoggedOut(User user) { }
			public void onDashboardAppear() { }
			public void onDashboardDisappear() { }
		});
		for (String name : new String[] {"alice", "bob", "carol"}) {
			new RosemaryWSAuth().setJoin(name, name + "@mail.example", Util.getMD5Hash((name + "-pw").getBytes()), "20");
		}
	}

	static CurrentUser session(String name) {
		HashMap<String, String> login = new RosemaryWSAuth().setLogin(name, name + "-pw");
		CurrentUser user = new CurrentUser();
		user.uid = login.get("uid");
		user.did = login.get("did");
		user.sessionkey = login.get("sessionkey");
		user.nickname = login.get("nickname");
		return user;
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
		CurrentUser bob = session("bob"), carol = session("carol");
		CurrentUser alice0 = session("alice");
		new RosemaryWSFriend().friendRequest(bob, alice0.uid, RosemaryType.RequestFrom.HubSearch);
		new RosemaryWSFriend().friendRequest(carol, alice0.uid, RosemaryType.RequestFrom.HubSearch);
		new AsyncLogin(host, new AsyncDelegateLogin() {
			public void onSuccess(CurrentUser user) { }
			public void onFail(Object returnObj, String code, String message) { System.out.println("fail " + message); }
		}).request("alice", "alice-pw");
		waitFor(CSHub::isUserLoggedIn);
		ActivityGroupFriends group = Robolectric.buildActivity(ActivityGroupFriends.class).setup().get();
		waitFor(() -> group.getLocalActivityManager().getCurrentActivity() instanceof ActivityFriendsEx);
		ActivityFriendsEx friends = (ActivityFriendsEx) group.getLocalActivityManager().getCurrentActivity();
		System.out.println("friends " + friends + " resumed");
		waitFor(() -> friends.hub_lv_friend_request_to_me_adapter.getCount() == 2);
		ViewPager pager = friends.findViewById(Resource.R("R.id.hub_viewpager_friends"));
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("pager children " + pager.getChildCount());
		for (int i = 0; i < pager.getChildCount(); i++) System.out.println(" child " + pager.getChildAt(i));
	}
}
