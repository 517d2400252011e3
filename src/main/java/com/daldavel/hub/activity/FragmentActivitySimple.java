/*
 * Fragment that shows the login layout. When its login button is tapped, it opens the
 * search-friends page through Dashboard and then starts ActivityJoin. It keeps no state of its
 * own, and onResume only defers to the base class.
 */
package com.daldavel.hub.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.daldavel.hub.R;
import com.daldavel.hub.api.ui.Dashboard;
import com.daldavel.hub.internal.CSHubInternal;

// 가장기본적인 fragment
public class FragmentActivitySimple extends Fragment {
	
	// This is the callback that we need to implement a layout
	// inflater (returns a view object)
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment's host attaches the returned view to the
		// container.
		FrameLayout theLayout = (FrameLayout) inflater.inflate(R.layout.hub_activity_login, container, false);
		
		Button button = (Button) theLayout.findViewById(R.id.hub_myinfo_login_btn);
		button.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
            	CSHubInternal.log("mj", "되네");
            	// Both screens are launched in turn from the fragment's current activity, so the
            	// fragment must be attached when the click arrives.
            	Dashboard.startSearchFriendsPage(getActivity());
            	Intent intent = new Intent(getActivity(), ActivityJoin.class);
            	startActivity(intent);
            	
            }
		});
		
		return theLayout;
	}
	public void onResume() {
        super.onResume();
    }
}
