package com.daldavel.examples;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.daldavel.module.newsbanner2.plugin.NewsBannerPlugin;
import com.unity3d.player.UnityPlayer;

/**
 * Unity's part of the news banner: the game's script creates the plug-in with the activity, names
 * its receivers and starts the banner. The news-banner module stand-in reports the banner ready,
 * which reaches Unity as code 0 (printed by the UnityPlayer stand-in); then the example finishes.
 */
public class NewsBannerExample extends Activity {
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NewsBannerPlugin plugin = new NewsBannerPlugin(this);
		// Both receivers are named before newsbannerUnityInit, so the ready report has somewhere
		// to go.
		plugin.setNotifier("NewsBannerReceiver", "OnNewsBannerEvent");
		plugin.setUnityCPINotifier("NewsBannerReceiver", "OnNewsBannerCPI");
		plugin.newsbannerUnityInit(1, 0, 0);
		handler.postDelayed(new Runnable() {
			public void run() {
				// The first message of any kind ends the example.
				if (UnityPlayer.messages.isEmpty()) {
					handler.postDelayed(this, 50);
				} else {
					finish();
				}
			}
		}, 50);
	}
}
