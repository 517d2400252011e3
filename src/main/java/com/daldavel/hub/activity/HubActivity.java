/*
 * Base class for the hub's activities. Each lifecycle callback calls the superclass, then logs the
 * callback name and the concrete subclass's simple name under the "hub" tag. Back navigation, from
 * the BACK key or clickNavigationBack, is handed to the enclosing TabGroupActivity, so subclasses
 * must run as its children. onPause also hides the soft keyboard.
 */
package com.daldavel.hub.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.daldavel.hub.internal.CSHubInternal;

public abstract class HubActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		CSHubInternal.log("hub", "onCreate " + getClass().getSimpleName());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
		CSHubInternal.log("hub", "onActivityResult " + getClass().getSimpleName());
	}
	
	/**
	 * Package-private abstract hook that every concrete subclass must implement; it takes the same
	 * arguments as onActivityResult.
	 */
	abstract void handleActivityResult(int requestCode, int resultCode, Intent data);
	
	@Override
	protected void onRestart() {
		super.onRestart();
		CSHubInternal.log("hub", "onRestart " + getClass().getSimpleName());
	}

	@Override
	protected void onStart() {
		super.onStart();
		CSHubInternal.log("hub", "onStart " + getClass().getSimpleName());
	}

	@Override
	protected void onResume() {
		super.onResume();
		CSHubInternal.log("hub", "onResume " + getClass().getSimpleName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		CSHubInternal.log("hub", "onPause " + getClass().getSimpleName());
		// Hides any open soft keyboard using the decor view's application window token, each time
		// the activity pauses.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), 0);
	}

	@Override
	protected void onStop() {
	  super.onStop();
		CSHubInternal.log("hub", "onStop " + getClass().getSimpleName());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		CSHubInternal.log("hub", "onDestroy " + getClass().getSimpleName());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		CSHubInternal.log("hub", "onNewIntent " + getClass().getSimpleName());
	}
	
	/**
	 * Taking a View lets a layout name this as an onClick handler; it behaves like pressing BACK.
	 */
	public void clickNavigationBack(View v){
		onBackPressed();
	}
	
	@Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      onBackPressed();
      return true;
    }
	  // Only BACK is consumed; other keys reach the default handling.
	  return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {
	  // getParent() is null when the activity is not embedded, so this needs a TabGroupActivity
	  // host. super is not called, so the parent alone decides what closes.
	  TabGroupActivity parent = (TabGroupActivity) getParent();
	  parent.onBackPressed();
	}
}
