/*
 * Lets the user choose one of three access levels (everyone, friends only, none), stored as the
 * codes "0", "1" and "2", and saves the choice to the server. The code lives in the auth field:
 * onCreate seeds it from the current user, the picker dialog overwrites it, and the save button
 * sends it through an AsyncTask. That task calls RosemaryWSAccount in the background and copies
 * the code into the shared CurrentUser only when the reply is "100". On the UI thread it then
 * either returns to ActivityMyInfoEdit with refresh extras or shows the error text as a toast.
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
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.internal.UIAssistance;
import com.daldavel.hub.rosemary.RosemaryWSAccount;
import com.daldavel.hub.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityAccountEditAuth extends HubActivity {

	/**
	 * Shows the label of the current level; the flipper below holds one description page per
	 * level, indexed 0 to 2 like the codes.
	 */
	TextView editText_Auth;
	ViewFlipper hub_auth_desc;

	/**
	 * Current level code, "0", "1" or "2"; clickBtnSave sends this value, so it holds the last
	 * pick even when that pick has not been saved.
	 */
	String auth;
	/**
	 * Last started save task, kept so clickBtnSave can refuse a second request while one is
	 * running.
	 */
	AsyncTaskForAccountEdit asyncTaskForAccountEdit = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(Resource.R("R.style.HubTheme"));
		super.onCreate(savedInstanceState);
		setContentView(Resource.R("R.layout.hub_activity_account_edit_auth"));
		
		CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
		
		editText_Auth = (TextView)findViewById(Resource.R("R.id.editText_Auth"));
		hub_auth_desc = (ViewFlipper)findViewById(Resource.R("R.id.hub_auth_desc"));
		// Page changes on the flipper animate with the left-in and left-out animations, both for
		// the first page set below and for later picks.
		hub_auth_desc.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(), Resource.R("R.anim.hub_status_left_in")));
		hub_auth_desc.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(), Resource.R("R.anim.hub_status_left_out")));
		
		// Null or "0" means everyone, "1" friends only and "2" none. Any other code matches no
		// branch, so auth stays null and the views keep their layout defaults.
		if(currentUser.auth!=null && !currentUser.auth.equals("0")){
			if(currentUser.auth.equals("1")){
				editText_Auth.setText(getString(Resource.R("R.string.HUB_ACCOUNTEDIT_AUTH_TEXT_FRIENDONLY")));
				hub_auth_desc.setDisplayedChild(1);
				auth = "1";
			}else if(currentUser.auth.equals("2")){
				editText_Auth.setText(getString(Resource.R("R.string.HUB_ACCOUNTEDIT_AUTH_TEXT_NONE")));
				hub_auth_desc.setDisplayedChild(2);
				auth = "2";
			}
		}else{
			editText_Auth.setText(getString(Resource.R("R.string.HUB_ACCOUNTEDIT_AUTH_TEXT_EVERYONE")));
			hub_auth_desc.setDisplayedChild(0);
			auth = "0";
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
		// The back key is routed through onBackPressed and consumed, so the default handling does
		// not also finish the activity.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {
		// Hides the soft keyboard before leaving so it does not stay up over the next screen.
		InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		
		Intent intent = new Intent(ActivityAccountEditAuth.this, ActivityMyInfoEdit.class);
        // With CLEAR_TOP and SINGLE_TOP, an ActivityMyInfoEdit already in the task is brought back
        // through onNewIntent, and the activities above it, this one included, are finished.
        intent.addFlags((Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        startActivity(intent);
	}
	
	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);   
    }
	
	@Override
    void handleActivityResult(int requestCode, int resultCode, Intent intent) {
	}
	
	@Override
	public void clickNavigationBack(View view) {
		onBackPressed();
	}
	
	public void clickBtnSave(View targetView) {
		// An AsyncTask runs only once, so each save builds a new one; a tap while the previous
		// task is RUNNING is ignored.
		if (asyncTaskForAccountEdit == null || !asyncTaskForAccountEdit.getStatus().equals(AsyncTask.Status.RUNNING)) {
			asyncTaskForAccountEdit = new AsyncTaskForAccountEdit(targetView);
			asyncTaskForAccountEdit.execute(auth);
		}
	}
	
	public void clickEditAuth(View targetView) {
		String[] values = {getString(Resource.R("R.string.HUB_ACCOUNTEDIT_AUTH_TEXT_EVERYONE")), 
				getString(Resource.R("R.string.HUB_ACCOUNTEDIT_AUTH_TEXT_FRIENDONLY")), 
				getString(Resource.R("R.string.HUB_ACCOUNTEDIT_AUTH_TEXT_NONE"))};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, values);
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		// -1 preselects no row. The tapped row index equals the level code, e.g. row 1 sets auth
		// to "1".
		alt_bld.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener(){
		    public void onClick(DialogInterface dialog, int item) {
		        // Closes the dialog as soon as a row is tapped, so one tap both picks and
		        // dismisses.
		        dialog.cancel();
		        
		        switch(item){
		        case 0:
		        	auth = "0";
		        	break;
		        case 1:
		        	auth = "1";
		        	break;
		        case 2:
		        	auth = "2";
		        	break;
		        default:
		        	break;
		        }
		        
		        // Same mapping as onCreate, refreshing the label and the description page for the
		        // new code.
		        if(auth!=null && !auth.equals("0")){
		    		if(auth.equals("1")){
		    			editText_Auth.setText(getString(Resource.R("R.string.HUB_ACCOUNTEDIT_AUTH_TEXT_FRIENDONLY")));
		    			hub_auth_desc.setDisplayedChild(1);
		    			auth = "1";
		    		}else if(auth.equals("2")){
		    			editText_Auth.setText(getString(Resource.R("R.string.HUB_ACCOUNTEDIT_AUTH_TEXT_NONE")));
		    			hub_auth_desc.setDisplayedChild(2);
		    			auth = "2";
		    		}
		    	}else{
		    		editText_Auth.setText(getString(Resource.R("R.string.HUB_ACCOUNTEDIT_AUTH_TEXT_EVERYONE")));
		    		hub_auth_desc.setDisplayedChild(0);
		    		auth = "0";
		    	}
		    }

		});
		AlertDialog alert = alt_bld.create();
		alert.show();
	}

	/**
	 * Saves one level code, passed as the single execute argument, and resolves to "100" on
	 * success or to an error text otherwise.
	 */
	public class AsyncTaskForAccountEdit extends AsyncTask<String, Integer, String> {

		View targetView = null;
		public AsyncTaskForAccountEdit(View targetView) {
			this.targetView = targetView;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Re-enables the button the task was started from.
			targetView.setEnabled(true);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Indeterminate, non-cancelable dialog handed to UIAssistance; onPostExecute dismisses
			// it through the same helper.
			UIAssistance.showProgressDialog(ProgressDialog.show(ActivityAccountEditAuth.this, "", ActivityAccountEditAuth.this.getResources().getString(Resource.R("R.string.HUB_NETWORK_LOADING")), true, false, null));
		}

		@Override
		protected String doInBackground(String... params) {
			String result = new String();
			try{
				RosemaryWSAccount rosemaryWSAccount = new RosemaryWSAccount();
				CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
				// Sends the code with the fixed arguments "9" and "NOT"; the reply map is read by
				// key below.
				HashMap<String, String> returnData = rosemaryWSAccount.setAccountInfoModify(currentUser, "9", params[0], "NOT");
				
				// A "result" entry wins. Otherwise an errorcode and errormsg pair becomes "code :
				// msg". With neither, result stays empty.
				if(returnData.containsKey("result")){
					result = returnData.get("result");
				}else if(returnData.containsKey("errorcode") && returnData.containsKey("errormsg")){
					result = returnData.get("errorcode") + " : " + returnData.get("errormsg");
				}
				// Only "100" updates the shared CurrentUser, so the in-memory user changes only
				// after the server accepts the value.
				if(result.equals("100")){
					currentUser.auth = params[0];
				}
				else if(returnData.containsKey("resultmsg")) {
					// resultmsg is split on "|" and its second piece becomes the message under
					// code "99999", e.g. "E|Denied" gives "Denied"; it must hold at least two
					// pieces.
					ArrayList<String> resultMsg = Util.stringToArrayListByToken(returnData.get("resultmsg") , "|");
					throw new HubException("99999", resultMsg.get(1));
				}
				else{
					throw new HubException(result);
				}
			}catch(HubException e){
				// Every non-"100" path above throws HubException, so any result other than "100"
				// is the caught exception's error message.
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
			// On success, hides the keyboard and returns to ActivityMyInfoEdit, passing refresh
			// and target "auth" for that screen to read.
			if(result.equals("100")){
				InputMethodManager imm= (InputMethodManager)ActivityAccountEditAuth.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(ActivityAccountEditAuth.this.getWindow().getDecorView().getApplicationWindowToken(),0);
				
				Intent intent = new Intent(ActivityAccountEditAuth.this, ActivityMyInfoEdit.class);
				intent.addFlags((Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("refresh", true);
				intent.putExtra("target", "auth");
				ActivityAccountEditAuth.this.startActivity(intent);
			}else{
				// Otherwise the error text is shown as a toast and the user stays on this screen
				// to try again.
				UIAssistance.showToast(ActivityAccountEditAuth.this, result);
			}

			// Runs for both outcomes, as onCancelled does.
			targetView.setEnabled( true );
		}
	}
}
