package com.daldavel.hub.api.resource;

import android.content.Context;
import android.content.SharedPreferences;

import com.daldavel.hub.util.CryptoDES;

import java.util.HashMap;
import java.util.Map;

/**
 * Key/value strings kept in the hub's SharedPreferences file, HUB_SharedPreferences.
 * setEncrytion(true) makes the next read or write call DES-encrypt (or decrypt) its values, stored
 * as Base64 text; that call switches encryption off again, so only the keys whose callers ask for
 * it each time are kept encrypted.
 */
public class LocalStorage {

	public static final String HUB_SharedPreferences = "HUB_SharedPreferences";

	/**
	 * Name of the image cache folder under the app's cache directory.
	 */
	public static final String IMAGE_CACHE_DIR = "hub_image_cache";

	public static final String KEY_TEMP_USER = "KEY_TEMP_USER";
	public static final String KEY_LAST_LOGIN_ID = "KEY_LAST_LOGIN_ID";
	public static final String KEY_JOIN_TMP_USERNAME = "KEY_JOIN_TMP_USERNAME";

	/**
	 * Changing this key leaves values encrypted earlier unreadable, and encrypted reads of them
	 * then return null.
	 */
	private static final String DES_KEY = "HubLocalStorageKey";

	/**
	 * Static and shared by every caller and thread. setEncrytion must be followed directly by the
	 * read or write it is meant for, with no other get or set call in between.
	 * removeDataValueWithKey and isKeysExist neither use nor clear it.
	 */
	private static boolean isEncryption = false;

	public static void setEncrytion(boolean encryption) {
		isEncryption = encryption;
	}

	/**
	 * Null when the key is missing, or when an encrypted read cannot decrypt the stored value.
	 */
	public static String getDataValueWithKey(Context ctx, String key) {
		boolean encryption = isEncryption;
		// Cleared before anything can throw, so one encrypted call never carries over into the
		// next.
		isEncryption = false;

		String value = getPreferences(ctx).getString(key, null);
		// A plain read of an encrypted key returns the stored Base64 text, not the original value.
		if (value == null || !encryption) {
			return value;
		}
		try {
			return new CryptoDES().decryptDES(DES_KEY, value, false);
		} catch (Exception e) {
			return null;
		}
	}

	public static void setDataValueWithKey(Context ctx, String key, String value) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(key, value);
		setHashValueWithKey(ctx, map);
	}

	/**
	 * Stores every entry of the map in one commit.
	 */
	public static void setHashValueWithKey(Context ctx, HashMap<String, String> map) {
		boolean encryption = isEncryption;
		isEncryption = false;

		SharedPreferences.Editor editor = getPreferences(ctx).edit();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			String value = entry.getValue();
			// Null values are stored without encryption, and putString with null removes the key.
			if (encryption && value != null) {
				try {
					value = new CryptoDES().encryptDES(DES_KEY, value, false);
				} catch (Exception e) {
					// Throwing here skips the commit, so none of the map's entries are written.
					throw new IllegalStateException(e);
				}
			}
			editor.putString(entry.getKey(), value);
		}
		// commit writes synchronously; its success flag is not checked.
		editor.commit();
	}

	public static void removeDataValueWithKey(Context ctx, String... keys) {
		SharedPreferences.Editor editor = getPreferences(ctx).edit();
		for (String key : keys) {
			editor.remove(key);
		}
		editor.commit();
	}

	/**
	 * True when every key is stored.
	 */
	public static boolean isKeysExist(Context ctx, String... keys) {
		SharedPreferences pref = getPreferences(ctx);
		for (String key : keys) {
			if (!pref.contains(key)) {
				return false;
			}
		}
		return true;
	}

	private static SharedPreferences getPreferences(Context ctx) {
		return ctx.getSharedPreferences(HUB_SharedPreferences, Context.MODE_PRIVATE);
	}
}
