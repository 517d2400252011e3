package com.daldavel.hub.api;

import android.app.Activity;

import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.LocalStorage;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.rosemary.RosemarySharedData;

/** 
 * CSHub is a library for connecting to the HUB server.
 * It provides the basic interface of the library.
 */
public class CSHub {
    
    /**
     * Must run before any other static call here, since they all go through
     * CSHubInternal.getInstance().
     */
    public static void initialize(Activity ac, CSHubSettings settings, CSHubDelegate delegate) {
        CSHubInternal.initialize(ac, settings, delegate);
    }
    
    public static void useTestServer(){
        RosemarySharedData.useTestServer();
    }

    /*
     * Like a setter property, stores the last login account ID in local storage.
     */
    public static boolean setLastLoginID(String id) {
        // Reads the main activity from the internal instance, so initialize must have been called
        // before this; the return value is always true.
        LocalStorage.setDataValueWithKey(CSHubInternal.getInstance()
                .getMainActivity(), LocalStorage.KEY_LAST_LOGIN_ID, id);
        return true;
    }
    
    public static void loginUser(CurrentUser currentUser) {
        CSHubInternal.getInstance().loginUser(currentUser);
    }
    
    public static void logoutUser() {
        CSHubInternal.getInstance().logoutUser();
    }
    
    public static CurrentUser getCurrentUser() {
        return CSHubInternal.getInstance().getCurrentUser();
    }
    
    public static boolean isUserLoggedIn() {
        return CSHubInternal.getInstance().isUserLoggedIn();
    }
    

}
