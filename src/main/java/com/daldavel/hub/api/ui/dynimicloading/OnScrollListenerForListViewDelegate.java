package com.daldavel.hub.api.ui.dynimicloading;

/**
 * Called by OnScrollListenerForListView, off the UI thread, when the list is scrolled to its end.
 */
public interface OnScrollListenerForListViewDelegate {
	/**
	 * Loads the next rows; returns false when no more data remains.
	 */
	public boolean onDataLoadingAndReturnIsMoreData();

	/**
	 * Called after a load that found more data.
	 */
	public void onReadyToNextDataLoading();

	/**
	 * Called once the last data has been loaded.
	 */
	public void onDataLoadEnd();
}
