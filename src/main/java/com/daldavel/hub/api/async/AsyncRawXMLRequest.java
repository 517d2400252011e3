/*
 * Posts a raw XML body to a given URL on a background thread, using the RosemaryHttp client from
 * HttpClient, and hands the response text to an AsyncDelegateRawXMLRequest.
 */
package com.daldavel.hub.api.async;

import android.content.Context;

import com.daldavel.hub.api.asyncdelegate.AsyncDelegateRawXMLRequest;
import com.daldavel.hub.httpclient.HttpClient;
import com.daldavel.hub.httpclient.RosemaryHttp;

public class AsyncRawXMLRequest {

	Context mContext;
	AsyncDelegateRawXMLRequest mDelegate;

	public AsyncRawXMLRequest(Context context,
			AsyncDelegateRawXMLRequest delegate) {

		mContext = context;
		mDelegate = delegate;
	}

	public void request(final String requestURL, final String requestXML) {

		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();
				String responseXML = hubWSPostHttps.post(requestURL, requestXML);
                // Only these three exact strings are treated as failure, and onFail receives no
                // details. Every other response, including an error document, goes to onSuccess.
                if(responseXML.equals("offline") || responseXML.equals("timeout") || responseXML.equals("unknownhost")) {
                    mDelegate.onFail();
                    return;
                }
				mDelegate.onSuccess(responseXML);
			}
		});
		t.start();
	}

}
