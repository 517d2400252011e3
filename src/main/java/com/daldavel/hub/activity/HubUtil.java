/*
 * Static helpers that describe the device and read resources: a platform label from the SDK level,
 * the device model, the country of the current locale, and a raw text resource read into one
 * string.
 */
package com.daldavel.hub.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class HubUtil {
	public static String GetPlatform()
	{
		// Names releases only up to HONEYCOMB; later levels print the number. For example, SDK_INT
		// 10 gives "Android 2.3.3" and 21 gives "Android SDK_INT 21".
		StringBuilder result = new StringBuilder(("Android "));
		switch (Build.VERSION.SDK_INT) {
			case Build.VERSION_CODES.BASE:
				result.append("1.0");
				break;
			case Build.VERSION_CODES.BASE_1_1:
				result.append("1.1");
				break;
			case Build.VERSION_CODES.CUPCAKE:
				result.append("1.5");
				break;
			case Build.VERSION_CODES.DONUT:
				result.append("1.6");
				break;
			case Build.VERSION_CODES.ECLAIR:
				result.append("2.0");
				break;
			case Build.VERSION_CODES.ECLAIR_0_1:
				result.append("2.0.1");
				break;
			case Build.VERSION_CODES.ECLAIR_MR1:
				result.append("2.1");
				break;
			case Build.VERSION_CODES.FROYO:
				result.append("2.2");
				break;
			case Build.VERSION_CODES.GINGERBREAD:
				result.append("2.3");
				break;
			case Build.VERSION_CODES.GINGERBREAD_MR1:
				result.append("2.3.3");
				break;
			case Build.VERSION_CODES.HONEYCOMB:
				result.append("3.0");
				break;
			default:
				result.append("SDK_INT ").append(Build.VERSION.SDK_INT);
				break;
		}
		return result.toString(); 
	}
	
	public static String GetDevice()
	{
		return Build.MODEL;
	}
	
	public static String getDeviceCountryCode(Activity activity) throws IOException
	{
		String strCountry = "";
			
		// Reads the locale of the resource configuration, so the result follows the device
		// language setting. Only getCountry() is returned, e.g. "US", and it is "" when the locale
		// carries no country.
		Configuration config    = activity.getResources().getConfiguration();
		Locale deviceLocale     = config.locale;
			
		String strCountryTmp    = deviceLocale.getDisplayCountry();
		strCountry              = deviceLocale.getCountry();
		String strLanguage      = deviceLocale.getLanguage();
		String strThreeLetterCC = deviceLocale.getISO3Country();
		return strCountry;
	}
	
	public static String getStringFromRawTxt(Context context, int rs_rawtext)
	{
		Resources myResources = context.getResources();
		// openRawResource sits outside the try, so an unknown id throws
		// Resources.NotFoundException to the caller.
		InputStream myFile    = myResources.openRawResource(rs_rawtext);
		BufferedReader br     = null;
		StringBuffer strBuff  = new StringBuffer();
		try {
			
			br = new BufferedReader(new InputStreamReader(myFile, "UTF-8"));
			String str;
			
			// readLine drops line terminators, so the lines are joined with no separator: "a\nb"
			// in the file becomes "ab".
			while ((str = br.readLine()) != null) 
			{
				strBuff.append(str);
			}
			
			br.close();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
			
		// If reading fails, the stack trace is printed and whatever was appended so far is
		// returned, so the result can be partial or empty but is never null.
		return (strBuff.toString());
	}
}
