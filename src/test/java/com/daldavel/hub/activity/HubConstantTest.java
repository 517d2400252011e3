/*
 * Calls the HubConstant bridge the way a native game does, and checks both the return codes and
 * the lines the native library handed to NativeHostExample. setUp starts the servers, clears the
 * hub's static singletons and flags by reflection and loads the library, so each test begins
 * uninitialized. start then initializes the bridge and registers alice and bob. Most commands
 * answer twice: the call returns a code at once, and a later callback line carries the command's
 * name, ordinal and error, which callback finds through received. login also consumes the
 * friend-list callback that each login triggers.
 */
package com.daldavel.hub.activity;

import static com.daldavel.hub.api.CSHubType.HubCommandType.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.daldavel.examples.NativeHostExample;
import com.daldavel.hub.api.CSHub;
import com.daldavel.hub.api.CSHubType;
import com.daldavel.hub.api.async.AsyncDMRead;
import com.daldavel.hub.api.asyncdelegate.AsyncDelegateDMRead;
import com.daldavel.hub.api.resource.CountryFlag;
import com.daldavel.hub.api.resource.GameData;
import com.daldavel.hub.api.resource.TempUser;
import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.api.resource.dm.DirectMessage;
import com.daldavel.hub.api.resource.dm.MessageViaInfo;
import com.daldavel.hub.api.ui.Dashboard;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.rosemary.RosemarySharedData;
import com.daldavel.hub.rosemary.RosemaryWSAuth;
import com.daldavel.hub.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.HubServer;
import stubs.StubServers;

/**
 * The native bridge's jobs, called as a C++ game calls HubConstant, against the hub server
 * stand-in; what reaches the game is what the JNI stand-in (stubs/native/hubgame.c) kept.
 */
@RunWith(RobolectricTestRunner.class)
public class HubConstantTest {
	/**
	 * This game index is passed to HubInitialize, and the first test reads it back as "901".
	 */
	private static final int GAME = 901;
	/**
	 * These are lines already taken from the native side but not yet matched by received, which
	 * lets callbacks arrive in any order.
	 */
	private final List<String> received = new ArrayList<String>();
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		StubServers.start();
		HubServer.reset();
		// The hub keeps process-wide singletons; each test starts a fresh game as a new app run would.
		for (Class<?> type : new Class<?>[] {CSHubInternal.class, TempUser.class, CountryFlag.class}) {
			setStatic(type, "sInstance", null);
		}
		setStatic(Dashboard.class, "isOpen", false);
		// The flag is reset so that HubInitialize in this test acts as a first call.
		HubConstant.isHubInit = false;
		// System.loadLibrary ignores repeat calls for the same library, so every test can make
		// this call.
		System.loadLibrary("hubgame");
		// Drains lines a previous test left on the native side.
		NativeHostExample.takeReceived();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** What the game does at start, and the accounts alice and bob joined through the project's join call. */
	private void start() {
		HubConstant.HubInitializeJNI(activity);
		HubConstant.HubInitialize(GAME, 4);
		for (String name : new String[] {"alice", "bob"}) {
			// The server receives an MD5 hash of "<name>-pw", while login later passes the plain
			// "<name>-pw" to the bridge.
			new RosemaryWSAuth().setJoin(name, name + "@mail.example", Util.getMD5Hash((name + "-pw").getBytes()), "20");
		}
	}

	/** Waits (idling the main looper) for the first line the game received, not yet waited for, that starts so. */
	private String received(String start) throws Exception {
		// The wait gives up after 20 seconds, listing every unmatched line in the failure.
		long end = System.currentTimeMillis() + 20_000;
		while (System.currentTimeMillis() < end) {
			Collections.addAll(received, NativeHostExample.takeReceived());
			for (int i = 0; i < received.size(); i++) {
				if (received.get(i).startsWith(start)) {
					// Removing the match means each line satisfies only one wait, so two identical
					// callbacks need two calls.
					return received.remove(i);
				}
			}
			// Idling the main looper for 10 ms runs posted work, and the sleep gives background
			// requests time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		throw new AssertionError("the game received no " + start + "; it has " + received);
	}

	/** Waits for the callback of that command and checks its error code. */
	private String callback(CSHubType.HubCommandType type, int error) throws Exception {
		// Lines start "callback <name>(<ordinal>) ", so the command's name and its ordinal must
		// both match.
		String line = received("callback " + type.name() + "(" + type.ordinal() + ") ");
		// The trailing space stops error=1 from matching a line with error=10.
		assertTrue(line, line.contains(" error=" + error + " "));
		return line;
	}

	private static void poll(Callable<Boolean> done) throws Exception {
		// 400 tries at 50 ms apart give about 20 seconds; unlike received, this loop does not idle
		// the main looper.
		for (int tries = 0; tries < 400; tries++) {
			if (done.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("gave up waiting");
	}

	private long login(String name) throws Exception {
		assertEquals(0, HubConstant.HubLogin(HubCommandType_Login.ordinal(), name, name + "-pw"));
		callback(HubCommandType_Login, 0);
		// The login's own friend-list load.
		callback(HubCommandType_FriendList, 0);
		return HubConstant.HubGetUniqueUserId();
	}

	private void logout() throws Exception {
		assertEquals(0, HubConstant.HubLogout(HubCommandType_Logout.ordinal()));
		callback(HubCommandType_Logout, 0);
	}

	/** The uid of the one user the search finds by name, and how the user stands to me. */
	private String[] search(String name) throws Exception {
		assertEquals(0, HubConstant.searchFriends(name));
		callback(HubCommandType_FriendSearch, 0);
		// The list's element 0 is the count as a string, and elements 1 and 4 are read as the uid
		// and the relationship.
		String[] found = HubConstant.createUserList("SearchedUsers");
		assertEquals("1", found[0]);
		return new String[] {found[1], found[4]};
	}

	private void assertOpened(Class<?> page) {
		// getNextStartedActivity consumes the intent, so each check sees the page opened after the
		// previous one.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull("nothing was opened", intent);
		assertEquals(page.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void initializeUninitializeAndChangeOrientation() throws Exception {
		// Each of these calls returns -16 before HubInitializeJNI.
		assertEquals(-16, HubConstant.HubChangeOrientation(0));
		assertEquals(-16, HubConstant.HubUseTestServer());
		assertEquals(-16, HubConstant.HubShowHubIcon(0));
		assertEquals(-16, HubConstant.HubHideHubIcon());
		assertEquals(-16, HubConstant.HubShowMoreGames());
		assertEquals(-16, HubConstant.HubShowFindFriends());
		assertEquals(-16, HubConstant.HubShowUserProfile(1));
		assertEquals(-16, HubConstant.HubShowLogin(true));
		assertEquals(-16, HubConstant.HubLogin(0, "alice", "alice-pw"));
		assertEquals(-16, HubConstant.HubLoginEx(0, "alice", "alice-pw", 8, false, false));
		assertEquals(-16, HubConstant.HubLoginWithSessionKey(0, 1, 1, "key"));
		assertEquals(-16, HubConstant.joinTempUser(0));
		assertEquals(-16, HubConstant.loginTempUser(0));
		assertEquals(-16, HubConstant.removeTempUser());
		assertEquals(-16, HubConstant.hubPause());
		assertEquals(-16, HubConstant.hubResume());
		assertEquals(-16, HubConstant.requestMakeFriend(1));
		assertEquals(-16, HubConstant.setFriendRequestAction(1, "HubFriendRequestActionType_Accept"));
		assertEquals(-16, HubConstant.getFriendRequestList());
		assertEquals(-16, HubConstant.getUserProfile(1, 0));
		assertEquals(-16, HubConstant.GetUserBasicProfiles(new String[] {"1"}));

		HubConstant.HubInitializeJNI(activity);
		// HubInitializeJNI makes the native side record an "initialize" line.
		received("initialize");
		// Orientation 0 gives portrait; 4 and 8 below give landscape and sensor.
		assertEquals(0, HubConstant.HubInitialize(GAME, 0));
		assertEquals("901", CSHubInternal.getInstance().getSettings().gameIndex);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, HubConstant.hubOrientation);
		// Initialized once: a second call changes nothing.
		assertEquals(0, HubConstant.HubInitialize(902, 4));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, HubConstant.hubOrientation);
		assertEquals(0, HubConstant.HubChangeOrientation(4));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, HubConstant.hubOrientation);
		assertEquals(0, HubConstant.HubChangeOrientation(8));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, HubConstant.hubOrientation);

		// After uninitializing, calls return -16 again until the next HubInitialize, which here
		// sets landscape from 4.
		assertEquals(0, HubConstant.HubUninitialize());
		assertEquals(-16, HubConstant.HubChangeOrientation(0));
		assertEquals(0, HubConstant.HubInitialize(GAME, 4));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, HubConstant.hubOrientation);
	}

	@Test
	public void loginLoginExSessionKeyRefreshAndLogout() throws Exception {
		start();
		assertFalse(HubConstant.HubIsLogin());
		// Logging out with no user returns -1 and also delivers a callback with -1.
		assertEquals(-1, HubConstant.HubLogout(HubCommandType_Logout.ordinal()));
		callback(HubCommandType_Logout, -1);
		// The server refuses a wrong password with 210, which reaches the game as -36.
		assertEquals(0, HubConstant.HubLogin(HubCommandType_Login.ordinal(), "alice", "not-her-pw"));
		callback(HubCommandType_Login, -36);
		assertFalse(HubConstant.HubIsLogin());

		assertEquals(0, HubConstant.HubLogin(HubCommandType_Login.ordinal(), "alice", "alice-pw"));
		// The user's data line arrives before the login callback and ends with the reference
		// "user:<uid>".
		String user = received("userdata [");
		callback(HubCommandType_Login, 0);
		assertTrue(HubConstant.HubIsLogin());
		long uid = HubConstant.HubGetUniqueUserId();
		assertTrue(user, user.startsWith("userdata [" + uid + ", alice, ") && user.endsWith("-> user:" + uid));
		// A second login while logged in is refused at once with -10.
		assertEquals(-10, HubConstant.HubLogin(HubCommandType_Login.ordinal(), "alice", "alice-pw"));
		String password = HubConstant.HubGetPassword();
		// HubGetPassword gives a form other than the plain password, and HubLoginEx accepts that
		// form below.
		assertNotEquals("alice-pw", password);
		logout();
		assertFalse(HubConstant.HubIsLogin());

		// The encrypted password that HubGetPassword gave logs in again.
		assertEquals(0, HubConstant.HubLoginEx(HubCommandType_Login.ordinal(), "alice", password, password.length(), true, false));
		callback(HubCommandType_Login, 0);
		long device = HubConstant.HubGetUniqueDeviceId();
		String key = HubConstant.HubGetSessionKey();
		assertEquals(0, HubConstant.HubRefreshSessionKey(HubCommandType_RefreshSessionKey.ordinal()));
		callback(HubCommandType_RefreshSessionKey, 0);
		String refreshed = HubConstant.HubGetSessionKey();
		// Refreshing replaces the session key.
		assertNotEquals(key, refreshed);

		// The game forgets the user locally; the live session key logs in again, the replaced one not.
		HubConstant.HubLoginDestroy();
		assertFalse(HubConstant.HubIsLogin());
		assertEquals(0, HubConstant.HubLoginWithSessionKey(HubCommandType_LoginWithSessionKey.ordinal(), uid, device, key));
		// The key from before the refresh is refused with -36.
		callback(HubCommandType_LoginWithSessionKey, -36);
		assertEquals(0, HubConstant.HubLoginWithSessionKey(HubCommandType_LoginWithSessionKey.ordinal(), uid, device, refreshed));
		callback(HubCommandType_LoginWithSessionKey, 0);
		assertTrue(HubConstant.HubIsLogin());
		assertEquals(uid, HubConstant.HubGetUniqueUserId());
		logout();
	}

	@Test
	public void userGettersAvatarDataAndAvatarDownload() throws Exception {
		start();
		// alice's birthday, gender, phone and country are set before login, so the getters below
		// have values.
		new RosemaryWSAuth().setJoinAddInfo("alice", Util.getMD5Hash("alice-pw".getBytes()), "1990-05-01", "F", "010-1234-5678", "KR", "");
		long uid = login("alice");
		assertEquals("alice", HubConstant.HubGetUsername());
		assertEquals("alice@mail.example", HubConstant.HubGetEmailAddress());
		assertEquals("010-1234-5678", HubConstant.HubGetPhonenumber());
		// alice wrote no comment.
		assertNull(HubConstant.HubGetComment());
		assertEquals("KR", HubConstant.HubGetCountryCode("CountryCodeType_ISO3166_1_Alpha2"));
		// Only the two-letter country code is given; the three-letter form returns null.
		assertNull(HubConstant.HubGetCountryCode("CountryCodeType_ISO3166_1_Alpha3"));
		assertEquals(CountryFlag.getInstance().getCountryNameWithCountry2Code("KR"), HubConstant.HubGetCountryName());
		assertTrue(HubConstant.HubGetCountryFlag("HubImageType_Png").length > 0);
		// The flag comes as PNG bytes, and asking for a URL gives null.
		assertNull(HubConstant.HubGetCountryFlag("HubImageType_URL"));
		assertEquals("HubAccessLevelType_Everyone", HubConstant.HubGetAccessLevelType());
		assertEquals("HubUserGenderType_Female", HubConstant.HubGetGender());
		assertEquals("HubUserBloodType_Unknown", HubConstant.HubGetBloodtype());
		// Whatever type is asked for, the public avatar is given.
		String avatarUrl = CSHub.getCurrentUser().pubavatar;
		assertEquals(avatarUrl, new String(HubConstant.HubGetAvatar("HubUserAvatarType_Private", "HubImageType_URL")));
		byte[] avatar = HubConstant.HubGetAvatar("HubUserAvatarType_Public", "HubImageType_Png");
		assertTrue(avatar.length > 0);
		assertTrue(HubConstant.HubGetUniqueDeviceId() > 0);
		assertTrue(HubConstant.HubGetSessionKey().length() > 0);
		assertNotNull(HubConstant.HubGetPassword());

		// Rescaling to JPEG at 100px gives bytes, and a URL type gives null.
		assertTrue(HubConstant.HubGetUserAvatarData(avatar, "HubImageType_Jpeg", "HubUserAvatarSize_100px").length > 0);
		assertNull(HubConstant.HubGetUserAvatarData(avatar, "HubImageType_URL", "HubUserAvatarSize_100px"));

		// The last argument, 7, comes back as the event's param.
		assertEquals(0, HubConstant.HubDownloadUserAvatar(String.valueOf(uid), avatarUrl, "HubUserAvatarType_Private", "HubUserAvatarSize_50px", 7));
		String image = received("avatar " + uid + " HubUserAvatarType_Private bytes=");
		// The line must report a non-zero byte count.
		assertNotEquals("avatar " + uid + " HubUserAvatarType_Private bytes=0", image);
		received("event HubEventType_LoginAvatarDownload(8) param=7 data=[HubParamAvatar, 0, " + uid + ", 0, HubUserAvatarSize_50px]");
	}

	@Test
	public void tempUserJoinLoginLockAndRemove() throws Exception {
		start();
		assertFalse(HubConstant.hasTempUser());
		// Without a guest account, loginTempUser returns -9 and the guest uid reads 0.
		assertEquals(-9, HubConstant.loginTempUser(HubCommandType_Login.ordinal()));
		assertEquals(0, HubConstant.getTempUserUniqueUserId());

		assertEquals(0, HubConstant.joinTempUser(HubCommandType_RegisterTempUser.ordinal()));
		callback(HubCommandType_RegisterTempUser, 0);
		assertTrue(HubConstant.hasTempUser());
		long guest = HubConstant.getTempUserUniqueUserId();
		assertTrue(guest > 0);
		assertFalse(HubConstant.isLoginTempUser());

		// While the guest is locked, login, join and removal each return -1.
		HubConstant.setLockedTempUser(true);
		assertTrue(HubConstant.isLockedTempUser());
		assertEquals(-1, HubConstant.loginTempUser(HubCommandType_Login.ordinal()));
		assertEquals(-1, HubConstant.joinTempUser(HubCommandType_RegisterTempUser.ordinal()));
		assertEquals(-1, HubConstant.removeTempUser());
		HubConstant.setLockedTempUser(false);

		assertEquals(0, HubConstant.loginTempUser(HubCommandType_Login.ordinal()));
		callback(HubCommandType_Login, 0);
		assertTrue(HubConstant.isLoginTempUser());
		assertEquals(guest, HubConstant.HubGetUniqueUserId());
		// While logged in as the guest, both guest calls return -10.
		assertEquals(-10, HubConstant.loginTempUser(HubCommandType_Login.ordinal()));
		assertEquals(-10, HubConstant.joinTempUser(HubCommandType_RegisterTempUser.ordinal()));
		logout();

		// Removal works after logout and sets the guest uid back to 0.
		assertEquals(0, HubConstant.removeTempUser());
		assertFalse(HubConstant.hasTempUser());
		assertEquals(0, HubConstant.getTempUserUniqueUserId());
	}

	@Test
	public void friendRequestAcceptanceProfilesSearchAndBasicProfiles() throws Exception {
		start();
		// Before login, each of these returns -24.
		assertEquals(-24, HubConstant.requestMakeFriend(1));
		assertEquals(-24, HubConstant.setFriendRequestAction(1, "HubFriendRequestActionType_Accept"));
		assertEquals(-24, HubConstant.getFriendRequestList());
		assertEquals(-24, HubConstant.getUserProfile(1, 0));
		assertEquals(-24, HubConstant.GetUserBasicProfiles(new String[] {"1"}));

		long alice = login("alice");
		String[] bobFound = search("bob");
		long bob = Long.parseLong(bobFound[0]);
		assertEquals("none", bobFound[1]);
		// Uid 0 is refused with -9.
		assertEquals(-9, HubConstant.requestMakeFriend(0));
		assertEquals(0, HubConstant.requestMakeFriend(bob));
		callback(HubCommandType_FriendRequest, 0);
		// The search is repeated until bob shows as request.
		poll(() -> search("bob")[1].equals("request"));
		// Asked already: the game hears the refusal.
		assertEquals(0, HubConstant.requestMakeFriend(bob));
		callback(HubCommandType_FriendRequest, -1);
		// An empty uid array is refused with -9.
		assertEquals(-9, HubConstant.GetUserBasicProfiles(new String[0]));
		assertEquals(0, HubConstant.GetUserBasicProfiles(new String[] {String.valueOf(bob)}));

		// Not a friend: the profile comes from the server.
		assertEquals(0, HubConstant.getUserProfile(bob, 3));
		received("userdata [" + bob + ", bob, ");
		assertTrue(callback(HubCommandType_UserProfile, 0).endsWith(" param=3 data=[HubParamUser, user:" + bob + ", " + bob + "]"));
		// An unknown uid gives a -1 callback whose data list is empty while still carrying param
		// 4.
		assertEquals(0, HubConstant.getUserProfile(424242, 4));
		assertTrue(callback(HubCommandType_UserProfile, -1).endsWith(" param=4 data=[]"));
		logout();

		login("bob");
		assertEquals(-9, HubConstant.setFriendRequestAction(0, "HubFriendRequestActionType_Accept"));
		assertEquals(0, HubConstant.setFriendRequestAction(alice, "HubFriendRequestActionType_Accept"));
		callback(HubCommandType_FriendRequestAction, 0);
		// getFriendRequestList answers with a FriendList callback, and the load is repeated until
		// it includes alice.
		poll(() -> {
			assertEquals(0, HubConstant.getFriendRequestList());
			callback(HubCommandType_FriendList, 0);
			return Arrays.asList(HubConstant.createUserList("AllFriends")).contains(String.valueOf(alice));
		});
		// A second load replaces the list: alice is there once.
		assertEquals(0, HubConstant.getFriendRequestList());
		callback(HubCommandType_FriendList, 0);
		assertEquals("1", HubConstant.createUserList("AllFriends")[0]);
		// A friend: the profile comes from the friend list.
		assertEquals(0, HubConstant.getUserProfile(alice, 5));
		assertTrue(callback(HubCommandType_UserProfile, 0).endsWith(" param=5 data=[HubParamUser, user:" + alice + ", " + alice + "]"));
		// From bob's side, alice now shows as added.
		assertEquals("added", search("alice")[1]);
	}

	/** The messages the current user sent, newest first, read back through the project's own DM read. */
	private List<DirectMessage> sentMessages() throws Exception {
		List<DirectMessage> sent = new ArrayList<DirectMessage>();
		CountDownLatch done = new CountDownLatch(1);
		new AsyncDMRead(activity, new AsyncDelegateDMRead() {
			public void onSuccess(Object result, ArrayList<User> users, ArrayList<MessageViaInfo> vias, ArrayList<DirectMessage> messages) {
				sent.addAll(messages);
				done.countDown();
			}

			public void onFail(Object result, String code, String message) {
				done.countDown();
			}
		}).request(CSHub.getCurrentUser(), false, CSHubType.HubDMReadReadTargetType.HubDMReadReadTargetType_Sent,
				CSHubType.HubDMReadReadType.HubDMReadReadType_Range, "0|10");
		// The read fails if neither callback comes within 20 seconds, and a failed read returns an
		// empty list.
		assertTrue(done.await(20, TimeUnit.SECONDS));
		return sent;
	}

	@Test
	public void messagesWithGameItemOrInviteAreWrittenAndRead() throws Exception {
		start();
		login("alice");
		String bob = search("bob")[0];
		// A game item goes before an invite staged with it, and each staged part serves one message.
		HubConstant.DMWriteSetGameItem("com.example.starpuzzle", "Star pack", "Ten stars", true, "", "{\"stars\":10}", "2099-12-31 23:59:59");
		HubConstant.DMWriteSetGameInvite("com.example.roadracer", "", "Race me!", "{\"track\":3}", "", "", false);
		assertEquals(0, HubConstant.DMWrite(bob, "A gift for you", new byte[0]));
		callback(HubCommandType_DMWrite, 0);
		// Each write is confirmed on the server before the next, which fixes the newest-first
		// order read below.
		poll(() -> sentMessages().size() == 1);
		HubConstant.DMWriteSetGameInvite("com.example.roadracer", "", "Race me!", "{\"track\":3}", "", "", false);
		assertEquals(0, HubConstant.DMWrite(bob, "Come and race", new byte[0]));
		callback(HubCommandType_DMWrite, 0);
		poll(() -> sentMessages().size() == 2);
		// Nothing is staged for the third message, so it carries neither an item nor an invite.
		assertEquals(0, HubConstant.DMWrite(bob, "See you", new byte[0]));
		callback(HubCommandType_DMWrite, 0);
		poll(() -> sentMessages().size() == 3);
		List<DirectMessage> sent = sentMessages();
		// Index 0 is the newest message, "See you", and index 2 is the first one, which holds the
		// item.
		assertEquals("See you", sent.get(0).getMsgContext());
		assertNull(sent.get(0).getHubgameitem());
		assertNull(sent.get(0).getHubgameinvite());
		assertEquals("Race me!", sent.get(1).getHubgameinvite().getInvitemsg());
		assertNull(sent.get(1).getHubgameitem());
		assertEquals("Star pack", sent.get(2).getHubgameitem().getItemname());
		assertEquals(10, sent.get(2).getHubgameitem().getItemvar().getInt("stars"));
		assertNull(sent.get(2).getHubgameinvite());
		// An unknown recipient still returns 0, but its callback carries -1.
		assertEquals(0, HubConstant.DMWrite("424242", "Anyone there?", new byte[0]));
		callback(HubCommandType_DMWrite, -1);
		logout();

		login("bob");
		// bob reads his unread received messages, and the confirm uses the id of alice's newest
		// message.
		assertEquals(0, HubConstant.DMRead(false, "HubDMReadReadTargetType_Received", "HubDMReadReadType_Unread", ""));
		callback(HubCommandType_DMRead, 0);
		assertEquals(0, HubConstant.DMReadConfirm(sent.get(0).getMsgId(), "2099-12-31 23:59:59"));
	}

	@Test
	public void gameDataUploadDownloadInfoAndUncompress() throws Exception {
		start();
		long alice = login("alice");
		byte[] save = "stage=12;gold=3400".getBytes(StandardCharsets.UTF_8);
		assertEquals(0, HubConstant.HubCheckGameDataExist(HubCommandType_GameDataCheckExist.ordinal(), alice));
		callback(HubCommandType_GameDataCheckExist, 0);
		// Nothing is stored yet, so the size is 0.
		assertEquals(0, HubConstant.HubGetGameDataSize());
		assertEquals(0, HubConstant.HubUploadGameData(HubCommandType_GameDataBackup.ordinal(), alice, false, "slot1", save, save.length));
		callback(HubCommandType_GameDataBackup, 0);
		assertEquals(0, HubConstant.HubUploadCompleteGameData(HubCommandType_GameDataBackupComplete.ordinal(), alice, "slot1"));
		callback(HubCommandType_GameDataBackupComplete, 0);
		// The slot is taken and overwrite is not set.
		HubConstant.HubUploadGameData(HubCommandType_GameDataBackup.ordinal(), alice, false, "slot1", new byte[] {1}, 1);
		callback(HubCommandType_GameDataBackup, -1);

		HubConstant.HubCheckGameDataExist(HubCommandType_GameDataCheckExist.ordinal(), alice);
		callback(HubCommandType_GameDataCheckExist, 0);
		// Only slot1 is stored.
		assertEquals(1, HubConstant.HubGetGameDataSize());
		GameData info = (GameData) HubConstant.HubGetGameDataUploadInfo(0);
		assertEquals("slot1", info.id);
		assertTrue(info.date, info.date.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// Formatting with en_US, GMT and the same pattern gives the same date, while locale "en"
		// with pattern "yyyy" gives null.
		assertEquals(info.date, ((GameData) HubConstant.HubGetGameDataUploadInfoEx(0, "en_US", "GMT", "yyyy-MM-dd HH:mm:ss")).date);
		assertNull(HubConstant.HubGetGameDataUploadInfoEx(0, "en", "GMT", "yyyy"));

		HubConstant.HubDownloadGameData(HubCommandType_GameDataRestore.ordinal(), alice, "slot1");
		callback(HubCommandType_GameDataRestore, 0);
		// The restored bytes equal the uploaded save exactly.
		assertArrayEquals(save, (byte[]) HubConstant.HubGetGameData());
		HubConstant.HubDownloadCompleteGameData(HubCommandType_GameDataRestoreComplete.ordinal(), alice, "slot1");
		callback(HubCommandType_GameDataRestoreComplete, 0);
		// A slot that was never uploaded gives -1.
		HubConstant.HubDownloadGameData(HubCommandType_GameDataRestore.ordinal(), alice, "slot9");
		callback(HubCommandType_GameDataRestore, -1);

		// The archive is read from the directory given; its entries go to the current directory.
		File dir = Files.createTempDirectory("hubzip").toFile();
		// The relative path points at the working directory, where the entry lands; the finally
		// block deletes it.
		File unpacked = new File("hubconstant-test-unpacked.txt");
		try {
			zip(new File(dir, "save.zip"), unpacked.getName());
			assertEquals(0, HubConstant.HubUnCompressData("zip", "save.zip", dir.getPath()));
			assertEquals(unpacked.getName(), new String(Files.readAllBytes(unpacked.toPath()), StandardCharsets.UTF_8));
			// An entry whose name climbs above the current directory makes the call return -1, and
			// nothing is written outside.
			zip(new File(dir, "evil.zip"), "../hubconstant-test-outside.txt");
			assertEquals(-1, HubConstant.HubUnCompressData("zip", "evil.zip", dir.getPath()));
			assertFalse(new File("../hubconstant-test-outside.txt").exists());
			// A missing archive gives -1.
			assertEquals(-1, HubConstant.HubUnCompressData("zip", "missing.zip", dir.getPath()));
		} finally {
			unpacked.delete();
		}
	}

	/** A zip with one entry of that name, holding the name as its text. */
	private static void zip(File file, String entry) throws Exception {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			out.putNextEntry(new ZipEntry(entry));
			// The entry holds its own last path component, so the unpacked file's text equals its
			// name.
			out.write(new File(entry).getName().getBytes(StandardCharsets.UTF_8));
			out.closeEntry();
		}
	}

	@Test
	public void lastLoginLanguageForgotUrlPauseAndResume() throws Exception {
		start();
		// Nobody has logged in on this device yet.
		assertEquals(0, HubConstant.HubGetLastLoginInformation(HubCommandType_CheckUserinfoWithUDID.ordinal()));
		callback(HubCommandType_CheckUserinfoWithUDID, -1);
		// pause and resume need a logged-in user: they return -24 before login and 0 after.
		assertEquals(-24, HubConstant.hubPause());
		assertEquals(-24, HubConstant.hubResume());

		login("alice");
		assertEquals(0, HubConstant.hubPause());
		assertEquals(0, HubConstant.hubResume());
		logout();
		// After alice's login, the device's last login is found, and her name and email are read
		// back.
		assertEquals(0, HubConstant.HubGetLastLoginInformation(HubCommandType_CheckUserinfoWithUDID.ordinal()));
		callback(HubCommandType_CheckUserinfoWithUDID, 0);
		assertEquals("alice", HubConstant.HubGetLastLoginUsername());
		assertEquals("alice@mail.example", HubConstant.HubGetLastLoginEmailAddress());

		assertEquals(0, HubConstant.HubSetDefaultLanguage("EN"));
		// HubSetDefaultLanguage returns 0, yet the getter still gives KR.
		assertEquals("KR", HubConstant.HubGetDefaultLanguage());
		// The settings' three-letter code ("eng" from the English locale) names no country.
		assertEquals("https://m.member.example/redirectinputuserinfo.do?lang=eng", HubConstant.HubGetForgotURL());
		// A three-letter settings code of kor becomes ko in the URL.
		CSHubInternal.getInstance().getSettings().apiCountryCode = "kor";
		assertEquals("https://m.member.example/redirectinputuserinfo.do?lang=ko", HubConstant.HubGetForgotURL());
	}

	@Test
	public void showPagesOpenTheDashboard() throws Exception {
		start();
		// Each show call opens a page, hubHideLogin returns to the game's activity, and the open
		// and close events reach the native side.
		assertEquals(0, HubConstant.HubShowMain(0));
		assertOpened(TabController.class);
		received("event HubEventType_MainOpen(");
		assertEquals(0, HubConstant.hubHideLogin());
		assertOpened(activity.getClass());
		received("event HubEventType_MainClose(");
		assertEquals(0, HubConstant.HubShowMoreGames());
		assertOpened(TabController.class);
		assertEquals(Dashboard.TAB_GAMES, Dashboard.getTabIndex());
		HubConstant.hubHideLogin();
		assertOpened(activity.getClass());
		assertEquals(0, HubConstant.HubShowMainEx(1, null));
		assertOpened(TabController.class);
		assertEquals(Dashboard.TAB_HOME, Dashboard.getTabIndex());
		HubConstant.hubHideLogin();
		assertOpened(activity.getClass());
		// HubShowLogin(false) opens the dashboard and sets the forwarding flag, while true opens
		// the join page instead.
		assertEquals(0, HubConstant.HubShowLogin(false));
		assertOpened(TabController.class);
		assertTrue(HubConstant.isForwardingActivityLogin);
		assertTrue(HubConstant.hubIsShowLogin());
		HubConstant.hubHideLogin();
		assertOpened(activity.getClass());
		assertEquals(0, HubConstant.HubShowLogin(true));
		assertOpened(ActivityJoin.class);
		assertEquals(0, HubConstant.HubShowJoin());
		assertOpened(ActivityJoin.class);
		// Without a login, the private-profile calls return -1 and find-friends and user-profile
		// return -24, and nothing is opened.
		assertEquals(-1, HubConstant.HubShowPrivateProfile());
		assertEquals(-1, HubConstant.HubShowPrivateProfileAndChangePublicAvatar());
		assertEquals(-24, HubConstant.HubShowFindFriends());
		assertEquals(-24, HubConstant.HubShowUserProfile(1));
		assertNull(shadowOf(activity).getNextStartedActivity());

		login("alice");
		String bob = search("bob")[0];
		// Once logged in, HubShowLogin(true) is refused with -10.
		assertEquals(-10, HubConstant.HubShowLogin(true));
		assertEquals(0, HubConstant.HubShowFindFriends());
		assertOpened(ActivitySearchFriends.class);
		// Main tab 4 opens friend search, and tab 5 with a uid opens that user's profile.
		assertEquals(0, HubConstant.HubShowMainEx(4, null));
		assertOpened(ActivitySearchFriends.class);
		assertEquals(0, HubConstant.HubShowUserProfile(Long.parseLong(bob)));
		Intent profile = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityFriendsInfoProfileEx.class.getName(), profile.getComponent().getClassName());
		assertEquals(bob, ((User) profile.getParcelableExtra("user")).uid);
		assertEquals(0, HubConstant.HubShowMainEx(5, bob));
		assertOpened(ActivityFriendsInfoProfileEx.class);
	}

	@Test
	public void hubIconShowsHidesAndOpensTheDashboard() throws Exception {
		// The game's layout holds the hub button.
		RelativeLayout layout = new RelativeLayout(activity);
		ImageButton button = new ImageButton(activity);
		// The button takes the id resource named com2ushubbutton in the activity's package.
		button.setId(activity.getResources().getIdentifier("com2ushubbutton", "id", activity.getPackageName()));
		layout.addView(button, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		activity.setContentView(layout);
		start();

		assertEquals(0, HubConstant.HubHideHubIcon());
		assertFalse(HubConstant.HubIsShowHubIcon());
		// Position 3 aligns the button to the bottom right.
		assertEquals(0, HubConstant.HubShowHubIcon(3));
		assertTrue(HubConstant.HubIsShowHubIcon());
		RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) button.getLayoutParams();
		assertEquals(RelativeLayout.TRUE, place.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals(RelativeLayout.TRUE, place.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
		// Clicking the icon opens the dashboard.
		assertTrue(button.performClick());
		assertOpened(TabController.class);
		assertEquals(0, HubConstant.HubHideHubIcon());
		assertFalse(HubConstant.HubIsShowHubIcon());
	}

	@Test
	public void testServerTakesTheLoginAndTheGameDataCheck() throws Exception {
		start();
		try {
			assertEquals(0, HubConstant.HubUseTestServer());
			// Clearing the list means only hosts reached by this test's requests are recorded.
			HubServer.hosts.clear();
			long alice = login("alice");
			assertEquals(0, HubConstant.HubCheckGameDataExist(HubCommandType_GameDataCheckExist.ordinal(), alice));
			callback(HubCommandType_GameDataCheckExist, 0);
			List<String> hosts = new ArrayList<String>(HubServer.hosts);
			// There are at least two requests, the login and the game-data check, and every one
			// went to test.example.
			assertTrue(hosts.toString(), hosts.size() >= 2);
			assertEquals(Collections.nCopies(hosts.size(), "test.example"), hosts);
		} finally {
			// Later tests start on the service's own server again.
			setStatic(RosemarySharedData.class, "rosemarySharedData", new RosemarySharedData());
			setStatic(RosemarySharedData.class, "isUseTestServer", false);
		}
	}
}
