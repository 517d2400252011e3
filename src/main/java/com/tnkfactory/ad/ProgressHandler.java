package com.tnkfactory.ad;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * MediaView's countdown handler. Each time the view has updated its time label it dispatches a
 * message here, and the view's next update is posted one second later. The view stops dispatching
 * once its player is gone, which ends the countdown.
 */
class ProgressHandler extends Handler {
	private static final long INTERVAL = 1000;

	private final MediaView mediaView;

	ProgressHandler(MediaView mediaView) {
		// The main looper, so the view's updates run on the UI thread whichever thread builds this
		// handler.
		super(Looper.getMainLooper());
		this.mediaView = mediaView;
	}

	@Override
	public void handleMessage(Message msg) {
		// The message content is ignored: each message schedules exactly one more run of the view.
		postDelayed(mediaView, INTERVAL);
	}
}
