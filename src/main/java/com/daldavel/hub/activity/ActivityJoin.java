/*
 * Runs a sign-up screen that collects email, password, username and an age choice, then registers
 * the account in two background steps. On confirm, a check task validates each field locally and
 * asks the server whether the email and nickname are free. If both are free, a dialog shows the
 * entered name and email, and confirming it starts a join task that validates again, submits the
 * account, stores temporary credentials and raises the register-complete event. That success then
 * opens ActivityJoinAdditional for a result, and this screen finishes when it returns. The two
 * task fields are shared state: each holds the latest task, and a running one is cancelled before
 * it is replaced.
 */
package com.daldavel.hub.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daldavel.hub.api.CSHub;
import com.daldavel.hub.api.CSHubType;
import com.daldavel.hub.api.resource.LocalStorage;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.ui.ViewChanger;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.internal.UIAssistance;
import com.daldavel.hub.rosemary.RosemaryWSAuth;
import com.daldavel.hub.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Hosts the join form plus a policy dialog whose WebView swaps a loading child for the page once
 * it finishes.
 */
public class ActivityJoin extends HubActivity {
	/** request code **** request code *************/
	public static final int CODE_ADDITIONAL_JOIN_FINISHED = 0;

	/** View component */
	TextView policyText;
	/**
	 * Input fields, read only when the confirm button is tapped.
	 */
	EditText email;
	EditText password;
	EditText username;
	/**
	 * The checked button's tag becomes the age string sent to the tasks; underAgeRadio
	 * additionally triggers a privacy notice.
	 */
	RadioGroup ageRadioGroup;
	RadioButton underAgeRadio;

	/** Async object */
	AsyncTaskForCheckJoin asyncTaskForJoinCheckRequest = null;
	/**
	 * At most one task of each kind is tracked; a new request cancels the running one first.
	 */
	AsyncTaskForJoin asyncTaskForJoinRequest = null;

	/** Lifecycle *************** Lifecycle ********************/
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// The theme is set before super.onCreate and setContentView so the layout is inflated with
		// it.
		setTheme(Resource.R("R.style.HubTheme"));
		super.onCreate(savedInstanceState);
		setContentView(Resource.R("R.layout.hub_activity_join"));
		
		policyText = (TextView)findViewById(Resource.R("R.id.policyText"));
		// OR-ing in the underline flag keeps whatever paint flags the view already has.
		policyText.setPaintFlags(policyText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		
		//로그인 정보 초기화
		email = (EditText)findViewById(Resource.R("R.id.editText_email"));
		password = (EditText)findViewById(Resource.R("R.id.editText_password"));
		// Masks the typed characters.
		password.setTransformationMethod(new PasswordTransformationMethod());
		username = (EditText)findViewById(Resource.R("R.id.editText_username"));
		
		ageRadioGroup = (RadioGroup)findViewById(Resource.R("R.id.radioBtnGroup"));
		underAgeRadio = (RadioButton) findViewById(Resource.R("R.id.age_under"));
		underAgeRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only the transition to checked shows the notice; unchecking does nothing.
				if(isChecked){
					String body = getString(Resource.R("R.string.HUB_JOIN_MODAL_PRIVACY_CONTENTS"));
					AlertDialog alert = new AlertDialog.Builder(ActivityJoin.this)
					.setTitle(getString(Resource.R("R.string.HUB_JOIN_MODAL_PRIVACY_TITLE")))
					.setMessage(body)
					.setNegativeButton(getString(Resource.R("R.string.HUB_JOIN_MODAL_PRIVACY_NO")), new DialogInterface.OnClickListener() {						
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Declining clears the whole group, so no age is selected and confirm
						// would send "-1".
						ageRadioGroup.clearCheck();
					}
					})
					.setPositiveButton(getString(Resource.R("R.string.HUB_JOIN_MODAL_PRIVACY_YES")), new DialogInterface.OnClickListener() {
							// Accepting keeps the under-age choice; the dialog closes by itself.
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
					})
					.show();
					// show() returns the dialog, so the dismiss listener is attached after it is
					// already on screen.
					alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
						}
					});	
				}
			}
		});
		
		// Posted once per creation; later paired with the cancel event on back or the complete
		// event from the join task.
		HubConstant.postHandlerForEventCallback(CSHubType.HubEventType.HubEventType_LoginRegisterBegin);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void clickNavigationBack(View view) {
		// The navigation button shares the hardware back path, so both post the cancel event.
		onBackPressed();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so it always goes through onBackPressed; other keys fall through.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Reports the cancel event, then returns RESULT_CANCELED to the caller.
		HubConstant.postHandlerForEventCallback(CSHubType.HubEventType.HubEventType_LoginRegisterCancel);
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	/** Event listener **** Event Listener ********/
	public void clickBtnJoinConfirm(View targetView) {
		// Disabled to block repeat taps; re-enabled by task cancellation, the progress dialog's
		// cancel, or either task's onPostExecute.
		targetView.setEnabled(false);
		// Stays "-1" when nothing is checked; otherwise the tag string is used as is, e.g. tag "1"
		// gives "1".
		String age = "-1";
		// With no selection the id is -1 and findViewById returns null, which the check below
		// handles.
		RadioButton selectedRadio = (RadioButton)findViewById(ageRadioGroup.getCheckedRadioButtonId());
		if(selectedRadio != null){
			String index = selectedRadio.getTag().toString();
			age = index;
			if(index.equals("0")){
				age = "0";
			}else if(index.equals("1")){
				age = "1";
			}
		}
		// Argument order email, password, username, age is the index order both tasks read from
		// params.
		doJoinWithBasicInfo(targetView , email.getText().toString(), password.getText().toString(), username.getText().toString(), age);
	}
	
	public Boolean doJoinWithBasicInfo(View targetView, String email, String password, String username, String age) {
		// cancel(true) may interrupt a check still in flight so only the newest result reaches the
		// UI.
		if(asyncTaskForJoinCheckRequest != null)
		  if(asyncTaskForJoinCheckRequest.getStatus() == AsyncTask.Status.RUNNING)
			asyncTaskForJoinCheckRequest.cancel(true);
		
		asyncTaskForJoinCheckRequest = new AsyncTaskForCheckJoin(targetView);
		// The four strings become params[0..3] of doInBackground.
		asyncTaskForJoinCheckRequest.execute(email, password, username, age);
	    
		// Always returns null; callers get the outcome through the task's UI instead.
		return null;
	}
	
	public void clickPolicy(View targetView) {
		// Blocks opening a second policy dialog; the dismiss listener restores clicking.
		targetView.setClickable(false);
		LayoutInflater inflater = getLayoutInflater();
		final ViewChanger dialogContent = (ViewChanger)inflater.inflate(Resource.R("R.layout.hub_dialog_policy") , null);
		// Child 0 shows while the page loads; PolicyWebViewClient switches to child 1 when loading
		// finishes.
		dialogContent.setDisplayedChild(0);
		WebView hub_policy_webview = (WebView)dialogContent.findViewById(Resource.R("R.id.hub_policy_webview"));
		hub_policy_webview.getSettings().setJavaScriptEnabled(false);
		hub_policy_webview.setWebViewClient(new PolicyWebViewClient());
		
		// The language comes from the main activity's resources rather than this activity's.
		Locale systemLocale = CSHubInternal.getInstance().getMainActivity().getResources().getConfiguration().locale;
		String lan = systemLocale.getLanguage();
		// An empty language code falls back to "en".
		if(lan.equals(""))
			lan="en";
			
		// The language code is appended as a query value, e.g. "ko" requests lang=ko.
		hub_policy_webview.loadUrl("https://m.member.example/viewterms.c2s?lang="+lan);
		
		AlertDialog alert = new AlertDialog.Builder(this)
		.setTitle(getString(Resource.R("R.string.HUB_JOIN_MODAL_POLICY_SUBJECT")))
		.setPositiveButton(getString(Resource.R("R.string.HUB_JOIN_MODAL_POLICY_CLOSE")), new DialogInterface.OnClickListener() {
								
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();									
			}
		})
		.setView(dialogContent)
		.show();
		// Fires for the close button as well as back or outside taps, so clicking is always
		// restored.
		alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				targetView.setClickable(true);
			}
		});
	}

	
	
	/** Callback */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the additional-join request is handled; either result code ends this screen with
		// RESULT_OK and forwards the returned data.
		switch(requestCode){
		case CODE_ADDITIONAL_JOIN_FINISHED :
		    if (resultCode == RESULT_OK) {
		    	setResult(RESULT_OK, data);
		    	finish();
		    }else{
		    	setResult(RESULT_OK, data);
		    	finish();
		    }
		    break;
		}
	}

	@Override
	void handleActivityResult(int requestCode, int resultCode, Intent intent) {
		
	}
	
	/** Async Task */
	public class AsyncTaskForCheckJoin extends AsyncTask<String, Integer, String[]>{
		/**
		 * The confirm button, re-enabled when the task finishes or is cancelled.
		 */
		View targetView = null;
		/**
		 * Kept so onPostExecute can fill the confirmation dialog and hand the same values to the
		 * join task.
		 */
		String[] joinInfo = null;
		
		public AsyncTaskForCheckJoin(View targetView){
			this.targetView = targetView;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			targetView.setEnabled(true);
		}

		@Override
		protected void onPreExecute() {
			// The progress dialog is cancelable; cancelling it cancels the current check task
			// through the field and re-enables the button.
			UIAssistance.showProgressDialog(ProgressDialog.show(
					ActivityJoin.this,
					"",
					getResources().getString(Resource.R("R.string.HUB_NETWORK_LOADING")),
					true,
					true,
					new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							asyncTaskForJoinCheckRequest.cancel(true);
							targetView.setEnabled(true);
						}
					}));
		}

		
		
		@Override
		protected String[] doInBackground(String... params) {
			// Only slots 0 (code) and 1 (message) are read; "00000" in both means success.
			String result[] = {"0" , "0" , "0" , "0"};
			this.joinInfo = params;
			String email = params[0];
			String password = params[1];
			String nickname = params[2];
			String age = params[3];
			
			try {
				/** BasicInfo Setting **/
				String errorcode = HubException.getErrorCodeWithEmail(email);
				if(!errorcode.equals("00000")){
					throw new HubException(errorcode);
				}
				errorcode = HubException.getErrorCodeWithPassword(password);
				if(!errorcode.equals("00000")){
					throw new HubException(errorcode);
				}
				errorcode = HubException.getErrorCodeWithUsername(nickname);
				if(!errorcode.equals("00000")){
					throw new HubException(errorcode);
				}
				errorcode = HubException.getErrorCodeWithAge(age);
				if(!errorcode.equals("00000")){
					throw new HubException(errorcode);
				}
				// A username equal to the password is rejected with code "99999" and a localized
				// message.
				if(nickname.equals(password)){
					throw new HubException("99999",getResources().getString(Resource.R("R.string.HUB_ERRORMSG_JOIN_HUBID_EQUAL_PASSWORD")));
				}
				HashMap<String, String> returnData = new HashMap<String, String>();
				RosemaryWSAuth rosemaryWSAuth = new RosemaryWSAuth();
				
				/** 이메일 중복체크 **/ 
				returnData = rosemaryWSAuth.getStatusExistEmail(email);
				// Result "100" from the email check means the nickname check may proceed; anything
				// else becomes an error.
				if(returnData.containsKey("result") && returnData.get("result").equals("100")) {
					returnData.clear();
					returnData = rosemaryWSAuth.getStatusExistNickName(nickname);
					if(returnData.containsKey("result") && returnData.get("result").equals("100")){
						// Both slots set to "00000" tell onPostExecute to show the confirmation
						// dialog.
						result[0] = "00000";
						result[1] = "00000";
					}else{
						if(returnData.containsKey("resultmsg")){
							String resultmsg = returnData.get("resultmsg");
							// The server message is split on "|" and the second token is shown,
							// e.g. "E|Nickname taken" gives "Nickname taken".
							ArrayList<String> resultmsg1 = Util.stringToArrayListByToken(resultmsg, "|");
							throw new HubException("99999" , resultmsg1.get(1));
						}else if(returnData.containsKey("result"))
							throw new HubException(returnData.get("result"));
						else
							throw new HubException("99999" , returnData.get("result"));
					}
				}else {
					if(returnData.containsKey("resultmsg")){
						String resultmsg = returnData.get("resultmsg");
						ArrayList<String> resultmsg1 = Util.stringToArrayListByToken(resultmsg, "|");
						throw new HubException("99999" , resultmsg1.get(1));
					}else if(returnData.containsKey("result"))
						throw new HubException(returnData.get("result"));
					else
						throw new HubException("99999" , returnData.get("result"));
				}
		
			} catch (HubException e) {
				// Validation and server failures arrive here, and their code and message are shown
				// as a toast.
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
		protected void onPostExecute(String[] resultData) {			
			super.onPostExecute(resultData);
			// Dismissed before any toast or dialog is shown.
			UIAssistance.dismissProgressDialog();
			targetView.setEnabled(true);
			String errorcode = resultData[0];
			String errormsg = resultData[1];
			// A non-"00000" code toasts the message; a "00000" code with a different message also
			// toasts it; only both "00000" open the dialog.
			if(!errorcode.equals("00000")){
				UIAssistance.showToast(getApplicationContext(), errormsg);
			}
			else{
				if(!errormsg.equals("00000")){
					UIAssistance.showToast(getApplicationContext(), errormsg);
				}
				else{
					LayoutInflater inflater = getLayoutInflater();
					View dialogContent = inflater.inflate(Resource.R("R.layout.hub_dialog_join_complete") , null);
					TextView username_dialog = (TextView) dialogContent.findViewById(Resource.R("R.id.textView_policy_username"));
					TextView email_dialog = (TextView) dialogContent.findViewById(Resource.R("R.id.textView_policy_email"));
					// joinInfo[2] is the username and joinInfo[0] the email, matching the execute
					// order.
					username_dialog.setText(joinInfo[2]);
					email_dialog.setText(joinInfo[0]);
					new AlertDialog.Builder(ActivityJoin.this)
						.setTitle(getString(Resource.R("R.string.HUB_JOIN_MODAL_CONFIRM_SUBJECT")))
						.setNegativeButton(getString(Resource.R("R.string.HUB_JOIN_MODAL_CONFIRM_CANCEL")), new DialogInterface.OnClickListener() {
											
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();									
							}
						})
						.setPositiveButton(getString(Resource.R("R.string.HUB_JOIN_MODAL_CONFIRM_CONFIRM")), new DialogInterface.OnClickListener() {
						
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// A running join is cancelled before a new one starts, so only the
								// newest submission updates the UI.
								if(asyncTaskForJoinRequest != null)
									if(asyncTaskForJoinRequest.getStatus() == AsyncTask.Status.RUNNING)
										asyncTaskForJoinRequest.cancel(true);
								
								asyncTaskForJoinRequest = new AsyncTaskForJoin(targetView); 
								// Reuses the same four strings, so the join task validates exactly
								// what was checked.
								asyncTaskForJoinRequest.execute(joinInfo);
								dialog.dismiss();
							}
						})
						.setView(dialogContent)
						.show();
				}
			}
		}
	}
	
	public class AsyncTaskForJoin extends AsyncTask<String, Integer, String[]>{
		View targetView = null;
		String[] joinInfo = null;
		
		public AsyncTaskForJoin(View targetView){
			this.targetView = targetView;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			// Progress Dialog 생성
			super.onPreExecute();
			
			// Not cancelable and without a cancel listener, so the user cannot abandon the join
			// from the dialog.
			UIAssistance.showProgressDialog(ProgressDialog.show(
					ActivityJoin.this,
					"",
					getResources().getString(Resource.R("R.string.HUB_NETWORK_LOADING")),
					true,
					false,
					null));
		}

		@Override
		protected String[] doInBackground(String... params) {
			String result[] = {"0" , "0" , "0" , "0"};
			this.joinInfo = params;
			String email = params[0];
			String password = params[1];
			String nickname = params[2];
			String age = params[3];
			
			try {
				/** BasicInfo Setting **/
				String errorcode = HubException.getErrorCodeWithEmail(email);
				if(!errorcode.equals("00000")){
					throw new HubException(errorcode);
				}
				errorcode = HubException.getErrorCodeWithPassword(password);
				if(!errorcode.equals("00000")){
					throw new HubException(errorcode);
				}
				errorcode = HubException.getErrorCodeWithUsername(nickname);
				if(!errorcode.equals("00000")){
					throw new HubException(errorcode);
				}
				errorcode = HubException.getErrorCodeWithAge(age);
				if(!errorcode.equals("00000")){
					throw new HubException(errorcode);
				}
				
				/** 가입 **/
				RosemaryWSAuth rosemaryWSAuth = new RosemaryWSAuth(); 
				// Sends nickname, email, the MD5 hash from Util of the password bytes in the
				// platform default charset, and age.
				HashMap<String, Object> returnData = rosemaryWSAuth.setJoin(params[2], params[0], Util.getMD5Hash(params[1].getBytes()), params[3]);
				// Without a result key, an error-typed reply supplies the server's code and
				// message; otherwise code "99999" with an empty message is thrown.
				if (!returnData.containsKey("result")) {
					String errorcode_info = "99999" , errormsg_info = "";
					if(returnData.containsKey("type") && returnData.get("type").equals("error")){
						errorcode_info = (String) returnData.get("errorcode");
						errormsg_info = (String) returnData.get("errormsg");
					}
					throw new HubException(errorcode_info, errormsg_info);
				} else if (returnData.get("result").equals("220")) {
					// For "220", the first entries of the errorcode and errormsg lists are used,
					// with the message taken as the second "|" token.
					@SuppressWarnings("unchecked")
					ArrayList<String> errorCodeArr = (ArrayList<String>) returnData.get("errorcode");
					@SuppressWarnings("unchecked")
					ArrayList<String> errorMSGArr = (ArrayList<String>) returnData.get("errormsg");
					throw new HubException(errorCodeArr.get(0), Util.stringToArrayListByToken(errorMSGArr.get(0), "|").get(1));
				} else if (returnData.containsKey("result") && returnData.containsKey("resultmsg") && returnData.get("result").equals("210")) {
					String resultmsg = (String) returnData.get("resultmsg");
					String resultmsg1 = Util.stringToArrayListByToken(resultmsg, "|").get(1);
					result[0] = (String) returnData.get("result");
					result[1] = resultmsg1;
				}else if (returnData.get("result").equals("110")) {
					result[0] = "00000";
					result[1] = "Server Error";
				} else if (returnData.get("result").equals("100")) {
					// For "100", both slots become "00000" and the next screen opens.
					result[0] = "00000";
					result[1] = "00000";
					// Clears the temporary username, stores the nickname as the last login id and
					// keeps the entered credentials in HubConstant for the following step.
					LocalStorage.removeDataValueWithKey(ActivityJoin.this.getApplicationContext(), LocalStorage.KEY_JOIN_TMP_USERNAME);
					LocalStorage.setDataValueWithKey(ActivityJoin.this.getApplicationContext(), LocalStorage.KEY_LAST_LOGIN_ID, nickname);
					HubConstant.setJoinTempPassword(password);
					HubConstant.setJoinTempEmail(email);
					HubConstant.setJoinTempUsername(nickname);
					// The complete event is posted from the background thread running
					// doInBackground.
					HubConstant.postHandlerForEventCallback(CSHubType.HubEventType.HubEventType_LoginRegisterComplete);
					/** CSHUB lastLoginID **/
					CSHub.setLastLoginID(params[0]);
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
		protected void onPostExecute(String[] resultData) {			
			super.onPostExecute(resultData);
			UIAssistance.dismissProgressDialog();
			// Re-enabled in every outcome, so a failed join can be retried.
			targetView.setEnabled(true);
			String errorcode = resultData[0];
			String errormsg = resultData[1];
			if(!errorcode.equals("00000")){
				UIAssistance.showToast(getApplicationContext(), errormsg);
			}
			else{
				if(!errormsg.equals("00000")){
					UIAssistance.showToast(getApplicationContext(), errormsg);
				}
				else{
					// The four strings travel under "joinInfo", and the additional screen's result
					// comes back through onActivityResult.
					Intent intent = new Intent(ActivityJoin.this, ActivityJoinAdditional.class);
					intent.putExtra("joinInfo", joinInfo);
					startActivityForResult(intent, CODE_ADDITIONAL_JOIN_FINISHED);
				}
			}
		}
	}
	
	/**
	 * Keeps the policy view on its page and reveals it once loading completes.
	 */
	private class PolicyWebViewClient extends WebViewClient {
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    	// Returning true stops the WebView from following links clicked inside the page.
	    	return true;
	    }
	    
	    @Override
        public void onLoadResource(WebView view, String url) {

        }
	    
	    @Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	    	CSHubInternal.log("hub", "PolicyWebViewClient onPageStarted");
	    }

	    @Override
	    public void onPageFinished(WebView view, String url) {
	    	CSHubInternal.log("hub", "PolicyWebViewClient onPageFinished");
	    	// Relies on the WebView's direct parent being the ViewChanger inflated in clickPolicy;
	    	// child 1 reveals the loaded page.
	    	ViewChanger changer = (ViewChanger)view.getParent();
	    	changer.setDisplayedChild(1);
	    }
	    
	    @Override
	    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	    	// Errors are only logged, and this callback makes no change to the dialog.
	    	CSHubInternal.log("hub", "PolicyWebViewClient onReceivedError with errorCode : "+errorCode);
	    }
	}
}
