package com.daldavel.hub.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.daldavel.hub.api.CSHub;
import com.daldavel.hub.api.CSHubDelegate;
import com.daldavel.hub.api.CSHubSettings;
import com.daldavel.hub.api.resource.CountryFlag;
import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.TempUser;
import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.api.ui.Dashboard;
import com.daldavel.hub.internal.CSHubInternal;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.HubServer;
import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class GamesTabTest {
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
		Field open = Dashboard.class.getDeclaredField("isOpen");
		open.setAccessible(true);
		open.set(null, false);
		host = Robolectric.buildActivity(Activity.class).setup().get();
		CSHub.initialize(host, new CSHubSettings(host, "1", "com.daldavel.test", null), new CSHubDelegate() {
			public void userLoggedIn(CurrentUser user) { }
			public void userLoggedOut(User user) { }
			public void onDashboardAppear() { }
			public void onDashboardDisappear() { }
		});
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
		assertTrue(Dashboard.open(Dashboard.TAB_GAMES));
		Intent intent = shadowOf(host).getNextStartedActivity();
		TabController tabs = Robolectric.buildActivity(TabController.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("current " + tabs.getCurrentActivity());
		ActivityGroupGames group = (ActivityGroupGames) tabs.getCurrentActivity();
		waitFor(() -> group.getCurrentActivity() instanceof ActivityGames);
		ActivityGames games = (ActivityGames) group.getCurrentActivity();
		android.widget.ListView list = games.findViewById(com.daldavel.hub.api.resource.Resource.R("R.id.game_list_view"));
		waitFor(() -> list.getAdapter().getCount() > 1);
		System.out.println("count " + list.getAdapter().getCount());
	}
}
