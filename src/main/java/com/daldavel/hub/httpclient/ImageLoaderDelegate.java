package com.daldavel.hub.httpclient;

import android.graphics.Bitmap;

/**
 * Called by ImageLoader with each downloaded image before it is written to the disk cache; the
 * returned bitmap is the one cached and shown.
 */
public interface ImageLoaderDelegate {
	/**
	 * Returning the given bitmap unchanged caches and shows the download as it is.
	 */
	public Bitmap onReadyHardCacheImage(Bitmap bitmap);
}
