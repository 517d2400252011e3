/*
 * Encrypts and decrypts strings with DES or Triple DES in ECB mode with PKCS5 padding, and
 * Base64-encodes the ciphertext through Util so it can be stored as text. Both public methods pick
 * the cipher and the key type from the same boolean, so a value must be decrypted with the same
 * key string and flag that encrypted it.
 */
package com.daldavel.hub.util;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;

public class CryptoDES {
	
	/**
	 * DES 또는 TripleDES 키 생성
	 */
	@SuppressWarnings("unused")
	private Key getDESKey(String deskey, boolean haveTripleDESKey) throws Exception {
		// The flag selects the 24-byte DESede key builder; otherwise a single 8-byte DES key is
		// built.
		return haveTripleDESKey ? getDESKey2(deskey) : getDESKey1(deskey);
	}
	
	private Key getDESKey1(String keyValue) throws Exception {
		// DESKeySpec uses only the first 8 bytes of the key string's default-charset bytes, and
		// throws InvalidKeyException if there are fewer.
		DESKeySpec desKeySpec = new DESKeySpec(keyValue.getBytes());
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		return keyFactory.generateSecret(desKeySpec);
	}
	
	private Key getDESKey2(String keyValue) throws Exception {
		// DESedeKeySpec needs at least 24 bytes and uses the first 24.
		DESedeKeySpec desKeySpec = new DESedeKeySpec(keyValue.getBytes());
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
		return keyFactory.generateSecret(desKeySpec);
	}

	/**
	 * 입력 받은 String 을 암호화
	 */
	public String encryptDES(String deskey, String ID, boolean haveTripleDESKey) throws Exception {
		// Null or empty input returns "" before any key is built, so the key is not checked in
		// that case.
		if ( ID == null || ID.length() == 0 ) {
			return "";
		}
		Cipher cipher = Cipher.getInstance( haveTripleDESKey ? "DESede/ECB/PKCS5Padding" : "DES/ECB/PKCS5Padding" );
		cipher.init( Cipher.ENCRYPT_MODE, getDESKey( deskey, haveTripleDESKey ) );
		byte[] plainText = ID.getBytes( "UTF8" );
		byte[] cipherText = cipher.doFinal( plainText );
		return new String( Util.encodeBase64(cipherText), "UTF8" );
	}

	/**
	 * 입력 받은 String 을 복호화
	 */
	public String decryptDES(String deskey, String codedID, boolean haveTripleDESKey) throws Exception {
		if ( codedID == null || codedID.length() == 0 ) {
			return "";
		}
		Cipher cipher = Cipher.getInstance( haveTripleDESKey ? "DESede/ECB/PKCS5Padding" : "DES/ECB/PKCS5Padding" );
		cipher.init( Cipher.DECRYPT_MODE, getDESKey( deskey, haveTripleDESKey ) );
		// This reverses encryptDES by Base64-decoding first and then decrypting; a wrong key or
		// flag usually makes doFinal throw on the padding.
		byte[] Decoded_cipherText = Util.decodeBase64( codedID.getBytes( "UTF8" ) );
		byte[] DeCoded_plainText = cipher.doFinal( Decoded_cipherText );
		return new String( DeCoded_plainText, "UTF8" );
	}
}
