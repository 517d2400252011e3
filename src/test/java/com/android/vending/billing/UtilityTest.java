package com.android.vending.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The string table stays hidden: its results are only compared with each other.
 */
public class UtilityTest {

	@Test
	public void nonceIsKnownFromCreationUntilRemoved() {
		// Two live nonces show that removing one leaves the other known.
		long first = Utility.createNonce();
		long second = Utility.createNonce();
		assertTrue(Utility.isNonceKnown(first));
		Utility.removeNonce(first);
		assertFalse(Utility.isNonceKnown(first));
		assertTrue(Utility.isNonceKnown(second));
		// Removed so that later tests do not find it still known.
		Utility.removeNonce(second);
	}

	@Test
	public void stateCodesMapToTheirRequestStrings() {
		// Each row pairs a state code with the string constant that getString(state, x) must
		// resolve to; x never changes the result, even when null. State 0 maps to the
		// billing-support check.
		int[][] rows = {
			{ Utility.STATE_REQUEST_PURCHASE, Utility.STRING_REQUEST_PURCHASE },
			{ Utility.STATE_RESTORE_TRANACTIONS, Utility.STRING_RESTORE_TRANSACTIONS },
			{ Utility.STATE_IN_APP_NOTIFY, Utility.STRING_GET_PURCHASE_INFORMATION },
			{ Utility.STATE_GET_PURCHASE_INFORMATION, Utility.STRING_GET_PURCHASE_INFORMATION },
			{ Utility.STATE_PURCHASE_STATE_CHANGED, Utility.STRING_CONFIRM_NOTIFICATIONS },
			{ Utility.STATE_CONFIRM_NOTIFICATION, Utility.STRING_CONFIRM_NOTIFICATIONS },
			{ 0, Utility.STRING_CHECK_BILLING_SUPPORTED },
		};
		for (int[] row : rows) {
			String expected = Utility.getString(row[1]);
			assertFalse(expected.isEmpty());
			assertEquals(expected, Utility.getString(row[0], "any"));
			assertEquals(expected, Utility.getString(row[0], null));
		}
		assertFalse(Utility.getString(Utility.STRING_REQUEST_PURCHASE).equals(Utility.getString(Utility.STRING_RESTORE_TRANSACTIONS)));
		// A response code and an unknown state give null rather than a string.
		assertNull(Utility.getString(Utility.STATE_RESPONSE_CODE, "any"));
		assertNull(Utility.getString(-1, "any"));
	}
}
