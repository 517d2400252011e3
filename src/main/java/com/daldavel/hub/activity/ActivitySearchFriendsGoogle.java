/*
 * Shows the Google friend search screen: it applies the hub theme before super.onCreate and then
 * sets the screen's layout, with no further behavior.
 */
package com.daldavel.hub.activity;

import android.app.Activity;
import android.os.Bundle;

import com.daldavel.hub.api.resource.Resource;

public class ActivitySearchFriendsGoogle extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setTheme(Resource.R("R.style.HubTheme"));
		super.onCreate(savedInstanceState);
		setContentView(Resource.R("R.layout.hub_activity_search_friends_google"));
	}
}
