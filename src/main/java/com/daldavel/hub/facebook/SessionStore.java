package com.daldavel.hub.facebook;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the Facebook access token of the friend search page between runs, in its own
 * SharedPreferences file. Logging out of the hub clears it.
 */
public class SessionStore {

	/**
	 * This store has its own preferences file, apart from the hub's, so clear() wipes only the
	 * token.
	 */
	private static final String KEY = "facebook-session";
	private static final String TOKEN = "access_token";

	public static boolean save(String accessToken, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		editor.putString(TOKEN, accessToken);
		// False when the write to disk failed.
		return editor.commit();
	}

	/**
	 * Null when no session is kept.
	 */
	public static String restore(Context context) {
		return context.getSharedPreferences(KEY, Context.MODE_PRIVATE).getString(TOKEN, null);
	}

	public static void clear(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		// Removes every entry in the file, which holds only the token.
		editor.clear();
		editor.commit();
	}
}
