/*
 * Shows the home screen with Join and Login buttons inside a TabGroupActivity; each button asks
 * the parent group to start the matching child screen. When the screen resumes and CSHubInternal
 * reports a logged-in user, it switches to ActivityLogin after a 100 ms delay. Otherwise it
 * switches only when HubConstant.isForwardingActivityLogin is set, and it clears that flag.
 * onNewIntent switches immediately for a logged-in user. The back key closes the whole hub through
 * the grandparent TabController.
 */
package com.daldavel.hub.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.internal.CSHubInternal;

public class ActivityHome extends HubActivity {
	
	boolean isPop = false;

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		setTheme(Resource.R("R.style.HubTheme"));
		super.onCreate (savedInstanceState);
		setContentView (Resource.R("R.layout.hub_activity_home"));
		
	}

	@Override
	void handleActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void clickBtnJoin(View v) {
		// Join 버튼
		Intent activity = new Intent(getParent(), ActivityJoin.class);
		((TabGroupActivity)getParent()).startChildActivity("ActivityJoin", activity);
	}
	
	public void clickBtnLogin(View v) {
		// Login 버튼
		Intent activity = new Intent(getParent(), ActivityLogin.class);
		((TabGroupActivity)getParent()).startChildActivity("ActivityLogin", activity);
	}

	@Override
	protected void onResume() {
		super.onResume();

		final TabGroupActivity parentActivity = ((TabGroupActivity)getParent());
		if (CSHubInternal.getInstance().isUserLoggedIn()){
			// The switch is posted on the decor view with a 100 ms delay, so it runs after
			// onResume returns rather than inside it.
			getWindow().getDecorView().postDelayed(new Runnable() {
				public void run() {
					
					Intent activity = new Intent(getParent(), ActivityLogin.class);
					parentActivity.startChildActivity("ActivityLogin", activity);
				}
			}, 100);
			
		} else {
			if (HubConstant.isForwardingActivityLogin) {
				// The one-shot flag is cleared before posting, so a later resume with a logged-out
				// user stays on this screen.
				HubConstant.isForwardingActivityLogin = false;
				getWindow().getDecorView().postDelayed(new Runnable() {
					public void run() {
						
						Intent activity = new Intent(getParent(), ActivityLogin.class);
						parentActivity.startChildActivity("ActivityLogin", activity);
					}
				}, 100);
			}
		}
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){

        	// Routes the hardware back key to onBackPressed and reports the key as handled.
        	onBackPressed();
        	return true;
		}
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Closes the hub instead of stepping back within the tab. This assumes the parent's parent is
     * a TabController; a different grandparent would fail the cast.
     */
    @Override
    public void onBackPressed() {
		((TabController)getParent().getParent()).closeHub();
    }
    
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Unlike onResume, this path starts ActivityLogin right away with no delay, and it never
		// checks the forwarding flag.
		if (CSHubInternal.getInstance().isUserLoggedIn()){
			final TabGroupActivity parentActivity = ((TabGroupActivity)getParent());
			Intent activity = new Intent(getParent(), ActivityLogin.class);
			parentActivity.startChildActivity("ActivityLogin", activity);
		}		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
