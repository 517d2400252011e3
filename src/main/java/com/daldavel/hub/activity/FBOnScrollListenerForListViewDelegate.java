/*
 * Drives paged loading of the FB friend request adapter. Each loading request pauses two seconds,
 * appends the next bundle and reports whether more entries remain. The ready callback then
 * refreshes the list on the UI thread.
 */
package com.daldavel.hub.activity;

import android.app.Activity;

import com.daldavel.hub.api.ui.dynimicloading.OnScrollListenerForListViewDelegate;

class FBOnScrollListenerForListViewDelegate implements OnScrollListenerForListViewDelegate {
    
    private Activity mActivity;
    private FBFriendRequestListViewAdapter mAdapter;
    
    public FBOnScrollListenerForListViewDelegate(Activity activity, FBFriendRequestListViewAdapter adapter) {
        mActivity = activity;
        mAdapter = adapter;
    }
    
    @Override
    public boolean onDataLoadingAndReturnIsMoreData() {
        try {
            Thread.sleep(2000);
        } catch (Exception e) {
        }
        
        mAdapter.addNextBundle();
        return mAdapter.existNextBundle();
    }

    @Override
    public void onReadyToNextDataLoading() {
        // Posting through runOnUiThread lets this callback run on any thread while the list is
        // still notified on the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                mAdapter.notifyDataSetChanged();            
            }
        });
    }

    @Override
    public void onDataLoadEnd() {
  
    }

}
