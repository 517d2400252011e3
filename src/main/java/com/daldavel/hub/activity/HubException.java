/*
 * Turns hub error codes into user-facing text and checks sign-up fields on the device before
 * anything is sent. An instance holds a code and a message. The one-argument constructor resolves
 * the message through getErrorMessageFromErrorCode, which reads strings from the main activity
 * held by CSHubInternal. The static getErrorCodeWith* validators return a five-digit code, or
 * "00000" when the input passes. The static getErrorMsgFor* helpers turn a code into text through
 * a Context the caller passes in. The validators use 000xx for email, 001xx for password, 003xx
 * for username, 004xx for age, 005xx for gender and 006xx for phone number.
 */
package com.daldavel.hub.activity;

import android.content.Context;

import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.internal.CSHubInternal;

/**
 * No constructor passes a message to Exception, so getMessage() returns null; callers read
 * getErrorCode and getErrorMessage instead.
 */
public class HubException extends Exception {

	private String errorCode;
	private String errorMessage;
	
	/**
	 * Username length must be 4 to 12 inclusive: 3 characters gives 00301 and 13 gives 00302.
	 */
	public static final int MIN_LENGTH_USERNAME = 4;
	public static final int MAX_LENGTH_USERNAME = 12;
	/**
	 * Password length must be 4 to 25 inclusive; this is checked only after the empty case has
	 * been ruled out.
	 */
	public static final int MIN_LENGTH_PASSWORD = 4;
	public static final int MAX_LENGTH_PASSWORD = 25;

	public String getErrorCode() {
		return errorCode;
	}
	public String getErrorMessage() {
		return errorMessage;
	}
	
	/**
	 * Both fields are set to "", so the getters return an empty string rather than null for an
	 * exception built this way.
	 */
	public HubException()
	{
		errorCode = "";
		errorMessage = "";
	}
	/**
	 * The message is resolved here, so the main activity must be reachable when the exception is
	 * built; a null code throws NullPointerException from equals.
	 */
	public HubException(String errorCode)
	{
		this.errorCode = errorCode;
		this.errorMessage = getErrorMessageFromErrorCode(errorCode);
	}
	public HubException(String errorCode, String errorMessage)
	{
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}
	/**
	 * Walks one if-else chain and returns the localized string for the matching code; unmatched
	 * codes return "". Every branch goes through
	 * CSHubInternal.getInstance().getMainActivity().getResources(), so the method depends on
	 * getMainActivity() returning an activity. For example, "00302" returns the JOIN_USERNAME_002
	 * string.
	 */
	public String getErrorMessageFromErrorCode(String errorCode)
	{
		String errorMessage = "";
		if (errorCode.equals("offline")) {
			errorMessage = CSHubInternal.getInstance().getMainActivity().getResources().getString(Resource.R("R.string.HUB_ERRORMSG_NETWORK_OFFLINE"));
		} else if (errorCode.equals("timeout")) {
			errorMessage = CSHubInternal.getInstance().getMainActivity().getResources().getString(Resource.R("R.string.HUB_ERRORMSG_NETWORK_TIMEOUT"));
		} else if (errorCode.equals("unknownhost")) {
			errorMessage = CSHubInternal.getInstance().getMainActivity().getResources().getString(Resource.R("R.string.HUB_ERRORMSG_NETWORK_UNKNOWNHOST"));
		}
		else if (errorCode.equals("00001")) {
			errorMessage = CSHubInternal.getInstance().getMainActivity().getResources().getString(Resource.R("R.string.HUB_ERRORMSG_JOIN_EMAIL_001"));
		} else if (errorCode.equals("00002")) {
			errorMessage = CSHubInternal.getInstance().getMainActivity().getResources().getString(Resource.R("R.string.HUB_ERRORMSG_JOIN_EMAIL_002"));
		} else if (errorCode.equals("00003")) {
			errorMessage = CSHubInternal.getInstance().getMainActivity().getResources().getString(Resource.R("R.string.HUB_ERRORMSG_JOIN_EMAIL_003"));
		} else if (errorCode.equals("00004")) {
			errorMessage = CSHubInternal.getInstance().getMainActivity().getResources().getString(Resource.R("R.string.HUB_ERRORMSG_JOIN_EMAIL_004"));
		} else if (errorCode.equals("00005")) {
			errorMessage = CSHubInternal.getInstance().getMainActivity().getResources().getString(Resource.R("R.string.HUB_ERRORMSG_JOIN_EMAIL_005"));
		} else if (errorCode.equals("00006")) {
			errorMessage = CSHubInternal.getInstance().getMainActivity().getResources().getString(Resource.R("R.string.HUB_ERRORMSG_JOIN_EMAIL_006"));
		} else if (errorCode.equals("00007")) {
			errorMessage = CSHubInternal.getInstance().getMainActivity().getResources().getString(Resource.R("R.string.HUB_ERRORMSG_JOIN_EMAIL_007"));
		} else if (errorCode.equals("00008")) {
			errorMessage = CSHubInternal.getInstance().getMainActivity().getResources().getString(Resource.R("R.string.HUB_ERRORMSG_JOIN_EMAIL_008"));
		} else if (errorCode.equals("00009")) {
			errorMessage = CSHubInternal.getInstance().getMainActivity().getResources().getString(Resource.R("R.string.HUB_ERRORMSG_JOIN_EMAIL_009"));
		}
		else if (errorCode.equals("00101")) {
			errorMessage = CSHubInternal.getInstance().getMainActivity().getResources().getString(Resource.R("R.string.HUB_ERRORMSG_JOIN_PASSWORD_001"));
		} else if (errorCode.equals("00102")) {
			errorMessage = CSHubInternal.getInstance().getMainActivity().getResources().getString(Resource.R("R.string.HUB_ERRORMSG_JOIN_PASSWORD_002"));
		} else if (errorCode.equals("00103")) {
			errorMessage = CSHubInternal.getInstance().getMainActivity().getResources().getString(Resource.R("R.string.HUB_ERRORMSG_JOIN_PASSWORD_003"));
		}
		else if (errorCode.equals("00201")) {
			errorMessage = CSHubInternal.getInstance().getMainActivity().getResources().getString(Resource.R("R.string.HUB_ERRORMSG_JOIN_PASSWORD_003"));
		}
		else if (errorCode.equals("00301")) {
			errorMessage = CSHubInternal.getInstance().getMainActivity().getResources().getString(Resource.R("R.string.HUB_ERRORMSG_JOIN_USERNAME_001"));
		} else if (errorCode.equals("00302")) {
			errorMessage = CSHubInternal.getInstance().getMainActivity().getResources().getString(Resource.R("R.string.HUB_ERRORMSG_JOIN_USERNAME_002"));
		} else if (errorCode.equals("00303")) {
			errorMessage = CSHubInternal.getInstance().getMainActivity().getResources().getString(Resource.R("R.string.HUB_ERRORMSG_JOIN_USERNAME_003"));
		} else if (errorCode.equals("00304")) {
			errorMessage = CSHubInternal.getInstance().getMainActivity().getResources().getString(Resource.R("R.string.HUB_ERRORMSG_JOIN_USERNAME_004"));
		}
		else if (errorCode.equals("00401")) {
			errorMessage = CSHubInternal.getInstance().getMainActivity().getResources().getString(Resource.R("R.string.HUB_ERRORMSG_JOIN_AGE_001"));
		}
		else if (errorCode.equals("00501")) {
			errorMessage = CSHubInternal.getInstance().getMainActivity().getResources().getString(Resource.R("R.string.HUB_ERRORMSG_JOIN_GENDER_001"));
		}
		else if (errorCode.equals("00601")) {
			errorMessage = CSHubInternal.getInstance().getMainActivity().getResources().getString(Resource.R("R.string.HUB_ERRORMSG_JOIN_PHONENUMBER_001"));
		} else if (errorCode.equals("00602")) {
			errorMessage = CSHubInternal.getInstance().getMainActivity().getResources().getString(Resource.R("R.string.HUB_ERRORMSG_JOIN_PHONENUMBER_002"));
		} else if (errorCode.equals("00603")) {
			errorMessage = CSHubInternal.getInstance().getMainActivity().getResources().getString(Resource.R("R.string.HUB_ERRORMSG_JOIN_PHONENUMBER_003"));
		}
		else if (errorCode.equals("10701")) {
			// This code is mapped explicitly to an empty message, which is the same result an
			// unknown code gets.
			errorMessage = "";
		}
		return errorMessage;
	}
	
	/**
	 * 
	 * login 에러 메시지
	 * @param context
	 * @param errorCode
	 * @return
	 */
	public static String getErrorMsgForLogin(Context context, String errorCode)
	{
		// Only the three network codes get their own text. Every other code, server codes
		// included, falls back to the offline message rather than to the generic server line.
		String returnString = new String();
		if(errorCode.equals("offline"))
		{
			returnString = context.getString(Resource.R("R.string.HUB_ERRORMSG_NETWORK_OFFLINE"));
		}
		else if(errorCode.equals("unknownhost"))
		{
			returnString = context.getString(Resource.R("R.string.HUB_ERRORMSG_NETWORK_UNKNOWNHOST"));
		}
		else if(errorCode.equals("timeout"))
		{
			returnString = context.getString(Resource.R("R.string.HUB_ERRORMSG_NETWORK_TIMEOUT"));
		}
		else if(errorCode.equals("offline"))
		{
			returnString = context.getString(Resource.R("R.string.HUB_ERRORMSG_NETWORK_OFFLINE"));
		}
		else
		{
			returnString = context.getString(Resource.R("R.string.HUB_ERRORMSG_NETWORK_OFFLINE"));
		}
		return returnString;
	}
	
	/**
	 * 
	 * join email 에러 메시지
	 * @param context
	 * @param errorCode
	 * @return
	 */
	public static String getErrorMsgForJoinEmail(Context context, String errorCode)
	{
		// Matches the same 00001 to 00009 codes that getErrorCodeWithEmail returns, so a local
		// check result can be passed straight in. The pass code 00000 is not matched and yields
		// "Server send error code with : 00000".
		String returnString = new String();
		if(errorCode.equals("offline"))
		{
			returnString = context.getString(Resource.R("R.string.HUB_ERRORMSG_NETWORK_OFFLINE"));
		}
		else if(errorCode.equals("00001"))
		{
			returnString = context.getString(Resource.R("R.string.HUB_ERRORMSG_JOIN_EMAIL_001"));
		}
		else if(errorCode.equals("00002"))
		{
			returnString = context.getString(Resource.R("R.string.HUB_ERRORMSG_JOIN_EMAIL_002"));
		}
		else if(errorCode.equals("00003"))
		{
			returnString = context.getString(Resource.R("R.string.HUB_ERRORMSG_JOIN_EMAIL_003"));
		}
		else if(errorCode.equals("00004"))
		{
			returnString = context.getString(Resource.R("R.string.HUB_ERRORMSG_JOIN_EMAIL_004"));
		}
		else if(errorCode.equals("00005"))
		{
			returnString = context.getString(Resource.R("R.string.HUB_ERRORMSG_JOIN_EMAIL_005"));
		}
		else if(errorCode.equals("00006"))
		{
			returnString = context.getString(Resource.R("R.string.HUB_ERRORMSG_JOIN_EMAIL_006"));
		}
		else if(errorCode.equals("00007"))
		{
			returnString = context.getString(Resource.R("R.string.HUB_ERRORMSG_JOIN_EMAIL_007"));
		}
		else if(errorCode.equals("00008"))
		{
			returnString = context.getString(Resource.R("R.string.HUB_ERRORMSG_JOIN_EMAIL_008"));
		}
		else if(errorCode.equals("00009"))
		{
			returnString = context.getString(Resource.R("R.string.HUB_ERRORMSG_JOIN_EMAIL_009"));
		}
		else
		{
			returnString = "Server send error code with : " + errorCode;
		}
		return returnString;
	}
	
	/**
	 * 
	 * join password 에러 메시지
	 * @param context
	 * @param errorCode
	 * @return
	 */
	public static String getErrorMsgForJoinPassword(Context context, String errorCode)
	{
		// Matches only the short codes "001" to "003". Any other value, a five-digit code such as
		// 00102 included, reaches the generic line.
		String returnString = new String();
		if(errorCode.equals("offline"))
		{
			returnString = context.getString(Resource.R("R.string.HUB_ERRORMSG_NETWORK_OFFLINE"));
		}
		else if(errorCode.equals("001"))
		{
			returnString = context.getString(Resource.R("R.string.HUB_ERRORMSG_JOIN_PASSWORD_001"));
		}
		else if(errorCode.equals("002"))
		{
			returnString = context.getString(Resource.R("R.string.HUB_ERRORMSG_JOIN_PASSWORD_002"));
		}
		else if(errorCode.equals("003"))
		{
			returnString = context.getString(Resource.R("R.string.HUB_ERRORMSG_JOIN_PASSWORD_003"));
		}
		else if(errorCode.equals("offline"))
		{
			returnString = context.getString(Resource.R("R.string.HUB_ERRORMSG_NETWORK_OFFLINE"));
		}
		else
		{
			returnString = "Server send error code with : " + errorCode;
		}
		return returnString;
	}
	
	/**
	 * 
	 * join username 에러 메시지
	 * @param context
	 * @param errorCode
	 * @return
	 */
	public static String getErrorMsgForJoinUsername(Context context, String errorCode)
	{
		// Matches only the short codes "001" to "004"; everything else except offline gets the
		// generic line with the code appended.
		String returnString = new String();
		if(errorCode.equals("offline"))
		{
			returnString = context.getString(Resource.R("R.string.HUB_ERRORMSG_NETWORK_OFFLINE"));
		}
		else if(errorCode.equals("001"))
		{
			returnString = context.getString(Resource.R("R.string.HUB_ERRORMSG_JOIN_USERNAME_001"));
		}
		else if(errorCode.equals("002"))
		{
			returnString = context.getString(Resource.R("R.string.HUB_ERRORMSG_JOIN_USERNAME_002"));
		}
		else if(errorCode.equals("003"))
		{
			returnString = context.getString(Resource.R("R.string.HUB_ERRORMSG_JOIN_USERNAME_003"));
		}
		else if(errorCode.equals("004"))
		{
			returnString = context.getString(Resource.R("R.string.HUB_ERRORMSG_JOIN_USERNAME_004"));
		}
		else if(errorCode.equals("offline"))
		{
			returnString = context.getString(Resource.R("R.string.HUB_ERRORMSG_NETWORK_OFFLINE"));
		}
		else
		{
			returnString = "Server send error code with : " + errorCode;
		}
		return returnString;
	}
	
	/**
	 * 
	 * join AGE필드 에러 메시지
	 * @param context
	 * @param errorCode
	 * @return
	 */
	public static String getErrorMsgForJoinAGE(Context context, String errorCode)
	{
		// Only "001" has its own text here; all other codes except offline get the generic line.
		String returnString = new String();
		if(errorCode.equals("offline"))
		{
			returnString = context.getString(Resource.R("R.string.HUB_ERRORMSG_NETWORK_OFFLINE"));
		}
		else if(errorCode.equals("001"))
		{
			returnString = context.getString(Resource.R("R.string.HUB_ERRORMSG_JOIN_AGE_001"));
		}
		else
		{
			returnString = "Server send error code with : " + errorCode;
		}
		return returnString;
	}
	
	/**
	 * 
	 * join GENDER필드 에러 메시지
	 * @param context
	 * @param errorCode
	 * @return
	 */
	public static String getErrorMsgForJoinAdditionalGender(Context context, String errorCode)
	{
		// Maps "001" to the ADDITIONAL_GENDER string; any other code except offline gets the
		// generic line.
		String returnString = new String();
		if(errorCode.equals("offline"))
		{
			returnString = context.getString(Resource.R("R.string.HUB_ERRORMSG_NETWORK_OFFLINE"));
		}
		else if(errorCode.equals("001"))
		{
			returnString = context.getString(Resource.R("R.string.HUB_ERRORMSG_JOIN_ADDITIONAL_GENDER_001"));
		}
		else
		{
			returnString = "Server send error code with : " + errorCode;
		}
		return returnString;
	}
	
	/**
	 * 
	 * join PHONENUMBER필드 에러 메시지
	 * @param context
	 * @param errorCode
	 * @return
	 */
	public static String getErrorMsgForJoinAdditionalPhone(Context context, String errorCode)
	{
		// Maps "001" to the ADDITIONAL_PHONE string; any other code except offline gets the
		// generic line.
		String returnString = new String();
		if(errorCode.equals("offline"))
		{
			returnString = context.getString(Resource.R("R.string.HUB_ERRORMSG_NETWORK_OFFLINE"));
		}
		else if(errorCode.equals("001"))
		{
			returnString = context.getString(Resource.R("R.string.HUB_ERRORMSG_JOIN_ADDITIONAL_PHONE_001"));
		}
		else
		{
			returnString = "Server send error code with : " + errorCode;
		}
		return returnString;
	}
	
	/**
	 * 
	 * join  에러 메시지
	 * @param context
	 * @param errorCode
	 * @return
	 */
	public static String getErrorMsgForJoin(Context context, String errorCode)
	{
		// Has no field codes. Anything other than offline becomes the generic line, e.g. "Server
		// send error code with : 42".
		String returnString = new String();
		if(errorCode.equals("offline"))
		{
			returnString = context.getString(Resource.R("R.string.HUB_ERRORMSG_NETWORK_OFFLINE"));
		}
		else
		{
			returnString = "Server send error code with : " + errorCode;
		}
		return returnString;
	}
	
	/**
	 * 
	 * ID Validation Check
	 * @param username
	 * @return
	 */
	public static String getErrorCodeWithUsername(String username)
	{
		// The checks run in order and the first failure wins: minimum length, maximum length,
		// spaces, then characters. So "ab" gives 00301, "john doe" gives 00303, "joe!" gives 00304
		// and "joe_1" gives 00000. A null username throws NullPointerException.
		String returnCode = "00000";
		
		// MIN
		if(username.length() < MIN_LENGTH_USERNAME)
		{
			returnCode = "00301";
		}
		// MAX
		else if(username.length() > MAX_LENGTH_USERNAME)
		{
			returnCode = "00302";
		}
		else
		{
			// indexOf looks only for the space character; tabs and other whitespace are caught by
			// the character loop as 00304 instead.
			int indexOfSpace = username.indexOf(" "); // 공백 체크
			if(indexOfSpace < 0)
			{
				int strlen = username.length();
				// Character Check
				for(int i=0; i<strlen; i++)
				{
					char oneChar = username.charAt(i);
					// Only ASCII letters and digits plus '-', '_' and '.' pass, so accented
					// letters fail. The loop stops at the first character outside that set.
					if(('0'<=oneChar && oneChar<='9') || ('a'<=oneChar && oneChar<='z') || ('A'<=oneChar && oneChar<='Z') || oneChar=='-' || oneChar=='_' || oneChar=='.')
					{ continue; }
					else
					{
						returnCode = "00304";
						break;
					}
				}
			}
			else
			{
				returnCode = "00303";
			}
		}
		return returnCode;
	}
	
	/**
	 * 
	 * email Validation Check
	 * @param email
	 * @return
	 */
	public static String getErrorCodeWithEmail(String email)
	{
		String returnCode = "00000";
		
		// Not Input
		if(email.length() == 0)
		{
			returnCode = "00001";
		}
		// White Character
		else if(email.indexOf(" ") >= 0)
		{
			returnCode = "00002";
		}
		else
		{
			// A value of -1 means there is no @ at all (00003); 0 means nothing comes before it,
			// as in "@x.com" (00004).
			int indexOfFirstAt = email.indexOf("@");
			if(indexOfFirstAt == -1)
			{
				returnCode = "00003";
			}
			else if(indexOfFirstAt == 0)
			{
				returnCode = "00004";
			}
			else
			{
				int indexOfLastAt = email.lastIndexOf("@");
				if(indexOfFirstAt != indexOfLastAt)
				{
					returnCode = "00005";
				}
				else if((indexOfLastAt+1) == email.length())
				{
					returnCode = "00006";
				}
				else if(email.charAt(indexOfLastAt+1) == '-')
				{
					returnCode = "00007";
				}
				else
				{
					int indexOfLastPoint = email.lastIndexOf(".");
					if(indexOfLastPoint < indexOfLastAt || (indexOfLastPoint+1) == email.length())
					{
						returnCode = "00008";
					}
					else
					{
						int strlen = email.length();
						char oneChar;
						// Character Check
						for(int i=0; i<strlen; i++)
						{
							oneChar = email.charAt(i);
							// Allows the username characters plus '+' and '@'. The single @ was
							// already verified above, so it passes here; "a!@b.com" gives 00009.
							if(('0'<=oneChar && oneChar<='9') || 
									('a'<=oneChar && oneChar<='z') || 
									('A'<=oneChar && oneChar<='Z') || 
									oneChar=='-' || 
									oneChar=='_' || 
									oneChar=='+' || 
									oneChar=='.' || 
									oneChar=='@')
							{ continue; }
							else
							{
								returnCode = "00009";
								break;
							}
						}
					}
				}
			
			}
		}
		
		return returnCode;
	}	
	
	/**
	 * 
	 * password Validation Check
	 * @param password
	 * @return
	 */
	public static String getErrorCodeWithPassword(String password)
	{
		// The empty check comes first, so "" yields 00101 rather than the length code 00102. "abc"
		// (3 characters) and a 26-character string both give 00102, and "pass word" gives 00103
		// because a space is outside the allowed set.
		String returnCode = "00000";
		
		// Not Input
		if(password.length() == 0)
		{
			returnCode = "00101";
		}
		// MIN or MAX
		else if(password.length() < MIN_LENGTH_PASSWORD || password.length() > MAX_LENGTH_PASSWORD)
		{
			returnCode = "00102";
		}
		else
		{
			int strlen = password.length();
			char oneChar;
			// Character Check
			for(int i=0; i<strlen; i++)
			{
				oneChar = password.charAt(i);
				if(('0'<=oneChar && oneChar<='9') || 
						('a'<=oneChar && oneChar<='z') || 
						('A'<=oneChar && oneChar<='Z') || 
						oneChar=='-' || 
						oneChar=='_' || 
						oneChar=='+' || 
						oneChar=='.' || 
						oneChar=='@')
				{ continue; }
				else
				{
					returnCode = "00103";
					break;
				}
			}
		}
		
		return returnCode;
	}	
	
	/**
	 * 
	 * age Validation Check
	 * @param age
	 * @return
	 */
	public static String getErrorCodeWithAge(String age)
	{
		// Only the exact string "-1" counts as missing. Because nothing else is checked, "" or
		// "abc" return 00000.
		String returnCode = "00000";
		
		// Not Input
		if(age.equals("-1"))
		{
			returnCode = "00401";
		}
		
		return returnCode;
	}	
	
	/**
	 * 
	 * gender Validation Check
	 * @param gender
	 * @return
	 */
	public static String getErrorCodeWithGender(String gender)
	{
		// Only an empty string fails; any other value, including whitespace, returns 00000.
		String returnCode = "00000";
		
		// Not Input
		if(gender.equals(""))
		{
			returnCode = "00501";
		}
		
		return returnCode;
	}	
	
	/**
	 * 
	 * phonenumber
	 * @param phonenumber
	 * @return
	 */
	public static String getErrorCodeWithPhonenumber(String phonenumber)
	{
		// Empty gives 00601, and a length of 30 or more gives 00602, so 29 characters is the
		// longest accepted. After that every character must be a digit or one of ( ) + - / # * .
		// so "+82 10" fails with 00603 at the space.
		String returnCode = "00000";
		
		// Not Input
		if(phonenumber.equals(""))
		{
			returnCode = "00601";
		}
		// MAX
		else if(phonenumber.length() >= 30)
		{
			returnCode = "00602";
		}
		else
		{
			int strlen = phonenumber.length();
			char oneChar;
			// Character Check
			for(int i=0; i<strlen; i++)
			{
				oneChar = phonenumber.charAt(i);
				if(('0' <= oneChar && oneChar <= '9') ||
					oneChar=='(' ||
					oneChar==')' ||
					oneChar=='+' ||
					oneChar=='-' ||
					oneChar=='/' ||
					oneChar=='#' ||
					oneChar=='*' ||
					oneChar=='.')
						{ continue; }
				else
				{
					returnCode = "00603";
					break;
				}
			}
		}
		return returnCode;
	}	
	
}
