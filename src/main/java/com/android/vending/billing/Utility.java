/*
 * Keeps a process-wide set of random nonces, an encoded string table and the numeric code
 * constants the billing code uses. createNonce records each value it hands out, so a later
 * response can be matched with isNonceKnown and then dropped with removeNonce. getString(int)
 * turns a row of STRING_SET into text by reversing a character substitution and then
 * Base64-decoding the result through a codec class found by reflection. getString(int, String)
 * maps a small request code onto one of those rows.
 */
package com.android.vending.billing;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.HashSet;

/**
 * 유틸리티 클래스
 *
 */
public class Utility {
	/**
	 * One generator serves every nonce; SecureRandom draws from the platform's cryptographic
	 * source, so values are hard to predict.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();
	/**
	 * Static and shared by every caller in the process; an entry stays until removeNonce is called
	 * with it, so nonces that are never removed pile up.
	 */
	private static HashSet<Long> mNonces = new HashSet<Long>();
	
	/**
	 * nonce 생성
	 */
	public static long createNonce() {
        // Any 64-bit value can come back, including negatives and zero.
        long nonce = RANDOM.nextLong();
        // If the same value were drawn twice, the set would keep one entry, and a single
        // removeNonce call would clear it for both.
        mNonces.add(nonce);
        return nonce;
    }
	
	/**
	 * nonce 삭제
	 */
    public static void removeNonce(long nonce) {
        // Removing a value that was never added, or was already removed, does nothing.
        mNonces.remove(nonce);
    }

    /**
     * nonce 체크
     */
    public static boolean isNonceKnown(long nonce) {
        // True only for values created here and not yet removed.
        return mNonces.contains(nonce);
    }
    
    
    /**
     * STRING_* values are row indices into STRING_SET and are read through getString(int); each
     * must stay below the number of rows, or the lookup throws ArrayIndexOutOfBoundsException.
     */
    public static final int STRING_INTENT_SENDER = 0x00;
    /**
     * Several constant families (STRING_, ERROR_, STATE_, RESULT_ and purchase states such as
     * PURCHASED) share this class and reuse the same small numbers, so STRING_RSA and
     * ERROR_CONNECT_FAILED are both 1; the prefix, not the value, tells which family a number
     * belongs to.
     */
    public static final int STRING_RSA = 0x01;						public static final int ERROR_CONNECT_FAILED = 0x01;
    public static final int STRING_SHA1_WITH_RSA = 0x02;	
    public static final int STRING_JSON_NONCE = 0x03;
    public static final int STRING_JSON_ORDERS = 0x04;
    public static final int STRING_JSON_PACKAGE_NAME = 0x05;
    public static final int STRING_JSON_NOTIFICATION_ID = 0x06;
    public static final int STRING_JSON_ORDER_ID = 0x07;
    public static final int STRING_JSON_PRODUCT_ID = 0x08;
    public static final int STRING_JSON_PURCHASE_STATE = 0x09;
    public static final int STRING_JSON_PURCHASE_TIME = 0x0A;
    /**
     * STATE_* values 1 to 6 are, with 0, the codes getString(int, String) accepts.
     */
    public static final int STRING_JSON_DEVELOPER_PAYLOAD = 0x0B;            	public static final int STATE_REQUEST_PURCHASE = 0x01;
    public static final int STRING_DATABASE_NAME = 0x0C;                      	public static final int STATE_RESTORE_TRANACTIONS = 0x02;
    public static final int STRING_DATABASE_TABLE_NAME = 0x0D;                	public static final int STATE_IN_APP_NOTIFY = 0x03;			public static final int PURCHASED = 0x00;
    public static final int STRING_CHECK_BILLING_SUPPORTED = 0x0E;            	public static final int STATE_GET_PURCHASE_INFORMATION = 0x04;
    public static final int STRING_REQUEST_PURCHASE = 0x0F;                   	public static final int STATE_PURCHASE_STATE_CHANGED = 0x05;
    public static final int STRING_GET_PURCHASE_INFORMATION = 0x11;           	public static final int STATE_CONFIRM_NOTIFICATION = 0x06;
    public static final int STRING_RESTORE_TRANSACTIONS = 0x12;               	public static final int STATE_RESPONSE_CODE = 0x07;
    public static final int STRING_BIND_NAME = 0x13;                          
    public static final int STRING_APPLICATION_NAME = 0x14;                    
    public static final int STRING_INAPP_BILLING_NAME = 0x15;                  	
    public static final int STRING_IN_APP_NOTIFY = 0x16;                      	
    public static final int STRING_RESPONSE_CODE = 0x17;                      
    public static final int STRING_PURCHASE_STATE_CHANGED = 0x18;             	public static final int RESULT_USER_CANCELED = 0x01;			public static final int CANCELED = 0x01;         
    public static final int STRING_BILLING_REQUEST = 0x19;                    
    public static final int STRING_API_VERSION = 0x1A;                        
    public static final int STRING_PACKAGE_NAME = 0x1B;                       
    public static final int STRING_DEVELOPER_PAYLOAD = 0x1D;   				  
    public static final int STRING_NOTIFY_IDS = 0x1E;                         
    public static final int STRING_NONCE = 0x1F;                                public static final int ERROR_NONCE = 0x04;          
    public static final int STRING_PURCHASE_INTENT = 0x20;
    public static final int STRING_REQUEST_ID = 0x21; 
    public static final int STRING_GET_RESPONSE_CODE = 0x26;
    public static final int STRING_GET_INAPP_SIGNED_DATA = 0x23;
    public static final int STRING_GET_INAPP_SIGNATURE = 0x24;
    public static final int STRING_GET_NOTIFICATION_ID = 0x22;
    public static final int STRING_GET_REQUEST_ID = 0x25;
    
    /**
     * RESULT_* codes run from RESULT_OK (0) to RESULT_ERROR (6).
     */
    public static final int RESULT_SERVICE_UNAVAILABLE = 0x02;			public static final int REFUNDED = 0x02;                   			public static final int ERROR_SYNC_RESPONSE = 0x02;
    public static final int RESULT_BILLING_UNAVAILABLE = 0x03;			                                                    			public static final int ERROR_PENDINGINTENT = 0x03;
    public static final int RESULT_ITEM_UNAVAILABLE = 0x04;                                                                 	
    public static final int RESULT_DEVELOPER_ERROR = 0x05;                                                                  	public static final int ERROR_VERIFY = 0x05;
    public static final int RESULT_ERROR = 0x06;                                                                            	public static final int ERROR_ASYNC_RESPONSE = 0x06;
    public static final int RESULT_OK = 0x00;                                                                               	                                                    
    
    /**
     * STRING_ITEM_ID (0x1C) and STRING_CONFIRM_NOTIFICATIONS (0x10) are declared apart from the
     * run above, so check the whole list before picking a new index.
     */
    public static final int STRING_ITEM_ID = 0x1C;                                        			public static final int ERROR_DEVELOPER_PAYLOAD_NULL = 0x07;
                                                                                                                            	public static final int ERROR_NOT_AVAILABLE_BILLING = 0x08;
    public static final int STRING_CONFIRM_NOTIFICATIONS = 0x10;                                                            	public static final int ERROR_C2S_SERVER_CONNECT_FAILED = 0x09;

    // Database strings
    public static final int STRING_DATABASE_ID = 0x27;
    /**
     * These indices continue the STRING_SET rows after 0x27 and run without gaps up to 0x35.
     */
    public static final int STRING_DATABASE_SUBTABLE_NAME = 0x28;
    public static final int STRING_DATABASE_SIGNATURE = 0x29;
    public static final int STRING_DATABASE_REQUEST_TYPE = 0x2A;
    public static final int STRING_DATABASE_HASH = 0x2B;                                                                      
    public static final int STRING_DATABASE_RESPONSE_STR = 0x2C;                                                            
    public static final int STRING_DATABASE_TRDTABLE_NAME = 0x2D;                                                            
    public static final int STRING_DATABASE_LOG_DATA = 0x2E;
    public static final int STRING_DATABASE_SIGNEDDATA = 0x2F;
    public static final int STRING_DATABASE_FRDTABLE_NAME = 0x30;
    public static final int STRING_DATABASE_PURCHASED = 0x31;
    
    public static final int STRING_VERIFY_SERVER_NAME = 0x32;
    public static final int STRING_VERIFY_TEST_SERVER_NAME = 0x33;
    public static final int STRING_LOG_SERVER_NAME = 0x34;
    public static final int STRING_LOG_TEST_SERVER_NAME = 0x35; 
    
    /**
     * Each row holds the character codes of one encoded string, and a row's position equals its
     * STRING_* index, so inserting or reordering rows shifts every later lookup.
     */
    private static final int[][] STRING_SET = {
	{ 67, 54, 114, 72, 67, 78, 114, 106, 66, 78, 114, 76, 66, 78, 114, 116, 122, 119, 52, 75, 122, 120, 105, 61 },
	{ 117, 76, 110, 98 },
	{ 117, 57, 72, 98, 109, 120, 68, 80, 68, 103, 72, 115, 117, 57, 101, 61 },
	{ 66, 77, 48, 85, 121, 55, 117, 61 },
	{ 66, 54, 106, 75, 122, 120, 106, 90 },
	{ 67, 103, 102, 74, 65, 55, 102, 78, 122, 117, 52, 72, 66, 119, 117, 61 },
	{ 66, 77, 48, 57, 65, 119, 122, 80, 121, 55, 102, 57, 65, 119, 48, 85, 115, 119, 113, 61 },
	{ 66, 54, 106, 75, 122, 120, 106, 106, 122, 97, 61, 61 },
	{ 67, 104, 106, 86, 122, 104, 118, 74, 68, 101, 76, 75 },
	{ 67, 104, 118, 89, 121, 55, 72, 72, 67, 55, 118, 116, 68, 103, 102, 57, 122, 113, 61, 61 },
	{ 67, 104, 118, 89, 121, 55, 72, 72, 67, 55, 118, 117, 65, 119, 56, 76 },
	{ 122, 103, 118, 55, 122, 119, 88, 86, 67, 103, 118, 89, 117, 103, 102, 52, 66, 103, 48, 72, 122, 97, 61, 61 },
	{ 121, 90, 106, 90, 120, 55, 56, 80, 120, 90, 101, 89, 109, 116, 67, 54, 110, 90, 121, 53, 109, 90, 121, 55,
	  111, 116, 67, 55, 109, 116, 121, 88, 120, 90, 101, 89, 109, 74, 117, 56,
	  110, 100, 71, 53, 110, 74, 101, 89, 109, 74, 117, 56, 111, 100, 71, 54, 110, 73, 52, 75, 121, 71, 61, 61 },
	{ 65, 103, 76, 90, 68, 103, 48, 89, 69, 113, 61, 61 },
	{ 113, 57, 72, 102, 113, 57, 84, 70, 113, 75, 76, 109, 116, 101, 76, 111,
	  114, 56, 48, 116, 118, 118, 98, 113, 116, 56, 106, 117, 114, 117, 113, 61 },
	{ 117, 75, 118, 114, 118, 117, 118, 116, 118, 102, 48, 113, 118, 118, 106,
	  100, 115, 101, 102, 116, 114, 113, 61, 61 },
	{ 113, 57, 48, 111, 114, 75, 76, 115, 116, 118, 48, 111, 116, 56, 114,
	  106, 114, 75, 76, 100, 113, 118, 114, 106, 116, 57, 52, 116 },
	{ 114, 57, 118, 117, 120, 56, 98, 118, 117, 75, 110, 105, 113, 118, 110,
	  102, 120, 57, 76, 111, 114, 75, 48, 115, 116, 117, 102, 117, 115, 117, 48, 111 },
	{ 117, 75, 118, 116, 118, 101, 48, 115, 114, 118, 48, 117,
	  117, 75, 102, 111, 117, 57, 102, 100, 118, 101, 76, 112, 116, 76, 109, 61 },
	{ 121, 55, 48, 84, 108, 77, 102, 85, 122, 104, 106, 86,
	  65, 119, 113, 85, 68, 77, 118, 85, 122, 103, 76, 85, 122, 89, 52, 73, 
	  65, 119, 88, 83, 65, 119, 52, 78, 108, 75, 56, 72, 67, 77, 84, 76,
	  68, 101, 106, 80, 66, 103, 88, 80, 66, 77, 68, 116, 122, 120, 106, 55,
	  65, 119, 110, 76, 108, 75, 106, 106, 116, 75, 113, 61 },
	{ 121, 55, 48, 84, 108, 77, 110, 86, 66, 116, 106, 56, 67, 89, 52, 84,
	  66, 55, 114, 56, 66, 103, 117, 85, 65, 119, 52, 72, 67, 104, 97, 85,
	  122, 55, 48, 86, 122, 55, 88, 76, 65, 119, 52, 72, 67, 104, 97, 85, 
	  114, 55, 48, 86, 122, 55, 88, 76, 115, 119, 52, 98, 67, 104, 98, 99,
	  65, 119, 88, 83, 65, 119, 52, 78, 108, 71, 61, 61 },
	{ 121, 55, 48, 84, 108, 77, 102, 85, 122, 104, 106, 86,
	  65, 119, 113, 85, 68, 77, 118, 85, 122, 103, 76, 85,
	  122, 89, 52, 73, 65, 119, 88, 83, 65, 119, 52, 78,
	  108, 71, 61, 61 },
	{ 115, 117, 52, 70, 113, 118, 98, 113, 120, 57, 52, 112, 118, 101, 76, 103, 119, 113, 61, 61 },
	{ 117, 75, 118, 116, 117, 101, 48, 111, 117, 57, 118, 70, 113, 57, 48, 101, 114, 113, 61, 61 },
	{ 117, 102, 118, 115, 113, 57, 72, 98, 117, 57, 118, 70, 117, 56, 114, 98,
	  118, 101, 118, 70, 113, 57, 72, 98, 116, 75, 68, 102, 114, 97, 61, 61 },
	{ 113, 75, 76, 109, 116, 101, 76, 111, 114, 56, 48, 115, 114, 118, 102, 118, 114, 118, 110, 117 },
	{ 113, 118, 98, 106, 120, 56, 122, 102, 117, 76, 110, 106, 116, 57, 53, 61 },
	{ 117, 101, 102, 100, 115, 57, 102, 104, 114, 118, 48, 111, 113, 117, 56, 102 },
	{ 115, 118, 114, 102, 116, 118, 48, 106, 114, 97, 61, 61 },
	{ 114, 101, 118, 119, 114, 117, 88, 112, 117, 101, 118, 115, 120, 56, 98, 98,
	  119, 117, 88, 112, 113, 117, 113, 61 },
	{ 116, 75, 48, 117, 115, 117, 122, 122, 120, 57, 76, 101, 117, 87, 61, 61 },
	{ 116, 75, 48, 111, 113, 57, 117, 61 },
	{ 117, 102, 118, 115, 113, 57, 72, 98, 117, 57, 118, 70, 115, 117, 52, 117,
	  114, 117, 52, 117 },
	{ 117, 75, 118, 114, 118, 117, 118, 116, 118, 102, 48, 106, 114, 97, 61, 61 },
	{ 66, 77, 48, 57, 65, 119, 122, 80, 121, 55, 102, 57, 65, 119, 48, 85, 120, 55, 76, 75 },
	{ 65, 119, 52, 72, 67, 104, 98, 70, 67, 55, 76, 78, 66, 77, 118, 75, 120, 55, 114, 72, 68, 103, 101, 61 },
	{ 65, 119, 52, 72, 67, 104, 98, 70, 67, 55, 76, 78, 66, 77, 102, 57, 68, 120, 106, 76 },
	{ 67, 77, 118, 88, 68, 119, 118, 90, 68, 102, 48, 80, 122, 97, 61, 61 },
	{ 67, 77, 118, 90, 67, 103, 48, 85, 67, 55, 118, 70, 121, 55, 48, 75, 122, 113, 61, 61 },
	{ 120, 55, 76, 75 },
	{ 67, 54, 114, 72, 68, 103, 117, 61 },
	{ 67, 55, 76, 78, 66, 77, 102, 57, 68, 120, 106, 76 },
	{ 67, 77, 118, 88, 68, 119, 118, 90, 68, 102, 114, 52, 67, 103, 117, 61 },
	{ 65, 103, 102, 90, 65, 97, 61, 61 },
	{ 67, 77, 118, 90, 67, 103, 48, 85, 67, 55, 118, 116, 68, 104, 105, 61 },
	{ 66, 103, 48, 78, 122, 103, 102, 57, 121, 113, 61, 61 },
	{ 67, 55, 118, 85, 122, 103, 118, 75, 66, 103, 48, 78, 122, 103, 102, 57, 121, 113, 61, 61 },
	{ 67, 55, 118, 85, 122, 103, 118, 75, 122, 103, 102, 57, 121, 118, 48, 89, 122, 119, 110, 76, 65, 120, 98, 57 },
	{ 67, 104, 118, 89, 121, 55, 72, 72, 67, 55, 118, 75, 115, 103, 76, 90, 68, 103, 48, 89, 69, 113, 61, 61 },
	{ 67, 104, 118, 89, 121, 55, 72, 72, 67, 55, 118, 75, 120, 55, 48, 89, 122, 103, 118, 89, 67, 87, 61, 61 },
	{ 65, 104, 114, 57, 67, 104, 109, 51, 108, 89, 48, 90, 108, 77, 110, 86,
	  66, 116, 106, 56, 67, 89, 52, 85, 122, 120, 113, 86, 121, 55, 48, 84,
	  66, 119, 48, 85, 108, 55, 106, 80, 66, 103, 88, 80, 66, 77, 67, 86,
	  68, 77, 118, 89, 65, 119, 122, 52, 108, 77, 109, 89, 67, 87, 61, 61 },
	{ 65, 104, 114, 57, 67, 100, 79, 86, 108, 54, 110, 75, 122, 120, 121, 85,
	  121, 55, 48, 84, 109, 78, 118, 90, 108, 77, 52, 76, 68, 99, 48, 74,
	  66, 55, 56, 84, 66, 55, 53, 86, 121, 77, 76, 83, 66, 103, 76, 85,
	  122, 89, 48, 55, 122, 120, 106, 80, 122, 78, 75, 85, 121, 90, 106, 90 },
	{ 65, 104, 114, 57, 67, 104, 109, 51, 108, 89, 48, 90, 108, 77, 110, 86,
	  66, 116, 106, 56, 67, 89, 52, 85, 122, 120, 113, 86, 121, 55, 48, 84,
	  66, 119, 48, 85, 108, 55, 106, 80, 66, 103, 88, 80, 66, 77, 67, 86,
	  66, 103, 48, 78, 108, 77, 109, 89, 67, 87, 61, 61 },
	{ 65, 104, 114, 57, 67, 100, 79, 86, 108, 54, 110, 75, 122, 120, 121, 85,
	  121, 55, 48, 84, 109, 78, 118, 90, 108, 77, 52, 76, 68, 99, 48, 74,
	  66, 55, 56, 84, 66, 55, 53, 86, 121, 77, 76, 83, 66, 103, 76, 85,
	  122, 89, 48, 83, 66, 55, 67, 85, 121, 90, 106, 90 }
    };
    
    
    /**
     * Returns the decoded bytes, or null when the codec class, its static decodeBase64(byte[])
     * method or the call itself fails; the failure is only printed.
     */
    public static byte[] decodeBase64(byte[] base64Data) {
    	Class apacheBase64;
    	Method decodeBase64;
    	byte[] buf = null;
    	
    	try {
    		// resolved by reflection so the codec library is only needed at runtime
    		apacheBase64 = Class.forName("org.apache.commons.codec.binary.Base64");
    		
    		Class[] parameterTypes = new Class[1];
        	parameterTypes[0] = byte[].class;
        	
        	// getMethod finds only a public method whose single parameter is byte[].
        	decodeBase64 = apacheBase64.getMethod("decodeBase64", parameterTypes);
        	// The static method ignores the receiver passed to invoke; the array is wrapped in
        	// Object[] so it arrives as one argument and is not spread as varargs.
        	buf = (byte[])decodeBase64.invoke(apacheBase64, new Object[] { base64Data });
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	return buf;
    }
    
    /**
     * Builds a fresh byte buffer as long as the row, maps each character back, Base64-decodes the
     * buffer and reads the bytes as UTF-8; a bad code throws ArrayIndexOutOfBoundsException before
     * any decoding.
     */
    public static String getString(int code) {
    	
    	String ret = "";
    	byte temp;
    	// The table row is never changed; every call decodes it from scratch.
    	byte[] buf = new byte[STRING_SET[code].length];
    	
    	// swap letter case and mirror digits before Base64 decoding
    	for(int i=0; i<STRING_SET[code].length; i++) {
    		// Table values are ASCII codes, so the byte cast keeps them as they are.
    		temp = (byte)STRING_SET[code][i];
    		
    		if(temp >= 65 && temp <= 90) {
    			// Uppercase becomes lowercase: 'A' (65) turns into 'a' (97).
    			temp += 32;
    		}
    		else if(temp >= 97 && temp <= 122) {
    			// Lowercase becomes uppercase: 'z' (122) turns into 'Z' (90).
    			temp -= 32;
    		}
    		else if(temp >= 48 && temp <= 57) {
    			// Digits are mirrored across '0'..'9': 105 minus '0' (48) gives 57, which is '9',
    			// and '2' (50) gives '7' (55); applying the step twice gives back the original
    			// digit.
    			temp = (byte)(105-temp);
    		}

    		// Characters outside these ranges, such as '+', '/' and the '=' padding, are copied
    		// unchanged.
    		buf[i] = temp;
    	}
    	
    	try 
    	{
    		 // Java guarantees the UTF-8 charset, so the catch below is not expected to run.
    		 ret = new String(decodeBase64(buf),"UTF-8");
		} 
    	catch (UnsupportedEncodingException e) 
    	{
			e.printStackTrace();
		}
    	
    	// Stays empty only if the UTF-8 conversion threw.
    	return ret;
    }
    
    
    /**
     * Picks a STRING_SET row by request code and returns its decoded text; the method argument
     * plays no part in the result.
     */
    public static String getString(int code, String method) {
    	String ret = null;
    	
    	// Codes outside 0 to 6 match no case and return null.
    	switch(code) {
    	    	
    	// Code 0 yields the STRING_CHECK_BILLING_SUPPORTED entry.
    	case 0:
    		ret = getString(0x0E);
	        break;
	     
    	case 1:
    		// STATE_REQUEST_PURCHASE (1) yields the STRING_REQUEST_PURCHASE entry.
    		ret = getString(0x0F);
	    	break;
	    	
    	case 2:
    		// STATE_RESTORE_TRANACTIONS (2) yields the STRING_RESTORE_TRANSACTIONS entry.
    		ret = getString(0x12);
	    	break;
	    	
    	// STATE_IN_APP_NOTIFY (3) and STATE_GET_PURCHASE_INFORMATION (4) share the
    	// STRING_GET_PURCHASE_INFORMATION entry.
    	case 3: case 4:
    		ret = getString(0x11);
	    	break;
	    	
    	// STATE_PURCHASE_STATE_CHANGED (5) and STATE_CONFIRM_NOTIFICATION (6) share the
    	// STRING_CONFIRM_NOTIFICATIONS entry.
    	case 5: case 6:
    		ret = getString(0x10);
   			break;
    	}
    	
    	return ret;
    }
}
