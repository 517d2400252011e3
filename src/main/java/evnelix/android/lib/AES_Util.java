package evnelix.android.lib;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC with the library's fixed key, so the same text always gives the same result: the
 * device id sent to the gateway and the one kept in IdentifyDB match. The result is Base64 text.
 */
public class AES_Util {

	private static final byte[] KEY = "evnelixIdentify!".getBytes();
	private static final byte[] IV = "IdentifyPoint111".getBytes();

	public static String encrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// A fixed key and IV make the output deterministic; changing either stops new results
		// matching ids already stored.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
		byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
		// NO_WRAP keeps the text on one line, so sent and stored values compare equal.
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}
}
