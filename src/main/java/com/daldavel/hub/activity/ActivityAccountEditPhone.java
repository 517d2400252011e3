/*
 * Lets the signed-in user change the phone number kept on the CurrentUser from CSHubInternal.
 * onCreate fills the text field from that user, and clickBtnSave hands the typed text to
 * AsyncTaskForAccountEdit. That task validates the number, sends it through RosemaryWSAccount off
 * the UI thread, and stores it on the user when the server answers "100". On success, and on every
 * back action, the screen returns to ActivityMyInfoEdit with CLEAR_TOP and SINGLE_TOP; success
 * also passes refresh and target extras, and any other outcome is shown as a toast.
 */
package com.daldavel.hub.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.internal.UIAssistance;
import com.daldavel.hub.rosemary.RosemaryWSAccount;
import com.daldavel.hub.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityAccountEditPhone extends HubActivity {
	
	TextView editText_phone;	
	
	/**
	 * Last task started by clickBtnSave; kept so a second tap while it is RUNNING does not start
	 * another request.
	 */
	AsyncTaskForAccountEdit asyncTaskForAccountEdit = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		this.setTheme(Resource.R("R.style.HubTheme"));

		super.onCreate(savedInstanceState);

		setContentView(Resource.R("R.layout.hub_activity_account_edit_phone"));

		CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();

		editText_phone = (TextView)findViewById(Resource.R("R.id.editText_phone"));
		
		// A null number leaves the field with whatever text the layout defines.
		if (currentUser.phonenumber != null) {
			editText_phone.setText(currentUser.phonenumber);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle saveInstanceState) {
		super.onRestoreInstanceState(saveInstanceState);
	}
	

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	void handleActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here so it always goes through onBackPressed instead of the
		// default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {
		// Hides the soft keyboard before leaving so it does not stay open over the next screen.
		InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        
        Intent i = new Intent(this, ActivityMyInfoEdit.class);
		// CLEAR_TOP with SINGLE_TOP brings an existing ActivityMyInfoEdit to the front and
		// finishes the activities above it, including this one, instead of stacking a new copy.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);		
		startActivity(i);
	}

	@Override
	public void clickNavigationBack(final View targetView) {
		onBackPressed();
	}
	
	public void clickBtnSave(View targetView) {
		// A task that is PENDING or FINISHED does not block a new save; only one in the RUNNING
		// state does.
		if (asyncTaskForAccountEdit == null || !asyncTaskForAccountEdit.getStatus().equals(AsyncTask.Status.RUNNING)) {			
			String phone = editText_phone.getText().toString();		
			asyncTaskForAccountEdit = new AsyncTaskForAccountEdit(targetView);
			asyncTaskForAccountEdit.execute(phone);
		}
	}
	
	public class AsyncTaskForAccountEdit extends AsyncTask<String, Integer, String> {

		View targetView = null;
		
		public AsyncTaskForAccountEdit(View targetView) {
			this.targetView = targetView;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();		
			
			// re-enable the button
			targetView.setEnabled(true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The dialog is not cancelable, so the user waits until onPostExecute dismisses it.
			UIAssistance.showProgressDialog(ProgressDialog.show(ActivityAccountEditPhone.this, "", ActivityAccountEditPhone.this.getResources().getString(Resource.R("R.string.HUB_NETWORK_LOADING")), true, false, null));
		}

		@Override
		protected String doInBackground(String... params) {
			// If the response carries neither result nor both errorcode and errormsg, result stays
			// empty and is treated as a failure below.
			String result = new String();
			
			try {
				// validate and send phonenumber				
				String error = HubException.getErrorCodeWithPhonenumber(params[0]);
			
				// Any code other than "00000" from the local check stops before the network call
				// and becomes the returned message through the catch below.
				if (!error.equals("00000")) {
					throw new HubException(error);
				}
				
				RosemaryWSAccount rosemaryWSAccount = new RosemaryWSAccount();
				CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
				
				HashMap<String, String> returnObj = rosemaryWSAccount.setAccountInfoModify(currentUser, "7", params[0], "NOT");
				
				if (returnObj.containsKey("result")) {
					result = returnObj.get("result");
				}
				else if (returnObj.containsKey("errorcode") && returnObj.containsKey("errormsg")) {
					// Error responses are flattened into "code : message", which never equals
					// "100", so they fall into the failure branch.
					result = returnObj.get("errorcode") + " : " + returnObj.get("errormsg");
				}
				
				if (result.equals("100")) {
					// success
					currentUser.phonenumber = params[0];
				}
				else {						
					if (returnObj.containsKey("resultmsg")) {
						// resultmsg is split on "|" and the second token becomes the error text;
						// for "E|Bad number" the toast would read "Bad number".
						ArrayList<String> messageList = Util.stringToArrayListByToken(returnObj.get("resultmsg"), "|");
						throw new HubException("99999", messageList.get(1));
					}						
					else {
						throw new HubException(result);
					}
				}
				
			} catch (HubException e) {
				// Every failure path ends here, so the task returns the exception's message string
				// rather than a code.
				result = e.getErrorMessage();				
			}
			
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			UIAssistance.dismissProgressDialog();

			// Only the exact string "100" from doInBackground counts as success; anything else is
			// an error message for the toast.
			if (result.equals("100")) {
				
				// hide keyboard
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), 0);
				
				Intent i = new Intent(ActivityAccountEditPhone.this, ActivityMyInfoEdit.class);				
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    	i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);		    	
		    	// The extras refresh=true and target="phone" go to ActivityMyInfoEdit; with
		    	// SINGLE_TOP an instance already on top receives them through onNewIntent.
		    	i.putExtra("refresh", true);		// type=boolean
		    	i.putExtra("target", "phone");		// type=String
		   		startActivity(i);
			}
			else {
				UIAssistance.showToast(ActivityAccountEditPhone.this, result);
			}
			
			// re-enable the button
			targetView.setEnabled(true);
		}
	}
}
