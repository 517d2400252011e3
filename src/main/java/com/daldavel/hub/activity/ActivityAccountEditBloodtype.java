/*
 * Lets the signed-in user choose a blood type and save it to the server. onCreate reads the cached
 * CurrentUser, shows the matching label and keeps the short code in bloodtype. clickEditBloodtype
 * changes both from a five-entry list. clickBtnSave passes the code to AsyncTaskForAccountEdit,
 * which sends it through RosemaryWSAccount under field code "11" and updates the cached user only
 * on result "100". On success it returns to TabController with refresh extras; on failure it shows
 * the error text as a toast, and back leaves without saving.
 */
package com.daldavel.hub.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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

public class ActivityAccountEditBloodtype extends HubActivity{
	
	/**
	 * Last save task started; clickBtnSave checks its status so a second tap during a request
	 * starts nothing.
	 */
	AsyncTaskForAccountEdit asyncTaskForAccountEdit = null;
	
	TextView editText_Bloodtype;
	
	/**
	 * Code sent on save: "A", "B", "AB", "O" or "U" for none; it stays null if the cached value is
	 * any other string.
	 */
	String bloodtype;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(Resource.R("R.style.HubTheme"));
		
		super.onCreate(savedInstanceState);
		
		setContentView(Resource.R("R.layout.hub_activity_account_edit_bloodtype"));
		
		CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
		editText_Bloodtype = (TextView) findViewById(Resource.R("R.id.editText_Bloodtype"));
		
		// Null and "U" both show the none label and store "U". A value outside the five codes
		// matches no inner branch, so the label keeps its layout text and bloodtype stays null.
		if(currentUser.bloodtype != null && !currentUser.bloodtype.equals("U")){
			
			if(currentUser.bloodtype.equals("A")){
				
				editText_Bloodtype.setText(getString(Resource.R("R.string.HUB_ACCOUNTEDIT_BLOODTYPE_TEXT_A")));
				bloodtype = "A";
			} else if(currentUser.bloodtype.equals("B")){

				editText_Bloodtype.setText(getString(Resource.R("R.string.HUB_ACCOUNTEDIT_BLOODTYPE_TEXT_B")));
				bloodtype = "B";
			} else if(currentUser.bloodtype.equals("AB")){

				editText_Bloodtype.setText(getString(Resource.R("R.string.HUB_ACCOUNTEDIT_BLOODTYPE_TEXT_AB")));
				bloodtype = "AB";
			} else if(currentUser.bloodtype.equals("O")){
				
				editText_Bloodtype.setText(getString(Resource.R("R.string.HUB_ACCOUNTEDIT_BLOODTYPE_TEXT_O")));
				bloodtype = "O";
			}
		} else {
			
			editText_Bloodtype.setText(getString(Resource.R("R.string.HUB_ACCOUNTEDIT_BLOODTYPE_TEXT_NONE")));
			bloodtype = "U";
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key is consumed and sent through onBackPressed, so it behaves like the
		// navigation button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {
		
		InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
		mgr.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		
		// SINGLE_TOP with CLEAR_TOP brings an existing TabController forward and finishes the
		// activities above it, this one included, instead of stacking a new copy.
		Intent intent = new Intent(this, TabController.class);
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
		// An AsyncTask can run only once, so a finished one is replaced by a new instance; a
		// running one makes the tap do nothing.
		if (asyncTaskForAccountEdit == null || !asyncTaskForAccountEdit.getStatus().equals(AsyncTask.Status.RUNNING)) {
			asyncTaskForAccountEdit = new AsyncTaskForAccountEdit(targetView);
			asyncTaskForAccountEdit.execute(bloodtype);
		}
	}
	
	public void clickEditBloodtype(final View targetView)
	{
		
		// Entry order must match the switch in the listener: index 0 is "A", 1 "B", 2 "AB", 3 "O",
		// 4 "U".
		String[] arrayBloodtype = new String[]
		                         {getString(Resource.R("R.string.HUB_ACCOUNTEDIT_BLOODTYPE_TEXT_A")),
				                  getString(Resource.R("R.string.HUB_ACCOUNTEDIT_BLOODTYPE_TEXT_B")),
				                  getString(Resource.R("R.string.HUB_ACCOUNTEDIT_BLOODTYPE_TEXT_AB")),
				                  getString(Resource.R("R.string.HUB_ACCOUNTEDIT_BLOODTYPE_TEXT_O")),
				                  getString(Resource.R("R.string.HUB_ACCOUNTEDIT_BLOODTYPE_TEXT_NONE"))};
		
		ArrayAdapter<String> dialogList = new ArrayAdapter<String>(this,android.R.layout.select_dialog_item, arrayBloodtype);
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);

		// -1 means no entry is pre-checked, even when the current value is known.
		alt_bld.setSingleChoiceItems(dialogList, -1, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {
				// The dialog closes on the first tap; the choice changes only the label and field,
				// and nothing is sent until save.
				dialog.cancel();

				switch (item) {
				case 0:
					bloodtype = "A";
					break;
				case 1:
					bloodtype = "B";
					break;
				case 2:
					bloodtype = "AB";
					break;
				case 3:
					bloodtype = "O";
					break;
				case 4:
					bloodtype = "U";
					break;

				default:
					break;
				}
				
				// After the switch bloodtype holds one of the five codes (the default case keeps
				// the previous value), and this block picks the label the same way onCreate does.
				if(bloodtype != null && !bloodtype.equals("U")){
					
					if(bloodtype.equals("A")){
						
						editText_Bloodtype.setText(getString(Resource.R("R.string.HUB_ACCOUNTEDIT_BLOODTYPE_TEXT_A")));
						bloodtype = "A";
					} else if(bloodtype.equals("B")){

						editText_Bloodtype.setText(getString(Resource.R("R.string.HUB_ACCOUNTEDIT_BLOODTYPE_TEXT_B")));
						bloodtype = "B";
					} else if(bloodtype.equals("AB")){

						editText_Bloodtype.setText(getString(Resource.R("R.string.HUB_ACCOUNTEDIT_BLOODTYPE_TEXT_AB")));
						bloodtype = "AB";
					} else if(bloodtype.equals("O")){
						
						editText_Bloodtype.setText(getString(Resource.R("R.string.HUB_ACCOUNTEDIT_BLOODTYPE_TEXT_O")));
						bloodtype = "O";
					}
				} else {
					
					editText_Bloodtype.setText(getString(Resource.R("R.string.HUB_ACCOUNTEDIT_BLOODTYPE_TEXT_NONE")));
					bloodtype = "U";
				}

			}
		});

		AlertDialog alert = alt_bld.create();
		alert.show();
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
			
			// The dialog is indeterminate and not cancelable, so the user waits until
			// onPostExecute dismisses it.
			UIAssistance.showProgressDialog(ProgressDialog.show(ActivityAccountEditBloodtype.this, "", getResources().getString(Resource.R("R.string.HUB_NETWORK_LOADING")), true, false, null));
		}
		
		@Override
		protected String doInBackground(String... params) {
			
			String result = new String();
			
			try{
				RosemaryWSAccount rosemaryWSAccount = new RosemaryWSAccount();
				CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
				
				// Sends params[0] as the new value for field code "11", with the same "NOT"
				// argument the comment screen passes.
				HashMap<String, String> returnData = rosemaryWSAccount.setAccountInfoModify(currentUser, "11", params[0], "NOT");
				
				// The outcome comes from "result" if present, else "errorcode : errormsg", else
				// the empty string; anything but "100" is a failure.
				if(returnData.containsKey("result"))
				{
					result = returnData.get("result");
					
				}else if(returnData.containsKey("errorcode") && returnData.containsKey("errormsg"))
				{
					result = returnData.get("errorcode") + " : " + returnData.get("errormsg");
				}
				
				if(!result.equals("100"))
				{
					if(returnData.containsKey("resultmsg"))
					{
						// The message is the second "|"-separated token of resultmsg, e.g. "x|Too
						// long" gives "Too long".
						ArrayList<String> subData = Util.stringToArrayListByToken (returnData.get("resultmsg"), "|");
						throw new HubException("99999", subData.get(1));
					}
					else
					{
						// Without resultmsg the raw result becomes the exception, e.g. "200" or
						// "E1 : bad request".
						throw new HubException(result);
					}
				}
				
				// The cache changes only after the server accepted the value, so a failed save
				// keeps the old one.
				currentUser.bloodtype= params[0];
				
			} catch (HubException e) {
				// The exception's message becomes the task result, which onPostExecute shows as a
				// toast.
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
			// "100" is the only success value; any other string is treated as error text.
			if(result.equals("100")){
				
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), 0);
				
				Intent intent = new Intent(ActivityAccountEditBloodtype.this, TabController.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// These extras tell TabController to refresh and that the blood type changed.
				intent.putExtra("refresh", true);
				intent.putExtra("target", "bloodtype");
				startActivity(intent);
			} else {
				
				UIAssistance.showToast(ActivityAccountEditBloodtype.this, result);
			}
			
			// Runs in both outcomes, so the save view is usable again after every request.
			targetView.setEnabled(true);
		}
	}
}
