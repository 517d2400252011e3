package com.daldavel.hub.httpclient;

/**
 * Hands out the HTTP helper of the web-service clients. A RosemaryHttp keeps per-call state, so
 * every call gets its own instance.
 */
public class HttpClient {

	public static RosemaryHttp getRosemaryHttp() {
		return new RosemaryHttp();
	}
}
