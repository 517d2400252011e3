/*
 * Checks LocalStorage's encrypted round trip against the raw SharedPreferences file.
 * setEncrytion(true) applies to one call: the write after it stores a scrambled value, a read
 * right after without the flag returns that stored string unchanged, and only a read with the flag
 * set again gives back the plain text.
 */
package com.daldavel.hub.api.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalStorageTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Mode 0 is MODE_PRIVATE; reading the file directly shows the form in which values are stored.
	 */
	private final SharedPreferences stored = ctx.getSharedPreferences(LocalStorage.HUB_SharedPreferences, 0);

	/** setEncrytion covers the next call only, as TempUser sets it before each read and write. */
	@Test
	public void encryptedRoundTrip() {
		LocalStorage.setEncrytion(true);
		LocalStorage.setDataValueWithKey(ctx, LocalStorage.KEY_TEMP_USER, "guest&pw&42");
		assertNotEquals("guest&pw&42", stored.getString(LocalStorage.KEY_TEMP_USER, null));
		// The flag was used up by the write, so this read returns the stored, still encrypted
		// string.
		assertEquals(stored.getString(LocalStorage.KEY_TEMP_USER, null), LocalStorage.getDataValueWithKey(ctx, LocalStorage.KEY_TEMP_USER));

		LocalStorage.setEncrytion(true);
		assertEquals("guest&pw&42", LocalStorage.getDataValueWithKey(ctx, LocalStorage.KEY_TEMP_USER));

		// A value that was not stored encrypted reads back as null.
		LocalStorage.setDataValueWithKey(ctx, LocalStorage.KEY_LAST_LOGIN_ID, "alice");
		LocalStorage.setEncrytion(true);
		// "alice" was written without the flag, so decrypting it on read fails to null.
		assertNull(LocalStorage.getDataValueWithKey(ctx, LocalStorage.KEY_LAST_LOGIN_ID));
	}
}
