/*
 * Composes a direct message to the user whose uid arrived in the "opponentuid" extra and sends it
 * through AsyncDMWrite when the send button is clicked. A successful send shows a toast and closes
 * the screen. A failed send, or a tap with no user logged in, keeps the screen open and shows a
 * toast.
 */
package com.daldavel.hub.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.daldavel.hub.api.CSHub;
import com.daldavel.hub.api.async.AsyncDMWrite;
import com.daldavel.hub.api.asyncdelegate.AsyncDelegateDMWrite;
import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.resource.dm.DirectMessage;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.internal.UIAssistance;

public class ActivityDirectMessageWrite extends Activity {

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(Resource.R("R.style.HubTheme"));
		super.onCreate(savedInstanceState);
		setContentView(Resource.R("R.layout.hub_activity_direct_message_write"));
	}
	
	public void clickBtnImage(View v) {
		// Only writes a log line; nothing is attached to the message.
		CSHubInternal.log("mj", "Image 첨부");
	}
	
	public void clickBtnSend(View v) {
		// Without a logged-in user no request is made, and only a toast appears.
		if(CSHub.isUserLoggedIn() == true) {
			CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
			
			// The message goes to the user the caller named, with the text typed in.
			DirectMessage directMessage = new DirectMessage();
			// getStringExtra returns null when the caller passed no uid, and that value is set
			// unchanged.
			directMessage.setOpponentUserUid(getIntent().getStringExtra("opponentuid"));
			directMessage.setMsgContext(((EditText) findViewById(Resource.R("R.id.editText_message"))).getText().toString());
					
			AsyncDMWrite asyncDMWrite = new AsyncDMWrite(this, new AsyncDelegateDMWrite() {
				@Override
				public void onSuccess(Object returnObj) {
					runOnUiThread(new Runnable() {
						public void run() {
							UIAssistance.showToast(ActivityDirectMessageWrite.this, getString(Resource.R("R.string.HUB_FRIENDS_INFO_UPDATE_SUCCESS")));
							// The screen closes only after a successful send, so the typed text is
							// kept when the send fails.
							finish();
						}
					});
				}
				@Override
				public void onFail(Object returnObj, String errorCode, final String errorMsg) {
					// The server refuses a message with nothing in it; its message is shown.
					runOnUiThread(new Runnable() {
						public void run() {
							UIAssistance.showToast(ActivityDirectMessageWrite.this, errorMsg);
						}
					});
				}
			});
			asyncDMWrite.request(currentUser, directMessage, false);
			
		} else {
			// This runs from a click on the UI thread, so runOnUiThread runs the toast at once.
			runOnUiThread(new Runnable() {
				public void run() {
					UIAssistance.showToast(ActivityDirectMessageWrite.this, "폴스트 로그인");
				}
			});
		}
	}

	/**
	 * These lifecycle overrides only call super.
	 */
	@Override
	protected void onResume() {
		super.onResume();
        
	}
	
    @Override
	protected void onPause() {
		super.onPause();
	}
    
    @Override
	protected void onRestart() {
		super.onRestart();
	}
    
    @Override
	protected void onStop() {
		super.onStop();
	}

}
