package com.tnkfactory.ad;

import android.content.Context;

/**
 * Screen facts for sizing the ad views. getMetrics().scale is the display density, the factor
 * from density-independent units to pixels (1.0 at 160 dpi, 1.5 at 240 dpi).
 */
public class DisplayInfo {

	public static class Metrics {
		public final float scale;

		Metrics(float scale) {
			this.scale = scale;
		}
	}

	private final Metrics metrics;

	private DisplayInfo(Context context) {
		// The density is read once here, and Metrics never changes afterwards.
		metrics = new Metrics(context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Reads the context's current display each time, so a later density change is seen.
	 */
	public static DisplayInfo getInstance(Context context) {
		// A new object on every call; a caller that keeps one keeps its old scale.
		return new DisplayInfo(context);
	}

	public Metrics getMetrics() {
		return metrics;
	}
}
