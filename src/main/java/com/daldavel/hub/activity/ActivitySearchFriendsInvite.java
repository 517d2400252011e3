/*
 * Sends a friend invitation to an email address, which is typed in or prefilled from the starting
 * intent's "email" extra. clickInvite checks the address format on the calling thread, shows a
 * loading dialog, then calls the friend web service on a new thread and reports the reply in a
 * toast.
 */
package com.daldavel.hub.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.internal.UIAssistance;
import com.daldavel.hub.rosemary.RosemaryWSFriend;
import com.daldavel.hub.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivitySearchFriendsInvite extends Activity{
	/**
	 * The invite target is read from this field in clickInvite.
	 */
	TextView editText_email;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		this.setTheme(Resource.R("R.style.HubTheme"));
		super.onCreate(savedInstanceState);
		
		setContentView(Resource.R("R.layout.hub_activity_search_friends_invite"));
		
		String targetEmail = getIntent().getStringExtra("email");
		
		editText_email = (TextView)findViewById(Resource.R("R.id.editText_email"));
		if(targetEmail != null)
			editText_email.setText(targetEmail);
		
		// Forces the keyboard open for the email field 1000 ms after creation.
		getWindow().getDecorView().postDelayed(new Runnable()
		{
			public void run()
			{
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(editText_email, InputMethodManager.SHOW_FORCED);
			}
		}, 1000);
		
		editText_email.setOnEditorActionListener(
			    new TextView.OnEditorActionListener() {
			        public boolean onEditorAction(TextView v, int actionId, 
			                KeyEvent event) {
			            boolean handled = false;
			            // The keyboard's search action sends the invite; other actions go to the
			            // default handling.
			            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			            	ActivitySearchFriendsInvite.this.clickInvite(null);
			                handled = true;
			            }
			            return handled;
			        }
			    });
	}
	
	protected void onStart() {
		super.onStart();
		
    }
	
	public void clickInvite(View v) {
		// The text is used as typed, without trimming, for both the format check and the request.
		final String email = editText_email.getText().toString();
		
		// check email form
		try{
			String errorCode = HubException.getErrorCodeWithEmail(email);
			// "00000" is the code for an address that passes. Any other code is thrown, so the
			// catch below shows its message and returns before any network call.
			if(!errorCode.equals("00000")) {
				throw new HubException(errorCode);
			}
		} catch ( HubException e) {
			e.getErrorCode();
			final String msg = e.getErrorMessage();
			runOnUiThread(new Runnable() {
				public void run() {
					UIAssistance.showToast(getApplicationContext(), msg);
				}
			});
			return;
		}
		
		// When called from the editor listener this already runs on the UI thread, where
		// runOnUiThread runs the dialog at once.
		runOnUiThread(new Runnable() {
			public void run() {
				UIAssistance.showProgressDialog(
					ProgressDialog.show(
					ActivitySearchFriendsInvite.this, "",
					ActivitySearchFriendsInvite.this.getResources().getString(
							Resource.R("R.string.HUB_NETWORK_LOADING")),
					true, false, null));
			}
		});
		
		Thread t = new Thread(new Runnable() {
			public void run() {
				CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
				RosemaryWSFriend rosemaryWSFriend = new RosemaryWSFriend();
				final HashMap<String, String> hashResult = rosemaryWSFriend.friendRequestInvite(currentUser, email);
	
				// "100" is treated as success. Otherwise a "resultmsg" reply supplies the message,
				// and with neither, a generic failure text is shown. Every path closes the dialog.
				if(hashResult.containsKey("result") && hashResult.get("result").equals("100")){
					
					runOnUiThread(new Runnable() {
						public void run() {
							UIAssistance.dismissProgressDialog();
							UIAssistance.showToast(ActivitySearchFriendsInvite.this, getString(Resource.R("R.string.HUB_FRIENDS_INFO_UPDATE_SUCCESS")));
							
						}
					});
					
				} else if(hashResult.containsKey("resultmsg")){

					runOnUiThread(new Runnable() {
						public void run() {
							// resultmsg is split on "|" and its second part is shown, so it needs
							// at least two parts; for example, "A|B" shows "B".
							ArrayList<String> lists = Util.stringToArrayListByToken(hashResult.get("resultmsg"), "|");
							final String msg = lists.get(1);
							UIAssistance.dismissProgressDialog();
							UIAssistance.showToast(ActivitySearchFriendsInvite.this, msg);
						}
					});
					
				} else {
					
					runOnUiThread(new Runnable() {
						public void run() {	
							UIAssistance.dismissProgressDialog();
							UIAssistance.showToast(ActivitySearchFriendsInvite.this, getString(Resource.R("R.string.HUB_FRIENDS_INFO_UPDATE_FAIL")));
						}
					});
				}
			}
		});
		t.start();
	}
	
}
