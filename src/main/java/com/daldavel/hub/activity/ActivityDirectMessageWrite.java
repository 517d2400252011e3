package com.daldavel.hub.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.daldavel.hub.api.CSHub;
import com.daldavel.hub.api.async.AsyncDMWrite;
import com.daldavel.hub.api.asyncdelegate.AsyncDelegateDMWrite;
import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.resource.dm.Attachment;
import com.daldavel.hub.api.resource.dm.DirectMessage;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.internal.UIAssistance;
import com.daldavel.hub.util.Util;

public class ActivityDirectMessageWrite extends Activity {

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so the window uses the hub style.
		setTheme(Resource.R("R.style.HubTheme"));
		super.onCreate(savedInstanceState);
		setContentView(Resource.R("R.layout.hub_activity_direct_message_write"));
	}
	
	public void clickBtnImage(View v) {
		CSHubInternal.log("mj", "Image 첨부");
	}
	
	public void clickBtnSend(View v) {
		// Sending is allowed only for a logged-in user; otherwise a toast is shown and nothing is
		// sent.
		if(CSHub.isUserLoggedIn() == true) {
			CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
			
			// The avatar bitmap is attached as the message image; the Base64 and MD5 values
			// computed from it are not passed on.
			Bitmap pubBitmap = currentUser.getPubavatarBitmap();
			byte[] pubByteArr = Util.getByteArrFromBitmap(pubBitmap);
			String pubBase64 =  new String(Util.encodeBase64(pubByteArr));
			String pubMD5 = Util.getMD5Hash(pubByteArr);
			
			DirectMessage directMessage = new DirectMessage();
			directMessage.setOpponentUserUid("2192792");
			directMessage.setMsgContext("전립선왕자");
			
			Attachment attachment = new Attachment();
			attachment.setImg(pubBitmap);
			directMessage.setAttachment(attachment);
					
			AsyncDMWrite asyncDMWrite = new AsyncDMWrite(this, new AsyncDelegateDMWrite() {
				@Override
				public void onSuccess(Object returnObj) {

				}
				@Override
				public void onFail(Object returnObj, String errorCode, String errorMsg) {

				}
			});
			// Both delegate callbacks are empty, so neither success nor failure changes the
			// screen.
			asyncDMWrite.request(currentUser, directMessage, false);
			
		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					UIAssistance.showToast(ActivityDirectMessageWrite.this, "폴스트 로그인");
				}
			});
		}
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
	protected void onRestart() {
		super.onRestart();
	}
    
    @Override
	protected void onStop() {
		super.onStop();
	}

}
