/*
 * Shared module constants: a log tag, the module version 1, 3, 0 turned into a string by Version,
 * and the versions marked supported for the active-user and news banner 2 modules.
 */
package com.daldavel.module;

import com.daldavel.module.util.Version;

public interface Constants {
	// Tag
	public static final String TAG 					= "ModuleManager";

	public static final int VERSION_MAJOR			= 1;
	public static final int VERSION_MINOR			= 3;
	public static final int VERSION_BUILD			= 0;

	public static final String Version 				= new Version( VERSION_MAJOR, VERSION_MINOR, VERSION_BUILD ).toString();
	
	public final static Version supportedActiveUserVersion 		= new Version( 1, 0, 0 );
	public final static Version supportedNewsBanner2Version 	= new Version( 1, 0, 0 );
}
