/*
 * Lets the user pick a gender, held as "M", "F" or "U" in the gender field, and save it to the
 * account. onCreate seeds the field and its label from the cached CurrentUser. The chooser dialog
 * changes only the field and label, and nothing reaches the server until clickBtnSave hands the
 * field to an AsyncTask. That task validates the code, sends it through RosemaryWSAccount and
 * updates CurrentUser on the "100" success code. onPostExecute then returns to ActivityMyInfoEdit
 * or shows the error as a toast. Back and navigation presses return to ActivityMyInfoEdit without
 * saving.
 */
package com.daldavel.hub.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.internal.UIAssistance;
import com.daldavel.hub.rosemary.RosemaryWSAccount;
import com.daldavel.hub.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityAccountEditGender extends HubActivity {
	TextView editText_Gender;
	/**
	 * Holds the current choice as a one-letter code. It is exactly what clickBtnSave sends, so it
	 * has to stay in step with the label in editText_Gender.
	 */
	String gender;
	
	AsyncTaskForAccountEdit asyncTaskForAccountEdit = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(Resource.R("R.style.HubTheme"));
	    super.onCreate(savedInstanceState);
	    setContentView(Resource.R("R.layout.hub_activity_account_edit_gender"));
	    
	    CurrentUser user = CSHubInternal.getInstance().getCurrentUser();
	    editText_Gender = (TextView) findViewById(Resource.R("R.id.editText_Gender"));
	    
	    // Null and "U" both show the not-specified text. A stored value other than these three
	    // keeps the layout's default label and leaves gender null.
	    if(user.gender == null || user.gender.equals("U")){
	    	editText_Gender.setText(getString(Resource.R("R.string.HUB_ACCOUNTEDIT_GENDER_TEXT_NOT")));
	    	gender = "U";
	    } else if(user.gender.equals("M")){
	    	editText_Gender.setText(getString(Resource.R("R.string.HUB_ACCOUNTEDIT_GENDER_TEXT_MAN")));
	    	gender = "M";
	    } else if(user.gender.equals("F")){
	    	editText_Gender.setText(getString(Resource.R("R.string.HUB_ACCOUNTEDIT_GENDER_TEXT_WOMAN")));
	    	gender = "F";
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
	
 	/**
 	 * Routes the back key through onBackPressed and returns true so the default finish does not
 	 * run.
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
 	 * Leaves without saving: any unsaved choice in gender is dropped. CLEAR_TOP with SINGLE_TOP
 	 * reuses an ActivityMyInfoEdit already in the task and finishes this screen above it.
 	 */
 	@Override
 	public void onBackPressed() {
 		InputMethodManager mgr = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
 		mgr.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
 		
 		Intent intent = new Intent(ActivityAccountEditGender.this, ActivityMyInfoEdit.class);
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
	
	/**
	 * A tap is ignored while the previous task is RUNNING. Otherwise it sends whatever gender
	 * holds at that moment, so a dialog choice is saved only here.
	 */
	public void clickBtnSave(View v){
		if(asyncTaskForAccountEdit==null || !asyncTaskForAccountEdit.getStatus().equals(AsyncTask.Status.RUNNING)){
			asyncTaskForAccountEdit = new AsyncTaskForAccountEdit(v);
			asyncTaskForAccountEdit.execute(gender);
		}
	}
	
	/**
	 * Offers only the man and woman labels, at indexes 0 and 1, and passes -1 so no row starts
	 * checked. Picking a row updates gender and the label but does not save anything.
	 */
	public void clickEditGender(View v){
		String[] genderStr = {getString(Resource.R("R.string.HUB_ACCOUNTEDIT_GENDER_TEXT_MAN")), getString(Resource.R("R.string.HUB_ACCOUNTEDIT_GENDER_TEXT_WOMAN"))};
		
		ArrayAdapter<String> genderAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, genderStr);
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setSingleChoiceItems(genderAdapter, -1, new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// The dialog is closed before the switch, so the label refresh below happens after
				// the list is gone.
				dialog.cancel();
				switch(item){
					case 0:
						gender = "M";
						break;
					case 1:
						gender = "F";
						break;
					case 2:
						gender = "U";
						break;
				}
				// Uses the same label mapping as onCreate, so the shown text matches the code that
				// clickBtnSave will send.
				if(gender == null || gender.equals("U")){
					editText_Gender.setText(getString(Resource.R("R.string.HUB_ACCOUNTEDIT_GENDER_TEXT_NOT")));
				} else if(gender.equals("M")){
					editText_Gender.setText(getString(Resource.R("R.string.HUB_ACCOUNTEDIT_GENDER_TEXT_MAN")));
				} else if(gender.equals("F")){
					editText_Gender.setText(getString(Resource.R("R.string.HUB_ACCOUNTEDIT_GENDER_TEXT_WOMAN")));
				}
			}
		});
		AlertDialog alert = alt_bld.create();
		alert.show();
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
			// The progress dialog is indeterminate and non-cancelable (the true and false
			// arguments), so it stays until onPostExecute dismisses it through UIAssistance.
			UIAssistance.showProgressDialog(ProgressDialog.show(ActivityAccountEditGender.this, "",(ActivityAccountEditGender.this.getResources().getString(Resource.R("R.string.HUB_NETWORK_LOADING"))), true, false, null));
		}
		
		/**
		 * Returns "100" on success or a HubException message otherwise. getErrorCodeWithGender has
		 * to give "00000" before any network call is made.
		 */
		@Override
		protected String doInBackground(String... params) {
			String resultCode = new String();	
			
			try {
				
				String errorCode = HubException.getErrorCodeWithGender(params[0]);
				if(!errorCode.equals("00000")) throw new HubException(errorCode);

				RosemaryWSAccount rosemaryWSAccount = new RosemaryWSAccount();
				CurrentUser user = CSHubInternal.getInstance().getCurrentUser();
				// The fourth argument is the literal "NOT", in the slot where the email and
				// password screens pass password hashes; "10" is this screen's second argument.
				HashMap<String, String> rtHashMap = rosemaryWSAccount.setAccountInfoModify(user, "10", params[0], "NOT");

				// resultCode stays empty if neither "result" nor the errorcode/errormsg pair is
				// present, so it fails the "100" check. An error pair gives "code : message".
				if(rtHashMap.containsKey("result")==true){
					resultCode=rtHashMap.get("result");
				}
				else if(rtHashMap.containsKey("errorcode")==true && rtHashMap.containsKey("errormsg")==true){
					resultCode=rtHashMap.get("errorcode")+" : "+rtHashMap.get("errormsg");
				}
				
				if(!resultCode.equals("100")) {
					if(rtHashMap.containsKey("resultmsg")) {
						// The element at index 1 of resultmsg split on "|" becomes the toast text;
						// for example, "A|B" shows "B".
						ArrayList<String> rosemaryResponseParsedString = Util.stringToArrayListByToken(rtHashMap.get("resultmsg"), "|");
						throw new HubException("99999", rosemaryResponseParsedString.get(1));
					}
					throw new HubException(resultCode);
				}
				// The cached user changes only after a "100" answer, so onCreate on a later visit
				// shows the saved value.
				user.gender = params[0];
				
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
				imm.hideSoftInputFromWindow(ActivityAccountEditGender.this.getWindow().getDecorView().getApplicationWindowToken(), 0);
				Intent intent = new Intent(ActivityAccountEditGender.this, ActivityMyInfoEdit.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("refresh", true);
				intent.putExtra("target", "gender");
				startActivity(intent);
	        } else {
	        	UIAssistance.showToast(ActivityAccountEditGender.this, result);
	        }
			targetView.setEnabled(true);
		}
	}
}
