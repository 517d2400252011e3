/*
 * Edits the user's free-text comment, capped at 50 characters, and saves it to the server.
 * onCreate installs a length filter and a watcher that shows the count as "n/50", then loads the
 * cached comment. The text is set after the watcher is added, so the counter matches the loaded
 * text from the start. Save sends the text under field code "8" through AsyncTaskForAccountEdit,
 * which updates the cached CurrentUser only on result "100" and then returns to ActivityMyInfoEdit
 * with refresh extras. Failures show the error as a toast, and back returns without saving.
 */
package com.daldavel.hub.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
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

public class ActivityAccountEditComment extends HubActivity{
	
	/**
	 * Last save task; clickBtnSave checks it so overlapping requests are not started.
	 */
	AsyncTaskForAccountEdit asyncTaskForAccountEdit = null;

	TextView tv_character;
	TextView editText_comment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(Resource.R("R.style.HubTheme"));
		
		super.onCreate(savedInstanceState);

		setContentView(Resource.R("R.layout.hub_activity_account_edit_comment"));
		
		CSHubInternal.getInstance().getCurrentUser();
		
		editText_comment = (TextView) findViewById(Resource.R("R.id.editText_comment"));
		tv_character = (TextView) findViewById(Resource.R("R.id.tv_character"));
		
		// LengthFilter refuses input past 50 characters and cuts pasted text to fit, so the value
		// sent never exceeds 50 characters.
		editText_comment.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
		
		TextWatcher t = new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            	
            	// Counts UTF-16 chars of the whole field, e.g. "hello" gives "5/50".
            	int len = editText_comment.getText().toString().length();
            	
                tv_character.setText(len + "/50");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

                editText_comment.isFocusable();
            }

        };
        
        editText_comment.addTextChangedListener(t);
        // Runs after the watcher is attached so afterTextChanged fires and the counter reflects
        // the loaded comment.
        editText_comment.setText(CSHubInternal.getInstance().getCurrentUser().comment);
		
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back goes through the same route as the navigation button.
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {
		
		InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
		mgr.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		
		// SINGLE_TOP with CLEAR_TOP returns to an existing ActivityMyInfoEdit and finishes this
		// screen instead of stacking a new copy.
		Intent intent = new Intent(this, ActivityMyInfoEdit.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}	
	
	@Override
	void handleActivityResult(int reqCode, int resultCode, Intent data) {

	}
	
	@Override
	public void clickNavigationBack(View view) {
		onBackPressed();
	}
	
	public void clickBtnSave(View targetView) {

		// A finished task can't be executed again, so a new one is built; while one is RUNNING the
		// tap is ignored.
		if (asyncTaskForAccountEdit == null || !asyncTaskForAccountEdit.getStatus().equals(AsyncTask.Status.RUNNING)) {
			
			// The field text is sent as is, with no trimming or empty check.
			String phone = editText_comment.getText().toString();
			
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
			targetView.setEnabled(true);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			UIAssistance.showProgressDialog(ProgressDialog.show(ActivityAccountEditComment.this, "", getResources().getString(Resource.R("R.string.HUB_NETWORK_LOADING")), true, false, null));
		}
		
		@Override
		protected String doInBackground(String... params) {
			
			String result = new String();
			
			try{
				RosemaryWSAccount rosemaryWSAccount = new RosemaryWSAccount();
				CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
				
				// Field code "8" selects the comment; params[0] is the text read in clickBtnSave.
				HashMap<String, String> returnData = rosemaryWSAccount.setAccountInfoModify(currentUser, "8", params[0], "NOT");
				
				if(returnData.containsKey("result"))
				{
					result = returnData.get("result");
					
				}else if(returnData.containsKey("errorcode") && returnData.containsKey("errormsg"))
				{
					result = returnData.get("errorcode") + " : " + returnData.get("errormsg");
				}
				
				// Any result other than "100" throws, so the cached comment below is not updated.
				if(!result.equals("100"))
				{
					if(returnData.containsKey("resultmsg"))
					{
						// The error message is the second "|"-separated token of resultmsg.
						ArrayList<String> subData = Util.stringToArrayListByToken (returnData.get("resultmsg"), "|");
						throw new HubException("99999", subData.get(1));
					}
					else
					{
						throw new HubException(result);
					}
				}
				
				// The cached comment is updated only after the server reported success.
				currentUser.comment = params[0];
				
			} catch (HubException e) {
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
			// Success leaves the screen; failure stays here with the text intact so the user can
			// retry.
			if(result.equals("100")){
				
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), 0);
				
				Intent intent = new Intent(ActivityAccountEditComment.this, ActivityMyInfoEdit.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("refresh", true);
				// Tells ActivityMyInfoEdit to refresh and that the comment changed.
				intent.putExtra("target", "comment");
				startActivity(intent);
			} else {
				
				UIAssistance.showToast(ActivityAccountEditComment.this, result);
			}
			
			// Runs after success and failure alike, so the save view is enabled once the request
			// ends.
			targetView.setEnabled(true);
		}
	}

}
