package com.daldavel.examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.pp.adsystem.adagent.AdAgent;

import java.util.Calendar;

import stubs.AdAgentServer;

/**
 * The game's part of the ad agent: at start it sets the campaign window and starts the agent,
 * which sends the install report once. The example prints the report the ad-agent server
 * stand-in received and finishes once the agent has recorded its success.
 */
public class AdAgentExample extends Activity {
	/**
	 * Posted runnables run only when the main looper is advanced, as RunExample does every 50 ms
	 * of looper time.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The device's part: Robolectric's phone has no IMEI, a handset has one.
		shadowOf(getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");

		// The window runs from 1 January of this year to 31 December of next year, so the run date
		// always falls inside it.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		AdAgent agent = new AdAgent(this, "game-1");
		agent.SetADAgent_StartDate(year, 1, 1);
		agent.SetADAgent_EndDate(year + 1, 12, 31);
		agent.ADAgent_Start();

		handler.postDelayed(new Runnable() {
			public void run() {
				// Polls every 50 ms until the agent has written ConnectInfo = 1; an absent key
				// reads as 0 and keeps the wait going.
				if (getSharedPreferences("AdAgent", Context.MODE_PRIVATE).getInt("ConnectInfo", 0) != 1) {
					handler.postDelayed(this, 50);
					return;
				}
				System.out.println("ad-agent server received: " + AdAgentServer.reports);
				finish();
			}
		}, 50);
	}
}
