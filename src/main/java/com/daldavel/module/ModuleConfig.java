/*
 * Module selection flags. Each is a distinct power of two, so the flags combine with bitwise OR,
 * for example TAPJOY_MODULE | PUSH_MODULE = 17. ALL_MODULES (0xFF) sets all eight bits.
 */
package com.daldavel.module;

public interface ModuleConfig {
	public static final int TAPJOY_MODULE 	= 1;		// using tapjoy
	public static final int CHARTBOOST_MODULE 	= 2;
	public static final int MOPUB_MODULE 	= 4;		// using MoPub
	public static final int SNS_MODULE 		= 8;
	public static final int PUSH_MODULE		= 16;
	public static final int INAPP_PURCHASE_MODULE	= 32;
	public static final int NEWSBANNER2_MODULE		= 64;
	public static final int ACTIVEUSER_MODULE		= 128;
	public static final int ALL_MODULES	= 0xFF;
	
	public interface Push {
		/**
		 * Push options form their own bitmask, separate from the module flags; 0x03 sets both.
		 */
		public static final int USE_TEST_SERVER = 0x01;
		public static final int NOT_USE_CLIBRARY = 0x02;
	}
}
