/*
 * Logs the current user out on a background thread and reports to an AsyncDelegateLogout. It sends
 * the CSHubInternal current user, or a fresh CurrentUser when there is none, to
 * RosemaryWSAuth.setLogout. It clears the local login through logoutUser whether or not the server
 * returns result "100", and then calls onSuccess or onFail.
 */
package com.daldavel.hub.api.async;

import android.content.Context;

import com.daldavel.hub.api.asyncdelegate.AsyncDelegateLogout;
import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.rosemary.RosemaryWSAuth;
import com.daldavel.hub.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class AsyncLogout 
{	
	Context mContext;
	AsyncDelegateLogout mDelegate;
	
	public AsyncLogout(Context context, AsyncDelegateLogout delegate) {
		
		mContext 	= context;
		mDelegate  	= delegate;
	}
		
	public void request() {
		
		Thread t = new Thread(new Runnable() {

			@Override 
			public void run() {
				
				CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
				
				RosemaryWSAuth rosemaryWSAuth = new RosemaryWSAuth();
				
				// With no logged-in user, a blank CurrentUser is still sent, so the server call
				// and a delegate callback happen either way.
				if(currentUser == null)
					currentUser = new CurrentUser();
				
				HashMap<String,String> returnObj = rosemaryWSAuth.setLogout(currentUser);
				
				if((returnObj.containsKey("result")) && (returnObj.get("result").equals("100")))
				{
					CSHubInternal.getInstance().logoutUser();
					mDelegate.onSuccess(currentUser);
				}
				else
				{
					String result = "";
                    String resultMsg = "";
                    
                    if(returnObj.containsKey("result") || returnObj.containsKey("resultmsg")) {
                        result = returnObj.get("result");                
                        try {
                            ArrayList<String> tempArray = Util.stringToArrayListByToken(returnObj.get("resultmsg"), "|");
                            // If this throws, resultMsg stays an empty string, because this class
                            // has no fallback message.
                            resultMsg = tempArray.get(1);
                        } catch (Exception e) {
                        }
                        
                    }
                    else if(returnObj.containsKey("errorcode") || returnObj.containsKey("errormsg")) {
                        result 		= returnObj.get("errorcode");                
                        resultMsg 	= returnObj.get("errormsg");    
                    }
                    
					// Force Logout.
					CSHubInternal.getInstance().logoutUser();
					
					// onFail comes after logoutUser, so on this path the delegate finds the local
					// login already cleared.
					mDelegate.onFail(returnObj, result, resultMsg);
				}
				
				// Runs after either branch, leaving the instance without context or delegate.
				mContext = null;
				mDelegate = null;
			}
		});
		t.start();
	}
	

}
