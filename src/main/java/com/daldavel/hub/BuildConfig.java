package com.daldavel.hub;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
