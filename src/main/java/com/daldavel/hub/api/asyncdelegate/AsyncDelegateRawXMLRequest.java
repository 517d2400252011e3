package com.daldavel.hub.api.asyncdelegate;

public interface AsyncDelegateRawXMLRequest {
	public void onSuccess(String responseXML);
	/**
	 * The request did not reach the server (offline, timeout or unknown host).
	 */
	public void onFail();
}
