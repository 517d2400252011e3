/*
 * Bridges a native game layer and a Java social-hub SDK. Native code calls these static entry
 * points, which check the init and login state, start SDK requests or dashboard screens, and
 * return a status code at once. Results arrive later through the HubCallback and HubEventCallback
 * overloads. These pack data into HubParamFactory string arrays and queue native callbacks on the
 * game's GL thread, or call them directly when no GL view is found. All state is static and
 * shared: the activity, the init flag, the encrypted stored password, staged direct-message
 * attachments, the last search results and the game-data manager. HubInitializeJNI must run before
 * HubInitialize, and many entry points return M_E_NOTSUP until HubInitialize has run.
 */
package com.daldavel.hub.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.ImageButton;

import com.daldavel.hub.api.CSHub;
import com.daldavel.hub.api.CSHubDelegate;
import com.daldavel.hub.api.CSHubSettings;
import com.daldavel.hub.api.CSHubType;
import com.daldavel.hub.api.CSHubUpdate;
import com.daldavel.hub.api.async.AsyncDMRead;
import com.daldavel.hub.api.async.AsyncDMWrite;
import com.daldavel.hub.api.async.AsyncFriendProfile;
import com.daldavel.hub.api.async.AsyncFriendRequest;
import com.daldavel.hub.api.async.AsyncFriendRequestAction;
import com.daldavel.hub.api.async.AsyncFriendSearch;
import com.daldavel.hub.api.async.AsyncLastLoginInfo;
import com.daldavel.hub.api.async.AsyncLogin;
import com.daldavel.hub.api.async.AsyncLogout;
import com.daldavel.hub.api.async.AsyncSessionKeyLogin;
import com.daldavel.hub.api.asyncdelegate.AsyncDelegateBasic;
import com.daldavel.hub.api.asyncdelegate.AsyncDelegateDMRead;
import com.daldavel.hub.api.asyncdelegate.AsyncDelegateDMWrite;
import com.daldavel.hub.api.asyncdelegate.AsyncDelegateFriendProfile;
import com.daldavel.hub.api.asyncdelegate.AsyncDelegateFriendRequest;
import com.daldavel.hub.api.asyncdelegate.AsyncDelegateFriendRequestAction;
import com.daldavel.hub.api.asyncdelegate.AsyncDelegateFriendSearch;
import com.daldavel.hub.api.asyncdelegate.AsyncDelegateLastLoginInfo;
import com.daldavel.hub.api.asyncdelegate.AsyncDelegateLogin;
import com.daldavel.hub.api.asyncdelegate.AsyncDelegateLogout;
import com.daldavel.hub.api.asyncdelegate.AsyncDelegateSessionKeyLogin;
import com.daldavel.hub.api.resource.CountryFlag;
import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.FriendsManager;
import com.daldavel.hub.api.resource.GameData;
import com.daldavel.hub.api.resource.GameDataManager;
import com.daldavel.hub.api.resource.GameItem;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.resource.TempUser;
import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.api.resource.dm.Attachment;
import com.daldavel.hub.api.resource.dm.DirectMessage;
import com.daldavel.hub.api.resource.dm.GameInviteDM;
import com.daldavel.hub.api.resource.dm.GameItemDM;
import com.daldavel.hub.api.resource.dm.MessageViaInfo;
import com.daldavel.hub.api.ui.Dashboard;
import com.daldavel.hub.api.ui.Notification;
import com.daldavel.hub.facebook.SessionStore;
import com.daldavel.hub.httpclient.HttpClient;
import com.daldavel.hub.httpclient.RosemaryHttp;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.jni.HubParamFactory;
import com.daldavel.hub.rosemary.RosemarySharedData;
import com.daldavel.hub.rosemary.RosemaryType;
import com.daldavel.hub.rosemary.RosemaryWSAuth;
import com.daldavel.hub.util.CryptoAES;
import com.daldavel.hub.util.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class HubConstant {
	/**
	 * Set by HubInitializeJNI. Every UI post, resource lookup and GL-view lookup in this class
	 * goes through this activity, so it must be set before any other entry point is called.
	 */
	public static Activity mainActivity = null;
		
	/**
	 * Passed into CSHubSettings only when HubInitialize builds the settings, so changing it after
	 * initialisation has no effect on the running hub.
	 */
	public static String APPID = "YOUR_APP_ID";
	
	/**
	 * Raised by HubInitialize and cleared by HubUninitialize. It stops a second initialisation,
	 * and while it is false many entry points return M_E_NOTSUP or false.
	 */
	protected static boolean isHubInit = false;
	
	/**
	 * Set to true only by HubShowLogin when it opens the home tab instead of the join page;
	 * nothing in this class clears it.
	 */
	protected static boolean isForwardingActivityLogin = false;
	
	public static boolean isShowChangeAvatarActionSheet = false;
	
	/**
	 * Holds the ActivityInfo constant produced by getAndroidOrientationWithDisplayOrientation, not
	 * the raw code passed to HubInitialize or HubChangeOrientation.
	 */
	protected static int hubOrientation = 0; //0 : Landscape  1: Portrait
	
	/**********************************
	 *  Login unRegistered user
	 **********************************/
	private static String joinTempUsername = null;
	/**
	 * Holds the password only in its encrypted, Base64 form as written by setJoinTempPassword.
	 * HubGetPassword returns it unchanged, and getJoinTempPassword turns it back into plain text.
	 */
	private static String joinTempPassword = null;
	private static String joinTempEmail = null;
	
	/**
	 * Stores the value as given; passing null makes isExistJoinTempUsername report false again.
	 */
	public static void setJoinTempUsername( String linkUid ) {
		joinTempUsername = linkUid;
	}
	
	public static String getJoinTempUsername() {
		return joinTempUsername;
	}
	
	/**
	 * Tests only for null, so an empty string still counts as a stored username.
	 */
	public static boolean isExistJoinTempUsername() {
		if( joinTempUsername != null ) {
			return true;
		}
		return false;
	}

	public static void setJoinTempEmail( String linkUid ) {
		joinTempEmail = linkUid;
	}
	
	public static String getJoinTempEmail() {
		return joinTempEmail;
	}
	
	/**
	 * Same null-only test as the username check: an empty email still counts as present.
	 */
	public static boolean isExistJoinTempEmail() {
		if( joinTempEmail != null ) {
			return true;
		}
		return false;
	}
	
	/**
	 * Encrypts the plain password with CryptoAES, keyed by the device UDID from CSHubInternal. It
	 * then Base64-encodes the UTF-8 bytes of the cipher text and stores the result in
	 * joinTempPassword. Any exception leaves the field null. The stored value is also returned, so
	 * a caller can later pass it back to HubLoginEx with isPasswordEncrypted set.
	 */
	public static String setJoinTempPassword( String linkUid ) {
		try {
    		CryptoAES crypto = new CryptoAES();
    		joinTempPassword =  new String( Util.encodeBase64(crypto.encrypt( CSHubInternal.getInstance().getUDID(), linkUid ).getBytes("UTF-8")) );
    	} catch( Exception e ){
    		joinTempPassword = null;
    	} 
		return joinTempPassword;
	}
	
	/**
	 * Decrypts whatever is stored now; returns null when nothing was stored or decryption fails.
	 */
	private static String getJoinTempPassword() {
    	return getJoinTempPassword(joinTempPassword);
    }
    
    /**
     * Reverses setJoinTempPassword: Base64-decodes pw, reads the bytes as UTF-8 and decrypts them
     * with the same UDID key. Any exception, including the NullPointerException from a null pw, is
     * swallowed and yields null.
     */
    private static String getJoinTempPassword(String pw) {
    	String join_pw =  null;
    	try {
    		CryptoAES crypto = new CryptoAES();
    		join_pw = crypto.decrypt( CSHubInternal.getInstance().getUDID(), new String( Util.decodeBase64(pw.getBytes()), "UTF-8" ) );
    	} catch( Exception e ){
    	} 
    	return join_pw;
    }
	
	/**
	 * Maps the game's orientation code to an ActivityInfo constant. 0 gives
	 * SCREEN_ORIENTATION_PORTRAIT and 4 gives SCREEN_ORIENTATION_LANDSCAPE. 8, or any other value,
	 * keeps the SCREEN_ORIENTATION_SENSOR default.
	 */
	public static int getAndroidOrientationWithDisplayOrientation( int nOrientationDirection ) {
		int orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
		
    	switch (nOrientationDirection) {
			case 0:
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case 4:
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			case 8:
				orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
				break;
			default:
				break;
    	}
    	return orientation;
	}
	
	
	/**
	 * Native entry points implemented in the game's shared library. The callback pair takes an int
	 * type, an error code, a string array and its element count. The event pair takes the same
	 * without an error code. The WithParam variants also forward a caller-supplied int. Calling
	 * any of them before the library is loaded throws UnsatisfiedLinkError, which the HubCallback
	 * and HubEventCallback helpers swallow.
	 */
	private native static void callHubCallback(int type, int errorCode, String[] userdata, int size);
	private native static void callHubCallbackWithParam(int type, int errorCode, String[] userdata, int size, int param);
	private native static void callHubEventCallback(int type, String[] userdata, int size);
	private native static void callHubEventCallbackWithParam(int type, String[] userdata, int size, int param);
	/**
	 * Hands a packed user record to native code and returns a string from it. getUserProfile
	 * forwards that string inside its callback data.
	 */
	public native static String callHubAddUserData(String[] userdata, int size);
	public native static void callHubAddUserAvatar(String UID, String strAvatarType, byte[] data);
	private native static void callCSHubInitialize();
	
	/**
	 * Must be the first call from native code: it records the activity that HubInitialize and
	 * every UI helper rely on, then runs the native side's own initialisation.
	 */
	public static void HubInitializeJNI( Activity ac ) {
		mainActivity = ac;
		callCSHubInitialize();
	}
	
	/**
	 * Acts once per init cycle; while isHubInit is true, later calls do nothing and still return
	 * 0. The game code is formatted as a decimal string, so 1234 becomes "1234". The settings are
	 * built with APPID and an empty option map, and a delegate is registered that only forwards
	 * dashboard open and close as native events.
	 */
	public static int HubInitialize( final int nGameCode, int orientation ) {
		if( !isHubInit ) {
		CSHubInternal.log("mj", "HubInitialize");
		String gameIndex = String.format("%d", nGameCode);
        HashMap<String, Object> options = new HashMap<String, Object>();
        CSHubSettings settings = new CSHubSettings(mainActivity,
                gameIndex,
                APPID,
                options);

        // Login and logout notifications are ignored here, because login results reach native code
        // through each request's own callback. Dashboard appear and disappear go through
        // postHandlerForEventCallback, which starts a new thread, so native code gets them
        // asynchronously rather than on the UI thread.
        CSHubDelegate delegate = new CSHubDelegate() {
            @Override
            public void userLoggedIn(CurrentUser user) {
            }

            @Override
            public void userLoggedOut(User user) {
            }

            @Override
            public void onDashboardAppear() {
            	postHandlerForEventCallback(CSHubType.HubEventType.HubEventType_MainOpen);
            }

            @Override
            public void onDashboardDisappear() {
            	postHandlerForEventCallback(CSHubType.HubEventType.HubEventType_MainClose);
            }
        };

        // The orientation is stored and the flag raised only after CSHub.initialize returns. An
        // exception there leaves isHubInit false, so a later call can try again.
        CSHub.initialize(mainActivity, settings, delegate);
        hubOrientation = getAndroidOrientationWithDisplayOrientation(orientation);
        isHubInit = true;
        // Attaching the hub icon touches views, so it is posted to the UI thread. By the time it
        // runs, isHubInit is already true.
        mainActivity.runOnUiThread(new Runnable() {
            public void run() {
            	new HubIconAttacher().run();
            }
        });
		}
        return 0;
	}
	
	
	/**
	 * Clears the shared Rosemary data and drops the init flag so HubInitialize can run again. It
	 * runs without checking whether the hub was initialised.
	 */
	public static int HubUninitialize() {
		RosemarySharedData.unInit();
		isHubInit = false;
		return 0;
	}
	
	/**
	 * Only replaces the stored orientation constant; nothing in this method applies it to the
	 * activity.
	 */
	public static int HubChangeOrientation( int orientation ) {
		if( !isHubInit ) {
			return CSHubType.M_E_NOTSUP;
		}
		hubOrientation = getAndroidOrientationWithDisplayOrientation(orientation);
		return 0;
	}
	
	/**
	 * Any exception from CSHub.useTestServer is reported as M_E_NOTSUP, the same code used when
	 * the hub is not initialised.
	 */
	public static int HubUseTestServer() {
		if( !isHubInit ) {
			return CSHubType.M_E_NOTSUP;
		}
		try {
			CSHub.useTestServer();
		} catch( Exception e ){
			return CSHubType.M_E_NOTSUP;
		}
		return 0;
	}
	
	/**
	 * Positions 0 to 3 map to top-left, top-right, bottom-left and bottom-right; any other value
	 * falls back to top-right. The work is posted to the UI thread, so the returned 0 only means
	 * the request was queued.
	 */
	public static int HubShowHubIcon(final int nPosition) {
		if( !isHubInit ) {
			return CSHubType.M_E_NOTSUP;
		}
		mainActivity.runOnUiThread(new Runnable() {
            public void run() {
            	if( nPosition == 0 ) {
            		Dashboard.showHubIcon(CSHubType.IconPositionType.HubIconPositionType_TopLeft);
            	} else if( nPosition == 1 ) {
            		Dashboard.showHubIcon(CSHubType.IconPositionType.HubIconPositionType_TopRight);
            	} else if( nPosition == 2 ) {
            		Dashboard.showHubIcon(CSHubType.IconPositionType.HubIconPositionType_BottomLeft);
            	} else if( nPosition == 3 ) {
            		Dashboard.showHubIcon(CSHubType.IconPositionType.HubIconPositionType_BottomRight);
            	} else {
            		Dashboard.showHubIcon(CSHubType.IconPositionType.HubIconPositionType_TopRight);
            	}
            	
            	// The button is looked up by resource name in the app's own package, so the
            	// activity's current layout must contain a view with that name.
            	int btnid = mainActivity.getResources().getIdentifier("com2ushubbutton", "id", mainActivity.getPackageName());
        		ImageButton hubbutton = (ImageButton)mainActivity.findViewById(btnid);
        		hubbutton.setVisibility( View.VISIBLE );
            }
        });
		return 0;
	}
	
	/**
	 * Uses GONE rather than INVISIBLE, so the button gives up its layout space, and
	 * HubIsShowHubIcon then reports false.
	 */
	public static int HubHideHubIcon() {
		if( !isHubInit ) {
			return CSHubType.M_E_NOTSUP;
		}
		mainActivity.runOnUiThread(new Runnable() {
            public void run() {
            	int btnid = mainActivity.getResources().getIdentifier("com2ushubbutton", "id", mainActivity.getPackageName());
        		ImageButton hubbutton = (ImageButton)mainActivity.findViewById(btnid);
        		hubbutton.setVisibility( View.GONE );
            }
        });
		return 0;
	}
	
	private static ImageButton findViewById(int btnid) {
		return null;
	}

	/**
	 * Reads visibility at once on the calling thread, with no init check, so a show or hide still
	 * waiting on the UI thread is not reflected yet.
	 */
	public static boolean HubIsShowHubIcon() {
		int btnid = mainActivity.getResources().getIdentifier("com2ushubbutton", "id", mainActivity.getPackageName());
		ImageButton hubicon = (ImageButton)mainActivity.findViewById(btnid);
		if( hubicon.getVisibility() == View.VISIBLE ) {
			return true;
		}
		return false;
	}
	
	/**
	 * Opens the dashboard on its games tab from the UI thread; 0 only means the request was
	 * posted.
	 */
	public static int HubShowMoreGames() {
		if( !isHubInit ) {
			return CSHubType.M_E_NOTSUP;
		}
		mainActivity.runOnUiThread(new Runnable() {
            public void run() {
            	Dashboard.open(Dashboard.TAB_GAMES);
            }
        });
		return 0;
	}
	
	/**
	 * Always returns -1 without touching the hub; the same holds for the avatar variant below.
	 */
	public static int HubShowPrivateProfile() {
		return -1;
	}
	
	public static int HubShowPrivateProfileAndChangePublicAvatar() {
		return -1;
	}
	
	/**
	 * Needs both an initialised hub and a logged-in user; M_E_ACCESS is the code for a missing
	 * login.
	 */
	public static int HubShowFindFriends() {
		if( !isHubInit ) {
			return CSHubType.M_E_NOTSUP;
		}
		if( !CSHub.isUserLoggedIn() ) {
			return CSHubType.M_E_ACCESS;
		}
		mainActivity.runOnUiThread(new Runnable() {
            public void run() {
            	Dashboard.startSearchFriendsPage(mainActivity);
            }
        });
		return 0;
	}
	
	/**
	 * Builds a bare User carrying only the id as a decimal string, so 42 becomes "42", and opens
	 * that profile page on the UI thread.
	 */
	public static int HubShowUserProfile( final long uniqueUserId ) {
		if( !isHubInit ) {
			return CSHubType.M_E_NOTSUP;
		}
		if( !CSHub.isUserLoggedIn() ) {
			return CSHubType.M_E_ACCESS;
		}
		mainActivity.runOnUiThread(new Runnable() {
            public void run() {
            	User mFriend = new User();
            	mFriend.uid = String.valueOf(uniqueUserId);
            	Dashboard.startProfilePage(mainActivity, mFriend);
            }
        });
		return 0;
	}
	
	/**
	 * Returns the same fixed text no matter which earlier call failed.
	 */
	public static String HubGetErrorMessage() {
		return "error msg.";
	}
	
	/**
	 * M_E_ISCONN is returned only when the logged-in user is not temporary, so a temporary user
	 * can still reach the login screens. With isStartMainPage true the join page opens. Otherwise
	 * isForwardingActivityLogin is set and the home tab opens.
	 */
	public static int HubShowLogin( boolean isStartMainPage ) {
		CSHubInternal.log("mj", "HubShowLogin");
		if( !isHubInit ) {
			return CSHubType.M_E_NOTSUP;
		}
		if( CSHub.isUserLoggedIn() && (CSHubInternal.getInstance().getCurrentUser().isTemp() == false) ) {
			return CSHubType.M_E_ISCONN;
		}
		if( isStartMainPage ) {
			mainActivity.runOnUiThread(new Runnable() {
				public void run() {
					Dashboard.startJoinPage(mainActivity);
				}
			});
        } 
		else {
			isForwardingActivityLogin = true;
        	mainActivity.runOnUiThread(new Runnable() {
				public void run() {
					Dashboard.open(Dashboard.TAB_HOME);
				}
			});
    	}
		return 0;
	}
	
	/**
	 * Closes the dashboard on the calling thread, without the init check.
	 */
	public static int hubHideLogin() {
		Dashboard.close();
		return 0;
	}
	
	public static boolean hubIsShowLogin() {
		return Dashboard.isOpen();
	}
	
	/**
	 * Returns 0 once the request starts; the real outcome arrives later through HubCallback with
	 * callbackType. On success the plain password is stored encrypted and the session store is
	 * cleared. Eleven user fields are then packed in a fixed order and handed to native code
	 * before the success callback is queued.
	 */
	public static int HubLogin( final int callbackType, final String username, final String password ) {
		if( !isHubInit ) {
			return CSHubType.M_E_NOTSUP;
		}
		if( CSHubInternal.getInstance().isUserLoggedIn() ) {
			return CSHubType.M_E_ISCONN; //Already logged in.
		}
		// Server code "200" and "210" both map to -36, "220" maps to -66, and any other or null
		// code maps to -1.
		AsyncLogin asyncLogin = new  AsyncLogin( mainActivity, new AsyncDelegateLogin() {
                    @Override
                    public void onSuccess( CurrentUser currentUser ) {
                        setJoinTempPassword( password );
                        SessionStore.clear(mainActivity);
                        HubParamFactory hpf = new HubParamFactory();
                        hpf.AddParam(currentUser.uid);
                        hpf.AddParam(currentUser.nickname);
                        hpf.AddParam(currentUser.comment);
                        hpf.AddParam(currentUser.status);
                        hpf.AddParam(currentUser.gender);
                        hpf.AddParam(currentUser.bloodtype);
                        hpf.AddParam(currentUser.friendtype);
                        hpf.AddParam(currentUser.countryCode);
                        hpf.AddParam(currentUser.countryName);
                        hpf.AddParam(currentUser.pubavatar);
                        hpf.AddParam(currentUser.privavatar);
                        // The user record is passed to native code synchronously, while the
                        // success callback is queued afterwards.
                        callHubAddUserData(hpf.GetData(), hpf.GetDataCount() );
                        HubCallback( callbackType, 0, null );
                    }
                    @Override
                    public void onFail( Object returnObj, String code, String message ) {
                    	if( code != null && code.equals("200") ) {
                    		HubCallback( callbackType, -36, null );
                    	} else if( code != null && code.equals("210") ) {
                    		HubCallback( callbackType, -36, null );
                    	} else if( code != null && code.equals("220") ) {
                    		HubCallback( callbackType, -66, null );
                    	} else {
                    		HubCallback( callbackType, -1, null );
                    	}
                    }
        });
        asyncLogin.request( username, password );
		return 0;
	}
	
	
	/**
	 * Works like HubLogin, but the password may be the encrypted form returned by
	 * setJoinTempPassword or HubGetPassword. A welcome notification plays only when
	 * showAutoLoginView is true, the user is not temporary and the dashboard is closed. Error
	 * codes map as in HubLogin.
	 */
	public static int HubLoginEx(final int callbackType, final String username, final String password, final int passwordLen, final boolean isPasswordEncrypted, final boolean showAutoLoginView) {
		if( !isHubInit ) {
			return CSHubType.M_E_NOTSUP;
		}
		if( CSHubInternal.getInstance().isUserLoggedIn() ) {
			return CSHubType.M_E_ISCONN; //Already logged in.
		}
		AsyncLogin asyncLogin = new  AsyncLogin( mainActivity, new AsyncDelegateLogin() {
                    @Override
                    public void onSuccess( CurrentUser currentUser ) {
                    	if( showAutoLoginView && (currentUser.isTemp() == false) && (Dashboard.isOpen() == false) ) {
                    		Notification.playWelcome(currentUser.nickname, currentUser.getPubavatarBitmap());
                    	}
                    	// The password is decrypted again so that the plain value, not the
                    	// encrypted input, is re-encrypted and stored. If decryption yields null,
                    	// null is what gets passed to setJoinTempPassword.
                    	String decodedPassword;
                    	if( isPasswordEncrypted ) {
                    		decodedPassword = getJoinTempPassword(password);
                    	} else {
                    		decodedPassword = password;
                    	}
                    	
                        setJoinTempPassword( decodedPassword );
                        SessionStore.clear(mainActivity);
                        HubParamFactory hpf = new HubParamFactory();
                        hpf.AddParam(currentUser.uid);
                        hpf.AddParam(currentUser.nickname);
                        hpf.AddParam(currentUser.comment);
                        hpf.AddParam(currentUser.status);
                        hpf.AddParam(currentUser.gender);
                        hpf.AddParam(currentUser.bloodtype);
                        hpf.AddParam(currentUser.friendtype);
                        hpf.AddParam(currentUser.countryCode);
                        hpf.AddParam(currentUser.countryName);
                        hpf.AddParam(currentUser.pubavatar);
                        hpf.AddParam(currentUser.privavatar);
                        callHubAddUserData(hpf.GetData(), hpf.GetDataCount() );
                        HubCallback( callbackType, 0, null );
                    }
                    @Override
                    public void onFail( Object returnObj, String code, String message ) {
                    	if( code != null && code.equals("200") ) {
                    		HubCallback( callbackType, -36, null );
                    	} else if( code != null && code.equals("210") ) {
                    		HubCallback( callbackType, -36, null );
                    	} else if( code != null && code.equals("220") ) {
                    		HubCallback( callbackType, -66, null );
                    	} else {
                    		HubCallback( callbackType, -1, null );
                    	}
                    }
        });
		// Decryption happens before the request is sent; if it fails, the null result is what goes
		// to the server as the password.
		String decodedPassword;
		if( isPasswordEncrypted ) {
    		decodedPassword = getJoinTempPassword(password);
    	} else {
    		decodedPassword = password;
    	}
        asyncLogin.request( username, decodedPassword );
		return 0;
	}
	
	/**
	 * Logs in with the two ids and a session key instead of a password. Unlike the password
	 * logins, this path neither stores a password nor clears the session store. The welcome rule
	 * and error mapping match HubLoginEx with auto-login shown.
	 */
	public static int HubLoginWithSessionKey( final int callbackType, final long uniqueUserId, final long uniqueDeviceId, final String sessionKey ) {
		if( !isHubInit ) {
			return CSHubType.M_E_NOTSUP;
		}
		if( CSHubInternal.getInstance().isUserLoggedIn() ) {
			return CSHubType.M_E_ISCONN; //Already logged in.
		}
		final int btnid = mainActivity.getResources().getIdentifier("com2ushubbutton", "id", mainActivity.getPackageName());
		AsyncSessionKeyLogin asyncSessionKeyLogin = new  AsyncSessionKeyLogin( mainActivity, new AsyncDelegateSessionKeyLogin() {
                    @Override
                    public void onSuccess( CurrentUser currentUser ) {
                    	if( (currentUser.isTemp() == false) && (Dashboard.isOpen() == false) ) {
                    		Notification.playWelcome(currentUser.nickname, currentUser.getPubavatarBitmap());
                    	}
                        HubParamFactory hpf = new HubParamFactory();
                        hpf.AddParam(currentUser.uid);
                        hpf.AddParam(currentUser.nickname);
                        hpf.AddParam(currentUser.comment);
                        hpf.AddParam(currentUser.status);
                        hpf.AddParam(currentUser.gender);
                        hpf.AddParam(currentUser.bloodtype);
                        hpf.AddParam(currentUser.friendtype);
                        hpf.AddParam(currentUser.countryCode);
                        hpf.AddParam(currentUser.countryName);
                        hpf.AddParam(currentUser.pubavatar);
                        hpf.AddParam(currentUser.privavatar);
                        callHubAddUserData(hpf.GetData(), hpf.GetDataCount() );
                        HubCallback( callbackType, 0, null );
                    }
                    @Override
                    public void onFail( Object returnObj, String code, String message ) {
                    	if( code != null && code.equals("200") ) {
                    		HubCallback( callbackType, -36, null );
                    	} else if( code != null && code.equals("210") ) {
                    		HubCallback( callbackType, -36, null );
                    	} else if( code != null && code.equals("220") ) {
                    		HubCallback( callbackType, -66, null );
                    	} else {
                    		HubCallback( callbackType, -1, null );
                    	}
                    }
        });
		// Both ids are sent as decimal text, so 1001 becomes "1001". new String(sessionKey) throws
		// NullPointerException for a null key before any request is made.
		String mUid = new String( String.valueOf(uniqueUserId) );
		String mDid = new String( String.valueOf(uniqueDeviceId) );
		String mSessionkey = new String( sessionKey );
		asyncSessionKeyLogin.request( mUid, mDid, mSessionkey );
		return 0;
	}
	
	/**
	 * Reflects only the internal login state kept by CSHubInternal.
	 */
	public static boolean HubIsLogin() {
		if( CSHubInternal.getInstance().isUserLoggedIn() ) {
			return true;
		}
		return false;
	}
	
	/**
	 * When nobody is logged in, the local logout still runs and its exceptions are swallowed.
	 * Failure is then reported twice: through the -1 callback and the -1 return. Otherwise a
	 * server logout starts, and the session store is cleared only when it succeeds.
	 */
	public static int HubLogout( final int callbackType ) {
		CSHubInternal.log("mj", "logoutUser");
		if( !CSHubInternal.getInstance().isUserLoggedIn() ) {
			try {
				CSHubInternal.getInstance().logoutUser();
				CSHubInternal.log("mj", "logoutUser 1");
			} catch( Exception e ) {
				CSHubInternal.log("mj", "logoutUser 2");
			} finally  {
				CSHubInternal.log("mj", "logoutUser 3");
			}
			HubCallback( callbackType, -1, null );
			CSHubInternal.log("mj", "logoutUser 4");
			return -1;
		}			
            AsyncLogout asyncLogout = new  AsyncLogout( mainActivity, new AsyncDelegateLogout() {
                    @Override
                    public void onSuccess( User currentUser ) {
                    	SessionStore.clear(mainActivity);
                        HubCallback( callbackType, 0, null );
                    }
                    @Override
                    public void onFail( Object returnObj, String code, String message ) {
                    	HubCallback( callbackType, -1, null );
                    }
            });
            asyncLogout.request();
            return 0;
	}
	
	
	/**
	 * Fires the LoginCreate event from a new thread, so this call returns before native code sees
	 * the event.
	 */
	public static void HubLoginCreate() {
		new Thread(new Runnable() {
			public void run() {
				HubEventCallback(CSHubType.HubEventType.HubEventType_LoginCreate);
			}
		}).start();
	}
	
	/**
	 * The local logout runs on the caller's thread before the event thread is started.
	 */
	public static void HubLoginDestroy() {
		CSHubInternal.getInstance().logoutUser();
		CSHubInternal.log("mj", "HubLoginDestroy");
		new Thread(new Runnable() {
			public void run() {
				HubEventCallback(CSHubType.HubEventType.HubEventType_LoginDestroy);
			}
		}).start();
	}
	
	/**
	 * Runs the refresh on a new thread and returns 0 at once. The reply map's "result" is used
	 * when present; otherwise "errorcode : errormsg" is built. Only "100" counts as success: the
	 * "sessionkey" value then replaces the key on the current user object before the 0 callback.
	 * Anything else gives -1.
	 */
	public static int HubRefreshSessionKey( final int callbackType ) {
		new Thread(new Runnable() {
			public void run() {
				RosemaryWSAuth rosemaryWSAuth = new RosemaryWSAuth();
				CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
				HashMap<String, String> returnData = rosemaryWSAuth.setSessionKeyRefresh(currentUser);
        		String result = returnData.get("result");
        		if (returnData.containsKey("result")) {
        			result = returnData.get("result");
        		} else {
        			if (returnData.containsKey("errorcode") && returnData.containsKey("errormsg")) {
        				result = returnData.get("errorcode") + " : " + returnData.get("errormsg");
        			}
        		}
				if( result.equals("100") ) {
					String newSessionKey = returnData.get("sessionkey");
					currentUser.sessionkey = newSessionKey;
					HubCallback( callbackType, 0, null );
				} else {
					HubCallback( callbackType, -1, null );
				}
				
			}
		}).start();
		return 0;
	}
	
	/**
	 * These profile getters read straight from the current user object, with no init or login
	 * check.
	 */
	public static String HubGetUsername() {
		CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
		return currentUser.nickname;
	}
	
	public static String HubGetEmailAddress() {
		CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
		return currentUser.email;
	}
	
	public static String HubGetPhonenumber() {
		CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
		return currentUser.phonenumber;
	}
	
	public static String HubGetComment() {
		CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
		return currentUser.comment;
	}
	
	/**
	 * Only the ISO alpha-2 type yields a value. The alpha-3 and numeric types, or any other name,
	 * return null.
	 */
	public static String HubGetCountryCode( String strCountryCodeType ) {
		String mCountryCode = null;
		if( strCountryCodeType.equals( CSHubType.CountryCodeType.CountryCodeType_ISO3166_1_Alpha2.name() ) ) {
			CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
			mCountryCode = currentUser.countryCode;
		} else if( strCountryCodeType.equals( CSHubType.CountryCodeType.CountryCodeType_ISO3166_1_Alpha3.name() ) ) {
		} else if( strCountryCodeType.equals( CSHubType.CountryCodeType.CountryCodeType_ISO3166_1_Numeric.name() ) ) {
		}
		return mCountryCode;
	}
	
	public static String HubGetCountryName() {
		CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
		return currentUser.countryName;
	}
	
	/**
	 * Serialises the current user's flag bitmap in the requested format. JPEG and PNG are
	 * compressed at quality 100, and Native goes through Util.getByteArrFromBitmap. URL, Wrapper
	 * and any other type return null.
	 */
	public static byte[] HubGetCountryFlag( String strFlagType ) {
		byte[] byArry_bitmap = null;
		CSHubInternal.log("mj", "HubGetCountryFlag : " + strFlagType );
		CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
        
        CSHubType.HubImageType eImgType = CSHubType.getImageTypeByString(strFlagType);
        if( eImgType.equals(CSHubType.HubImageType.HubImageType_URL) ) {
        } else if( eImgType == CSHubType.HubImageType.HubImageType_Jpeg ) {
            // ByteArrayOutputStream keeps its bytes and close has no effect on it, so the order of
            // toByteArray and close does not matter.
            ByteArrayOutputStream fos = new ByteArrayOutputStream();
            currentUser.bmp_flag.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            byArry_bitmap = fos.toByteArray();
            try {
    			fos.close();
    		} catch (IOException e) {
    		}
        } else if( eImgType.equals(CSHubType.HubImageType.HubImageType_Png) ) {
        	ByteArrayOutputStream fos = new ByteArrayOutputStream();
            currentUser.bmp_flag.compress(Bitmap.CompressFormat.PNG, 100, fos);
            byArry_bitmap = fos.toByteArray();
            try {
    			fos.close();
    		} catch (IOException e) {
    		}
        } else if( eImgType.equals(CSHubType.HubImageType.HubImageType_Native) ) {
        	byArry_bitmap = Util.getByteArrFromBitmap(currentUser.bmp_flag);
        } else if( eImgType.equals(CSHubType.HubImageType.HubImageType_Wrapper) ) {
        } 
		
		return byArry_bitmap;
	}
	
	/**
	 * auth null or "0" maps to Everyone, "1" to FriendsOnly and "2" to OnlyMe; any other value
	 * returns null. Enum constant names are returned so native code can match them as text.
	 */
	public static String HubGetAccessLevelType() {
		CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
		if( (currentUser.auth == null) || (currentUser.auth.equals("0")) ) {
			return CSHubType.HubAccessLevelType.HubAccessLevelType_Everyone.name();
		} else if( currentUser.auth.equals("1") ) {
			return CSHubType.HubAccessLevelType.HubAccessLevelType_FriendsOnly.name();
		} else if( currentUser.auth.equals("2") ) {
			return CSHubType.HubAccessLevelType.HubAccessLevelType_OnlyMe.name();
		}
		
		return null;
	}
	
	
	/**
	 * "M", "F" and "U" map to the male, female and unknown names; any other value returns null.
	 */
	public static String HubGetGender() {
		CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
		if( currentUser.gender.equals("M") ) {
			return CSHubType.HubUserGenderType.HubUserGenderType_Male.name();
		} else if( currentUser.gender.equals("F") ) {
			return CSHubType.HubUserGenderType.HubUserGenderType_Female.name();
		} else if( currentUser.gender.equals("U") ) {
			return CSHubType.HubUserGenderType.HubUserGenderType_Unknown.name();
		}
		
		return null;
	}
	
	
	/**
	 * Returns an avatar of the current user as bytes. JPEG and PNG compress the bitmap at quality
	 * 100, and Native uses Util.getByteArrFromBitmap. URL returns the avatar URL string's bytes in
	 * the platform default charset. Wrapper returns null.
	 */
	public static byte[] HubGetAvatar( String strAvatarType, String strImageType ) {
		byte[] byArry_bitmap = null;
		CSHubType.HubUserAvatarType aAvatarType = CSHubType.getAvatarTypeByString( strAvatarType );
		CSHubType.HubImageType imgType = CSHubType.getImageTypeByString( strImageType );
		aAvatarType = CSHubType.HubUserAvatarType.HubUserAvatarType_Public;
		CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
		CSHubInternal.log("HubGetAvatar", String.valueOf(currentUser.privavatar)+ "/"+ currentUser.pubavatar);
		if( aAvatarType.equals(CSHubType.HubUserAvatarType.HubUserAvatarType_Private) ) {
			if( imgType.equals(CSHubType.HubImageType.HubImageType_Jpeg) ) {
				ByteArrayOutputStream fos = new ByteArrayOutputStream();
				currentUser.getPriavatarBitmap().compress(Bitmap.CompressFormat.JPEG, 100, fos);
	            byArry_bitmap = fos.toByteArray();
	            try {
	    			fos.close();
	    		} catch (IOException e) {
	    		}
			} else if( imgType.equals(CSHubType.HubImageType.HubImageType_Native) ) {
				byArry_bitmap = Util.getByteArrFromBitmap(currentUser.getPriavatarBitmap());
			} else if( imgType.equals(CSHubType.HubImageType.HubImageType_Png) ) {
				ByteArrayOutputStream fos = new ByteArrayOutputStream();
				currentUser.getPriavatarBitmap().compress(Bitmap.CompressFormat.PNG, 100, fos);
	            byArry_bitmap = fos.toByteArray();
	            try {
	    			fos.close();
	    		} catch (IOException e) {
	    		}
			} else if( imgType.equals(CSHubType.HubImageType.HubImageType_URL) ) {
				byArry_bitmap =  currentUser.privavatar.getBytes();
			} else if( imgType.equals(CSHubType.HubImageType.HubImageType_Wrapper) ) {
			}
		} else if( aAvatarType.equals(CSHubType.HubUserAvatarType.HubUserAvatarType_Public) ) {
			if( imgType.equals(CSHubType.HubImageType.HubImageType_Jpeg) ) {
				ByteArrayOutputStream fos = new ByteArrayOutputStream();
				currentUser.getPubavatarBitmap().compress(Bitmap.CompressFormat.JPEG, 100, fos);
	            byArry_bitmap = fos.toByteArray();
	            try {
	    			fos.close();
	    		} catch (IOException e) {
	    		}
			} else if( imgType.equals(CSHubType.HubImageType.HubImageType_Native) ) {
				byArry_bitmap = Util.getByteArrFromBitmap(currentUser.getPubavatarBitmap());
			} else if( imgType.equals(CSHubType.HubImageType.HubImageType_Png) ) {
				ByteArrayOutputStream fos = new ByteArrayOutputStream();
				currentUser.getPubavatarBitmap().compress(Bitmap.CompressFormat.PNG, 100, fos);
	            byArry_bitmap = fos.toByteArray();
	            try {
	    			fos.close();
	    		} catch (IOException e) {
	    		}
			} else if( imgType.equals(CSHubType.HubImageType.HubImageType_URL) ) {
				byArry_bitmap =  currentUser.pubavatar.getBytes();
			} else if( imgType.equals(CSHubType.HubImageType.HubImageType_Wrapper) ) {
			}
		}
		return byArry_bitmap;
	}
	
	
	/**
	 * null or "U" maps to Unknown; "A", "B", "AB" and "O" map to their own names; any other value
	 * returns null.
	 */
	public static String HubGetBloodtype() {
		CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
		if( (currentUser.bloodtype == null) || (currentUser.bloodtype.equals("U")) ) {
			return CSHubType.HubUserBloodType.HubUserBloodType_Unknown.name();
		} else if( currentUser.bloodtype.equals("A") ) {
			return CSHubType.HubUserBloodType.HubUserBloodType_A.name();
		} else if( currentUser.bloodtype.equals("B") ) {
			return CSHubType.HubUserBloodType.HubUserBloodType_B.name();
		} else if( currentUser.bloodtype.equals("AB") ) {
			return CSHubType.HubUserBloodType.HubUserBloodType_AB.name();
		} else if( currentUser.bloodtype.equals("O") ) {
			return CSHubType.HubUserBloodType.HubUserBloodType_O.name();
		}
		
		return null;
	}
	
	/**
	 * Long.parseLong throws NumberFormatException when uid is null or not a decimal number; the
	 * device-id getter below behaves the same way.
	 */
	public static long HubGetUniqueUserId() {
		CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
		return Long.parseLong(currentUser.uid);
	}
	
	public static long HubGetUniqueDeviceId() {
		CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
		return Long.parseLong(currentUser.did);
	}
	
	public static String HubGetSessionKey() {
		CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
		return currentUser.sessionkey;
	}
	
	/**
	 * Returns the encrypted Base64 form, which HubLoginEx accepts back when isPasswordEncrypted is
	 * true.
	 */
	public static String HubGetPassword() {
		return joinTempPassword;
	}
	
	/**
	 * Returns a fixed code; the setter below accepts any value, stores nothing and returns 0.
	 */
	public static String HubGetDefaultLanguage() {
		return "KR";
	}
	
	public static int HubSetDefaultLanguage( String language ) {
		return 0;
	}
	
	/**
	 * Builds the reset link's lang value from the settings' three-letter country code. The code is
	 * upper-cased, converted to two letters and lower-cased, and "kr" is rewritten to "ko".
	 */
	public static String HubGetForgotURL() {
		CountryFlag countryFlag = CountryFlag.getInstance();
		String gameCode = CSHubInternal.getInstance().getSettings().apiCountryCode.toUpperCase();
		String userCoutryCode = countryFlag.getCountry3CodeToCountry2Code(gameCode ).toLowerCase();
		if( userCoutryCode.equals("kr") ) {
			userCoutryCode = "ko";
		}
		
		String mUrl = "https://m.member.example/redirectinputuserinfo.do?lang="+userCoutryCode;
		CSHubInternal.log("mj", "HubGetForgotURL : " + gameCode + " -> " + mUrl );
		return mUrl;
	}
	
	/**
	 * Accepts any value, stores nothing and returns 0.
	 */
	public static int HubSetForgotURL(String forgotURL) {
		return 0;
	}
	
	/**
	 * Opens the home tab on the UI thread, with no init or login check.
	 */
	public static int HubShowMain(int startOption) {
		mainActivity.runOnUiThread(new Runnable() {
            public void run() {
            	Dashboard.open(Dashboard.TAB_HOME);
            }
        });
		return 0;
	}
	
	/**
	 * pageType 1 opens home, 4 the friend search, 5 the profile of userUID, and 6 the games tab.
	 * Any other value does nothing but still returns 0.
	 */
	public static int HubShowMainEx( final int pageType, final String userUID  ) {
		mainActivity.runOnUiThread(new Runnable() {
            public void run() {
            	switch ( pageType ) {
    			case 1:
    				Dashboard.open(Dashboard.TAB_HOME);
    				break;
    			case 4:
    				Dashboard.startSearchFriendsPage(mainActivity);
    				break;
    			case 5:
    				User mFriend = new User();
                	mFriend.uid = userUID;
                	Dashboard.startProfilePage(mainActivity, mFriend);
    				break;
    			case 6:
    				Dashboard.open(Dashboard.TAB_GAMES);
    				break;
    			}
            }
        });
		return 0;
	}
	
	/**
	 * Opens the join page on the UI thread, with no init or login check.
	 */
	public static int HubShowJoin() {
		mainActivity.runOnUiThread(new Runnable() {
            public void run() {
            	Dashboard.startJoinPage(mainActivity);
            }
        });
		return 0;
	}
	
	/*  Game Data API */
	
	private static GameDataManager gameDataManager = new GameDataManager();
	
	/**
	 * Each game-data call runs its manager method on a new thread and turns true or false into a 0
	 * or -1 callback. The returned 0 only means the thread was started. All of them share the same
	 * static gameDataManager.
	 */
	public static int HubCheckGameDataExist(final int callbackType, final long uniqueUserId) {
		new Thread(new Runnable() {
			public void run() {
				boolean ret = HubConstant.gameDataManager.checkGameDataExist( uniqueUserId );
				if( ret == true ) {
					HubCallback( callbackType, 0, null );
				} else {
					HubCallback( callbackType, -1, null );
				}
			}
		}).start();
		return 0;
	}
	
	
	/**
	 * The whole data array is passed to the manager, and the result is reported only through the
	 * callback.
	 */
	public static int HubUploadGameData(final int callbackType, final long uniqueUserId, final boolean overwrite, final String dataId, final byte[] data, final int len) {
		new Thread(new Runnable() {
			public void run() {
				boolean ret = HubConstant.gameDataManager.uploadGameData( uniqueUserId, overwrite, dataId, data );
				if( ret == true ) {
					HubCallback( callbackType, 0, null );
				} else {
					HubCallback( callbackType, -1, null );
				}
			}
		}).start();
		return 0;
	}
	
	
	/**
	 * Same thread and callback pattern as the upload, for the manager's completion step.
	 */
	public static int HubUploadCompleteGameData(final int callbackType, final long uniqueUserId, final String dataId) {
		new Thread(new Runnable() {
			public void run() {
				boolean ret = HubConstant.gameDataManager.uploadCompleteGameData( uniqueUserId, dataId );
				if( ret == true ) {
					HubCallback( callbackType, 0, null );
				} else {
					HubCallback( callbackType, -1, null );
				}
			}
		}).start();
		return 0;
	}
	
	
	/**
	 * Same thread and callback pattern; the result is reported only as 0 or -1.
	 */
	public static int HubDownloadGameData(final int callbackType, final long uniqueUserId, final String dataId) {
		new Thread(new Runnable() {
			public void run() {
				boolean ret = HubConstant.gameDataManager.downloadGameData( uniqueUserId, dataId );
				if( ret == true ) {
					HubCallback( callbackType, 0, null );
				} else {
					HubCallback( callbackType, -1, null );
				}
			}
		}).start();
		return 0;
	}
	
	
	/**
	 * Same thread and callback pattern, for the manager's download completion step.
	 */
	public static int HubDownloadCompleteGameData(final int callbackType, final long uniqueUserId, final String dataId) {
		new Thread(new Runnable() {
			public void run() {
				boolean ret = HubConstant.gameDataManager.downloadCompleteGameData( uniqueUserId, dataId );
				if( ret == true ) {
					HubCallback( callbackType, 0, null );
				} else {
					HubCallback( callbackType, -1, null );
				}
			}
		}).start();
		return 0;
	}
	
	
	/**
	 * Size of the manager's list at this moment. HubGetGameDataUploadInfo indexes the same list,
	 * so an index must be below this size or get throws IndexOutOfBoundsException.
	 */
	public static int HubGetGameDataSize() {
		return gameDataManager.gameDataList.size();
	}
	
	
	public static Object HubGetGameDataUploadInfo(int index) {
		return gameDataManager.gameDataList.get(index);
	}
	
	/**
	 * GetGameDataUploadInfo 반드시 사용자의 시간대에 맞춰서.
	 * String date = localdate( gamedata.date, 사용자의 lacale, 사용자의 timezone, 게임이 원하는 dateFullFormat )
	 */
	public static Object HubGetGameDataUploadInfoEx(int index, String locale, String timeZone, String format) {
		// locale must be exactly five characters, such as "en_US". Characters 0 and 1 become the
		// language and 3 and 4 the country; the character at index 2 is not checked. Any other
		// length returns null.
		if( locale.length() != 5 ) {
			return null;
		}
		// TimeZone 설정.
		TimeZone  TZone  = TimeZone.getTimeZone( timeZone );
		// Locale 설정.
		String language = locale.substring( 0, 2 );
		String country = locale.substring( 3, 5 );
		Locale tmpLocale = new Locale( language, country );
		// SimpleDateFormat 설정.
		SimpleDateFormat sdf = null;
		// A null pattern (NullPointerException) or an invalid one (IllegalArgumentException) falls
		// back to "yyyy-MM-dd HH:mm:ss".
		try{
			sdf = new SimpleDateFormat( format, tmpLocale );
		}catch( NullPointerException e  ) {
			sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", tmpLocale );
		}catch( IllegalArgumentException e  ) {
			sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", tmpLocale );
		}
		sdf.setTimeZone( TZone );
		
		// UTC 시간 파싱
		GameData tmp = gameDataManager.gameDataList.get(index);
		// The stored date must use a 19-character layout with fields at fixed offsets. Shorter
		// text throws StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
		int year	= Integer.parseInt( tmp.date.substring( 0, 4 ) );
		int month	= Integer.parseInt( tmp.date.substring( 5,  7 ) );
		int day		= Integer.parseInt( tmp.date.substring( 8, 10 ) );
		int hour	= Integer.parseInt( tmp.date.substring( 11, 13 ) );
		int minute	= Integer.parseInt( tmp.date.substring( 14, 16 ) );
		int second	= Integer.parseInt( tmp.date.substring( 17, 19 ) );
		
		// GregorianCalendar months start at zero, hence month-1. This constructor reads the fields
		// in the device's default time zone.
		GregorianCalendar cal = new GregorianCalendar( year, month-1, day, hour, minute, second );
		
		// 현재 시간대 현지 시간으로 변경.
		Calendar cl = Calendar.getInstance( TimeZone.getTimeZone("GMT") );  
	    // Adding the device zone's offset turns that local reading into the instant whose UTC
	    // fields equal the stored ones. Example: on a device at UTC+9, a stored 12:00:00 is read
	    // as 03:00 UTC. Adding 9 hours gives 12:00 UTC, and a UTC+1 target zone then formats it as
	    // 13:00:00.
	    long time = cl.getTimeInMillis();  
	    long offset =  TimeZone.getDefault().getOffset(time);
	    Date date = new Date( cal.getTimeInMillis() + offset);
	    
	    // 현지 시간으로 format에 따라서 변환.
		return new GameData( tmp.id, sdf.format(date) );
	}
	
	
	/**
	 * Returns whatever the manager currently holds, as a plain Object for native code.
	 */
	public static Object HubGetGameData() {
		return gameDataManager.getGameData();
	}
	
	
	/*  User Login Infomation */
	
	private static LastLoginInformation lastLoginInformation = new LastLoginInformation();
	
	/**
	 * Replaced only by a successful searchFriends and read by createUserList("SearchedUsers");
	 * null until the first successful search.
	 */
	private static ArrayList<User> searchList = null;
	
	
	/**
	 * On success only the nickname and email are copied into lastLoginInformation, which the two
	 * getters below read. Before any success they return the initial values of
	 * LastLoginInformation.
	 */
	public static int HubGetLastLoginInformation(final int callbackType) {
		AsyncLastLoginInfo asyncLastLoginInfo = new AsyncLastLoginInfo(mainActivity, new AsyncDelegateLastLoginInfo() {
			@Override
			public void onSuccess( User currentUser ) {
				lastLoginInformation.username = currentUser.nickname;
				lastLoginInformation.email = currentUser.email;
				HubCallback( callbackType, 0, null );
			}
			@Override
            public void onFail( Object returnObj, String code, String message ) {
				HubCallback( callbackType, -1, null );
            }
		});
		asyncLastLoginInfo.request();
		return 0;
	}
	
	
	/**
	 * Reading the value also records it as the SDK's last login id, so calling the email getter
	 * afterwards overwrites that id with the email.
	 */
	public static String HubGetLastLoginUsername() {
		CSHub.setLastLoginID( lastLoginInformation.username );
		return lastLoginInformation.username;
	}
	
	public static String HubGetLastLoginEmailAddress() {
		CSHub.setLastLoginID( lastLoginInformation.email );
		return lastLoginInformation.email;
	}
	
	/**
	 * Sends a command callback from a new thread so the caller does not wait for the GL queue;
	 * UnsatisfiedLinkError is swallowed.
	 */
	public static void postHandlerForCallback( final CSHubType.HubCommandType type, final int errorCode ) {
		new Thread(new Runnable() {
            @Override
            public void run() {
            	try{
            		HubCallback( type, errorCode );
            	} catch( UnsatisfiedLinkError e ) {
            	} finally {
                	if( type == CSHubType.HubCommandType.HubCommandType_Login ) {
                		
                	}
                }
            }
        }).start();
	}
	
	/**
	 * Used by the dashboard delegate to send open and close events from a new thread;
	 * UnsatisfiedLinkError is swallowed.
	 */
	public static void postHandlerForEventCallback( final CSHubType.HubEventType type ) {
		new Thread(new Runnable() {
            @Override
            public void run() {
            	try{
            		HubEventCallback( type );
            	} catch( UnsatisfiedLinkError e ) {
            	} finally {
                	if( type != CSHubType.HubEventType.HubEventType_LoginRegisterDone ) {
                		CSHubType.HubEventType.HubEventType_LoginRegisterComplete.ordinal();
                	}
                }
            }
        }).start();
	}
	
	/**
	 * Temp User
	 */
	
	public static boolean hasTempUser() {
		// These temp-user helpers answer false, 0 or M_E_NOTSUP before initialisation, so they are
		// safe to call early.
		if( !isHubInit ) {
			return false;
		}
		return TempUser.getInstance().isExist();
	}
	
	/**
	 * A lock is only consulted when a temp user exists; without one this reports false.
	 */
	public static boolean isLockedTempUser() {
		if( !isHubInit ) {
			return false;
		}
		if( TempUser.getInstance().isExist() ) {
			return TempUser.getInstance().isLock();
		}
		return false;
	}
	
	/**
	 * Silently ignored before initialisation or when no temp user is stored.
	 */
	public static void setLockedTempUser( boolean lock ) {
		if( !isHubInit ) {
			return;
		}
		if( TempUser.getInstance().isExist() ) {
			TempUser.getInstance().setLock( lock );
		}
		return;
	}
	
	/**
	 * True only when a temp user is stored, a current user object exists, the SDK reports a login,
	 * and that user is temporary.
	 */
	public static boolean isLoginTempUser() {
		if( !isHubInit ) {
			return false;
		}
		boolean bIsTempUser = false;
		if( TempUser.getInstance().isExist() ) {
			CurrentUser currentUser = CSHub.getCurrentUser();
    		if( currentUser != null ) {
    			if( CSHub.isUserLoggedIn() == true ) {
    				if( currentUser.isTemp() == true ) {
    	    			bIsTempUser = true;
    	    		}
    			}
    		}
		}
		return bIsTempUser;
	}
	
	/**
	 * Removal needs an existing, unlocked temp user. -1 covers a missing user, a locked one and a
	 * failed remove alike.
	 */
	public static int removeTempUser() {
		if( !isHubInit ) {
			return CSHubType.M_E_NOTSUP;
		}
		if( TempUser.getInstance().isExist() && !TempUser.getInstance().isLock() ) {
			boolean ret = TempUser.getInstance().remove();
			return ret ? 0 : -1;
		}
		return -1;
	}
	
	/**
	 * A locked temp user blocks joining, as does an active login. The values given to onSuccess
	 * are not forwarded; native code only receives 0 or -1.
	 */
	public static int joinTempUser( final int callbackType ) {
		if( !isHubInit ) {
			return CSHubType.M_E_NOTSUP;
		}
		if( TempUser.getInstance().isExist() && TempUser.getInstance().isLock() ) {
			return -1;
		}
		if( CSHub.isUserLoggedIn() ) {
			return CSHubType.M_E_ISCONN;
		}
        TempUser.getInstance().join(new TempUser.AsyncDelegateJoinTempUser() {
			@Override
			public void onSuccess(String uid, String nickname, String pw) {
				HubCallback( callbackType, 0, null );
            }
            @Override
            public void onFail( Object returnObj, String code, String message ) {
            	HubCallback( callbackType, -1, null );
            }
		});
        return 0;
	}
	
	/**
	 * Checks run in order: no temp user gives M_E_INVALID, a locked one gives -1, and an active
	 * login gives M_E_ISCONN.
	 */
	public static int loginTempUser( final int callbackType ) {
		if( !isHubInit ) {
			return CSHubType.M_E_NOTSUP;
		}
		if( !TempUser.getInstance().isExist() ) {
			return CSHubType.M_E_INVALID;
		}
		if( TempUser.getInstance().isExist() && TempUser.getInstance().isLock() ) {
			return -1;
		}
		if( CSHub.isUserLoggedIn() ) {
			return CSHubType.M_E_ISCONN;
		}
		TempUser.getInstance().login(new AsyncDelegateLogin() {
			@Override
	        public void onSuccess( CurrentUser currentUser ) {
				// The user is registered with both CSHub and CSHubInternal before the session
				// store is cleared and success is reported.
				CSHub.loginUser( currentUser );
				CSHubInternal.getInstance().loginUser( currentUser );
				SessionStore.clear(mainActivity);
				HubCallback( callbackType, 0, null );
		    }
		    @Override
		    public void onFail( Object returnObj, String code, String message ) {
		    	HubCallback( callbackType, -1, null );
		    }
        });
        return 0;
	}
	
	/**
	 * Returns 0 before initialisation or without a temp user, which looks the same as a stored id
	 * of 0. A non-numeric uid throws NumberFormatException.
	 */
	public static long getTempUserUniqueUserId() {
		if( !isHubInit ) {
			return 0;
		}
		if( TempUser.getInstance().isExist() ) {
			String uid = TempUser.getInstance().getUniqueUserId();
			return Long.parseLong( uid );
		}
		return 0;
	}
	
	/**
	 * Sends a status of false for the current user; resume below sends true. The server's answer
	 * is ignored, so 0 only means the request was sent.
	 */
	public static int hubPause() {
		if( !isHubInit ) {
			return CSHubType.M_E_NOTSUP;
		}
		if( !CSHubInternal.getInstance().isUserLoggedIn() ) {
			return CSHubType.M_E_ACCESS;
		}
		CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
    	CSHubUpdate.getInstance().changeStatus( currentUser, false, new AsyncDelegateBasic() {
			@Override
            public void onSuccess( Object returnObj ) {
            }
            @Override
            public void onFail( Object returnObj, String code, String message ) {
            }
    	});
		return 0;
	}
	
	/**
	 * Mirror of hubPause with status true; the result is likewise ignored.
	 */
	public static int hubResume() {
		if( !isHubInit ) {
			return CSHubType.M_E_NOTSUP;
		}
		if( !CSHubInternal.getInstance().isUserLoggedIn() ) {
			return CSHubType.M_E_ACCESS;
		}
		CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
    	CSHubUpdate.getInstance().changeStatus( currentUser, true, new AsyncDelegateBasic() {
			@Override
            public void onSuccess( Object returnObj ) {
            }
            @Override
            public void onFail( Object returnObj, String code, String message ) {
            }
    	});
		return 0;
	}
	
	
	/**
	 * The id check comes after the login checks, so a non-positive id with no login gives
	 * M_E_ACCESS, not M_E_INVALID. The callback type is always FriendRequest, and both
	 * already-requested cases report -1 like a failure.
	 */
	public static int requestMakeFriend( long opponentUserId ) {
		if( !isHubInit ) {
			return CSHubType.M_E_NOTSUP;
		}
		if( !CSHubInternal.getInstance().isUserLoggedIn() ) {
			return CSHubType.M_E_ACCESS;
		}
		String uid = String.valueOf( opponentUserId );
		if( opponentUserId <= 0 ) {
			return CSHubType.M_E_INVALID;
		}
		AsyncFriendRequest asyncFriendRequest = new AsyncFriendRequest( mainActivity, new AsyncDelegateFriendRequest() {
			@Override
            public void onSuccess( final String opponentuid ) {
				HubCallback(CSHubType.HubCommandType.HubCommandType_FriendRequest, 0, null);
			}
            @Override
            public void onFail( Object returnObj, String errorcode, String errormsg ) {
            	HubCallback(CSHubType.HubCommandType.HubCommandType_FriendRequest, -1, null);
            }
			@Override
			public void onAlreadyRequestFriendToYou( final String opponentuid, String errorcode, String errormsg ) {
				HubCallback(CSHubType.HubCommandType.HubCommandType_FriendRequest, -1, null);
			}
			@Override
			public void onAlreadyRequestFriendToMe( final String opponentuid, final String friendtype, String errorcode, String errormsg ) {
				HubCallback(CSHubType.HubCommandType.HubCommandType_FriendRequest, -1, null);
			}
		});
		CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
		asyncFriendRequest.request( currentUser, uid );
		return 0;
	}
	
	/**
	 * The action string is converted with CSHubType, and the same check order as requestMakeFriend
	 * applies. Every success reports 0 whatever the action was. Failure and both already-handled
	 * cases report -1.
	 */
	public static int setFriendRequestAction( long opponentUserId, String friendRequestActionType ) {
		if( !isHubInit ) {
			return CSHubType.M_E_NOTSUP;
		}
		if( !CSHubInternal.getInstance().isUserLoggedIn() ) {
			return CSHubType.M_E_ACCESS;
		}
		String uid = String.valueOf( opponentUserId );
		if( opponentUserId <= 0 ) {
			return CSHubType.M_E_INVALID;
		}
		CSHubType.HubFriendRequestActionType actionType = CSHubType.getFriendRequestActionTypeByString( friendRequestActionType );
		
		AsyncFriendRequestAction asyncFriendRequestAction = new AsyncFriendRequestAction( mainActivity, new AsyncDelegateFriendRequestAction() {
			@Override
            public void onSuccess( final String opponentuid, final CSHubType.HubFriendRequestActionType actionType ) {
				if( actionType.equals(CSHubType.HubFriendRequestActionType.HubFriendRequestActionType_Accept) ) {
				} else if( actionType.equals(CSHubType.HubFriendRequestActionType.HubFriendRequestActionType_Cancel) ) {
				} else if( actionType.equals(CSHubType.HubFriendRequestActionType.HubFriendRequestActionType_Deny) ) {
				} else if( actionType.equals(CSHubType.HubFriendRequestActionType.HubFriendRequestActionType_Remove) ) {
				}
				HubCallback(CSHubType.HubCommandType.HubCommandType_FriendRequestAction, 0, null);
			}
			
			@Override
            public void onFail( Object returnObj, String errorcode, String errormsg ) {
				if( errorcode != null && errorcode.equals("210") ) {
				}
				HubCallback(CSHubType.HubCommandType.HubCommandType_FriendRequestAction, -1, null);
            }
			@Override
			public void onAlreadyCancelBeforeAccept( final String opponentuid, final CSHubType.HubFriendRequestActionType actionType, String errorcode, String errormsg ) {
				HubCallback(CSHubType.HubCommandType.HubCommandType_FriendRequestAction, -1, null);
			}
			@Override
			public void onAlreadyAcceptBeforeCancel( final String opponentuid, final CSHubType.HubFriendRequestActionType actionType, final String friendType ) {
				HubCallback(CSHubType.HubCommandType.HubCommandType_FriendRequestAction, -1, null);
			}
		});
		CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
		asyncFriendRequestAction.request( currentUser, uid, actionType );
		return 0;
	}
	
	/**
	 * Refreshes the friend lists from the server on a new thread, then reports 0 with no data
	 * attached. The lists are read afterwards through createUserList.
	 */
	public static int getFriendRequestList() {
		if( !isHubInit ) {
			return CSHubType.M_E_NOTSUP;
		}
		if( !CSHubInternal.getInstance().isUserLoggedIn() ) {
			return CSHubType.M_E_ACCESS;
		}
		new Thread(new Runnable() {
			public void run() {
				CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
				currentUser.getFriendsManager().setFriendsFromServer();
				HubCallback(CSHubType.HubCommandType.HubCommandType_FriendList, 0);
			}
		}).start();
		return 0;
	}
	
	/**
	 * Prefers the cached friend. If the friend is found, the record is sent from a new thread with
	 * no server call; otherwise the profile is fetched. Either way the data is the HubParamUser
	 * type, the string returned by callHubAddUserData and the uid, with param passed back to
	 * native code.
	 */
	public static int getUserProfile( long opponentUserId, final int param ) {
		if( !isHubInit ) {
			return CSHubType.M_E_NOTSUP;
		}
		if( !CSHubInternal.getInstance().isUserLoggedIn() ) {
			return CSHubType.M_E_ACCESS;
		}
		
		final String uid = String.valueOf( opponentUserId );
		CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
		FriendsManager friendsManager = currentUser.getFriendsManager();
		final User user = friendsManager.findUserByUID(uid);
		if (user != null) {
			new Thread(new Runnable() {
				public void run() {
					HubParamFactory hpf = new HubParamFactory();
					hpf.AddParam( user.uid );
		            hpf.AddParam( user.nickname );
		            hpf.AddParam( user.comment );
		            hpf.AddParam( user.status );
		            hpf.AddParam( user.gender );
		            hpf.AddParam( user.bloodtype );
		            hpf.AddParam( user.friendtype );
		            hpf.AddParam( user.countryCode );
		            hpf.AddParam( user.countryName );
		            hpf.AddParam( user.pubavatar );
		            hpf.AddParam( user.privavatar );
		            String strUserInfo = callHubAddUserData( hpf.GetData(), hpf.GetDataCount() );
		            
		            HubParamFactory hpf1 = new HubParamFactory();
					hpf1.AddParamType(HubParamFactory.ParamType.HubParamUser);
					hpf1.AddParam(strUserInfo );
					hpf1.AddParam(user.uid );
					HubCallback(CSHubType.HubCommandType.HubCommandType_UserProfile, 0, hpf1, param);
				}
			}).start();
			
		} else {
			AsyncFriendProfile asyncFriendProfile = new AsyncFriendProfile( mainActivity, new AsyncDelegateFriendProfile() {
				@Override
	            public void onSuccess( final User user, ArrayList<User> friends, int friends_count , ArrayList<GameItem> games, int games_count) {
					HubParamFactory hpf = new HubParamFactory();
					hpf.AddParam( user.uid );
		            hpf.AddParam( user.nickname );
		            hpf.AddParam( user.comment );
		            hpf.AddParam( user.status );
		            hpf.AddParam( user.gender );
		            hpf.AddParam( user.bloodtype );
		            hpf.AddParam( user.friendtype );
		            hpf.AddParam( user.countryCode );
		            hpf.AddParam( user.countryName );
		            hpf.AddParam( user.pubavatar );
		            hpf.AddParam( user.privavatar );
		            String strUserInfo = callHubAddUserData( hpf.GetData(), hpf.GetDataCount() );
					
		            HubParamFactory hpf1 = new HubParamFactory();
					hpf1.AddParamType(HubParamFactory.ParamType.HubParamUser);
					hpf1.AddParam(strUserInfo );
					hpf1.AddParam(user.uid );
					HubCallback(CSHubType.HubCommandType.HubCommandType_UserProfile, 0, hpf1, param);
				}
	            
	            @Override 
	            public void onFail( Object returnObj, String errorcode, String errormsg ) {
	            	// An empty but non-null factory keeps the WithParam path, so param still
	            	// reaches native code on failure; a null one would fall back to the overload
	            	// without it.
	            	HubParamFactory hpf = new HubParamFactory();
					HubCallback(CSHubType.HubCommandType.HubCommandType_UserProfile, -1, hpf, param);
	            }
			});
			asyncFriendProfile.request( currentUser, uid, 0, 0 );
		}
		return 0;
	}
	
	/**
	 * No init or login check. Success replaces searchList; a failed search leaves the previous
	 * list in place.
	 */
	public static int searchFriends( String keyword ) {
		CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
		AsyncFriendSearch asyncFriendSearch = new AsyncFriendSearch( mainActivity, new AsyncDelegateFriendSearch() {
			@Override
            public void onSuccess( final ArrayList<User> friends ) {
				searchList = friends;
				HubCallback(CSHubType.HubCommandType.HubCommandType_FriendSearch, 0, null);
			}
			@Override
            public void onFail( Object returnObj, String errorcode, String errormsg ) {
				HubCallback(CSHubType.HubCommandType.HubCommandType_FriendSearch, -1, null);
            }
		});
		asyncFriendSearch.request( currentUser, keyword, RosemaryType.RequestFrom.HubSearch );
		return 0;
	}

	/**
	 * Direct Message
	 */
	
	private static GameItemDM mGameItem = null;
	/**
	 * Staged by DMWriteSetGameInvite, like mGameItem by DMWriteSetGameItem, and consumed by the
	 * next DMWrite.
	 */
	private static GameInviteDM mGameInvite = null;
	
	/**
	 * Read and target types are parsed from their C-side names. The messages given to onSuccess
	 * are not forwarded; native code only receives 0 or -1.
	 */
	public static int DMRead( boolean isOnlyFromGame, String strReadTargetType, String strReadType, String value  ) {
		CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
		CSHubType.HubDMReadReadTargetType eTargetType = CSHubType.HubDMReadReadTargetType.getEnumByCString(strReadTargetType);
		CSHubType.HubDMReadReadType eReadType = CSHubType.HubDMReadReadType.getEnumByCString(strReadType);
		
		AsyncDMRead asyncDMRead = new AsyncDMRead( mainActivity, new AsyncDelegateDMRead() {
			@Override
			public void onSuccess(Object result, ArrayList<User> users, ArrayList<MessageViaInfo> messageViaList, ArrayList<DirectMessage> messages ) {
				HubCallback(CSHubType.HubCommandType.HubCommandType_DMRead, 0, null);
            }
            @Override
            public void onFail( Object returnObj, String errorcode, String errormsg ) {
            	HubCallback(CSHubType.HubCommandType.HubCommandType_DMRead, -1, null);
            }
		});
		asyncDMRead.request( currentUser, isOnlyFromGame, eTargetType, eReadType, value );
		return 0;
	}
	
	
	/**
	 * Stages an item for the next DMWrite and replaces any item staged before. itemvar text that
	 * fails to parse as JSON is dropped, leaving itemvar unset.
	 */
	public static void DMWriteSetGameItem( String itemappid, String itemname, String itemdesc, boolean isPaidItem, String itemimgurl, String itemvar, String expireDate ) {
		mGameItem =  new GameItemDM();
		mGameItem.setItemappid(itemappid);
		mGameItem.setItemname(itemname);
		mGameItem.setItemdesc(itemdesc);
		mGameItem.setPaidItem(isPaidItem);
		mGameItem.setItemimgurl(itemimgurl);
		try {
			mGameItem.setItemvar(new JSONObject(itemvar));
		} catch (JSONException e) { }
		mGameItem.setExpiredate(expireDate);
	}
	
	/**
	 * Stages an invite for the next DMWrite. Any exception while parsing invitevar is dropped,
	 * leaving invitevar unset.
	 */
	public static void DMWriteSetGameInvite( String gameappid, String inviteiconurl, String invitemsg, String invitevar, String downloadurl, String appurl, boolean wasAccepted ) {
		mGameInvite = new GameInviteDM();
		mGameInvite.setGameappid(gameappid);
		mGameInvite.setInviteiconurl(inviteiconurl);
		mGameInvite.setInvitemsg(invitemsg);
		try {
			mGameInvite.setInvitevar(new JSONObject(invitevar));
		} catch (Exception e) {}
		mGameInvite.setDownloadurl(downloadurl);
		mGameInvite.setAppurl(appurl);
		mGameInvite.setWasAccepted(wasAccepted);
	}
	
	
	/**
	 * A staged item wins when both an item and an invite were staged. Both are cleared before the
	 * request is sent, so a staged attachment applies to one message only even if that send fails.
	 * imgData must not be null, and an empty array means no image.
	 */
	public static int DMWrite( String opponentUID, String msgContext, byte[] imgData ) {
		CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
		DirectMessage message = new DirectMessage();
		message.setOpponentUserUid( opponentUID );
		message.setMsgContext( msgContext );
		if( null != mGameItem ) {
			message.setHubgameitem(mGameItem);
		} else if( null != mGameInvite ) {
			message.setHubgameinvite(mGameInvite);
		}
		mGameItem = null;
		mGameInvite = null;
		if( imgData.length > 0 ) {
			Attachment attachment = new Attachment();
			Bitmap bmp = Util.getBitmapFromByteArr(imgData);
			attachment.setImg( bmp );
			message.setAttachment( attachment );
		}
		
		AsyncDMWrite asyncDMWrite = new AsyncDMWrite( mainActivity, new AsyncDelegateDMWrite() {
			@Override
            public void onSuccess( Object returnObj ) {
            	HubCallback(CSHubType.HubCommandType.HubCommandType_DMWrite, 0, null);
            }
            @Override
            public void onFail( Object returnObj, String code, String message ) {
            	HubCallback(CSHubType.HubCommandType.HubCommandType_DMWrite, -1, null);
            }
		});
		asyncDMWrite.request(currentUser, message, false);
		mGameItem = null;
		mGameInvite = null;
		return 0;
	}
	
	
	/**
	 * Always returns 0 without sending anything.
	 */
	public static int DMReadConfirm( String strMessageIdList, String eReadConfirmTime ) {
		return 0;
	}
	
	
	/**
	 * Only validates its input and returns 0; no profile request is made here.
	 */
	public static int GetUserBasicProfiles( String[] uidList ) {
		if( !isHubInit ) {
			return CSHubType.M_E_NOTSUP;
		}
		if( !CSHubInternal.getInstance().isUserLoggedIn() ) {
			return CSHubType.M_E_ACCESS;
		}
		if( uidList.length <= 0 ) {
			return CSHubType.M_E_INVALID;
		}
		return 0;
	}
	
	/**
	 * Returns a flat string array. Its first element is the user count, followed by one packed
	 * entry per user with the same eleven fields as the login record. AllFriends lists game
	 * friends before other friends; for example, two game friends and one other friend start the
	 * array with "3". An unknown list type returns null.
	 */
	public static String[] createUserList( String userListType ) {
		if( userListType.equals("AllFriends") ) {
			CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
			FriendsManager friendsManager = currentUser.getFriendsManager();
			ArrayList<User> usersFriend = friendsManager.getFriendsOfGame();
			ArrayList<User> usersOther = friendsManager.getFriendsOfOther();
			HubParamFactory hpf = new HubParamFactory();
			hpf.AddParam( String.valueOf(usersFriend.size() + usersOther.size()) );
			for( int i=0; i < usersFriend.size(); i++ ) {
				HubParamFactory hpfListItem = new HubParamFactory();
				hpfListItem.AddParam(usersFriend.get(i).uid );
				hpfListItem.AddParam(usersFriend.get(i).nickname );
				hpfListItem.AddParam(usersFriend.get(i).comment );
				hpfListItem.AddParam(usersFriend.get(i).status );
				hpfListItem.AddParam(usersFriend.get(i).gender );
				hpfListItem.AddParam(usersFriend.get(i).bloodtype );
				hpfListItem.AddParam(usersFriend.get(i).friendtype );
				hpfListItem.AddParam(usersFriend.get(i).countryCode );
				hpfListItem.AddParam(usersFriend.get(i).countryName );
				hpfListItem.AddParam(usersFriend.get(i).pubavatar );
				hpfListItem.AddParam(usersFriend.get(i).privavatar );
		           
		    	hpf.AddParam( hpfListItem );
			}
			for( int i=0; i < usersOther.size(); i++ ) {
				HubParamFactory hpfListItem = new HubParamFactory();
				hpfListItem.AddParam(usersOther.get(i).uid );
				hpfListItem.AddParam(usersOther.get(i).nickname );
				hpfListItem.AddParam(usersOther.get(i).comment );
				hpfListItem.AddParam(usersOther.get(i).status );
				hpfListItem.AddParam(usersOther.get(i).gender );
				hpfListItem.AddParam(usersOther.get(i).bloodtype );
				hpfListItem.AddParam(usersOther.get(i).friendtype );
				hpfListItem.AddParam(usersOther.get(i).countryCode );
				hpfListItem.AddParam(usersOther.get(i).countryName );
				hpfListItem.AddParam(usersOther.get(i).pubavatar );
				hpfListItem.AddParam(usersOther.get(i).privavatar );
		           
		    	hpf.AddParam( hpfListItem );
			}
			return hpf.GetData();
		} else if( userListType.equals("GameFriends") ) {
			CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
			FriendsManager friendsManager = currentUser.getFriendsManager();
			ArrayList<User> usersFriend = friendsManager.getFriendsOfGame();
			HubParamFactory hpf = new HubParamFactory();
			hpf.AddParam( String.valueOf(usersFriend.size()) );
			for( int i=0; i < usersFriend.size(); i++ ) {
				HubParamFactory hpfListItem = new HubParamFactory();
				hpfListItem.AddParam(usersFriend.get(i).uid );
				hpfListItem.AddParam(usersFriend.get(i).nickname );
				hpfListItem.AddParam(usersFriend.get(i).comment );
				hpfListItem.AddParam(usersFriend.get(i).status );
				hpfListItem.AddParam(usersFriend.get(i).gender );
				hpfListItem.AddParam(usersFriend.get(i).bloodtype );
				hpfListItem.AddParam(usersFriend.get(i).friendtype );
				hpfListItem.AddParam(usersFriend.get(i).countryCode );
				hpfListItem.AddParam(usersFriend.get(i).countryName );
				hpfListItem.AddParam(usersFriend.get(i).pubavatar );
				hpfListItem.AddParam(usersFriend.get(i).privavatar );
		           
		    	hpf.AddParam( hpfListItem );
			}
			return hpf.GetData();
		} else if( userListType.equals("OtherFriends") ) {
			CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
			FriendsManager friendsManager = currentUser.getFriendsManager();
			ArrayList<User> usersOther = friendsManager.getFriendsOfOther();
			HubParamFactory hpf = new HubParamFactory();
			hpf.AddParam( String.valueOf(usersOther.size()) );
			for( int i=0; i < usersOther.size(); i++ ) {
				HubParamFactory hpfListItem = new HubParamFactory();
				hpfListItem.AddParam(usersOther.get(i).uid );
				hpfListItem.AddParam(usersOther.get(i).nickname );
				hpfListItem.AddParam(usersOther.get(i).comment );
				hpfListItem.AddParam(usersOther.get(i).status );
				hpfListItem.AddParam(usersOther.get(i).gender );
				hpfListItem.AddParam(usersOther.get(i).bloodtype );
				hpfListItem.AddParam(usersOther.get(i).friendtype );
				hpfListItem.AddParam(usersOther.get(i).countryCode );
				hpfListItem.AddParam(usersOther.get(i).countryName );
				hpfListItem.AddParam(usersOther.get(i).pubavatar );
				hpfListItem.AddParam(usersOther.get(i).privavatar );
		           
		    	hpf.AddParam( hpfListItem );
			}
			return hpf.GetData();
		} else if( userListType.equals("ReqByMe") ) {
			CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
			FriendsManager friendsManager = currentUser.getFriendsManager();
			ArrayList<User> usersReqByMe = friendsManager.getFriendsOfRequestToYou();
			HubParamFactory hpf = new HubParamFactory();
			hpf.AddParam( String.valueOf(usersReqByMe.size()) );
			for( int i=0; i < usersReqByMe.size(); i++ ) {
				HubParamFactory hpfListItem = new HubParamFactory();
				hpfListItem.AddParam(usersReqByMe.get(i).uid );
				hpfListItem.AddParam(usersReqByMe.get(i).nickname );
				hpfListItem.AddParam(usersReqByMe.get(i).comment );
				hpfListItem.AddParam(usersReqByMe.get(i).status );
				hpfListItem.AddParam(usersReqByMe.get(i).gender );
				hpfListItem.AddParam(usersReqByMe.get(i).bloodtype );
				hpfListItem.AddParam(usersReqByMe.get(i).friendtype );
				hpfListItem.AddParam(usersReqByMe.get(i).countryCode );
				hpfListItem.AddParam(usersReqByMe.get(i).countryName );
				hpfListItem.AddParam(usersReqByMe.get(i).pubavatar );
				hpfListItem.AddParam(usersReqByMe.get(i).privavatar );
		           
		    	hpf.AddParam( hpfListItem );
			}
			return hpf.GetData();
		} else if( userListType.equals("ReqFromOther") ) {
			CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
			FriendsManager friendsManager = currentUser.getFriendsManager();
			ArrayList<User> usersReqFromOther = friendsManager.getFriendsOfRequestToMe();
			HubParamFactory hpf = new HubParamFactory();
			hpf.AddParam( String.valueOf(usersReqFromOther.size()) );
			for( int i=0; i < usersReqFromOther.size(); i++ ) {
				HubParamFactory hpfListItem = new HubParamFactory();
				hpfListItem.AddParam(usersReqFromOther.get(i).uid );
				hpfListItem.AddParam(usersReqFromOther.get(i).nickname );
				hpfListItem.AddParam(usersReqFromOther.get(i).comment );
				hpfListItem.AddParam(usersReqFromOther.get(i).status );
				hpfListItem.AddParam(usersReqFromOther.get(i).gender );
				hpfListItem.AddParam(usersReqFromOther.get(i).bloodtype );
				hpfListItem.AddParam(usersReqFromOther.get(i).friendtype );
				hpfListItem.AddParam(usersReqFromOther.get(i).countryCode );
				hpfListItem.AddParam(usersReqFromOther.get(i).countryName );
				hpfListItem.AddParam(usersReqFromOther.get(i).pubavatar );
				hpfListItem.AddParam(usersReqFromOther.get(i).privavatar );
		           
		    	hpf.AddParam( hpfListItem );
			}
			return hpf.GetData();
		} else if( userListType.equals("SearchedUsers") ) {
			HubParamFactory hpf = new HubParamFactory();
			hpf.AddParam( String.valueOf(searchList.size()) );
			for( int i = 0; i < searchList.size(); i++ ) {
				HubParamFactory hpfListItem = new HubParamFactory();
				hpfListItem.AddParam(searchList.get(i).uid );
				hpfListItem.AddParam(searchList.get(i).nickname );
				hpfListItem.AddParam(searchList.get(i).comment );
				hpfListItem.AddParam(searchList.get(i).status );
				hpfListItem.AddParam(searchList.get(i).gender );
				hpfListItem.AddParam(searchList.get(i).bloodtype );
				hpfListItem.AddParam(searchList.get(i).friendtype );
				hpfListItem.AddParam(searchList.get(i).countryCode );
				hpfListItem.AddParam(searchList.get(i).countryName );
				hpfListItem.AddParam(searchList.get(i).pubavatar );
				hpfListItem.AddParam(searchList.get(i).privavatar );
		        
				hpf.AddParam( hpfListItem );
			}
			return hpf.GetData();
		}
		return null;
	}
	
	/**
	 * Looks up the flag by two-letter country code and encodes it with the same format rules as
	 * HubGetCountryFlag.
	 */
	public static byte[] HubGetCountryFlagByCode( String strImgType, String strCountryCode ) {
		byte[] byArry_bitmap = null;
		CSHubInternal.log("mj", "HubGetCountryFlagByCode : " + strImgType + "/" + strCountryCode );
		
		CountryFlag cf = CountryFlag.getInstance();
		BitmapDrawable dwFlag = cf.getDrawableWithCountry2Code( strCountryCode );
		CSHubType.HubImageType eImgType = CSHubType.getImageTypeByString( strImgType );
        
        if( eImgType.equals(CSHubType.HubImageType.HubImageType_URL) ) {
        } else if( eImgType.equals(CSHubType.HubImageType.HubImageType_Jpeg) ) {
            ByteArrayOutputStream fos = new ByteArrayOutputStream();
            dwFlag.getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, fos);
            byArry_bitmap = fos.toByteArray();
            try {
    			fos.close();
    		} catch( Exception e ) { }
        	
        } else if( eImgType.equals(CSHubType.HubImageType.HubImageType_Png) ) {
        	ByteArrayOutputStream fos = new ByteArrayOutputStream();
        	dwFlag.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, fos);
            byArry_bitmap = fos.toByteArray();
            try {
    			fos.close();
    		} catch( Exception e ) { }
        } else if( eImgType.equals(CSHubType.HubImageType.HubImageType_Native) ) {
        	byArry_bitmap = Util.getByteArrFromBitmap(dwFlag.getBitmap());
        } else if( eImgType.equals(CSHubType.HubImageType.HubImageType_Wrapper) ) {
        } 
        
		return byArry_bitmap;
	}
	
	/**
	 * Decodes the given bytes with Util.getBitmapFromByteArr and re-encodes them in the requested
	 * format. URL, Wrapper and other types return null.
	 */
	public static byte[] HubGetUserAvatarData( byte[] byArrayBitmap, String strImgType, String strAvatarSize ) {
		byte[] byArry_bitmap = null;
		CSHubType.HubImageType eImgType = CSHubType.getImageTypeByString( strImgType );
        
		Bitmap bmp_avatar = Util.getBitmapFromByteArr(byArrayBitmap);
		
        if( eImgType.equals(CSHubType.HubImageType.HubImageType_URL) ) {
        } else if( eImgType.equals(CSHubType.HubImageType.HubImageType_Jpeg) ) {
            ByteArrayOutputStream fos = new ByteArrayOutputStream();
            bmp_avatar.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            byArry_bitmap = fos.toByteArray();
            try {
    			fos.close();
    		} catch( Exception e ) { }
        	
        } else if( eImgType.equals(CSHubType.HubImageType.HubImageType_Png) ) {
        	ByteArrayOutputStream fos = new ByteArrayOutputStream();
        	bmp_avatar.compress(Bitmap.CompressFormat.PNG, 100, fos);
            byArry_bitmap = fos.toByteArray();
            try {
    			fos.close();
    		} catch( Exception e ) { }
        } else if( eImgType.equals(CSHubType.HubImageType.HubImageType_Native) ) {
        	byArry_bitmap = Util.getByteArrFromBitmap(bmp_avatar);
        } else if( eImgType.equals(CSHubType.HubImageType.HubImageType_Wrapper) ) {
        } 
        
		return byArry_bitmap;
	}
	
	/**
	 * Runs on a new thread. It fetches the bitmap through the HTTP client's cache and passes its
	 * bytes to native code, or an empty array when conversion gives null. It then raises the
	 * avatar-download event. An exception while fetching skips the data step, but the event still
	 * fires.
	 */
	public static int HubDownloadUserAvatar( final String UID, final String url, final String strAvatarType, final String strAvatarSize, final int param ) {
		new Thread(new Runnable() {
			public void run() {
				 RosemaryHttp rosemaryHttp = HttpClient.getRosemaryHttp();
				 try {
					Bitmap bmp_avatar = rosemaryHttp.getCachedBitmap(url);
					byte[] byArray_bitmap = Util.getByteArrFromBitmap(bmp_avatar);
					byte[] null_bitmap = new byte[0];
					if( null == byArray_bitmap ) {
						HubConstant.callHubAddUserAvatar( UID, strAvatarType, null_bitmap );
					} else {
						HubConstant.callHubAddUserAvatar( UID, strAvatarType, byArray_bitmap );
					}
				} catch (Exception e) { }
				// Falls back to Public when strAvatarType matches no constant name.
				CSHubType.HubUserAvatarType aAvatarType = CSHubType.HubUserAvatarType.HubUserAvatarType_Public;
				for (int i = 0; i < CSHubType.HubUserAvatarType.values().length; i++) {
					if (CSHubType.HubUserAvatarType.values()[i].name().equals(strAvatarType)) {
						aAvatarType = CSHubType.HubUserAvatarType.values()[i];
					}
				}
				// Event data order: the avatar param type, "0", the UID, then "0" for a private
				// avatar or "1" otherwise, then the size string; param is forwarded unchanged.
				HubParamFactory hpf = new HubParamFactory();
				hpf.AddParamType(HubParamFactory.ParamType.HubParamAvatar);
				hpf.AddParam("0");
				hpf.AddParam(String.valueOf(UID));
				if( aAvatarType ==  CSHubType.HubUserAvatarType.HubUserAvatarType_Private) {
					hpf.AddParam(String.valueOf(0));
				} else {
					hpf.AddParam(String.valueOf(1));
				}
				hpf.AddParam(strAvatarSize);
				HubEventCallback(CSHubType.HubEventType.HubEventType_LoginAvatarDownload, hpf, param);
			}
		}).start();
		return 0;
	}
		
	/**
	 * Always returns 0; the two release helpers below do the same.
	 */
	public static int HubReleaseAllCachedAvatarImage() {
		return 0;
	}
	
	public static int HubReleaseTabResources() {
		return 0;
	}
	
	public static int HubSetReleaseGameTabWhenMainClosed() {
		return 0;
	}
	
	/**
	 * UnCompression
	 */
	
	public static int HubUnCompressData( String strUnCompresstype, String filename, String directory ) {
		// Reads the archive at directory/filename, or ./filename when directory is null or empty.
		// Entries are written below the process's current directory through resolveEntryFile. Any
		// exception returns -1, and entries already written stay on disk.
		try {
			 String strFileFullPath = "";
			 if( directory == null || directory.length() == 0 ) {
				 strFileFullPath = "./" + filename;
			 } else {
				 strFileFullPath = directory + "/" + filename;
			 }
			 FileInputStream fis = new FileInputStream(strFileFullPath);
			 CheckedInputStream checksum = new CheckedInputStream(fis, new Adler32());
			 ZipInputStream zis = new ZipInputStream(new BufferedInputStream(checksum));
			 ZipEntry entry;
			 while((entry = zis.getNextEntry()) != null) {
				 	// Copies in 2048-byte chunks until read returns -1 at the end of the current
				 	// entry.
				 	byte data[] = new byte[2048];
				 	File target = resolveEntryFile(entry.getName());
				 	if( entry.isDirectory() ) {
				 		target.mkdirs();
				 		continue;
				 	}
				 	// Creates the missing parent folders, since a file entry can appear before, or
				 	// without, its directory entry.
				 	target.getParentFile().mkdirs();
				 	FileOutputStream fos = new FileOutputStream(target);
		            BufferedOutputStream dest = new BufferedOutputStream(fos, 2048);
		            int count;
		            while ((count = zis.read(data, 0, 2048)) != -1) {
		               dest.write(data, 0, count);
		            }
		            dest.flush();
		            dest.close();
	         }
	         zis.close();
		 } catch(Exception e) {
			 return -1;
		 }
		return 0;
	}
	
	/**
	 * Resolves the entry against the canonical current directory and rejects anything that lands
	 * outside it. Example: with base /base, "sub/a.txt" becomes /base/sub/a.txt and is accepted,
	 * while "../x" becomes /x and is rejected. The trailing separator stops /base2 from passing as
	 * inside /base.
	 */
	private static File resolveEntryFile( String entryName ) throws IOException {
		File base = new File(".").getCanonicalFile();
		File target = new File(base, entryName).getCanonicalFile();
		String basePath = base.getPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if( !target.getPath().startsWith(prefix) ) {
			throw new IOException("Entry is outside of the target directory: " + entryName);
		}
		return target;
	}
	
	/**
	 * Looks up the GL surface view by resource name and queues the native call on its render
	 * thread. A missing view surfaces as NullPointerException, and the native call is then made
	 * directly on the current thread. UnsatisfiedLinkError is swallowed. The NullPointerException
	 * handler must come before the Exception handler.
	 */
	public static void HubCallback( final int type, final int errorCode ) 
	{
		try {
			GLSurfaceView wrapperView = (GLSurfaceView) mainActivity.findViewById( Resource.R("R.id.glsurfaceview") );
			wrapperView.queueEvent(new Runnable() {
	            @Override
	            public void run() {
	            	callHubCallback( type, errorCode, null, 0 );
	            }
	        });
		} catch( NullPointerException e1 ) {
			try {
				callHubCallback( type, errorCode, null, 0 ); 
			} catch( UnsatisfiedLinkError e2 ) {
			}
		} catch( Exception exception ) {
		} catch( UnsatisfiedLinkError unsatisfiedLinkError ) {
		}
	}
	
	/**
	 * A null factory falls back to the overload without data. GetData runs inside the queued task,
	 * so the factory's contents are read when the GL thread runs it.
	 */
	public static void HubCallback( final int type, final int errorCode, final HubParamFactory hpf  ) 
	{
		try {
			if( null == hpf ) {
				HubCallback(type, errorCode);
				return;
			}
			GLSurfaceView wrapperView = (GLSurfaceView) mainActivity.findViewById( Resource.R("R.id.glsurfaceview") );
			wrapperView.queueEvent(new Runnable() {
	            @Override
	            public void run() {
	            	callHubCallback( type, errorCode, hpf.GetData(), hpf.GetDataCount() );
	            }
	        });
		} catch( NullPointerException e1 ) {
			try {
				callHubCallback( type, errorCode, hpf.GetData(), hpf.GetDataCount() ); 
			} catch( UnsatisfiedLinkError e2 ) {
			}
		} catch( Exception exception ) {
		} catch( UnsatisfiedLinkError unsatisfiedLinkError ) {
		}
	}
	
	/**
	 * Sends the enum's ordinal, so reordering HubCommandType constants changes the numbers native
	 * code receives.
	 */
	public static void HubCallback( final CSHubType.HubCommandType type, final int errorCode ) 
	{
		try {
			GLSurfaceView wrapperView = (GLSurfaceView) mainActivity.findViewById( Resource.R("R.id.glsurfaceview") );
			wrapperView.queueEvent(new Runnable() {
	            @Override
	            public void run() {
	            	callHubCallback( type.ordinal(), errorCode, null, 0 );
	            }
	        });
		} catch( NullPointerException e1 ) {
			try {
				callHubCallback( type.ordinal(), errorCode, null, 0 ); 
			} catch( UnsatisfiedLinkError e2 ) {
			}
		} catch( Exception exception ) {
		} catch( UnsatisfiedLinkError unsatisfiedLinkError ) {
		}
	}
	
	/**
	 * Same as the int-type overload with data, but passes the command enum's ordinal.
	 */
	public static void HubCallback( final CSHubType.HubCommandType type, final int errorCode, final HubParamFactory hpf  )
	{
		try {
			if( null == hpf ) {
				HubCallback(type, errorCode);
				return;
			}
			GLSurfaceView wrapperView = (GLSurfaceView) mainActivity.findViewById( Resource.R("R.id.glsurfaceview") );
			wrapperView.queueEvent(new Runnable() {
	            @Override
	            public void run() {
	            	callHubCallback( type.ordinal(), errorCode, hpf.GetData(), hpf.GetDataCount() );
	            }
	        });
		} catch( NullPointerException e1 ) {
			try {
				callHubCallback( type.ordinal(), errorCode, hpf.GetData(), hpf.GetDataCount() ); 
			} catch( UnsatisfiedLinkError e2 ) {
			}
		} catch( Exception exception ) {
		} catch( UnsatisfiedLinkError unsatisfiedLinkError ) {
		}
	}
	
	/**
	 * A null factory falls back to the two-argument overload, so param is not forwarded in that
	 * case.
	 */
	public static void HubCallback( final CSHubType.HubCommandType type, final int errorCode, final HubParamFactory hpf, final int param  )
	{
		try {
			if( null == hpf ) {
				HubCallback(type, errorCode);
				return;
			}
			GLSurfaceView wrapperView = (GLSurfaceView) mainActivity.findViewById( Resource.R("R.id.glsurfaceview") );
			wrapperView.queueEvent(new Runnable() {
	            @Override
	            public void run() {
	            	callHubCallbackWithParam( type.ordinal(), errorCode, hpf.GetData(), hpf.GetDataCount(), param );
	            }
	        });
		} catch( NullPointerException e1 ) {
			try {
				callHubCallbackWithParam( type.ordinal(), errorCode, hpf.GetData(), hpf.GetDataCount(), param ); 
			} catch( UnsatisfiedLinkError e2 ) {
			}
		} catch( Exception exception ) {
		} catch( UnsatisfiedLinkError unsatisfiedLinkError ) {
		}
	}
	
	
	/**
	 * Event version of the dispatch: GL queue first, then a direct call when no view is found, and
	 * link errors swallowed.
	 */
	public static void HubEventCallback( final CSHubType.HubEventType type ) 
	{
		try {
			GLSurfaceView wrapperView = (GLSurfaceView) mainActivity.findViewById( Resource.R("R.id.glsurfaceview") );
			wrapperView.queueEvent(new Runnable() {
				
				@Override
				public void run() {
					callHubEventCallback( type.ordinal(), null, 0 );
				}
			});
		} catch (NullPointerException e1) {
			try {
				callHubEventCallback( type.ordinal(), null, 0 );
			} catch (UnsatisfiedLinkError e2) {
			}
		} catch (Exception exception) {
		} catch (UnsatisfiedLinkError unsatisfiedLinkError) {
		}
	}
	
	/**
	 * A null factory falls back to the type-only event overload.
	 */
	public static void HubEventCallback( final CSHubType.HubEventType type, final HubParamFactory hpf ) 
	{
		try {
			if( null == hpf ) {
				HubEventCallback(type);
				return;
			}
			
			GLSurfaceView wrapperView = (GLSurfaceView) mainActivity.findViewById( Resource.R("R.id.glsurfaceview") );
			wrapperView.queueEvent(new Runnable() {
				
				@Override
				public void run() {
					callHubEventCallback( type.ordinal(), hpf.GetData(), hpf.GetDataCount() );
				}
			});
		} catch (NullPointerException e1) {
			try {
				callHubEventCallback( type.ordinal(), hpf.GetData(), hpf.GetDataCount() );
			} catch (UnsatisfiedLinkError e2) {
			}
		} catch (Exception exception) {
		} catch (UnsatisfiedLinkError unsatisfiedLinkError) {
		}
	}
	
	/**
	 * A null factory falls back to the type-only event overload, so param is dropped there.
	 */
	public static void HubEventCallback( final CSHubType.HubEventType type, final HubParamFactory hpf, final int param ) 
	{
		try {
			if( null == hpf ) {
				HubEventCallback(type);
				return;
			}
			
			GLSurfaceView wrapperView = (GLSurfaceView) mainActivity.findViewById( Resource.R("R.id.glsurfaceview") );
			wrapperView.queueEvent(new Runnable() {
				public void run() {
					callHubEventCallbackWithParam( type.ordinal(), hpf.GetData(), hpf.GetDataCount(), param );
				}
			});
		} catch (NullPointerException e1) {
			try {
				callHubEventCallbackWithParam( type.ordinal(), hpf.GetData(), hpf.GetDataCount(), param );
			} catch (UnsatisfiedLinkError e2) {
			}
		} catch (Exception exception) {
		} catch (UnsatisfiedLinkError unsatisfiedLinkError) {
		}
	}
	
	// enum callback
	
	public static String HubCallbackGetStringByOrdinal( int ordinal ) {
		// Inverse of the ordinal sent with callbacks. An ordinal out of range, including a
		// negative one, returns null.
		if( ordinal >= 0 && CSHubType.HubCommandType.values().length > ordinal ) {
			return CSHubType.HubCommandType.values()[ordinal].name();
		}
		return null;
	}
	
	/**
	 * Returns the ordinal of the constant with this exact name, so the first constant's name gives
	 * 0; an unknown name gives -1.
	 */
	public static int HubCallbackGetOrdinalByString( String enumString ) {
		for( int i = 0; i < CSHubType.HubCommandType.values().length; i++ ) {
			if ( CSHubType.HubCommandType.values()[i].name().equals( enumString ) ) {
				return CSHubType.HubCommandType.values()[i].ordinal();
			}
		}
		return -1;
	}
	
	public static String HubEventCallbackGetStringByOrdinal( int ordinal ) {
		// Same range check as the command lookup, over HubEventType.
		if( ordinal >= 0 && CSHubType.HubEventType.values().length > ordinal ) {
			return CSHubType.HubEventType.values()[ordinal].name();
		}
		return null;
	}
	
	/**
	 * Exact-name match over HubEventType; an unknown name gives -1.
	 */
	public static int HubEventCallbackGetOrdinalByString( String enumString ) {
		for( int i = 0; i < CSHubType.HubEventType.values().length; i++ ) {
			if ( CSHubType.HubEventType.values()[i].name().equals( enumString ) ) {
				return CSHubType.HubEventType.values()[i].ordinal();
			}
		}
		return -1;
	}
		
}
