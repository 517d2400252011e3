package com.daldavel.hub.api.ui.dynimicloading;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.ListView;

import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.ui.ViewChanger;

/**
 * Loads more rows when the list is scrolled to the end, and shows a footer while loading.
 */
public class OnScrollListenerForListView implements AbsListView.OnScrollListener {

	private OnScrollListenerForListViewDelegate delegate;
	
	private Activity 				mContext;
	private ViewChanger	 			footerView;
	
	private boolean					loadingMore 			= false;

	
	public OnScrollListenerForListView(Activity context, ListView target, OnScrollListenerForListViewDelegate del) {


		mContext			= context;
		delegate			= del;

		
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = (ViewChanger) inflater.inflate(Resource.R("R.layout.hub_item_list_more_data"), null, false);

		target.addFooterView(footerView);

	}
	
	
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
		int lastInScreen = firstVisibleItem + visibleItemCount;
		// loadingMore keeps a second loader thread from starting while one is still running. It is
		// also left true for good once the delegate reports that no more data remains.
		if (lastInScreen == totalItemCount && !loadingMore) {
			loadingMore = true;
			Thread thread = new Thread(loadMoreListItems);
			thread.start();
		}
	}
	
	public void onScrollStateChanged(AbsListView view, int scrollState) {}
	

	private Runnable loadMoreListItems = new Runnable() {

		public void run() {

			try {
				
				boolean r = delegate.onDataLoadingAndReturnIsMoreData();
				if (r) {
					// The flag is cleared on the UI thread, after the rows the load posted there, so
					// the next load starts from them; a scroll event during onReadyToNextDataLoading
					// can already start it.
					mContext.runOnUiThread(new Runnable() {
						public void run() {
							loadingMore = false;
							delegate.onReadyToNextDataLoading();
						}
					});
				} else {

					// no more data: switch the footer to its second child and stop further loading
					mContext.getWindow().getDecorView().post( new Runnable() {
						
						public void run() {
							try {
								footerView.setDisplayedChild(1);
								
							} catch (Exception e) {
							}
						}
					});
					loadingMore = true;
					delegate.onDataLoadEnd();
				}

			} catch (Exception e) {
				mContext.runOnUiThread(new Runnable() {
					public void run() {
						loadingMore = false;
					}
				});
			}
		}
	};
}
