/*
 * Checks how NewsBannerPlugin reports banner events as "object.method: code" entries in
 * UnityPlayer.messages. Until setNotifier and setUnityCPINotifier name a target, an event adds
 * nothing. After that, each POST_ call adds one entry with its code. Banner events go to the first
 * target, and the CPI success and image-data failure go to the second.
 */
package com.daldavel.module.newsbanner2.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsBannerPluginTest {
	@Test
	public void eventsReachTheirNotifierWithTheirCodesOnceNamed() {
		// The message list is static and shared with other tests, so it is emptied first.
		UnityPlayer.messages.clear();
		NewsBannerPlugin plugin = new NewsBannerPlugin(Robolectric.buildActivity(Activity.class).setup().get());
		plugin.newsbannerUnityInit(1, 0, 0);
		plugin.POST_NEWSBANNER_SUCCESS_CPI(3);
		shadowOf(Looper.getMainLooper()).idle();
		// The first init and the CPI event ran with no notifier named, and even after idling
		// nothing arrived.
		assertTrue(UnityPlayer.messages.isEmpty());

		plugin.setNotifier("Banner", "OnBanner");
		plugin.setUnityCPINotifier("Banner", "OnCPI");
		plugin.newsbannerUnityInit(1, 0, 0);
		// Idling runs whatever the second init posted to the main thread. The list is checked with
		// no further idling, which shows each event's entry is added during its own call.
		shadowOf(Looper.getMainLooper()).idle();
		plugin.POST_NEWSBANNER_OPEN();
		plugin.POST_NEWSBANNER_CLOSE();
		plugin.POST_NEWSBANNER_FAIL_HTTP_ERROR();
		plugin.POST_NEWSBANNER_FAIL_CONNECT_ERROR();
		plugin.POST_NEWSBANNER_FAIL_BACKOFFICE();
		plugin.POST_NEWSBANNER_FAIL_NO_BANNER();
		plugin.POST_NEWSBANNER_FAIL_NO_HUBUID();
		plugin.POST_NEWSBANNER_SUCCESS_CPI(3);
		plugin.POST_NEWSBANNER_FAIL_IMAGE_DATA();
		assertEquals(List.of("Banner.OnBanner: 0", "Banner.OnBanner: 1", "Banner.OnBanner: 2", "Banner.OnBanner: -1",
				"Banner.OnBanner: -2", "Banner.OnBanner: -3", "Banner.OnBanner: -4", "Banner.OnBanner: -5",
				"Banner.OnCPI: 3", "Banner.OnCPI: -6"), UnityPlayer.messages);
	}
}
