/*
 * Extends the manager to forward IdentifyPoint results to a Unity object. The constructor installs
 * this object as the callback, and OnResult sends "message(code)" through
 * UnityPlayer.UnitySendMessage once setUnityCallback has supplied the target names.
 */
package com.daldavel.installcube.plugin;

import android.app.Activity;
import android.util.Log;

import evnelix.android.lib.IdentifyPoint;

import com.daldavel.installcube.InstallCubeManager;
import com.unity3d.player.UnityPlayer;

public class InstallCubePlugin extends InstallCubeManager implements IdentifyPoint.OnResultCb {
	private String unityCallbackObjName = null;
	private String unityCallbackFuncName = null;
	
	public InstallCubePlugin( Activity mainActivity ) {
		super( mainActivity );
		super.setCallback(this);
	}

	public void setUnityCallback( String callbackObjName, String callbackFuncName ) {
		this.unityCallbackObjName = callbackObjName;
		this.unityCallbackFuncName = callbackFuncName;
	}
	
	@Override
	public void OnResult(int NotifyCode, String NotifyMessage) {
		// Message "OK" with code 0 gives "OK(0)".
		String callback = NotifyMessage + "(" + NotifyCode + ")";
		Log.v( "InstallCubePlugin", "callback : " + callback );
		
		// If either name is missing, the result is only logged.
		if ( unityCallbackObjName != null && unityCallbackFuncName != null ) {
			UnityPlayer.UnitySendMessage( unityCallbackObjName, unityCallbackFuncName, callback );
		}
	}
}
