/*
 * Presents the hub login form inside a tab group and turns an entered ID and password into an
 * asynchronous login request. onCreate binds the views, shows the version text and loads the last
 * login ID from LocalStorage. onResume then either reveals the form prefilled with that ID or,
 * when a user is already logged in, forwards regular users to ActivityMyInfoEx and hides the form
 * for temporary ones. clickBtnLogin checks the input, shows a progress dialog and starts
 * AsyncLogin, whose delegate reports the result through HubConstant.postHandlerForCallback. The
 * code casts getParent() to TabGroupActivity and getParent().getParent() to TabController, so it
 * only works hosted that way.
 */
package com.daldavel.hub.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldavel.hub.api.CSHub;
import com.daldavel.hub.api.CSHubSettings;
import com.daldavel.hub.api.CSHubType;
import com.daldavel.hub.api.async.AsyncLogin;
import com.daldavel.hub.api.asyncdelegate.AsyncDelegateLogin;
import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.LocalStorage;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.ui.Dashboard;
import com.daldavel.hub.facebook.SessionStore;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.internal.UIAssistance;
import com.daldavel.hub.jni.HubParamFactory;
import com.daldavel.hub.util.Util;

public class ActivityLogin extends HubActivity {
	private EditText editText_id;
	private EditText editText_pw;
	private TextView hub_version;
	private LinearLayout hub_login_window;
	private Button hub_myinfo_login_btn;
	/**
	 * ID placed in the ID box when the form appears; loaded in onCreate, where a missing stored
	 * value becomes the empty string, and replaced by the submitted ID in clickBtnLogin.
	 */
	private String lastLoginID;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// The theme is set before super.onCreate and setContentView so the inflated layout picks
    	// it up.
    	setTheme(Resource.R("R.style.HubTheme"));
        super.onCreate(savedInstanceState);
        setContentView(Resource.R("R.layout.hub_activity_login"));
        
        editText_id			= (EditText)findViewById(Resource.R("R.id.editText_id"));
        editText_pw			= (EditText)findViewById(Resource.R("R.id.editText_pw"));
        hub_version 		= (TextView)findViewById(Resource.R("R.id.hub_version"));
        hub_login_window	= (LinearLayout)findViewById(Resource.R("R.id.hub_login_window"));
        hub_myinfo_login_btn = (Button)findViewById(Resource.R("R.id.hub_myinfo_login_btn"));
        
        editText_id.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
				
			}
		});
        
        // The keyboard's Go action on the password box clicks the login button, so keyboard
        // submission takes the same path as a tap; other actions return false and keep their
        // default handling.
        editText_pw.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				
				if(actionId == EditorInfo.IME_ACTION_GO){
					hub_myinfo_login_btn.performClick();
					handled = true;
				}
				return handled;
			}
		});
        
        runOnUiThread(new Runnable() {
			public void run() {
				hub_version.setText(CSHubSettings.getVersionInfo());
				// In debug mode the version line is enlarged and prefixed, for example "DEBUG MODE
				// " followed by the version string.
				if (CSHubSettings.isDebugMode()) {
					hub_version.setTextSize(15);
					hub_version.setText("DEBUG MODE  " + hub_version.getText());
				}
			}
		});
        
        lastLoginID = LocalStorage.getDataValueWithKey(getApplication(), LocalStorage.KEY_LAST_LOGIN_ID);
		if(lastLoginID == null)
			lastLoginID = "";
        
        
    }
    
    @Override
    protected void onStart(){
    	super.onStart();
    	CSHubInternal.getInstance().isUserLoggedIn();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        editText_id.requestFocus();
        
    	if(!CSHubInternal.getInstance().isUserLoggedIn()){
    		
    		// Posting to the decor view queues the visibility change on the UI message queue, so
    		// it runs after the current resume pass.
    		getWindow().getDecorView().post(new Runnable() {

                @Override
                public void run() {
                	hub_login_window.setVisibility(View.VISIBLE);
                }
    		});
    		
    		if(lastLoginID != null){
    			runOnUiThread(new Runnable() {	
    				public void run() {
    					editText_id.setText(lastLoginID);
    				}
    			});
    		}
		}else {

    		// After a 10 ms delay the form is shown first; a regular account then opens
    		// ActivityMyInfoEx as a tab-group child with "animation" set to "no", while a
    		// temporary user gets the form hidden again.
    		getWindow().getDecorView().postDelayed(new Runnable() {

                @Override
                public void run() {

                	hub_login_window.setVisibility(View.VISIBLE);
                	
                	if(!CSHubInternal.getInstance().getCurrentUser().isTemp()){
                		
                		// Logged in with a regular account: go to the my info page
                		TabGroupActivity parentActivity = (TabGroupActivity)getParent();
	
						Intent myInfoIntent		= new Intent(getParent(), ActivityMyInfoEx.class);
						myInfoIntent.putExtra("animation", "no");	
	        			parentActivity.startChildActivity(ActivityMyInfoEx.class.getSimpleName(), myInfoIntent);	
                	}
                	else {
                		
                		hub_login_window.setVisibility(View.GONE);
                		
                	}
                	
                }
    		}, 10);
    		
    	}
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    }
    
    @Override
	public void clickNavigationBack(View v) {
		onBackPressed();
	}
   
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
    	// The back key is consumed here (returns true) and routed to onBackPressed, so it closes
    	// the whole hub rather than just this activity.
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		onBackPressed();
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }
    
    @Override 
   	public void onBackPressed() {		
    	// hide the keyboard in every case
    	InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard before closing the hub, so it does not stay on screen over the
        // host app.
        mgr.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    	
		((TabController)getParent().getParent()).closeHub();
	}
    
    @Override
    protected void onNewIntent(Intent intent){
    	super.onNewIntent(intent);
    	
    	// A missing errorCode extra defaults to -1; the Logout callback is posted before
    	// logoutUser runs.
    	boolean isLogout	= intent.getBooleanExtra("isLogout", false);
    	int errorCode = intent.getIntExtra("errorCode", -1);
    	
        if(isLogout == true)
        {
        	CSHubInternal.log("mj", "HubCommandType_Logout");
            HubConstant.postHandlerForCallback(CSHubType.HubCommandType.HubCommandType_Logout, errorCode);
            
            CSHubInternal.getInstance().logoutUser();
        }
    }

    /**
     * Disables the tapped button so a second tap cannot send another request; it is re-enabled on
     * success, on failure, or when validation fails. Both fields are trimmed, so an ID of "  "
     * counts as empty and only the error toast appears.
     */
    public void clickBtnLogin(final View targetView){		
    	
		targetView.setEnabled(false);
		
		String id 	= ((EditText)findViewById(Resource.R("R.id.editText_id"))).getText().toString().trim();
		String pw 	= ((EditText)findViewById(Resource.R("R.id.editText_pw"))).getText().toString().trim();
		
		if(id.length() != 0 && pw.length() != 0){
			
			// Show the progress dialog
			runOnUiThread(new Runnable() {			
				public void run() {
					// The dialog is indeterminate and not cancelable, and is attached to the
					// parent tab activity; it stays up until the delegate dismisses it.
					UIAssistance.showProgressDialog(ProgressDialog.show(getParent(), "", getResources().getString(Resource.R("R.string.HUB_NETWORK_LOADING")), true, false, null));
				}
			});
			
			
			final ActivityLogin login = this;
			AsyncLogin asyncLogin = new AsyncLogin(this, new AsyncDelegateLogin() {
				
				@Override
				public void onSuccess(final CurrentUser currentUser) {
					
					// On the UI thread the button is re-enabled and the password cleared; the main
					// handler then stores the last login ID, opens ActivityMyInfoEx with isUILogin
					// set, and only after that dismisses the progress dialog.
					runOnUiThread(new Runnable() {			
						public void run() {
							targetView.setEnabled(true);
							editText_pw.setText("");
							
							// Dismiss the progress dialog			
	                		CSHubInternal.getInstance().getMainHandler().post(new Runnable() {
			        			public void run() {
				        			CSHub.setLastLoginID(editText_id.getText().toString());
				        			
				        			Intent intent = new Intent(getParent(), ActivityMyInfoEx.class);
				        			intent.putExtra("isUILogin", true);
				        			
				        			TabGroupActivity parentActivity = (TabGroupActivity)getParent();
		
				                	parentActivity.startChildActivity(ActivityMyInfoEx.class.getSimpleName(), intent);
		
				    				UIAssistance.dismissProgressDialog();
			        			}
		        			});
						}
					});
												
					// clear the stored Facebook session
					SessionStore.clear(login);
					
					// pass the logged-in user's data to the native side
    				HubParamFactory hpf = new HubParamFactory();
    				
    				// The eleven user fields are added in the numbered order, and
    				// callHubAddUserData receives the collected data together with its count.
    				hpf.AddParam(currentUser.uid); 				//1
    				hpf.AddParam(currentUser.nickname);			//2
    				hpf.AddParam(currentUser.comment);			//3 
    				hpf.AddParam(currentUser.status);			//4
    				hpf.AddParam(currentUser.gender); 			//5
    				hpf.AddParam(currentUser.bloodtype);		//6
    				hpf.AddParam(currentUser.friendtype);		//7
    				hpf.AddParam(currentUser.countryCode);		//8
    				hpf.AddParam(currentUser.countryName);		//9
    				hpf.AddParam(currentUser.pubavatar);		//10
    				hpf.AddParam(currentUser.privavatar);		//11
    				
    				// If the native method is not linked, the UnsatisfiedLinkError is caught so
    				// the Login callback with code 0 is still posted.
    				try {
    					
    					HubConstant.callHubAddUserData(hpf.GetData(), hpf.GetDataCount());
	    				
					} catch (UnsatisfiedLinkError e) {
					}
    				
					HubConstant.postHandlerForCallback(CSHubType.HubCommandType.HubCommandType_Login, 0);
				}
				
				@Override
				public void onFail(Object returnObj, String code, final String message) {

					// On failure the dialog is dismissed, the message from the delegate is
					// toasted, the button re-enabled and the password cleared; the keyboard is
					// then requested for the password box and the Login callback is posted with
					// -1.
					runOnUiThread(new Runnable() {			
						public void run() {
							UIAssistance.dismissProgressDialog();
							
							UIAssistance.showToast(getParent(), message);
							
							targetView.setEnabled(true);
							editText_pw.setText("");
						}
					});
					
					InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				 	mgr.showSoftInput(editText_pw, InputMethodManager.SHOW_IMPLICIT);
				 	
				 	HubConstant.postHandlerForCallback(CSHubType.HubCommandType.HubCommandType_Login, -1);
				}		
			});
			
			// The password is stored in HubConstant before the request is sent.
			HubConstant.setJoinTempPassword(pw);
			
			CSHubInternal.log("mj", "setJoinTempPassword in ActivityLogin");
			
			// lastLoginID is updated before the result is known, so a later onResume prefills this
			// ID even if the login fails.
			lastLoginID = id;
			asyncLogin.request(id, pw);
			
		}
		else {
			UIAssistance.showToast(getParent(), getString(Resource.R("R.string.HUB_ERRORMSG_LOGIN_CORRECTLY")));
			targetView.setEnabled(true);
		}
    }
		
    public void clickBtnJoin(View v){
    	Dashboard.startJoinPage(getParent());
    }
    
	public void clickForgetPassword(View targetView){
		// open the forgot-password page in the browser
		Intent i = new Intent(android.content.Intent.ACTION_VIEW);
		// The forgot-password URL from HubConstant is opened with ACTION_VIEW, started from the
		// parent tab activity.
		Uri u = Uri.parse(HubConstant.HubGetForgotURL());
		i.setData(u);
		getParent().startActivity(i);   	
    }

	@Override
	void handleActivityResult(int requestCode, int resultCode, Intent intent) {
	}
	
	@Override
	protected void onDestroy() {
		// View references are cleared and the view tree recycled before super.onDestroy.
		editText_id = null;
		editText_pw = null;
		hub_version = null;
		hub_login_window = null;
		
		Util.recursiveRecycle(this.getWindow().getDecorView());
		super.onDestroy();
	}
}
