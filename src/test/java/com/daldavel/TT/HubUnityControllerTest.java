package com.daldavel.TT;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.daldavel.hub.api.CSHub;
import com.daldavel.hub.api.CSHubType;
import com.daldavel.hub.api.async.AsyncDMRead;
import com.daldavel.hub.api.asyncdelegate.AsyncDelegateDMRead;
import com.daldavel.hub.api.resource.CountryFlag;
import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.TempUser;
import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.api.resource.dm.DirectMessage;
import com.daldavel.hub.api.resource.dm.MessageViaInfo;
import com.daldavel.hub.api.ui.Dashboard;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.rosemary.RosemaryWSAuth;
import com.daldavel.hub.testutil.HubTestSession;
import com.daldavel.hub.util.Util;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.HubServer;
import stubs.StubServers;

/** The Unity bridge's jobs, called as Unity's scripts call them, against the hub server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HubUnityControllerTest {
	private static final String OBJ = "Game";
	private Activity activity;
	private HubUnityController hub;

	@Before
	public void setUp() throws Exception {
		StubServers.start();
		// Clears the server data, so each test starts with only the accounts made below.
		HubServer.reset();
		// Messages are appended from other threads, so every access holds this lock.
		synchronized (UnityPlayer.messages) {
			UnityPlayer.messages.clear();
		}
		startGame();
		for (String name : new String[] {"alice", "bob", "carol"}) {
			// Three accounts whose password is the name plus "-pw", registered as its MD5 hex; the
			// logins below send the plain text.
			new RosemaryWSAuth().setJoin(name, name + "@mail.example", Util.getMD5Hash((name + "-pw").getBytes()), "20");
		}
	}

	/** Starts the game as a new app run does: the hub's process-wide singletons start empty, the app's storage stays. */
	private void startGame() throws Exception {
		// Runs main-thread work left from the previous run before the singletons are cleared, so
		// it cannot touch the new ones.
		shadowOf(Looper.getMainLooper()).idle();
		for (Class<?> type : new Class<?>[] {CSHubInternal.class, TempUser.class, CountryFlag.class}) {
			Field instance = type.getDeclaredField("sInstance");
			instance.setAccessible(true);
			// Only these singletons are cleared; app storage stays, so a stored session survives
			// just as on a real restart.
			instance.set(null, null);
		}
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		hub = new HubUnityController(activity);
		hub.Initialize("com.daldavel.test", "1");
	}

	/** Runs a call and waits (idling the main looper) for the message it sends to OBJ.callback. */
	private JSONObject answer(String callback, Runnable call) throws Exception {
		int from;
		synchronized (UnityPlayer.messages) {
			// Only messages after this index count, so an earlier answer to the same callback is
			// never taken.
			from = UnityPlayer.messages.size();
		}
		call.run();
		String prefix = OBJ + "." + callback + ": ";
		// Gives up after 20 seconds.
		long end = System.currentTimeMillis() + 20_000;
		while (System.currentTimeMillis() < end) {
			synchronized (UnityPlayer.messages) {
				for (int i = from; i < UnityPlayer.messages.size(); i++) {
					// Messages read "Game.callback: json"; the trailing ": " keeps a callback
					// named as a prefix of another from matching it.
					if (UnityPlayer.messages.get(i).startsWith(prefix)) {
						return new JSONObject(UnityPlayer.messages.get(i).substring(prefix.length()));
					}
				}
			}
			// Idling runs posted callbacks, and the sleep gives the hub's background threads time
			// to finish.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		throw new AssertionError("no answer to " + callback);
	}

	private JSONObject login(String name, String password) throws Exception {
		return answer("OnLogin", () -> hub.Login(OBJ, "OnLogin", name, password));
	}

	private static void assertFailed(String message, JSONObject reply) throws Exception {
		assertEquals("failed", reply.getString("result"));
		assertEquals(message, reply.getString("message"));
	}

	private static void assertSuccess(JSONObject reply) throws Exception {
		// The whole reply is the failure text, so a failed call shows the server's message.
		assertEquals(reply.toString(), "success", reply.getString("result"));
	}

	@Test
	public void eventsFollowLoginLogoutAndGuestJoinTransitions() throws Exception {
		// The event callback must be set before the dashboard opens, or its events have nowhere to
		// go.
		hub.SetEventCBFunction(OBJ, "OnEvent");
		hub.DashBoardOpen();
		shadowOf(Looper.getMainLooper()).idle();
		assertSuccess(login("alice", "alice-pw"));
		// Closing the dashboard after a login reports dashboard_login.
		assertEquals("dashboard_login", answer("OnEvent", Dashboard::close).getString("message"));

		hub.DashBoardOpen();
		shadowOf(Looper.getMainLooper()).idle();
		assertSuccess(answer("OnLogout", () -> hub.Logout(OBJ, "OnLogout")));
		assertEquals("dashboard_logout", answer("OnEvent", Dashboard::close).getString("message"));

		assertSuccess(answer("OnGuest", () -> hub.GuestLogin(OBJ, "OnGuest")));
		hub.DashBoardOpenForJoinAsGuestTrans();
		assertEquals("join_as_guest", answer("OnEvent", () -> hub.OnResultFromJoin(true)).getString("message"));
		// Joining from the guest account ends the temporary user.
		assertFalse(TempUser.getInstance().isExist());
	}

	@Test
	public void loginAnswersAndStoresTheSessionForAutoLogin() throws Exception {
		JSONObject wrong = login("alice", "not-her-pw");
		assertFailed("wrong password", wrong);
		assertFalse(CSHub.isUserLoggedIn());

		assertSuccess(login("alice", "alice-pw"));
		// The message text is compared exactly as the bridge sends it.
		assertFailed("allredy logined.", login("alice", "alice-pw"));
		String uid = CSHub.getCurrentUser().uid;

		// The next start of the game logs in again from the stored session.
		startGame();
		// startGame cleared the singletons, so no one is logged in until AutoLogin restores the
		// stored session.
		assertFalse(CSHub.isUserLoggedIn());
		assertSuccess(answer("OnAuto", () -> hub.AutoLogin(OBJ, "OnAuto")));
		assertEquals(uid, CSHub.getCurrentUser().uid);
		assertFailed("allredy logined.", answer("OnAuto", () -> hub.AutoLogin(OBJ, "OnAuto")));
	}

	@Test
	public void logoutForgetsTheStoredSession() throws Exception {
		// Before any login there is no stored session.
		assertFailed("no sessionkey found.", answer("OnAuto", () -> hub.AutoLogin(OBJ, "OnAuto")));
		assertFailed("already logouted.", answer("OnLogout", () -> hub.Logout(OBJ, "OnLogout")));
		assertSuccess(login("alice", "alice-pw"));
		assertSuccess(answer("OnLogout", () -> hub.Logout(OBJ, "OnLogout")));
		assertFalse(CSHub.isUserLoggedIn());
		assertFailed("no sessionkey found.", answer("OnAuto", () -> hub.AutoLogin(OBJ, "OnAuto")));
	}

	@Test
	public void guestLoginCreatesTheGuestOnceAndHidesItsProfile() throws Exception {
		assertSuccess(answer("OnGuest", () -> hub.GuestLogin(OBJ, "OnGuest")));
		CurrentUser guest = CSHub.getCurrentUser();
		assertTrue(guest.isTemp());
		JSONObject info = answer("OnInfo", () -> hub.GetPlayerInfo(OBJ, "OnInfo"));
		assertEquals(guest.uid, info.getString("uid"));
		assertEquals(guest.nickname, info.getString("nickname"));
		// A guest's email and friend count are hidden as "n/a".
		assertEquals("n/a", info.getString("email"));
		assertEquals("n/a", info.getString("friend_count"));

		assertSuccess(answer("OnLogout", () -> hub.Logout(OBJ, "OnLogout")));
		assertSuccess(answer("OnGuest", () -> hub.GuestLogin(OBJ, "OnGuest")));
		// A second guest login reuses the same guest account.
		assertEquals(guest.uid, CSHub.getCurrentUser().uid);
		// A guest session is not stored for AutoLogin at the next start.
		startGame();
		assertFailed("no sessionkey found.", answer("OnAuto", () -> hub.AutoLogin(OBJ, "OnAuto")));
	}

	@Test
	public void playerInfoPropertiesAndGenderChange() throws Exception {
		assertFailed("not logined.", answer("OnInfo", () -> hub.GetPlayerInfo(OBJ, "OnInfo")));
		hub.GetProperty("property_session_key");
		// Without a login the session key property is empty, not null.
		assertEquals("", hub.property);

		assertSuccess(login("alice", "alice-pw"));
		CurrentUser alice = CSHub.getCurrentUser();
		JSONObject info = answer("OnInfo", () -> hub.GetPlayerInfo(OBJ, "OnInfo"));
		assertEquals(alice.uid, info.getString("uid"));
		assertEquals("alice", info.getString("nickname"));
		assertEquals("alice@mail.example", info.getString("email"));
		assertEquals("0", info.getString("friend_count"));
		hub.GetProperty("property_udid");
		assertEquals(alice.did, hub.property);
		hub.GetProperty("property_session_key");
		assertEquals(alice.sessionkey, hub.property);
		assertFalse(hub.property.isEmpty());

		assertSuccess(answer("OnGender", () -> hub.ModifiyGender(OBJ, "OnGender", "F")));
		assertEquals("F", CSHub.getCurrentUser().gender);
		// The server keeps it: a new login reads it back.
		assertSuccess(answer("OnLogout", () -> hub.Logout(OBJ, "OnLogout")));
		assertSuccess(login("alice", "alice-pw"));
		assertEquals("F", answer("OnInfo", () -> hub.GetPlayerInfo(OBJ, "OnInfo")).getString("gender"));
	}

	@Test
	public void callBeforeInitializeAsksForIt() throws Exception {
		HubUnityController fresh = new HubUnityController(activity);
		String need = "need to initialize module..";
		// A controller that has not been initialized answers every call with this failure through
		// its callback.
		assertFailed(need, answer("A", () -> fresh.Login(OBJ, "A", "alice", "alice-pw")));
	}

	/** The user's unread received messages, read from the message server with AsyncDMRead. */
	private List<DirectMessage> unreadMessagesOf(CurrentUser user) throws Exception {
		List<DirectMessage> read = new ArrayList<DirectMessage>();
		CountDownLatch done = new CountDownLatch(1);
		new AsyncDMRead(activity, new AsyncDelegateDMRead() {
			public void onSuccess(Object result, ArrayList<User> users, ArrayList<MessageViaInfo> via, ArrayList<DirectMessage> messages) {
				read.addAll(messages);
				done.countDown();
			}

			public void onFail(Object returnObj, String code, String message) {
				// A failure also releases the latch, leaving the list empty so the caller's get(0)
				// fails at once.
				done.countDown();
			}
		}).request(user, false, CSHubType.HubDMReadReadTargetType.HubDMReadReadTargetType_Received, CSHubType.HubDMReadReadType.HubDMReadReadType_Unread, "");
		assertTrue(done.await(20, TimeUnit.SECONDS));
		return read;
	}

	@Test
	public void friendListProfileAndMessage() throws Exception {
		assertFailed("not logined.", answer("OnList", () -> hub.GetFriendList(OBJ, "OnList", 10, 0)));
		assertFailed("not logined.", answer("OnMsg", () -> hub.MessageWrite(OBJ, "OnMsg", "1", "hi")));
		CurrentUser bob = HubTestSession.session("bob");
		CurrentUser carol = HubTestSession.session("carol");
		CurrentUser alice = HubTestSession.session("alice");
		// Friendships are made before alice logs in; her list gives bob first, then carol.
		HubTestSession.befriend(bob, alice);
		HubTestSession.befriend(carol, alice);
		assertSuccess(login("alice", "alice-pw"));

		JSONArray friends = answer("OnList", () -> hub.GetFriendList(OBJ, "OnList", 10, 0)).getJSONArray("friend_array");
		assertEquals(2, friends.length());
		assertEquals(bob.uid, friends.getJSONObject(0).getString("uid"));
		assertEquals("carol", friends.getJSONObject(1).getString("nickname"));
		// The arguments (1, 1) give only the second friend, carol.
		JSONArray page = answer("OnList", () -> hub.GetFriendList(OBJ, "OnList", 1, 1)).getJSONArray("friend_array");
		assertEquals(1, page.length());
		assertEquals(carol.uid, page.getJSONObject(0).getString("uid"));

		JSONObject profile = answer("OnProfile", () -> hub.GetFriendProfile(OBJ, "OnProfile", bob.uid));
		assertSuccess(profile);
		assertEquals(bob.uid, profile.getString("uid"));
		assertEquals("bob", profile.getString("nickname"));
		// An unknown uid fails rather than giving an empty profile.
		assertEquals("failed", answer("OnProfile", () -> hub.GetFriendProfile(OBJ, "OnProfile", "424242")).getString("result"));

		assertSuccess(answer("OnMsg", () -> hub.MessageWrite(OBJ, "OnMsg", bob.uid, "See you in the arena!")));
		assertEquals("See you in the arena!", unreadMessagesOf(bob).get(0).getMsgContext());
		assertEquals("failed", answer("OnMsg", () -> hub.MessageWrite(OBJ, "OnMsg", "424242", "hi")).getString("result"));
	}

	private byte[] downloaded() throws Exception {
		// Unity's scripts read this field through JNI (AndroidJavaObject.Get); reflection does the same.
		Field field = HubUnityController.class.getDeclaredField("GameDataDownloaded");
		field.setAccessible(true);
		return (byte[]) field.get(hub);
	}

	@Test
	public void gameDataCheckUploadDownloadAndComplete() throws Exception {
		assertFailed("not logined.", answer("OnCheck", () -> hub.GameDataCheck(OBJ, "OnCheck")));
		assertFailed("not logined.", answer("OnUp", () -> hub.GameDataUpload(OBJ, "OnUp", true, new byte[] {1})));
		assertFailed("not logined.", answer("OnDown", () -> hub.GameDataDownload(OBJ, "OnDown")));
		assertFailed("not logined.", answer("OnDone", () -> hub.GameDataDownloadComplete(OBJ, "OnDone")));

		assertSuccess(login("alice", "alice-pw"));
		assertEquals("not exist", answer("OnCheck", () -> hub.GameDataCheck(OBJ, "OnCheck")).getString("gamedata_check"));
		// Holds 0 and 0xff bytes, so the data must travel as raw bytes to come back equal.
		byte[] first = {0, 1, 2, (byte) 0xff, 'u', 'n', 'i', 't', 'y'};
		byte[] second = {9, 8, 7};
		assertSuccess(answer("OnUp", () -> hub.GameDataUpload(OBJ, "OnUp", false, first)));
		assertEquals("exist", answer("OnCheck", () -> hub.GameDataCheck(OBJ, "OnCheck")).getString("gamedata_check"));
		// With the flag false an existing save is kept and the upload fails; with true below it is
		// replaced.
		JSONObject kept = answer("OnUp", () -> hub.GameDataUpload(OBJ, "OnUp", false, second));
		assertEquals("failed", kept.getString("result"));
		assertFalse(kept.getString("message").isEmpty());

		assertSuccess(answer("OnDown", () -> hub.GameDataDownload(OBJ, "OnDown")));
		assertArrayEquals(first, downloaded());
		// Completing the download succeeds only after a download.
		assertSuccess(answer("OnDone", () -> hub.GameDataDownloadComplete(OBJ, "OnDone")));

		assertSuccess(answer("OnUp", () -> hub.GameDataUpload(OBJ, "OnUp", true, second)));
		assertSuccess(answer("OnDown", () -> hub.GameDataDownload(OBJ, "OnDown")));
		// The replaced data is what comes back.
		assertArrayEquals(second, downloaded());
	}
}
