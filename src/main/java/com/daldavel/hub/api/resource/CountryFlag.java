/*
 * Lazily created singleton that reads country tables from string and integer resource arrays and
 * decodes flag bitmaps from raw resources. Two index orders are used: arrays sorted by country
 * name, and arrays sorted by flag index, where flag index i names the raw resource hub_flag_i. The
 * int array SortedByCountrynameToFlagIndex links the two orders. Every lookup reloads its arrays
 * from resources and scans them linearly. The first getInstance call must come once the main
 * activity is available, because it captures that activity's application context into a static
 * field.
 */
package com.daldavel.hub.api.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.daldavel.hub.internal.CSHubInternal;

public class CountryFlag {
	private static CountryFlag sInstance;
	/**
	 * Passed as inSampleSize, so flags decode at half width and half height, a quarter of the
	 * pixels.
	 */
	private int sampleSize = 2;
	private static Context ctx;

	private CountryFlag()
	{
		
	}
	
	public static CountryFlag getInstance() {
		if( sInstance == null ) {
			sInstance = new CountryFlag();
			
			// The context is static and set only on the first call; later calls reuse it even if
			// the activity changes.
			ctx = CSHubInternal.getInstance().getMainActivity().getApplicationContext();
		}
		return sInstance;
	}
	
	public int[] getArraySortedByCountrynameToFlagIndex() {
		return ctx.getResources().getIntArray(Resource.R("R.array.SortedByCountrynameToFlagIndex"));
	}
	
	public String[] getArrayCountryCallingCode_SortedByCountryname() {
		return ctx.getResources().getStringArray(Resource.R("R.array.countryCallingCode_SortedByCountryname"));
	}
	
	public String[] getArrayCountry2code_SortedByFlagIndex() {
		return ctx.getResources().getStringArray(Resource.R("R.array.country2code_SortedByFlagIndex"));
	}
	
	public String[] getArrayCountry3code_SortedByFlagIndex() {
		return ctx.getResources().getStringArray(Resource.R("R.array.country3code_SortedByFlagIndex"));
	}
	
	public String[] getArrayCountryname_SortedByCountryname() {
		return ctx.getResources().getStringArray(Resource.R("R.array.countryname_SortedByCountryname"));
	}
	
	/**
	 * Exact, case-sensitive match against the name-sorted list; the result indexes the other
	 * name-sorted arrays and getRegionFlag, and -1 means no match.
	 */
	public int getIndexByCountryname( String countryname )
	{
		String[] countryName = getArrayCountryname_SortedByCountryname();
		
		for( int i = 0; i < countryName.length; i++ )
		{
			if( countryName[i].equals(countryname) )
				return i;
		}
		
		return -1;
	}
	
	public BitmapDrawable getRegionFlag( int indexOfSortedByCountryName )
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = CountryFlag.getInstance().sampleSize;

		// Converts a name-order position to a flag index: if element 12 of the mapping is 5,
		// hub_flag_5 is decoded. The argument must be a valid position in name order.
		int indexOfFlag = getArraySortedByCountrynameToFlagIndex()[indexOfSortedByCountryName];
		String fileName = "hub_flag_" + String.valueOf(indexOfFlag);
		
		Bitmap regionBitmap = BitmapFactory.decodeResource(ctx.getResources(), Resource.R("R.raw." + fileName), options);
		
		return new BitmapDrawable(regionBitmap);
	}
	
	
	public BitmapDrawable getDrawableWithCountry2Code(String country2Code)
	{
		// Input is uppercased before comparing, so the table must hold uppercase codes for a
		// match; the other 2-code lookups compare the input as given.
		String upperCode = country2Code.toUpperCase();
		String[] country2code = getArrayCountry2code_SortedByFlagIndex();
		
		for( int i = 0; i < country2code.length; i++ )
		{
			if( country2code[i].equals(upperCode) )
			{
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = CountryFlag.getInstance().sampleSize;
				// Here the position in the flag-sorted code array is itself the flag index, so no
				// mapping step is needed.
				String fileName = "hub_flag_" + String.valueOf(i);
				Bitmap regionBitmap = BitmapFactory.decodeResource(ctx.getResources(), Resource.R("R.raw." + fileName), options);
				return new BitmapDrawable(regionBitmap);
			}
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = CountryFlag.getInstance().sampleSize;
		// With no match, the flag at the last position of the code array is used.
		String fileName = "hub_flag_" + String.valueOf(country2code.length-1);
		Bitmap regionBitmap = BitmapFactory.decodeResource(ctx.getResources(), Resource.R("R.raw." + fileName), options);
		return new BitmapDrawable(regionBitmap);
	}
	
	public String getCountry3CodeToCountry2Code( String country3Code ) {
		String[] country3codeArr = getArrayCountry3code_SortedByFlagIndex();
		for( int i = 0; i < country3codeArr.length; i++ ) {
			if( country3codeArr[i].equals(country3Code) ) {
				// The 2-letter and 3-letter arrays share flag order, so one index reads across
				// both.
				return getArrayCountry2code_SortedByFlagIndex()[i];
			}
		}
		
		// Returned when no 3-letter code matches exactly.
		return "eng";
	}
	
	public String getCountry2CodeToCountry3Code( String country2Code ) {
		String[] country2codeArr = getArrayCountry2code_SortedByFlagIndex();
		for( int i = 0; i < country2codeArr.length; i++ ) {
			if( country2codeArr[i].equals(country2Code) ) {
				return getArrayCountry3code_SortedByFlagIndex()[i];
			}
		}
		
		return "en";
	}
	
	public String getCountryNameWithCountry2Code(String country2Code)
	{
		String[] country2code = getArrayCountry2code_SortedByFlagIndex();
		int[] SortedByCountrynameToFlagIndex = getArraySortedByCountrynameToFlagIndex();
		String[] countryName = getArrayCountryname_SortedByCountryname(); 

		// Two steps: find the flag index i of the code, then find the position j in name order
		// whose flag index is i, and return the name at j. For example, a code at i=5 with
		// mapping[12]==5 gives countryName[12].
		for( int i = 0; i < country2code.length; i++ )
		{
			if( country2code[i].equals(country2Code) )
			{
				for( int j = 0; j < SortedByCountrynameToFlagIndex.length; j++ )
				{
					if( SortedByCountrynameToFlagIndex[j] == i )
					{
						return countryName[j];
					}
				}
			}
		}
		
		// Fallback when the code is absent, or when no name position maps to its flag index.
		return "United States";
	}
	
	public String getCountryCallingCodeWithCountry2Code(String country2Code)
	{
		String[] country2code = getArrayCountry2code_SortedByFlagIndex();
		int[] SortedByCountrynameToFlagIndex = getArraySortedByCountrynameToFlagIndex();
		

		for( int i = 0; i < country2code.length; i++ )
		{
			if( country2code[i].equals(country2Code) )
			{
				for( int j = 0; j < SortedByCountrynameToFlagIndex.length; j++ )
				{
					if( SortedByCountrynameToFlagIndex[j] == i )
					{
						// Calling codes are stored in name order, so the same j found through the
						// mapping picks the code, which is wrapped as "(+code)".
						return "(+" + getArrayCountryCallingCode_SortedByCountryname()[j] + ")";
					}
				}
			}
		}
		
		return "(+1)";
	}
	
}
