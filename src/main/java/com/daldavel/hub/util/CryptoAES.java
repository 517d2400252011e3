package com.daldavel.hub.util;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a 128-bit key taken from the MD5 of a text key. encrypt gives the cipher text as hex
 * digits; decrypt takes that hex text back.
 */
public class CryptoAES {

	private SecretKeySpec getKey(String key) throws Exception {
		// MD5 gives 16 bytes, exactly an AES-128 key, and the same text key always gives the same
		// AES key.
		byte[] raw = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
		return new SecretKeySpec(raw, "AES");
	}

	public String encrypt(String key, String cleartext) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, getKey(key));
		byte[] encrypted = cipher.doFinal(cleartext.getBytes("UTF-8"));

		StringBuilder sb = new StringBuilder();
		for (byte b : encrypted) {
			// Each byte becomes two hex digits, so 16 cipher bytes give 32 characters.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	public String decrypt(String key, String encrypted) throws Exception {
		// Two hex digits per byte: an odd trailing digit is dropped, and a non-hex pair throws
		// NumberFormatException.
		byte[] data = new byte[encrypted.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(encrypted.substring(i * 2, i * 2 + 2), 16);
		}

		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, getKey(key));
		return new String(cipher.doFinal(data), "UTF-8");
	}
}
