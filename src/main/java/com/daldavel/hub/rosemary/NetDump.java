/*
 * Keeps one NetDump, which getInstance creates on its first call and returns after that.
 */
package com.daldavel.hub.rosemary;

public class NetDump {
	private static NetDump mInstance = null;
	public static NetDump getInstance() {
		if (mInstance == null) {
			mInstance = new NetDump();
		}
		return mInstance;
	}
	
	public void ADD_API_COMMUNICATION_INFO() {
	}
}
