/*
 * Lets the signed-in user pick a new country from a flag list and save it to the account. onCreate
 * seeds countryCode, countryName and the flag image from the shared CurrentUser. clickEditRegion
 * opens a dialog whose selection overwrites those fields and views but saves nothing. clickBtnSave
 * sends countryCode through AsyncTaskForAccountEdit, which on a "100" result writes the country
 * into CurrentUser and returns to ActivityMyInfoEdit with refresh extras. Every dismissal of the
 * dialog posts a message to mHandler, which recycles the adapter.
 */
package com.daldavel.hub.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldavel.hub.api.resource.CountryFlag;
import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.internal.UIAssistance;
import com.daldavel.hub.rosemary.RosemaryWSAccount;
import com.daldavel.hub.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class ActivityAccountEditRegion extends HubActivity {
	TextView editText_region;

	ImageView nationImage;

	AsyncTaskForAccountEdit asyncTaskForAccountEdit = null;

	/**
	 * Holds the pending selection; it starts as the user's saved code and reaches the server only
	 * when clickBtnSave runs.
	 */
	private String countryCode = "";

	private String countryName = "";

	/**
	 * Built once in onCreate and reused by every dialog opened from clickEditRegion.
	 */
	private CountryFlagAdapter countryFlagAdapter;

	/**
	 * Runs on the main thread; only message 0 is acted on, and it arrives when the country dialog
	 * is dismissed.
	 */
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setTheme(Resource.R("R.style.HubTheme"));
		super.onCreate(savedInstanceState);

		setContentView(Resource.R("R.layout.hub_activity_account_edit_region"));

		CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();

		editText_region = (TextView) findViewById(Resource.R("R.id.editText_region"));
		nationImage = (ImageView) findViewById(Resource.R("R.id.nationImage"));
		countryCode = currentUser.countryCode;
		countryName = currentUser.countryName;
		nationImage.setImageDrawable(new BitmapDrawable(currentUser.bmp_flag));
		editText_region.setText(currentUser.countryName);

		// Rows follow the name-sorted country list, so a dialog position refers to that order and
		// must be mapped before looking up a code.
		countryFlagAdapter = new CountryFlagAdapter(this, Resource.R("R.layout.hub_item_country_flag"), Arrays.asList(CountryFlag.getInstance().getArrayCountryname_SortedByCountryname()));

		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case 0:
						countryFlagAdapter.recycle();
						break;
				}
			}
		};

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
	 * The back key is consumed here, so the default finish never runs and onBackPressed decides
	 * where to go.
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
		Intent intent = new Intent(ActivityAccountEditRegion.this, ActivityMyInfoEdit.class);
		// With both flags an existing ActivityMyInfoEdit in the task is brought forward and
		// everything above it, this screen included, is cleared, instead of a new copy being
		// stacked.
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
		// A task that is PENDING or FINISHED is replaced, but taps while one is RUNNING are
		// ignored, so only one save request is in flight.
		if (asyncTaskForAccountEdit == null || !asyncTaskForAccountEdit.getStatus().equals(AsyncTask.Status.RUNNING)) {
			asyncTaskForAccountEdit = new AsyncTaskForAccountEdit(targetView);
			asyncTaskForAccountEdit.execute(new String[] { countryCode });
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
			// The dialog is indeterminate and not cancelable, so it stays until onPostExecute
			// dismisses it.
			UIAssistance.showProgressDialog(ProgressDialog.show(ActivityAccountEditRegion.this, "", getResources().getString(Resource.R("R.string.HUB_NETWORK_LOADING")), true, false, null));
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays empty when the reply has neither "result" nor both error keys; an empty string
			// is not "100", so it becomes a HubException below.
			String result = new String();

			try {
				RosemaryWSAccount rosemaryWSAccount = new RosemaryWSAccount();
				/*
				 * params[0] country code
				 */

				// get currentUser
				CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();

				// A blocking network call, which is why it sits in doInBackground.
				HashMap<String, String> returnData = rosemaryWSAccount.setAccountInfoModify(currentUser, "5", params[0], "NOT");

				// init result
				if (returnData.containsKey("result")) {
					result = returnData.get("result");
				} else if (returnData.containsKey("errorcode") && returnData.containsKey("errormsg")) {
					result = returnData.get("errorcode") + " : " + returnData.get("errormsg");
				}

				// Anything but "100" is a failure; when "resultmsg" exists it is split on "|" and
				// the second token is shown, e.g. "E|Bad country" gives "Bad country", so that
				// value needs at least two tokens.
				if (!result.equals("100")) {
					if (returnData.containsKey("resultmsg")) {
						ArrayList<String> returnArray = Util.stringToArrayListByToken(returnData.get("resultmsg"), "|");
						throw new HubException("99999", returnArray.get(1));
					}
					throw new HubException(result);
				}

				// CurrentUser is changed only after a successful reply; later screens read these
				// fields.
				currentUser.countryCode = params[0];
				currentUser.countryName = CountryFlag.getInstance().getCountryNameWithCountry2Code(countryCode);
				Drawable flag = CountryFlag.getInstance().getDrawableWithCountry2Code(params[0]);
				// The cast expects the flag drawable for this code to be a BitmapDrawable.
				Bitmap flagBitmap = ((BitmapDrawable) flag).getBitmap();
				currentUser.bmp_flag = flagBitmap;

			} catch (HubException e) {
				// Only HubException is turned into a message string; other exceptions are not
				// caught here.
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

			// Dismissed before branching, so it closes on success and on failure.
			UIAssistance.dismissProgressDialog();

			if (result.equals("100")) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), 0);

				// update UI
				Intent intent = new Intent(ActivityAccountEditRegion.this, ActivityMyInfoEdit.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("refresh", true);
				// "refresh" and "target" tell ActivityMyInfoEdit, reached through onNewIntent or a
				// new start, which field changed.
				intent.putExtra("target", "region");
				ActivityAccountEditRegion.this.startActivity(intent);
			} else {
				// On failure the user stays on this screen with the pending selection intact.
				UIAssistance.showToast(ActivityAccountEditRegion.this, result);
			}

			targetView.setEnabled(true);
		}
	}

	public void clickEditRegion(View targetView) {
		// show() does not block, so the view is re-enabled at the end while the dialog is still
		// open; the disable only spans building the dialog.
		targetView.setEnabled(false);
		AlertDialog alert = new AlertDialog.Builder(this).setTitle("Country").setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
			// do nothing
			public void onClick(DialogInterface dialog, int which) {

			}
		}).setAdapter(countryFlagAdapter, new DialogInterface.OnClickListener() {
			/**
			 * A callback for onSelect
			 * @param dialog
			 * @param which
			 */
			public void onClick(final DialogInterface dialog, final int which) {
				/**
				 * 아래는 국가 선택시 실제 변경을 가하는 곳이다.
				 */
				int index = CountryFlag.getInstance().getArraySortedByCountrynameToFlagIndex()[which];
				// which is a position in the name-sorted list; it is mapped to a flag index and
				// then to a code, e.g. position 0 maps to flag index 7, whose code is entry 7 of
				// the code array.
				countryCode = CountryFlag.getInstance().getArrayCountry2code_SortedByFlagIndex()[index];
				// The flag is fetched by the sorted position itself rather than by the mapped
				// index.
				Drawable countryImage = CountryFlag.getInstance().getRegionFlag(which);
				countryName = CountryFlag.getInstance().getCountryNameWithCountry2Code(countryCode);
				nationImage.setImageDrawable(countryImage);
				editText_region.setText(countryName);
			}

		}).show();
		// mHandler to clear memory
		Message msg = Message.obtain(mHandler, 0);
		// The message is sent on any dismissal, by Cancel, by a selection or by the back key, so
		// the adapter is recycled each time.
		alert.setDismissMessage(msg);
		// Scrolls to the currently chosen country, which is only possible after show() has created
		// the list view.
		alert.getListView().setSelection(CountryFlag.getInstance().getIndexByCountryname(countryName));
		targetView.setEnabled(true);

	}

	@Override
	void handleActivityResult(int requestCode, int resultCode, Intent intent) {

	}
}
