package com.daldavel.hub.util;

public class Util5 {
	@SuppressWarnings("unused")
	private static final String TAG = "Util5";
}
