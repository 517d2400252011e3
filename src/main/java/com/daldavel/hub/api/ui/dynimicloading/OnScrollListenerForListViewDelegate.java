package com.daldavel.hub.api.ui.dynimicloading;

/**
 * Called by OnScrollListenerForListView when the list is scrolled to its end; the loading and
 * onDataLoadEnd run off the UI thread.
 */
public interface OnScrollListenerForListViewDelegate {
	/**
	 * Loads the next rows; returns false when no more data remains.
	 */
	public boolean onDataLoadingAndReturnIsMoreData();

	/**
	 * Called on the UI thread after a load that found more data.
	 */
	public void onReadyToNextDataLoading();

	/**
	 * Called once the last data has been loaded.
	 */
	public void onDataLoadEnd();
}
