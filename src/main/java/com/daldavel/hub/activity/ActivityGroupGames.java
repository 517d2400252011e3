/*
 * Acts as the container for the games tab. It follows the same pattern as the other group
 * activities: onCreate applies the hub theme and starts ActivityGames as the first child, keyed
 * "ActivityGames", with "animation" set to "no". The lifecycle overrides call the superclass and
 * log the callback name with the class name under "hub". onSearchRequested only delegates to the
 * superclass. onDestroy removes all hosted children and recycles the window's view hierarchy.
 */
package com.daldavel.hub.activity;

import android.content.Intent;
import android.os.Bundle;

import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.util.Util;

public class ActivityGroupGames extends TabGroupActivity {
    /**
     * {@inheritDoc}
     */
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		// The theme must be applied before super.onCreate builds the window.
		setTheme(Resource.R("R.style.HubTheme"));
        super.onCreate(savedInstanceState);
        
        CSHubInternal.log("hub", "onCreate "+getClass().getSimpleName());
		Intent sActivity = new Intent(this, ActivityGames.class);
		// The "no" value is meant for the child screen's "animation" extra when this first child
		// is opened.
		sActivity.putExtra("animation", "no");
		startChildActivity("ActivityGames", sActivity);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        
		CSHubInternal.log("hub", "onRestart "+getClass().getSimpleName());
    }
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		CSHubInternal.log("hub", "onStart "+getClass().getSimpleName());
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		CSHubInternal.log("hub", "onNewIntent "+getClass().getSimpleName());
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onResume() {
        super.onResume();
        
		CSHubInternal.log("hub", "onResume "+getClass().getSimpleName());
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		CSHubInternal.log("hub", "onPause "+getClass().getSimpleName());
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		CSHubInternal.log("hub", "onStop "+getClass().getSimpleName());
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
    public boolean onSearchRequested() {
        return super.onSearchRequested();
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		CSHubInternal.log("hub", "onDestroy "+getClass().getSimpleName());
		// Clears every child activity before its views are recycled through Util.recursiveRecycle.
		this.getLocalActivityManager().removeAllActivities();
		Util.recursiveRecycle(getWindow().getDecorView());
	}
}
