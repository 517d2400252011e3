package com.daldavel.hub.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.daldavel.TT.HubUnityController;
import com.daldavel.hub.api.resource.CountryFlag;
import com.daldavel.hub.api.resource.TempUser;
import com.daldavel.hub.internal.CSHubInternal;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.HubServer;
import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class TabControllerTest {
	private Activity host;
	private HubUnityController hub;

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
		hub = new HubUnityController(host);
		hub.Initialize("com.daldavel.test", "1");
	}

	@Test
	public void tabs() throws Exception {
		hub.DashBoardOpen();
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(host).getNextStartedActivity();
		assertNotNull(started);
		TabController tabs = Robolectric.buildActivity(TabController.class, started).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		android.widget.TabHost th = tabs.findViewById(com.daldavel.hub.api.resource.Resource.R("R.id.hubTabHost"));
		System.out.println("current " + th.getCurrentTabTag() + " " + tabs.getCurrentActivity());
		th.setCurrentTab(1);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("current " + th.getCurrentTabTag() + " " + tabs.getCurrentActivity());
		th.setCurrentTab(2);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("current " + th.getCurrentTabTag() + " " + tabs.getCurrentActivity());
	}
}
