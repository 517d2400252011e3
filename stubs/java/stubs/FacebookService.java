/*
 * Stand-in, not part of the SDK: plays the Facebook service (sign-in and friend list) that the
 * hub's Facebook friend search page talks to; Facebook itself is not rebuilt. Accounts and
 * friendships are kept in memory, put there by the host (an example or a test) as the people
 * signed up on Facebook; the device's signed-in account is set the same way. Every answer is
 * computed from them. No pictures are served, so pic_square is always empty.
 */
package stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

public final class FacebookService {
	private static final Map<String, String> names = new HashMap<String, String>();
	private static final Map<String, TreeSet<String>> friends = new HashMap<String, TreeSet<String>>();
	private static final Map<String, String> tokens = new HashMap<String, String>();
	private static String deviceAccount = null;

	private FacebookService() {
	}

	public static synchronized void addAccount(String uid, String name) {
		names.put(uid, name);
		if (!friends.containsKey(uid)) {
			friends.put(uid, new TreeSet<String>());
		}
	}

	/** Makes two known accounts friends of each other. */
	public static synchronized void addFriends(String uid1, String uid2) {
		friends.get(uid1).add(uid2);
		friends.get(uid2).add(uid1);
	}

	/** The account the device's Facebook sign-in uses; null signs the device out. */
	public static synchronized void setDeviceAccount(String uid) {
		deviceAccount = uid;
	}

	/** Signs in the device's account: a new access token, or null when there is none. */
	public static synchronized String authorize() {
		if (deviceAccount == null || !names.containsKey(deviceAccount)) {
			return null;
		}
		String token = UUID.randomUUID().toString();
		tokens.put(token, deviceAccount);
		return token;
	}

	/** The account uid of an access token, or null for an unknown token. */
	public static synchronized String getMe(String accessToken) {
		return accessToken == null ? null : tokens.get(accessToken);
	}

	/**
	 * The signed-in account's friends as a JSON array of {"uid", "name", "pic_square"}, sorted by
	 * name, or null for an unknown token.
	 */
	public static synchronized String getFriends(String accessToken) {
		String me = getMe(accessToken);
		if (me == null) {
			return null;
		}
		TreeMap<String, String> byName = new TreeMap<String, String>();
		for (String uid : friends.get(me)) {
			byName.put(names.get(uid) + "\u0000" + uid, uid);
		}
		JSONArray list = new JSONArray();
		try {
			for (String uid : byName.values()) {
				JSONObject friend = new JSONObject();
				friend.put("uid", uid);
				friend.put("name", names.get(uid));
				friend.put("pic_square", "");
				list.put(friend);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return list.toString();
	}
}
