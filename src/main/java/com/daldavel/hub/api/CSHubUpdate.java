/*
 * Sends user status changes and timed updates through RosemaryWSUpdate, turning the status-change
 * reply map into callbacks on the given delegate. One shared instance keeps the time of the last
 * update() call, which the next call passes on.
 */
package com.daldavel.hub.api;

import com.daldavel.hub.api.asyncdelegate.AsyncDelegateBasic;
import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.rosemary.RosemaryWSUpdate;
import com.daldavel.hub.util.Util;

import java.util.Date;
import java.util.HashMap;

/**
* Sends user status changes and updates to the HUB server.
*/
public class CSHubUpdate {
    private static CSHubUpdate sInstance = null;
    /**
     * Holds the creation time until the first update(), then the time of the previous update()
     * call.
     */
    private Date date = new Date();
    
    private CSHubUpdate() {}
    
    public static CSHubUpdate getInstance() {
        if (sInstance == null) {
            sInstance = new CSHubUpdate(); 
        }
        return sInstance;
    }
    
    public void changeStatus(CurrentUser currentUser, boolean isConnect, AsyncDelegateBasic mDelegate) {
        RosemaryWSUpdate rosemaryWSUpdate = new RosemaryWSUpdate();
        HashMap<String, String> returnObj = rosemaryWSUpdate.statusChange(currentUser, isConnect);
        
        // A disconnect reply goes to onSuccess without any check of its result.
        if(!isConnect) {
            mDelegate.onSuccess(returnObj);
        }
        else {
            // Only a result of exactly "100" counts as success for a connect.
            if (returnObj.containsKey ("result") && returnObj.get("result").equals("100")) {
                mDelegate.onSuccess(returnObj);
            }
            else {
                String code = "";
                String msg = "";
                
                // Result keys win over error keys; if only "resultmsg" is present, code becomes
                // null.
                if (returnObj.containsKey ("result") || returnObj.containsKey ("resultmsg")) {
                    code = returnObj.get("result"); 
                    try {
                        // Takes the element at index 1 of the list split on "|"; if the split or
                        // index fails, msg stays empty.
                        msg = Util.stringToArrayListByToken(returnObj.get("resultmsg"), "|").get(1);
                    } catch (Exception e) {
                    }
                    
                }
                else if (returnObj.containsKey ("errorcode") || returnObj.containsKey ("errormsg")) {
                    code = returnObj.get("errorcode");
                    msg = returnObj.get("errormsg");
                }
                // With none of the four keys present, both code and msg reach onFail as empty
                // strings.
                mDelegate.onFail(returnObj, code, msg);
            }
        }        
    }
    
    public void update(CurrentUser currentUser) {
        RosemaryWSUpdate rosemaryWSUpdate = new RosemaryWSUpdate();
        // Sends the time stored before this call, then resets it, so each call covers the span
        // since the previous one.
        rosemaryWSUpdate.update(currentUser, date);
        date = new Date();
    }
}
