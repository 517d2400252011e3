package com.daldavel.examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.daldavel.installcube.plugin.InstallCubePlugin;
import com.unity3d.player.UnityPlayer;

/**
 * Unity's part of the InstallCube check: the game's script creates the plug-in with the activity,
 * names its receiver, connects, and gets the result as message(code). The UnityPlayer stand-in
 * prints what Unity receives; the example finishes once it has arrived.
 */
public class InstallCubeExample extends Activity {
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The device's part: Robolectric's phone has no IMEI, a handset has one.
		shadowOf(getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");

		InstallCubePlugin plugin = new InstallCubePlugin(this);
		// The receiver is named before connect(), and the result reaches Unity through it as
		// message(code).
		plugin.setUnityCallback("InstallCubeReceiver", "OnInstallCubeResult");
		plugin.allowGlobalLocale();
		plugin.setConnectInfo(1001, 3, "player-1");
		plugin.connect();
		waitForResult();
	}

	private void waitForResult() {
		handler.postDelayed(new Runnable() {
			public void run() {
				// Any message at all ends the wait. If none arrives, polling goes on until
				// RunExample's 120 s limit stops the run.
				if (UnityPlayer.messages.isEmpty()) {
					handler.postDelayed(this, 50);
				} else {
					finish();
				}
			}
		}, 50);
	}
}
