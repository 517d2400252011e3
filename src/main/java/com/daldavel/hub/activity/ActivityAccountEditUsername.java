/*
 * Changes the account email after local checks. clickBtnSave reads email, confirmation and
 * password on the UI thread and passes them to AsyncTaskForAccountEdit. The task validates the
 * email format, the match with the confirmation and the password pattern, then sends the email
 * with an MD5 hash of the password. On a "100" result it stores the email in the shared
 * CurrentUser, and onPostExecute returns to ActivityMyInfoEdit with refresh extras; any other
 * result is shown as a toast.
 */
package com.daldavel.hub.activity;

import android.app.ProgressDialog;
import android.content.Context;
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

public class ActivityAccountEditUsername extends HubActivity {
	TextView editText_email;
	TextView editText_confirm_email;

	TextView editText_password;

	AsyncTaskForAccountEdit asyncTaskForAccountEdit = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setTheme(Resource.R("R.style.HubTheme"));
		super.onCreate(savedInstanceState);

		setContentView(Resource.R("R.layout.hub_activity_account_edit_username"));

		// The returned user is not kept; the task fetches it again when saving.
		CSHubInternal.getInstance().getCurrentUser();

		editText_email = (TextView) findViewById(Resource.R("R.id.editText_email"));
		editText_confirm_email = (TextView) findViewById(Resource.R("R.id.editText_confirm_email"));
		editText_password = (TextView) findViewById(Resource.R("R.id.editText_password"));

		// Masks the typed password regardless of how the layout declares the field.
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
	 * The back key is consumed so onBackPressed routes to ActivityMyInfoEdit instead of finishing.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onBackPressed() {
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		Intent intent = new Intent(ActivityAccountEditUsername.this, ActivityMyInfoEdit.class);
		// An existing ActivityMyInfoEdit is brought forward and this screen is cleared above it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

	}

	@Override
	public void clickNavigationBack(View view) {
		onBackPressed();
	}

	/*
	 * UI events
	 */

	public void clickBtnSave(View targetView) {
		// Taps while a save is RUNNING are ignored; a finished or pending task is replaced.
		if (asyncTaskForAccountEdit == null || !asyncTaskForAccountEdit.getStatus().equals(AsyncTask.Status.RUNNING)) {

			// Views are read here, on the UI thread, because doInBackground must not touch them.
			String email = editText_email.getText().toString();
			String confirmEmail = editText_confirm_email.getText().toString();
			String password = editText_password.getText().toString();

			asyncTaskForAccountEdit = new AsyncTaskForAccountEdit(targetView);
			asyncTaskForAccountEdit.execute(new String[] { email, confirmEmail, password });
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
			UIAssistance.showProgressDialog(ProgressDialog.show(ActivityAccountEditUsername.this, "", getResources().getString(Resource.R("R.string.HUB_NETWORK_LOADING")), true, false, null));
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays empty if the reply has no usable keys, which then fails the "100" check.
			String result = new String();
			/*
			 * params[0] email
			 * params[1] email confirm
			 * params[2] password
			 */
			try {
				// check email format
				String error_email = HubException.getErrorCodeWithEmail(params[0]);
				// "00000" means the check passed; any other code is thrown and becomes the toast
				// text.
				if (!error_email.equals("00000")) {
					throw new HubException(error_email);
				}

				/* check email equal confirm email */
				if (!params[0].equals(params[1])) {
					throw new HubException("99999", getString(Resource.R("R.string.HUB_ERRORMSG_ACCOUNTEDIT_EMAIL_001")));
				}

				// check password pattern
				String error_password = HubException.getErrorCodeWithPassword(params[2]);
				if (!error_password.equals("00000")) {
					throw new HubException(error_password);
				}

				RosemaryWSAccount rosemaryWSAccount = new RosemaryWSAccount();
				// get currentUser
				CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();

				// The password leaves the device only as an MD5 hash of its bytes in the platform
				// default charset.
				HashMap<String, String> returnData = rosemaryWSAccount.setAccountInfoModify(currentUser, "1", params[0], Util.getMD5Hash(params[2].getBytes()));

				// init result
				if (returnData.containsKey("result")) {
					result = returnData.get("result");
				} else if (returnData.containsKey("errorcode") && returnData.containsKey("errormsg")) {
					result = returnData.get("errorcode") + " : " + returnData.get("errormsg");
				}

				// Same reply handling as elsewhere: "100" is success, otherwise the second
				// "|"-separated token of "resultmsg" is used when present.
				if (!result.equals("100")) {
					if (returnData.containsKey("resultmsg")) {
						ArrayList<String> returnArray = Util.stringToArrayListByToken(returnData.get("resultmsg"), "|");
						throw new HubException("99999", returnArray.get(1));
					}
					throw new HubException(result);
				}

				// Only the email is updated locally, and only after a successful reply.
				currentUser.email = params[0];

			} catch (HubException e) {
				// Validation and server errors both end here as a message string, so onPostExecute
				// sees only "100" or an error text.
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

			if (result.equals("100")) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), 0);

				// update UI
				Intent intent = new Intent(ActivityAccountEditUsername.this, ActivityMyInfoEdit.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("refresh", true);
				// Tells ActivityMyInfoEdit that the email field changed and should be refreshed.
				intent.putExtra("target", "email");
				ActivityAccountEditUsername.this.startActivity(intent);
			} else {
				UIAssistance.showToast(ActivityAccountEditUsername.this, result);
			}

			// Runs on both branches so the button is usable again after any outcome.
			targetView.setEnabled(true);
		}
	}

	@Override
	void handleActivityResult(int requestCode, int resultCode, Intent intent) {

	}
}
