/*
 * Host example for the native-engine bridge: this Activity plays the part of a C++ game (the engine
 * is not rebuilt). It loads the game's JNI library (the stand-in stubs/native/hubgame.c, which
 * prints every answer HubConstant sends through its native methods), starts the hub as the game
 * does, and calls HubConstant's Hub* methods from its game thread as the game's C++ would, making
 * each next call when the answer it waits for has reached the native side.
 * Run: mvn -q test -Dtest=RunExample -Dexample=NativeHostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.daldavel.examples;

import android.app.Activity;
import android.os.Bundle;

import com.daldavel.hub.activity.HubConstant;
import com.daldavel.hub.rosemary.RosemaryWSAuth;
import com.daldavel.hub.util.Util;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class NativeHostExample extends Activity {
	static final int GAME_CODE = 901;
	/** Display direction 4: landscape. */
	static final int ORIENTATION = 4;

	/**
	 * Lines already taken from the library but not yet matched by an await; only the game thread
	 * touches this list.
	 */
	private final List<String> received = new ArrayList<String>();
	/**
	 * Uploaded below and compared byte for byte with the download.
	 */
	private final byte[] save = "stage=12;gold=3400;hero=knight".getBytes(StandardCharsets.UTF_8);

	/** The lines the game's library kept since the last call (stubs/native/hubgame.c), oldest first. */
	public static native String[] takeReceived();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must load before the first native call, takeReceived included; without the library those
		// calls throw UnsatisfiedLinkError.
		System.loadLibrary("hubgame");
		HubConstant.HubInitializeJNI(this);
		HubConstant.HubInitialize(GAME_CODE, ORIENTATION);
		// play() can block in await for up to 20 s per answer, so it runs off the thread that
		// created the activity.
		new Thread(() -> {
			try {
				play();
			} catch (RuntimeException e) {
				System.out.println("game: stopped: " + e);
			}
			runOnUiThread(this::finish);
		}, "game").start();
	}

	/** The game thread. */
	private void play() {
		prepareAccounts();

		HubConstant.HubLogin(command("HubCommandType_Login"), "alice", "not-her-pw");
		// This answer must be awaited here. Left in received, it would be taken by the next
		// login's await, which returns the oldest matching line.
		System.out.println("game: a wrong password gives " + await("callback HubCommandType_Login"));
		login("alice", "alice-pw");
		long alice = HubConstant.HubGetUniqueUserId();
		HubConstant.searchFriends("bob");
		await("callback HubCommandType_FriendSearch");
		String[] found = HubConstant.createUserList("SearchedUsers");
		// A non-numeric entry makes parseLong throw NumberFormatException, which stops the game
		// thread through the catch in onCreate.
		long bob = Long.parseLong(found[1]);
		System.out.println("game: alice found bob, uid " + bob + ", and asks him to be friends");
		HubConstant.requestMakeFriend(bob);
		HubConstant.DMWriteSetGameItem("com.daldavel.examples", "Knight's sword", "A sword for a new friend", false,
				"", "{\"damage\":12}", "2099-12-31 23:59:59");
		HubConstant.DMWrite(String.valueOf(bob), "Welcome to the guild! Here is a sword.", new byte[0]);

		// Each request is awaited before the next: backup, backup complete, existence check,
		// restore, restore complete.
		HubConstant.HubUploadGameData(command("HubCommandType_GameDataBackup"), alice, true, "slot1", save, save.length);
		await("callback HubCommandType_GameDataBackup");
		HubConstant.HubUploadCompleteGameData(command("HubCommandType_GameDataBackupComplete"), alice, "slot1");
		await("callback HubCommandType_GameDataBackupComplete");
		HubConstant.HubCheckGameDataExist(command("HubCommandType_GameDataCheckExist"), alice);
		await("callback HubCommandType_GameDataCheckExist");
		System.out.println("game: " + HubConstant.HubGetGameDataSize() + " saved game data on the hub");
		HubConstant.HubDownloadGameData(command("HubCommandType_GameDataRestore"), alice, "slot1");
		await("callback HubCommandType_GameDataRestore");
		// Arrays.equals compares the contents, so a separate copy of the same bytes still counts
		// as equal.
		System.out.println("game: downloaded game data equals uploaded: " + Arrays.equals(save, (byte[]) HubConstant.HubGetGameData()));
		HubConstant.HubDownloadCompleteGameData(command("HubCommandType_GameDataRestoreComplete"), alice, "slot1");
		await("callback HubCommandType_GameDataRestoreComplete");
		logout();

		login("bob", "bob-pw");
		boolean friends = false;
		// Up to 20 rounds: accept alice's request, reload the list, and look for alice's uid among
		// the friends. After 20 misses it prints false instead of throwing.
		for (int tries = 0; tries < 20 && !friends; tries++) {
			HubConstant.setFriendRequestAction(alice, "HubFriendRequestActionType_Accept");
			HubConstant.getFriendRequestList();
			await("callback HubCommandType_FriendList");
			// createUserList returns strings, so the uid is compared as its decimal text.
			friends = Arrays.asList(HubConstant.createUserList("AllFriends")).contains(String.valueOf(alice));
		}
		System.out.println("game: bob accepted alice's request; friends: " + friends);
		HubConstant.DMRead(false, "HubDMReadReadTargetType_Received", "HubDMReadReadType_Unread", "");
		await("callback HubCommandType_DMRead");
		logout();
	}

	private void login(String name, String password) {
		HubConstant.HubLogin(command("HubCommandType_Login"), name, password);
		await("callback HubCommandType_Login");
		System.out.println("game: logged in as " + HubConstant.HubGetUsername() + " (uid " + HubConstant.HubGetUniqueUserId()
				+ ", country " + HubConstant.HubGetCountryName() + ")");
	}

	private void logout() {
		HubConstant.HubLogout(command("HubCommandType_Logout"));
		await("callback HubCommandType_Logout");
	}

	/** The game's callback type: the ordinal that HubConstant maps the command's name to. */
	private static int command(String name) {
		return HubConstant.HubCallbackGetOrdinalByString(name);
	}

	/** Waits for the first line the game received, not yet waited for, that names what ("callback HubCommandType_Login"). */
	private String await(String what) {
		// Each await has its own 20 s deadline. Lines that do not match stay in received for later
		// awaits.
		long end = System.currentTimeMillis() + 20_000;
		while (System.currentTimeMillis() < end) {
			Collections.addAll(received, takeReceived());
			for (int i = 0; i < received.size(); i++) {
				// The "(" after the name keeps a prefix from matching a longer command. For
				// example, "callback HubCommandType_GameDataBackup" would otherwise match
				// "callback HubCommandType_GameDataBackupComplete(...)".
				if (received.get(i).startsWith(what + "(")) {
					// Removed so that one line answers only one await.
					return received.remove(i);
				}
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Keeps the interrupt flag set, stops waiting, and falls through to the exception.
				Thread.currentThread().interrupt();
				break;
			}
		}
		throw new IllegalStateException("the game received no " + what);
	}

	/** Not the game's part: accounts alice and bob are joined through the project's join call. */
	private static void prepareAccounts() {
		RosemaryWSAuth auth = new RosemaryWSAuth();
		for (String name : new String[] {"alice", "bob"}) {
			// The stored password is the MD5 of "alice-pw" or "bob-pw", the same text the login
			// calls pass. getBytes() uses the platform's default charset.
			auth.setJoin(name, name + "@mail.example", Util.getMD5Hash((name + "-pw").getBytes()), "20");
		}
	}
}
