package com.daldavel.hub.api;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.daldavel.hub.internal.CSHubInternal;

import java.util.HashMap;
import java.util.Locale;

/**
 * This is the HUB describes the settings.
 */
public class CSHubSettings {
    /**
     * Release version for CSHub library.
     */
    private final static String version_dist = "1.1.4";
    
    /**
     * Test version for CSHub library.
     */
    private final static String version_qa = "1.1.0";
    
    /**
     *  Variable for CSHub debug mode
     */
    private static boolean isDebugMode = false;
    
    public String gameIndex;
    public String appid;
    public String platform;
    public String device;
    public String udid;
    public String apiDefaultVersion = "";
    public HashMap <String, String> apiParticularVersion = null;
    public String apiCountryCode = "";
    
    /**
     * Members that determine whether to use the game center.
     */
    private boolean enableMoreGames = true;
    
    public static boolean isDebugMode(){
        return isDebugMode;
    }
    
    /**
     * Get version of CSHub library.
     * @return release and test version joined by a dash
     */
    public static String getVersionInfo(){
        // With the constants above this yields "v1.1.4-1.1.0".
        String versionInfo = "v" + version_dist + "-" + version_qa;
        
        return versionInfo; 
    }
    
    public CSHubSettings(Context context, String gameIndex, String appid, HashMap <String, Object> customSet) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            
            // An activity whose label is exactly "false" on ActivityGroupGames turns the game
            // center off; any other label leaves it on.
            for(ActivityInfo info : pi.activities){
                if(info.name.equals("com.daldavel.hub.activity.ActivityGroupGames")){
                    String label = info.loadLabel(pm).toString();
                    
                    if(label != null && label.equals("false"))
                        enableMoreGames = false;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is only logged; settings are still built with enableMoreGames left
            // true.
            e.printStackTrace();
        }
        
        // A null map is treated as no overrides, so every value below falls back to its default.
        if (customSet == null) {
            customSet = new HashMap<String, Object>();
        }
        
        this.gameIndex = gameIndex;
        this.appid = appid;
        // An override is taken whenever the key is present, even if it maps to null; the cast
        // fails at runtime if the value is not a String.
        this.platform = customSet.containsKey("platform") ? (String) customSet.get("platform") : CSHubInternal.getPlatform(context);
        this.device = customSet.containsKey("device") ? (String) customSet.get("device") : CSHubInternal.getDevice(context);
        
        /*
         * Description : To supply the HUB server country code(apiCountryCode) and version per API(apiParticularVersion)
         */
        
        Locale systemLocale = context.getResources().getConfiguration().locale;
        // Uses the ISO 639-2 three-letter language code of the system locale, not a country code,
        // as the default apiCountryCode.
        String nationValue = systemLocale.getISO3Language();
        // APIs not listed in apiParticularVersion are requested with this default version.
        String apiDefaultVersion = "1.0.1";
        HashMap<String,String> apiParticularVersion = new HashMap<String,String>();
        apiParticularVersion.put("logout", "1.0.0");
        apiParticularVersion.put("join_check_info", "1.0.0");
        apiParticularVersion.put("temp_username", "1.0.0");
        apiParticularVersion.put("join", "2.0.0");
        apiParticularVersion.put("modify_option_info", "2.0.0");
        apiParticularVersion.put("featured_info", "1.0.2");
        apiParticularVersion.put("private_avatar_modify", "1.0.0");
        apiParticularVersion.put("friend_request_list", "1.0.0");
        
        this.apiDefaultVersion = apiDefaultVersion;
        this.apiParticularVersion = apiParticularVersion;
        // A caller-supplied apiCountryCode replaces the locale-derived value.
        this.apiCountryCode = customSet.containsKey("apiCountryCode") ? (String) customSet.get("apiCountryCode") : nationValue;
    }
    
    /**
     * A method for returning the value of the member variable indicating whether the game center can show (game promotion).
     * @return whether to use the game center
     */
    public boolean isEnableMoreGames(){
        return enableMoreGames;
    }
    
}
