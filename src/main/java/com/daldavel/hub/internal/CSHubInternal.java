/*
 * Holds the single process-wide hub state: the host Activity, the settings, the delegate, the
 * logged-in user, a background Handler and the Rosemary object built from the settings.
 * initialize() must run before getInstance() returns anything but null; only the first call
 * creates the instance, and later calls return false without replacing its settings or delegate.
 * Login and logout change the current user and report the change to the delegate, and logout also
 * deletes the image cache folder. Device identifiers are derived lazily and cached per instance,
 * falling back from ANDROID_ID to the telephony device ID to a hash of the Wi-Fi MAC address.
 * log() writes only in debug mode.
 */
package com.daldavel.hub.internal;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.daldavel.hub.activity.ActivityFriendsEx;
import com.daldavel.hub.api.CSHubDelegate;
import com.daldavel.hub.api.CSHubSettings;
import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.LocalStorage;
import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.rosemary.Rosemary;
import com.daldavel.hub.util.Util;

import java.io.File;

public class CSHubInternal
{

    private static final String  TAG = "CSHubInternal";

    /**
     * Set once by initialize() and never cleared in this class.
     */
    private static CSHubInternal sInstance = null;

    private Activity             mActivity = null;

    private CurrentUser          mCurrentUser = null;

    CSHubSettings           settings = null;

    CSHubDelegate           mDelegate = null;

    private String               mUDID;

    /**
     * Raw bytes of the MAC address string from findMACBase64(); an empty array is cached like any
     * other result, so a failed lookup is not retried.
     */
    private byte[]               mMACBase64;

    private Handler              mMainThreadHandler = null;
    
    public Rosemary              rosemary           = null;

    public CSHubInternal(Activity activity, CSHubSettings settings)
    {
        this.mActivity = activity;
        this.settings = settings;

        // Starts a background thread with its own Looper. getLooper() waits until that Looper is
        // ready, so the handler is set when the constructor returns, and it posts to this
        // background thread, not the UI thread.
        HandlerThread t = new HandlerThread("CSHubInternal");
        t.start();
        mMainThreadHandler = new Handler(t.getLooper());

        // Rosemary is built from the settings fields here, so the settings must be fully populated
        // before initialize() is called.
        rosemary = new Rosemary(settings.gameIndex, settings.appid, settings.platform, settings.device,
                settings.apiDefaultVersion, settings.apiParticularVersion, settings.apiCountryCode);
    }

    public static synchronized CSHubInternal getInstance()
    {
        return sInstance;
    }

    public Handler getMainHandler()
    {
        // Reads the static instance rather than this, so it returns the handler of the instance
        // created by initialize().
        return CSHubInternal.sInstance.mMainThreadHandler;
    }

    public Activity getMainActivity()
    {
        return mActivity;
    }

    public CSHubDelegate getDelegate()
    {
        return this.mDelegate;
    }

    public CSHubSettings getSettings()
    {
        return this.settings;
    }

    public static boolean initialize(Activity ctx, CSHubSettings st, CSHubDelegate dele)
    {
        boolean returnVal = false;
        // A second call leaves the first instance, with its Activity and delegate, untouched and
        // returns false.
        if (CSHubInternal.sInstance == null)
        {
            CSHubInternal.sInstance = new CSHubInternal(ctx, st);
            CSHubInternal.sInstance.mDelegate = dele;
            returnVal = true;
        }
        return returnVal;
    }
    
    public static boolean validateManifest(Context appContext) 
    {
        PackageManager pm = appContext.getPackageManager();

        try
        {
            PackageInfo pi = pm.getPackageInfo(appContext.getPackageName(), PackageManager.GET_ACTIVITIES);

            // Each name must be declared in the manifest; the check stops at the first activity
            // that is missing or misconfigured.
            String[] neededActivityInfo = new String[] {
                    // TabController
                    "com.daldavel.hub.activity.TabController",
                    // ActivityGroupHome
                    "com.daldavel.hub.activity.ActivityGroupHome",
                    "com.daldavel.hub.activity.ActivityHome",
                    // Login
                    "com.daldavel.hub.activity.ActivityJoin",
                    "com.daldavel.hub.activity.ActivityJoinAdditional",
                    "com.daldavel.hub.activity.ActivityLogin",
                    // Profile
                    "com.daldavel.hub.activity.ActivityMyInfo",
                    "com.daldavel.hub.activity.ActivityAccountEditEmail",
                    "com.daldavel.hub.activity.ActivityAccountEditPhone",
                    "com.daldavel.hub.activity.ActivityAccountEditRegion",
                    "com.daldavel.hub.activity.ActivityAccountEditPassword",
                    "com.daldavel.hub.activity.ActivityAccountEditBirthday",
                    "com.daldavel.hub.activity.ActivityAccountEditGender",
                    // ActivityGroupGames
                    "com.daldavel.hub.activity.ActivityGroupGames",
                    "com.daldavel.hub.activity.ActivityGames",
                    "com.daldavel.hub.activity.ActivityGamesDesc"};

            for (String n : neededActivityInfo)
            {
                boolean foundIt = false;
                for (ActivityInfo ai : pi.activities)
                {
                    if (ai.name.equals(n))
                    {
                        String label = ai.loadLabel(pm).toString();

                        if (label != null)
                        {
                            log("mj", "Label : " + label);
                        }
                        
                        // The activity must list orientation in its configChanges so that a
                        // rotation does not recreate it; a missing flag fails the whole check.
                        if ((ai.configChanges & ActivityInfo.CONFIG_ORIENTATION) != ActivityInfo.CONFIG_ORIENTATION)
                        {
                            log(TAG, String.format("ActivityInfo for %s has the wrong configChanges.\n"
                                    + "Please consult README.txt for the correct configuration.", n));
                            return false;
                        }
                        foundIt = true;
                        break;
                    }
                }
                if (!foundIt)
                {
                    log(TAG, String.format("Couldn't find ActivityInfo for %s.\n"
                            + "Please consult README.txt for the correct configuration.", n));
                    return false;
                }
            }

            String[] neededPermissionInfo = new String[] {
                    // INTERNET
                    "android.permission.INTERNET"};

            // Every listed permission must be granted; the first missing one returns false.
            for (String n : neededPermissionInfo)
            {
                if (Util.noPermission(n, appContext))
                    return false;
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // Reached when getPackageInfo cannot find the context's own package name.
            log(TAG, String.format("Couldn't find PackageInfo for %s.\n"
                    + "Please initialize OF with an Activity that lives in your root package.", appContext.getPackageName()));
            return false;
        }
        return true;
    }

    public CurrentUser getCurrentUser()
    {
        return mCurrentUser;
    }

    public boolean isUserLoggedIn()
    {
        return getCurrentUser() != null;
    }

    public void loginUser(CurrentUser user)
    {
        // The instance keeps the original user while the delegate receives the result of
        // getClone(); the user must not be null and the delegate must have been set by
        // initialize().
        this.mCurrentUser = user;

        this.mDelegate.userLoggedIn(user.getClone());
    }

    public void logoutUser()
    {
        // removeUser stays null for a temporary user, and also when no user is logged in; in that
        // case isTemp() throws a NullPointerException, which is caught, so the cache folder is not
        // deleted and the delegate still gets userLoggedOut(null).
        User removeUser = null;

        try
        {
            // Temporary users are not reported to the delegate
            if (!this.mCurrentUser.isTemp())
            {
                removeUser = this.mCurrentUser.getClone();
            }

            // Cleared before the folder deletion, so isUserLoggedIn() is false from here on.
            this.mCurrentUser = null;

            // The image cache folder is resolved under the Activity's cache directory.
            File dir = new File(mActivity.getCacheDir() + "/" + LocalStorage.IMAGE_CACHE_DIR + "/");
            Util.deleteFolder(dir);
        }
        catch (NullPointerException e)
        {

        }
        finally
        {
            // Runs on every path, the caught NullPointerException included, and resets the
            // ActivityFriendsEx flag each time.
            this.mDelegate.userLoggedOut(removeUser);
            ActivityFriendsEx.isInitInUserLoggin = false;
        }
    }

    private CurrentUser lastLoggedInUser()
    {
        return null;
    }

    public String getUDID()
    {
        // Computed on the first call and then cached for the life of this instance.
        if (mUDID == null)
        {
            mUDID = findUDID(mActivity.getApplicationContext());
        }
        return mUDID;
    }

    private String findUDID(Context mContext)
    {
        String android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

        // ANDROID_ID is rejected when it is null, empty, the text "null" or the one fixed value
        // compared here; the telephony device ID is then tried, and if that fails the same checks,
        // the MAC hash is used.
        if (android_id == null || "".equals(android_id) || "null".equals(android_id) || android_id.equals("9774d56d682e549c"))
        {
            TelephonyManager mTelephonyMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            android_id = mTelephonyMgr.getDeviceId();
        }

        if (android_id == null || "".equals(android_id) || "null".equals(android_id) || android_id.equals("9774d56d682e549c"))
        {
            android_id = getMACBase64();
        }

        // The prefix is added whichever source supplied the value.
        return "android-id-" + android_id;
    }

    public String getMACRaw()
    {
        if (mMACBase64 == null)
        {
            mMACBase64 = findMACBase64(mActivity.getApplicationContext());
        }

        // Rebuilds the MAC string from the cached bytes with the default charset and lower-cases
        // it.
        return new String(mMACBase64).toLowerCase();
    }

    public String getMACBase64()
    {
        if (mMACBase64 == null)
        {
            mMACBase64 = findMACBase64(mActivity.getApplicationContext());
        }
        // Base64-encodes the raw MAC bytes, hashes that with Util.getMD5Hash and builds a String
        // from the result.
        return new String(Util.getMD5Hash(Util.encodeBase64(mMACBase64)));
    }


    private byte[] findMACBase64(Context mContext)
    {
        byte[] byteMACAddress;
        WifiManager wfManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

        // Uses the MAC at once when Wi-Fi already reports one.
        if (wfManager != null && wfManager.getConnectionInfo() != null && wfManager.getConnectionInfo().getMacAddress() != null)
        {
            byteMACAddress = wfManager.getConnectionInfo().getMacAddress().getBytes();
        }
        else
        {
            // Wi-Fi is switched on temporarily to read the MAC address
            boolean needToResetWifi = !wfManager.isWifiEnabled();

            // Only Wi-Fi that was off gets switched on, and only in that case is it switched off
            // again after reading; if switching it on fails, an empty array is returned.
            if (needToResetWifi)
            {
                boolean bSuccess = wfManager.setWifiEnabled(true);
                if (!bSuccess)
                {
                    return new byte[0];
                }
            }

            // Polls every 500 ms with no upper limit, so the calling thread blocks until a MAC
            // address is reported.
            while (wfManager.getConnectionInfo() == null || wfManager.getConnectionInfo().getMacAddress() == null)
            {
                try
                {
                    Thread.sleep(500);
                }
                catch (Exception e)
                {
                }
            }

            WifiInfo wifiInfo = wfManager.getConnectionInfo();
            
            byteMACAddress = wifiInfo.getMacAddress().getBytes();

            if (needToResetWifi == true)
            {
                wfManager.setWifiEnabled(false);
            }
        }

        return byteMACAddress;
    }
    
    /**
     * Queries TelephonyManager on every call; nothing is cached.
     */
    public static String getIMEI(Context mContext)
    {
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    private static String getModelString()
    {
        return Build.MODEL;
    }

    private static String getOSVersionString()
    {
        return Build.VERSION.RELEASE;
    }

    private static String getScreenInfo(Context ctx)
    {
        DisplayMetrics displayMetrics = Util.getDisplayMetrics(ctx);
        // Example: width 720, height 1280 and density 2.0 give "720x1280 (2.000000 dpi)", where
        // the number in parentheses is DisplayMetrics.density.
        return String.format("%dx%d (%f dpi)", displayMetrics.widthPixels, displayMetrics.heightPixels, displayMetrics.density);
    }

    public static String getPlatform(Context ctx)
    {
        return "Android OS " + getOSVersionString();
    }

    public static String getDevice(Context ctx)
    {
        String ret = getModelString();

        return ret;
    }

    public static void log(String tag, String s)
    {
        // Nothing is written unless CSHubSettings.isDebugMode() is true; a null message is logged
        // as "(null)" at verbose level.
        if (CSHubSettings.isDebugMode())
        {
            Log.v(tag, (s == null ? "(null)" : s));
        }
    }

}
