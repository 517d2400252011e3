/*
 * Lets the user change their birthday, kept as a "yyyy-MM-dd" string, and saves it to the server.
 * onCreate splits the current user's birthday into mYear, mMonth and mDay, which seed the date
 * picker; a picked date that is not in the future updates those fields and the label. The save
 * button reads the label text and passes it to an AsyncTask. That task validates it, calls
 * RosemaryWSAccount, stores it in CurrentUser only on "100", and then either returns to
 * ActivityMyInfoEdit with refresh extras or shows the error as a toast.
 */
package com.daldavel.hub.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.TextView;

import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.internal.UIAssistance;
import com.daldavel.hub.rosemary.RosemaryWSAccount;
import com.daldavel.hub.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class ActivityAccountEditBirthday extends HubActivity {

	TextView editText_Birthday;

	/**
	 * Defaults that onCreate replaces; mMonth is 1-based, unlike the picker's month.
	 */
	private int mYear = 1970;
	private int mMonth = 1;
	private int mDay = 1;

	AsyncTaskForAccountEdit asyncTaskForAccountEdit = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(Resource.R("R.style.HubTheme"));
		super.onCreate(savedInstanceState);
		setContentView(Resource.R("R.layout.hub_activity_account_edit_birthday"));

		CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();

		editText_Birthday = (TextView)findViewById(Resource.R("R.id.editText_Birthday"));
		String birthDay = currentUser.birthday;
		// Reads fixed positions: "1985-03-07" gives 1985, 3 and 7. The string must be non-null,
		// with digits at 0-3, at 5-6 and from 8 to the end, or parsing throws.
		mYear = Integer.parseInt(birthDay.substring(0, 4));
		mMonth = Integer.parseInt(birthDay.substring(5, 7));
		mDay = Integer.parseInt(birthDay.substring(8, birthDay.length()));
		editText_Birthday.setText(birthDay);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and sent to onBackPressed.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		
		// Back returns to TabController rather than ActivityMyInfoEdit, and clears the activities
		// above it when one is already in the task.
		Intent intent = new Intent(ActivityAccountEditBirthday.this, TabController.class);
        intent.addFlags((Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        startActivity(intent);
	}
	
	@Override
    void handleActivityResult(int requestCode, int resultCode, Intent intent) {
	}

	@Override
	public void clickNavigationBack(View view) {
		onBackPressed();
	}
	
	public void clickBtnSave(View targetView) {
		// Same single-run guard as the other edit screens: a tap while a save is RUNNING is
		// ignored.
		if (asyncTaskForAccountEdit == null || !asyncTaskForAccountEdit.getStatus().equals(AsyncTask.Status.RUNNING)) {
			// The label text is what gets saved, so only a date set in onCreate or accepted by the
			// picker reaches the server.
			String birthday = editText_Birthday.getText().toString();
			asyncTaskForAccountEdit = new AsyncTaskForAccountEdit(targetView);
			asyncTaskForAccountEdit.execute(birthday);
		}
	}

	public void clickEditBirthday(View targetView) {
		DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				
				// Both calendars keep the current time of day, and the second is taken later, so
				// today's date is not after now and is accepted.
				Calendar userCalendar = Calendar.getInstance();
				userCalendar.set(year, monthOfYear, dayOfMonth);
				
				Calendar currentCalendar = Calendar.getInstance();
				
				// dates in the future are ignored
				if(userCalendar.after(currentCalendar)){
				}else{
					mYear = year;
					// Picker months run 0-11 and are stored 1-based, so March arrives as 2,
					// becomes 3 and formats as "1985-03-07".
					mMonth = monthOfYear + 1;
					mDay = dayOfMonth;
					editText_Birthday.setText(String.format("%4d-%02d-%02d", mYear, mMonth, mDay));
				}
			}
		
		};

		// Subtracts 1 to hand the picker its 0-based month.
		DatePickerDialog datePickerDialog = new DatePickerDialog(ActivityAccountEditBirthday.this, mDateSetListener, mYear, mMonth - 1, mDay);
		datePickerDialog.show();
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

			// The button stays disabled until onPostExecute or onCancelled enables it again.
			targetView.setEnabled(false);
			UIAssistance.showProgressDialog(ProgressDialog.show(ActivityAccountEditBirthday.this, "", ActivityAccountEditBirthday.this.getResources().getString(Resource.R("R.string.HUB_NETWORK_LOADING")), true, false, null));
		}

		@Override
		protected String doInBackground(String... params) {
			String result = new String();
			try{
				// The birthday text is first checked by HubException.getErrorCodeWithPhonenumber.
				// Only "00000" lets the request go out; any other code is thrown and becomes the
				// error text.
				String errorCode = HubException.getErrorCodeWithPhonenumber(params[0]);
				if(errorCode.equals("00000")){
					RosemaryWSAccount rosemaryWSAccount = new RosemaryWSAccount();
					CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
					// Sent with the fixed arguments "4" and "NOT". The reply is read as in
					// ActivityAccountEditAuth: "result" first, else "code : msg".
					HashMap<String, String> returnData = rosemaryWSAccount.setAccountInfoModify(currentUser, "4", params[0], "NOT");
					
					if(returnData.containsKey("result")){
						result = returnData.get("result");
					}else if(returnData.containsKey("errorcode") && returnData.containsKey("errormsg")){
						result = returnData.get("errorcode") + " : " + returnData.get("errormsg");
					}
					if(result.equals("100")){
						currentUser.birthday = params[0];
					}
					else if(returnData.containsKey("resultmsg")) {
						// The second "|"-separated piece of resultmsg becomes the message, under
						// code "99999".
						ArrayList<String> resultMsg = Util.stringToArrayListByToken(returnData.get("resultmsg") , "|");
						throw new HubException("99999", resultMsg.get(1));						
					}
					else{
						throw new HubException(result);
					}
				}else{
					throw new HubException(errorCode);
				}
			}catch(HubException e){
				// Each non-"100" path ends here, so onPostExecute receives the exception's error
				// message.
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
			// On success, returns to ActivityMyInfoEdit with refresh set and target "birthday".
			// Any other result is shown as a toast and the screen stays open.
			if(result.equals("100")){
				InputMethodManager imm= (InputMethodManager)ActivityAccountEditBirthday.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(ActivityAccountEditBirthday.this.getWindow().getDecorView().getApplicationWindowToken(),0);
				
				Intent intent = new Intent(ActivityAccountEditBirthday.this, ActivityMyInfoEdit.class);
				intent.addFlags((Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("refresh", true);
				intent.putExtra("target", "birthday");
				ActivityAccountEditBirthday.this.startActivity(intent);
			}else{
				UIAssistance.showToast(ActivityAccountEditBirthday.this, result);
			}

			targetView.setEnabled( true );
		}
	}
}
