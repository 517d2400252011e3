package com.daldavel.installcube.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import evnelix.android.lib.IdentifyDB;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.InstallCubeGateway;
import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class InstallCubePluginTest {
	/**
	 * The join post must carry the encrypted form of this id, never the id itself.
	 */
	private static final String IMEI = "356938035643809";
	private Activity activity;

	@Before
	public void setUp() {
		StubServers.start();
		// refuse is static and would carry over from a test that sets it.
		InstallCubeGateway.refuse = false;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId(IMEI);
		// Locked, as received() locks, while the plug-in's threads may add to the list.
		synchronized (UnityPlayer.messages) {
			UnityPlayer.messages.clear();
		}
	}

	/** Connects as Unity's script does (a new plug-in, as at each start) and returns its plug-in. */
	private InstallCubePlugin connect(int serviceId) {
		return connect(serviceId, false);
	}

	/** The same, in test mode (on the test gateway) when testMode is set. */
	private InstallCubePlugin connect(int serviceId, boolean testMode) {
		InstallCubePlugin plugin = new InstallCubePlugin(activity);
		plugin.setUnityCallback("InstallCube", "OnResult");
		plugin.allowGlobalLocale();
		if (testMode) {
			plugin.setTestMode();
		}
		// 7 and "player-1" come back as promotion_id and ad_user_id in the join post.
		plugin.setConnectInfo(serviceId, 7, "player-1");
		plugin.connect();
		return plugin;
	}

	/** Runs the main looper until Unity has received count messages, then returns and clears them. */
	private List<String> received(int count) throws InterruptedException {
		long end = System.currentTimeMillis() + 10_000;
		// A timeout does not fail here; the caller's comparison then sees a shorter list.
		while (UnityPlayer.messages.size() < count && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		synchronized (UnityPlayer.messages) {
			// Copied and cleared under one lock, so the next call starts from an empty list.
			List<String> messages = new ArrayList<String>(UnityPlayer.messages);
			UnityPlayer.messages.clear();
			return messages;
		}
	}

	/** Runs the main looper until a dialog is showing and returns it. */
	private AlertDialog shownDialog() throws InterruptedException {
		long end = System.currentTimeMillis() + 10_000;
		// The latest dialog may be an old one no longer showing; the loop waits for one that is.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		while ((dialog == null || !dialog.isShowing()) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
			dialog = ShadowAlertDialog.getLatestAlertDialog();
		}
		assertTrue("no dialog is showing", dialog != null && dialog.isShowing());
		return dialog;
	}

	private Map<String, String> lastPost() {
		// Throws IndexOutOfBoundsException when the gateway has had no post yet.
		return InstallCubeGateway.posted.get(InstallCubeGateway.posted.size() - 1);
	}

	@Test
	public void checkJoinsOnceThenAnswersAlreadyJoinedFromTheStore() throws Exception {
		InstallCubePlugin plugin = connect(1002);
		assertEquals(List.of("InstallCube.OnResult: 정상처리되었습니다.(0)"), received(1));
		Map<String, String> join = lastPost();
		assertEquals("1002", join.get("service_id"));
		assertEquals("7", join.get("promotion_id"));
		assertEquals("player-1", join.get("ad_user_id"));
		assertNotEquals(IMEI, join.get("device_id"));
		assertEquals(plugin.getEncryptDeviceId(), join.get("device_id"));

		// The gateway knows the service has joined; its answer is stored.
		connect(1002);
		// This text differs from the stored answer's text on the next connect, which shows which
		// path answered.
		assertEquals(List.of("InstallCube.OnResult: This service has already joined.(4000)"), received(1));
		// The stored answer is given without asking the gateway.
		int posts = InstallCubeGateway.posted.size();
		connect(1002);
		assertEquals(List.of("InstallCube.OnResult: 이미 참여한 서비스 입니다.(4000)"), received(1));
		// An unchanged post count proves the gateway was not asked.
		assertEquals(posts, InstallCubeGateway.posted.size());
	}

	@Test
	public void unitysOwnThreadSetsUpAndConnects() throws Exception {
		// Unity calls from its own thread, before the main thread has built the IdentifyPoint.
		Thread unity = new Thread(() -> connect(1003));
		unity.start();
		unity.join();
		assertEquals(List.of("InstallCube.OnResult: 정상처리되었습니다.(0)"), received(1));
	}

	@Test
	public void refusedCheckIsStoredAndReportedThenRetriedWithItsFirstTime() throws Exception {
		InstallCubeGateway.refuse = true;
		connect(1004);
		// Unity is told 5001, while the store keeps 5003.
		assertEquals(List.of("InstallCube.OnResult: 네트워크 연결이 정상적이지 않습니다.(5001)"), received(1));
		assertEquals("5003", new IdentifyDB(activity).getServiceResult(1004));

		InstallCubeGateway.refuse = false;
		connect(1004);
		assertEquals(List.of("InstallCube.OnResult: 정상처리되었습니다.(0)"), received(1));
		// The retry carries first_time.
		assertTrue(lastPost().containsKey("first_time"));
	}

	@Test
	public void consentDialogJoinsOnYesAndStoresAndReportsNoAs5002() throws Exception {
		// "Yes" first: a stored 5002 would stop later checks before they ask. The gateway keeps the
		// join for the rest of the run, so "No" asks the test gateway, where nothing joins 1005.
		connect(1005);
		AlertDialog dialog = shownDialog();
		assertEquals("Send this device's details to the service?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(List.of("InstallCube.OnResult: 정상처리되었습니다.(0)"), received(1));
		assertTrue(lastPost().containsKey("device_id"));
		assertEquals("7", lastPost().get("promotion_id"));

		// Test mode reaches the test gateway, where nothing has joined 1005.
		connect(1005, true);
		shownDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(List.of("InstallCube.OnResult: 정보제공 동의 거부 하였습니다.(5002)"), received(1));
		assertEquals("5002", new IdentifyDB(activity).getServiceResult(1005));
	}
}
