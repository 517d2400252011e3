/*
 * Lets the signed-in user change the account email. Three fields are read on the UI thread when
 * save is tapped and handed to an AsyncTask. The task validates them, sends the change through
 * RosemaryWSAccount and returns either the success code "100" or an error message. On success it
 * also updates the cached CurrentUser, and onPostExecute returns to ActivityMyInfoEdit with
 * refresh extras. Any failure text is shown as a toast instead. The back key, the navigation
 * button and a successful save all leave by starting ActivityMyInfoEdit rather than by finishing
 * this activity directly.
 */
package com.daldavel.hub.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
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

public class ActivityAccountEditEmail extends HubActivity {
	TextView editText_email;
	TextView editText_confirm_email;
	TextView editText_password;
	
	/**
	 * Holds the last task started from clickBtnSave so that a tap can be ignored while that task
	 * is still running; it is null until the first save.
	 */
	AsyncTaskForAccountEdit asyncTaskForAccountEdit = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(Resource.R("R.style.HubTheme"));
	    super.onCreate(savedInstanceState);
	    setContentView(Resource.R("R.layout.hub_activity_account_edit_email"));
	    
	    CSHubInternal.getInstance().getCurrentUser();
	    editText_email = (TextView) findViewById(Resource.R("R.id.editText_email"));
	    editText_confirm_email = (TextView) findViewById(Resource.R("R.id.editText_confirm_email"));
	    editText_password = (TextView) findViewById(Resource.R("R.id.editText_password"));
	    editText_password.setTransformationMethod(new PasswordTransformationMethod());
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
	
 	/**
 	 * Routes the back key through onBackPressed and returns true, so the default handling, which
 	 * would finish the activity, does not run.
 	 */
 	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	 	if(keyCode == KeyEvent.KEYCODE_BACK)
	 	{
	 		onBackPressed();
	 		return true;
	 	}
	 	return super.onKeyDown(keyCode, event);
	}
 	
 	/**
 	 * Hides the keyboard first so it does not stay over the next screen, then brings back
 	 * ActivityMyInfoEdit. With CLEAR_TOP and SINGLE_TOP, an instance already in the task receives
 	 * the intent through onNewIntent, and every activity above it, this one included, is finished.
 	 */
 	@Override
 	public void onBackPressed() {
 		InputMethodManager mgr = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
 		mgr.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
 		
 		Intent intent = new Intent(ActivityAccountEditEmail.this, ActivityMyInfoEdit.class);
 		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
 		startActivity(intent);
 	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

	}
	
	@Override
	void handleActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	@Override
	public void clickNavigationBack(View v){
		onBackPressed();
	}
	
	public void clickBtnSave(View v){
		// The text is read here on the UI thread because doInBackground runs off it; params arrive
		// there as new email, confirmation, password. A tap after a task finished starts a fresh
		// task, since an AsyncTask executes only once.
		if(asyncTaskForAccountEdit==null || !asyncTaskForAccountEdit.getStatus().equals(AsyncTask.Status.RUNNING)){
			String newEmail = editText_email.getText().toString();
			String confirmEmail = editText_confirm_email.getText().toString();
			String password = editText_password.getText().toString();
			asyncTaskForAccountEdit = new AsyncTaskForAccountEdit(v);
			asyncTaskForAccountEdit.execute(newEmail, confirmEmail, password);
		}
	}
	
	public class AsyncTaskForAccountEdit extends AsyncTask<String, Integer, String> {
		View targetView = null;
		public AsyncTaskForAccountEdit(View v){
			targetView = v;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			targetView.setEnabled(true);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The true and false arguments make the progress dialog indeterminate and
			// non-cancelable, so the user cannot dismiss it mid-request; onPostExecute removes it
			// through UIAssistance.
			UIAssistance.showProgressDialog(ProgressDialog.show(ActivityAccountEditEmail.this, "",(ActivityAccountEditEmail.this.getResources().getString(Resource.R("R.string.HUB_NETWORK_LOADING"))), true, false, null));
		}
		
		/**
		 * Each failed check throws HubException, and the catch turns it into the returned message,
		 * so the first failing rule wins. With an invalid email and a different confirmation, only
		 * the email format error comes back. The validators report a valid value as "00000".
		 */
		@Override
		protected String doInBackground(String... params) {
			String resultCode = new String();	
			
			try {
				
				String errorCode = HubException.getErrorCodeWithEmail(params[0]);
				if(!errorCode.equals("00000")) throw new HubException(errorCode);

				if(!params[0].equals(params[1])) throw new HubException("99999", getString(Resource.R("R.string.HUB_ERRORMSG_ACCOUNTEDIT_EMAIL_001")));
				
				errorCode = HubException.getErrorCodeWithPassword(params[2]);
				if(!errorCode.equals("00000")) throw new HubException(errorCode);
				
				RosemaryWSAccount rosemaryWSAccount = new RosemaryWSAccount();
				CurrentUser user = CSHubInternal.getInstance().getCurrentUser();
				// Only the Util.getMD5Hash result of the password is passed on; the second
				// argument is "1" here, "10" on the gender screen and "2" on the password screen.
				HashMap<String, String> rtHashMap = rosemaryWSAccount.setAccountInfoModify(user, "1", params[0], Util.getMD5Hash(params[2].getBytes()));

				// resultCode stays empty when neither "result" nor the errorcode/errormsg pair is
				// present, so it fails the "100" check below. An error pair yields text like "code
				// : message", which then goes to HubException as its code.
				if(rtHashMap.containsKey("result")==true){
					resultCode=rtHashMap.get("result");
				}
				else if(rtHashMap.containsKey("errorcode")==true && rtHashMap.containsKey("errormsg")==true){
					resultCode=rtHashMap.get("errorcode")+" : "+rtHashMap.get("errormsg");
				}
				
				if(!resultCode.equals("100")) {
					if(rtHashMap.containsKey("resultmsg")) {
						// When resultmsg exists, the element at index 1 of its "|"-split list
						// becomes the shown message, so "A|B" would show "B".
						ArrayList<String> rosemaryResponseParsedString = Util.stringToArrayListByToken(rtHashMap.get("resultmsg"), "|");
						throw new HubException("99999", rosemaryResponseParsedString.get(1));
					}
					throw new HubException(resultCode);
				}
				// This is reached only after a "100" answer, so the cached user changes only once
				// the server accepted the new address.
				user.email = params[0];
				
			} catch (HubException e) {
				resultCode = e.getErrorMessage();
			}
			
			return resultCode;
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);	
			UIAssistance.dismissProgressDialog();			
			if(result.equals("100") == true)
	        {
				//키보드 강제로 숨김
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(ActivityAccountEditEmail.this.getWindow().getDecorView().getApplicationWindowToken(), 0);
				Intent intent = new Intent(ActivityAccountEditEmail.this, ActivityMyInfoEdit.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("refresh", true);
				intent.putExtra("target", "email");
				startActivity(intent);
	        } else {
	        	UIAssistance.showToast(ActivityAccountEditEmail.this, result);
	        }
			// The button is re-enabled on every outcome, as in onCancelled.
			targetView.setEnabled(true);
		}
	}
}
