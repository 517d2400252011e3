/*
 * Bridges a news banner to Unity: Unity calls newsbannerUnityInit, which starts the banner on the
 * activity's UI thread with this object as its callback. Each banner event maps to an integer
 * code, sent as a string through UnitySendMessage to a Unity object and method. Two separate
 * notifier pairs exist, and events arriving before a pair is set are dropped, not queued.
 */
package com.daldavel.module.newsbanner2.plugin;

import android.app.Activity;

import com.daldavel.module.newsbanner2.NewsBanner;
import com.daldavel.module.newsbanner2.NewsBannerCallBack;
import com.unity3d.player.UnityPlayer;

public class NewsBannerPlugin extends NewsBanner implements NewsBannerCallBack{
	private final Activity mainActivity;
	private String unityCallbackObjName = null;
	private String unityCallbackFuncName = null;
	private String unityCPICallbackObjName = null;
	private String unityCPICallbackFuncName = null;
	
	public NewsBannerPlugin(Activity activity) {
		super(activity);
		mainActivity = activity;
	}
	
	/**
	 * Posts to the UI thread so the base init runs there whatever thread Unity calls from; the
	 * parameters are final so the Runnable can capture them.
	 */
	public void newsbannerUnityInit(final int orientation, final int position, final int offsetVal ) {
		mainActivity.runOnUiThread(new Runnable(){
			public void run() {
				NewsBannerPlugin.this.newsBannerInit(orientation, position, offsetVal, NewsBannerPlugin.this );
			}
		});
	}
	
	public void setNotifier( String unityObjName, String unityFuncName ) {
		unityCallbackObjName = unityObjName;
		unityCallbackFuncName = unityFuncName;
	}

	public void setUnityCPINotifier( String unityObjName, String unityFuncName ) {
		unityCPICallbackObjName = unityObjName;
		unityCPICallbackFuncName = unityFuncName;
	}
	
	/**
	 * Sends only when both names are set; a ready event reaches Unity as "0", a connect error as
	 * "-2".
	 */
	private void newsBannerUnityCallback(int msg) {
		if(unityCallbackObjName != null && unityCallbackFuncName != null) {
			UnityPlayer.UnitySendMessage(unityCallbackObjName, unityCallbackFuncName, String.valueOf(msg));
		}
	}
	
	private void newsBannerUnityCPICallback(int msg) {
		if(unityCPICallbackObjName != null && unityCPICallbackFuncName != null) {
			UnityPlayer.UnitySendMessage(unityCPICallbackObjName, unityCPICallbackFuncName, String.valueOf(msg));
		}
	}
	
	/**
	 * Codes 0, 1 and 2 mark ready, open and close; failures use negative codes.
	 */
	public void POST_NEWSBANNER_SUCCESS_READY() {
		newsBannerUnityCallback(0);
	}
	
	public void POST_NEWSBANNER_FAIL_HTTP_ERROR() {
		newsBannerUnityCallback(-1);
	}
	
	public void POST_NEWSBANNER_FAIL_CONNECT_ERROR() {
		newsBannerUnityCallback(-2);
	}
	
	public void POST_NEWSBANNER_FAIL_BACKOFFICE() {
		newsBannerUnityCallback(-3);
	}
	
	public void POST_NEWSBANNER_FAIL_NO_BANNER() {
		newsBannerUnityCallback(-4);
	}
	
	public void POST_NEWSBANNER_OPEN() {
		newsBannerUnityCallback(1);
	}
	
	public void POST_NEWSBANNER_CLOSE() {
		newsBannerUnityCallback(2);
	}
	
	public void POST_NEWSBANNER_FAIL_NO_HUBUID() {
		newsBannerUnityCallback(-5);
	}
	
	/**
	 * The count itself is the message, so 3 arrives on the CPI notifier as "3".
	 */
	public void POST_NEWSBANNER_SUCCESS_CPI(int cnt) {
		newsBannerUnityCPICallback( cnt );
	}
	public void POST_NEWSBANNER_FAIL_IMAGE_DATA() {
		newsBannerUnityCPICallback( -6 );
	}

}
