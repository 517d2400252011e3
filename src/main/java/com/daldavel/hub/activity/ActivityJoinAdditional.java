/*
 * Collects extra sign-up details (gender, country, birth date, phone number) after an earlier join
 * step and sends them to the server. onCreate reads the "joinInfo" string array from the launching
 * intent, prefills the country, calling-code and birth-date fields, and builds a country list
 * adapter. chooseRegion and chooseBirth update the shared fields countryCode, countryName, mYear,
 * mMonth and mDay. clickBtnSave reads the form and passes it to doJoinWithAdditionalInfo, which
 * runs AsyncTaskForJoinAddinfo to validate the input and call the REST endpoint off the UI thread.
 * On success, or when the user confirms cancellation, setResultAndFinish returns the User object
 * to the caller and closes the activity.
 */
package com.daldavel.hub.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daldavel.hub.api.CSHubType;
import com.daldavel.hub.api.resource.CountryFlag;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.internal.UIAssistance;
import com.daldavel.hub.rosemary.RosemaryWSAuth;
import com.daldavel.hub.util.Util;

import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

public class ActivityJoinAdditional extends HubActivity {
	/**
	 * Holds the most recently started save request and is replaced on each save.
	 */
	AsyncTaskForJoinAddinfo asyncTaskForJoinRequest = null;

	/**
	 * mMonth is 1-based (1 to 12), unlike Calendar months, so it is converted back by subtracting
	 * one when the date picker opens.
	 */
	private int mYear = 1970;
	private int mMonth = 1;
	private int mDay = 1;

	/**
	 * Upper-case two-letter country code; it stays empty if the device lookup throws IOException.
	 */
	private String countryCode = "";

	private CountryFlagAdapter countryFlagAdapter;

	private Handler mHandler;

	private String countryName = "";

	private User user;

	/**
	 * Join data from the previous step: email at [0], password at [1], nickname at [2] and a flag
	 * at [3]. Indices 0 to 3 are read throughout, so the array needs at least four entries.
	 */
	private String[] joininfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setTheme(Resource.R("R.style.HubTheme"));
		super.onCreate(savedInstanceState);
		this.setContentView(Resource
				.R("R.layout.hub_activity_join_additional"));
		
		//조인 정보 받아놓음.
		Bundle extras = getIntent().getExtras();
		joininfo = extras.getStringArray("joinInfo");
		user = new User();
		user.email = joininfo[0];
		user.nickname = joininfo[2];

		CSHubInternal.log("mj", "판단값 " + joininfo[3]);
		// When the flag is "1", the default birth date is 1 January 1970; otherwise it is
		// yesterday's date.
		if (joininfo[3].equals("1")) {
			CSHubInternal.log("mj", "위에것으로 설정");
			mYear = 1970;
			mMonth = 1;
			mDay = 1;
		} else {
			CSHubInternal.log("mj", "아래것으로 설정");
			Calendar mCalendar = Calendar.getInstance();
			// Subtracting 86400000 ms (24 hours) gives yesterday, so a run on the first day of a
			// month starts the picker on the last day of the previous month.
			mCalendar.setTimeInMillis(mCalendar.getTimeInMillis() - 86400000L);
			
			
			mYear = mCalendar.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, so one is added to match mMonth's 1-based range.
			mMonth = mCalendar.get(Calendar.MONTH) + 1;
			mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
		}
		
		try {
			// If the lookup throws, the exception is swallowed and the empty countryCode is passed
			// to the flag, name and calling-code lookups below.
			countryCode = Util.getDeviceCountryCode(ActivityJoinAdditional.this)
					.toUpperCase();
		} catch (IOException e) {

		}

		// Get localized country image
		Drawable countryImage = CountryFlag.getInstance()
				.getDrawableWithCountry2Code(countryCode);

		// Get localized country name
		countryName = CountryFlag.getInstance().getCountryNameWithCountry2Code(
				countryCode);

		final ImageView imageView_nationImage = (ImageView) findViewById(Resource
				.R("R.id.imageView_nationImage"));
		imageView_nationImage.setImageDrawable(countryImage);

		final TextView editText_Region = (TextView) findViewById(Resource
				.R("R.id.editText_Region"));
		editText_Region.setText(countryName);

		final EditText editText_phonenumber = (EditText) findViewById(Resource
				.R("R.id.editText_phonenumber"));
		// The phone field starts with the country calling code, which is part of the number sent
		// unless the user edits it.
		editText_phonenumber.setText(CountryFlag.getInstance()
				.getCountryCallingCodeWithCountry2Code(countryCode));

		final TextView editText_Birth = (TextView) findViewById(Resource
				.R("R.id.editText_Birth"));
		// Shows day.month.year with width-2 space padding, so day 1, month 1, year 1970 displays
		// as " 1. 1.1970".
		editText_Birth.setText(String.format("%2d.%2d.%4d", mDay, mMonth, mYear));

		// The adapter lists country names in name-sorted order, so dialog positions are indices
		// into that sorted array.
		countryFlagAdapter = new CountryFlagAdapter(
				ActivityJoinAdditional.this,
				Resource.R("R.layout.hub_item_country_flag"),
				Arrays.asList(CountryFlag.getInstance()
						.getArrayCountryname_SortedByCountryname()));

		// Message 0 is sent when the country dialog is dismissed (wired up in chooseRegion) and
		// tells the adapter to recycle; other values are ignored.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				case 0:
					countryFlagAdapter.recycle();
					break;
				default:
					break;
				}
			}
		};

	}

	// Choose region
	public void chooseRegion(View targetView) {
		// The trigger view is disabled while the dialog is built and re-enabled at the end of this
		// method, because show() returns without waiting for a choice.
		targetView.setEnabled(false);

		AlertDialog alert = new AlertDialog.Builder(ActivityJoinAdditional.this)
				.setTitle("Country")
				.setPositiveButton("Cancel",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

							}
						})
				.setAdapter(countryFlagAdapter,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// which is a position in the name-sorted list. It is mapped to a
								// flag index first and then to a two-letter code, because the two
								// arrays are ordered differently.
								int index = CountryFlag.getInstance()
										.getArraySortedByCountrynameToFlagIndex()[which];
								countryCode = CountryFlag.getInstance()
										.getArrayCountry2code_SortedByFlagIndex()[index];

								// Get localized country image
								Drawable countryImage = CountryFlag.getInstance()
										.getRegionFlag(which);

								// Get localized country name
								countryName = CountryFlag.getInstance()
										.getCountryNameWithCountry2Code(
												countryCode);

								final ImageView imageView_nationImage = (ImageView) findViewById(Resource
										.R("R.id.imageView_nationImage"));
								imageView_nationImage
										.setImageDrawable(countryImage);

								final TextView editText_Region = (TextView) findViewById(Resource
										.R("R.id.editText_Region"));
								editText_Region.setText(countryName);

								final EditText editText_phonenumber = (EditText) findViewById(Resource
										.R("R.id.editText_phonenumber"));
								editText_phonenumber.setText(CountryFlag
										.getInstance()
										.getCountryCallingCodeWithCountry2Code(
												countryCode));
							}
						}).show();

		// Set dismiss message after dismiss alert
		Message msg = Message.obtain(mHandler, 0);
		// setDismissMessage delivers msg to mHandler whenever the dialog closes, whether by
		// selection, the button or back.
		alert.setDismissMessage(msg);

		// Scroll selected item
		alert.getListView().setSelection(
				CountryFlag.getInstance().getIndexByCountryname(countryName));

		targetView.setEnabled(true);
	}

	// Choose Birth
	public void chooseBirth(View v) {
		// On Dialog close
		DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				Calendar userCalendar = Calendar.getInstance();
				// Calendar.set takes a zero-based month like the picker, so monthOfYear is passed
				// unchanged here.
				userCalendar.set(year, monthOfYear, dayOfMonth);

				// Ignore dates later than now
				Calendar currentCalendar = Calendar.getInstance();
				// A future date is silently dropped, and the stored fields and the display keep
				// their previous values.
				if (userCalendar.after(currentCalendar)) {
					return;
				}
				mYear = year;
				// Stored 1-based so the display and the save format show 1 to 12.
				mMonth = monthOfYear + 1;
				mDay = dayOfMonth;

				final TextView editText_Birth = (TextView) findViewById(Resource
						.R("R.id.editText_Birth"));
				editText_Birth.setText(String.format("%2d.%2d.%4d", mDay, mMonth,
						mYear));

			}
		};

		// Show date picker dialog
		DatePickerDialog datePickerDialog = new DatePickerDialog(
				ActivityJoinAdditional.this, mDateSetListener, mYear, mMonth - 1,
				mDay);

		// The picker opens at the currently stored date, with mMonth converted back to zero-based
		// in the constructor call.
		datePickerDialog.show();
	}

	// Cancel button clicked
	public void clickBtnCancel(View v) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
				ActivityJoinAdditional.this);

		alertBuilder
				.setTitle(
						getString(Resource
								.R("R.string.HUB_JOIN_ADDITIONAL_MODAL_WARNING_SUBJECT")))
				.setMessage(
						getString(Resource
								.R("R.string.HUB_JOIN_ADDITIONAL_MODAL_WARNING_CONTENTS")))
				.setNegativeButton(
						getString(Resource
								.R("R.string.HUB_JOIN_ADDITIONAL_MODAL_WARNING_NO")),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						}).setPositiveButton(
						getString(Resource
								.R("R.string.HUB_JOIN_ADDITIONAL_MODAL_WARNING_YES")),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								Intent intentLogin = new Intent(ActivityJoinAdditional.this, ActivityLogin.class);
								intentLogin.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								// Sets the global flag, then returns RESULT_OK with user. The
								// user's gender, country, birthday and phone are filled only if a
								// save request has already run.
								HubConstant.isForwardingActivityLogin = true;
								setResultAndFinish();
							}
						});

		alertBuilder.show();
	}

	// Save button clicked
	public void clickBtnSave(View targetView) {
		// Gender
		final RadioGroup radioBtnGroup_gender = (RadioGroup) findViewById(Resource
				.R("R.id.radioBtnGroup_gender"));

		// getCheckedRadioButtonId returns -1 when nothing is checked, and findViewById(-1) gives
		// null, which leads to "U".
		final RadioButton genderRadio = (RadioButton) findViewById(radioBtnGroup_gender
				.getCheckedRadioButtonId());
		
		String gender;
		if (genderRadio != null) {
			// Gender comes from the checked button's tag, so each button in the group needs a
			// non-null tag.
			gender = genderRadio.getTag().toString();
			if(genderRadio.equals("M")){
				gender = "M";
			} else if(genderRadio.equals("F")){
				gender = "F";
			} 
		} else { // unknown
			gender = "U";
		}
		
		// Phone number
		final EditText editText_phonenumber = (EditText) findViewById(Resource
				.R("R.id.editText_phonenumber"));
		// Includes the prefilled calling code unless the user removed it.
		String phonenumber = editText_phonenumber.getText().toString();
		
		// The birthday is sent as year-month-day with zero-padded month and day, e.g. 1970, 1, 1
		// becomes "1970-01-01".
		doJoinWithAdditionalInfo(targetView, gender, countryCode,
				String.format("%4d-%02d-%02d", mYear, mMonth, mDay),
				phonenumber);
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
		// onStop runs each time the activity leaves the screen, not only on finish, so the
		// credentials are published on every stop.
		final String email = joininfo[0];
		final String password = joininfo[1];
		final String nickname = joininfo[2];
		
		(new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Stores the join credentials on HubConstant from a background thread, then posts
				// the LoginRegisterDone event.
				HubConstant.setJoinTempPassword(password);
				HubConstant.setJoinTempEmail(email);
				HubConstant.setJoinTempUsername(nickname);
				
				CSHubInternal.log("mj", "ActivityJoinAdditional username : " + nickname + " email : " + email);
				HubConstant.postHandlerForEventCallback(CSHubType.HubEventType.HubEventType_LoginRegisterDone);
			}
		})).start();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is routed through onBackPressed so it shows the confirmation instead of
		// finishing directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// Override onBackPressed
	@Override
	public void onBackPressed() {
		// Hide virtual keyboard
		InputMethodManager mgr = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(getWindow().getDecorView()
				.getWindowToken(), 0);
		// Passing null is fine because clickBtnCancel never reads its view argument.
		clickBtnCancel(null);
	}

	// Additional Join API
	public class AsyncTaskForJoinAddinfo extends
			AsyncTask<String, Integer, String[]> {
		/**
		 * The view that started the save; it is re-enabled when the task finishes or is cancelled.
		 */
		View targetView = null;
		String[] params = null;

		public AsyncTaskForJoinAddinfo(View targetView) {
			super();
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
			// Shows an indeterminate, non-cancelable progress dialog that UIAssistance keeps so
			// onPostExecute can dismiss it.
			ProgressDialog dialog = ProgressDialog.show(
					ActivityJoinAdditional.this,
					"",
				
					getResources().getString(
							Resource.R("R.string.HUB_NETWORK_LOADING")), true,
					false, null);
			UIAssistance.showProgressDialog(dialog);
		}

		@Override
		protected String[] doInBackground(String... params) {
			// result[0] - errcode, result[1] - errmsg
			String[] result = new String[] { "0", "0", "0", "0", "0", "0", "0",
					"0" };
			// Of the eight slots, only [0] and [1] are read. If the reply matches none of the
			// known result codes, result[0] stays "0", which is not "00000", so onPostExecute
			// shows "0" as a toast.
			this.params = params;

			// Check join information values
			String password = params[1];
			String username = params[2];
			String _gender = params[4];
			String _country = params[5];
			String _birthday = params[6];
			String _phonenumber = params[7];
			// Writes the extra fields into the shared user before validation, so they are kept
			// even if validation or the request fails.
			user.gender = params[4];
			user.countryCode = params[5];
			user.birthday = params[6];
			user.phonenumber = params[7];

			try {
				// Gender
				String genderErrorCode = HubException
						.getErrorCodeWithGender(_gender);
				// "00000" means valid; any other code is thrown and reaches the UI through the
				// catch below.
				if (!genderErrorCode.equals("00000")) {
					throw new HubException(genderErrorCode);
				}

				// Phone number
				String phoneErrorCode = HubException
						.getErrorCodeWithPhonenumber(_phonenumber);
				if (!phoneErrorCode.equals("00000")) {
					throw new HubException(phoneErrorCode);
				}

				// Request REST API
				java.util.HashMap<String, String> dic = new HashMap<String, String>();
				RosemaryWSAuth ws = new RosemaryWSAuth();
				// The password is sent as an MD5 hash of its bytes in the default charset, and the
				// last argument is always "0".
				dic = ws.setJoinAddInfo(username, Util.getMD5Hash(password.getBytes()), _birthday, _gender, _phonenumber, _country, "0");
				
				// A result of "210" or "200" becomes an error and "100" means success. The later
				// checks call equals on the literal, so a missing key does not throw.
				if(dic.containsKey("result") == true) {
					if(dic.get("result").equals("210") == true) {
						throw new HubException("210", "Error");
					}
				}

				if ("200".equals(dic.get("result"))) {
					throw new HubException(
							"200",
							"Error");
				}

				if ("100".equals(dic.get("result"))) {
					result[0] = "00000";
					result[1] = "00000";
				}
			} catch (HubException e) {
				result[0] = e.getErrorCode();
				result[1] = e.getErrorMessage();
			}

			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			UIAssistance.dismissProgressDialog();
			targetView.setEnabled(true);

			String errorCode = result[0];
			String errorMessage = result[1];

			// On failure the message is shown and the activity stays open for a retry; on success
			// it finishes with the user.
			if (!errorCode.equals("00000")) {
				// Show error toast
				UIAssistance.showToast(getApplicationContext(), errorMessage);
			} else {
				// forward to login activity
				Intent intentLogin = new Intent(ActivityJoinAdditional.this, ActivityLogin.class);
				intentLogin.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				HubConstant.isForwardingActivityLogin = true;
				setResultAndFinish();
			}
		}
	}

	// Send join parameters to request api
	public Boolean doJoinWithAdditionalInfo(View targetView, String strGender,
			String strCountry, String strBirthday, String strPhonenumber) {
		// A new task is created on every call because an AsyncTask instance can execute only once.
		asyncTaskForJoinRequest = new AsyncTaskForJoinAddinfo(targetView);

		// The layout matches the indices used in doInBackground: 0 to 3 copied from joininfo, then
		// 4 gender, 5 country, 6 birthday, 7 phone.
		String[] joinInfo = new String[] { joininfo[0], joininfo[1],
				joininfo[2], joininfo[3], strGender, strCountry, strBirthday,
				strPhonenumber };

		asyncTaskForJoinRequest.execute(joinInfo);
		return null;
	}
	
	@Override
	void handleActivityResult(int requestCode, int resultCode, Intent data) {

	}

	private void setResultAndFinish() {
		Intent intent = new Intent();
		// putExtra with an object needs User to be Parcelable or Serializable.
		intent.putExtra("user", user);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
