/*
 * Host example for the Unity bridge: this Activity plays the part of Unity and its C# scripts (Unity
 * is not rebuilt). It creates HubUnityController as Unity's player activity would, calls its methods
 * as a script would, and makes each next call when the previous answer arrives through
 * UnitySendMessage (the stand-in com.unity3d.player.UnityPlayer records and prints each one).
 * Run: mvn -q test -Dtest=RunExample -Dexample=UnityHostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.daldavel.examples;

import android.os.Bundle;

import com.daldavel.TT.HubUnityController;
import com.daldavel.hub.api.CSHubType;
import com.daldavel.hub.api.async.AsyncFriendRequest;
import com.daldavel.hub.api.async.AsyncFriendRequestAction;
import com.daldavel.hub.api.asyncdelegate.AsyncDelegateFriendRequest;
import com.daldavel.hub.api.asyncdelegate.AsyncDelegateFriendRequestAction;
import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.rosemary.RosemaryWSAuth;
import com.daldavel.hub.util.Util;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class UnityHostExample extends UnityScriptExample {
	/**
	 * Written on the accounts thread before the volatile accountsReady store. Steps read it only
	 * after seeing that flag true, so the value is visible to them.
	 */
	private String bobUid;
	private final byte[] save = "level=7;coins=1250;items=sword,shield".getBytes(StandardCharsets.UTF_8);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Calls as a script makes them; each waits for the answer of the one before. At its first
		// start the game has no stored session, so AutoLogin fails and the script logs in.
		step("", () -> accountsReady, () -> hub.AutoLogin(OBJECT, "OnAutoLogin"));
		step("", () -> heard("OnAutoLogin", 1), () -> hub.Login(OBJECT, "OnLogin", "alice", "alice-pw1"));
		step("", () -> heard("OnLogin", 1), () -> hub.GetPlayerInfo(OBJECT, "OnPlayerInfo"));
		step("", () -> heard("OnPlayerInfo", 1), () -> hub.ModifiyGender(OBJECT, "OnGender", "F"));
		step("", () -> heard("OnGender", 1), () -> hub.GetFriendList(OBJECT, "OnFriendList", 10, 0));
		step("", () -> heard("OnFriendList", 1), () -> hub.GetFriendProfile(OBJECT, "OnFriendProfile", bobUid));
		step("", () -> heard("OnFriendProfile", 1), () -> hub.MessageWrite(OBJECT, "OnMessageWrite", bobUid, "See you in the arena!"));
		step("", () -> heard("OnMessageWrite", 1), () -> hub.GameDataUpload(OBJECT, "OnGameDataUpload", true, save));
		step("", () -> heard("OnGameDataUpload", 1), () -> hub.GameDataCheck(OBJECT, "OnGameDataCheck"));
		step("", () -> heard("OnGameDataCheck", 1), () -> hub.GameDataDownload(OBJECT, "OnGameDataDownload"));
		step("", () -> heard("OnGameDataDownload", 1), () -> hub.GameDataDownloadComplete(OBJECT, "OnGameDataDownloadComplete"));
		step("", () -> heard("OnGameDataDownloadComplete", 1), () -> {
			// The downloaded save is compared with the uploaded one before logging out.
			System.out.println("downloaded game data equals uploaded: " + Arrays.equals(save, downloaded(hub)));
			hub.Logout(OBJECT, "OnLogout");
		});
		step("", () -> heard("OnLogout", 1), () -> hub.GuestLogin(OBJECT, "OnGuestLogin"));
		step("", () -> heard("OnGuestLogin", 1), () -> hub.GetPlayerInfo(OBJECT, "OnPlayerInfo"));
		// The count is cumulative, so the guest's player info is the second OnPlayerInfo answer.
		step("", () -> heard("OnPlayerInfo", 2), this::finish);

		// The hub server stand-in starts empty: make the accounts first, off the main thread.
		new Thread(() -> {
			// Set only after every join and friendship attempt has ended, whether or not each
			// succeeded.
			prepareAccounts();
			accountsReady = true;
		}).start();
	}

	/** Unity's scripts read the field through JNI (AndroidJavaObject.Get); reflection does the same here. */
	private static byte[] downloaded(HubUnityController hub) {
		try {
			// The name must match HubUnityController's field. If the field is renamed, this throws
			// IllegalStateException.
			Field field = HubUnityController.class.getDeclaredField("GameDataDownloaded");
			field.setAccessible(true);
			return (byte[]) field.get(hub);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Not Unity's part: accounts alice, bob and carol are joined through the project's join call, and
	 * alice is made friends with bob and carol through AsyncFriendRequest and AsyncFriendRequestAction.
	 */
	private void prepareAccounts() {
		RosemaryWSAuth auth = new RosemaryWSAuth();
		for (String name : new String[] {"alice", "bob", "carol"}) {
			// The password goes in as the MD5 of name + "-pw1". The logins use the same pattern in
			// plain form, e.g. alice-pw1.
			HashMap<String, Object> joined = auth.setJoin(name, name + "@mail.example", Util.getMD5Hash((name + "-pw1").getBytes()), "20");
			System.out.println("joined " + name + ": result " + joined.get("result"));
		}
		CurrentUser alice = session("alice");
		CurrentUser bob = session("bob");
		CurrentUser carol = session("carol");
		bobUid = bob.uid;
		for (CurrentUser friend : new CurrentUser[] {bob, carol}) {
			// Each latch counts down on every outcome (success, already requested or failure), so
			// a refused request never stalls the loop.
			CountDownLatch requested = new CountDownLatch(1);
			// The request is sent from alice's session, and the accept below from the friend's.
			new AsyncFriendRequest(this, new AsyncDelegateFriendRequest() {
				public void onSuccess(String opponentuid) {
					requested.countDown();
				}

				public void onAlreadyRequestFriendToMe(String opponentuid, String friendtype, String code, String msg) {
					requested.countDown();
				}

				public void onAlreadyRequestFriendToYou(String opponentuid, String code, String msg) {
					requested.countDown();
				}

				public void onFail(Object returnObj, String code, String message) {
					System.out.println("friend request failed: " + message);
					requested.countDown();
				}
			}).request(alice, friend.uid);
			await(requested);
			CountDownLatch accepted = new CountDownLatch(1);
			new AsyncFriendRequestAction(this, new AsyncDelegateFriendRequestAction() {
				public void onSuccess(String opponentuid, CSHubType.HubFriendRequestActionType actionType) {
					System.out.println(friend.nickname + " accepted alice's friend request");
					accepted.countDown();
				}

				public void onAlreadyAcceptBeforeCancel(String opponentuid, CSHubType.HubFriendRequestActionType actionType, String friendtype) {
					accepted.countDown();
				}

				public void onAlreadyCancelBeforeAccept(String opponentuid, CSHubType.HubFriendRequestActionType actionType, String code, String msg) {
					accepted.countDown();
				}

				public void onFail(Object returnObj, String code, String message) {
					System.out.println("accepting failed: " + message);
					accepted.countDown();
				}
			}).request(friend, alice.uid, CSHubType.HubFriendRequestActionType.HubFriendRequestActionType_Accept);
			await(accepted);
		}
	}

	/** A session for an account, from the project's own password login call. */
	private static CurrentUser session(String name) {
		// Signs in with the plain name + "-pw1" password, whereas setJoin was given its MD5 hash.
		HashMap<String, String> login = new RosemaryWSAuth().setLogin(name, name + "-pw1");
		CurrentUser user = new CurrentUser();
		user.uid = login.get("uid");
		user.did = login.get("did");
		user.sessionkey = login.get("sessionkey");
		user.nickname = login.get("nickname");
		return user;
	}

	private static void await(CountDownLatch latch) {
		try {
			// Waits at most 20 seconds. A timeout returns quietly and the loop goes on.
			latch.await(20, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			// Catching the exception cleared the interrupt flag, so it is set again here.
			Thread.currentThread().interrupt();
		}
	}
}
