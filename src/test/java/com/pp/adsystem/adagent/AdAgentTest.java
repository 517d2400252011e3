/*
 * Checks that AdAgent sends one report while today lies between its start and end dates, and
 * records that it did. Each test starts an agent whose window opened on January 1 of last year.
 * The report server keeps every post's fields and can be set to refuse. The "ConnectInfo" int in
 * the "AdAgent" preferences serves as the sent mark. It is 1 once a report is accepted. A refused
 * report leaves it 0, so the next start sends again.
 */
package com.pp.adsystem.adagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.Calendar;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.AdAgentServer;
import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class AdAgentTest {
	private Application app;

	@Before
	public void setUp() {
		// refuse and reports are static on the server, so both are reset before each test.
		StubServers.start();
		AdAgentServer.refuse = false;
		AdAgentServer.reports.clear();
		app = RuntimeEnvironment.getApplication();
		// This device id is what the report carries as UDID.
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
	}

	/** Starts an agent for appId whose window ends endYears from now. */
	private void start(String appId, int endYears) {
		Calendar now = Calendar.getInstance();
		AdAgent agent = new AdAgent(app, appId);
		// The start date is January 1 of the previous year. With endYears 1 the window ends
		// January 1 of next year, so it is open now. With -1 the end date equals the start date, a
		// window already over.
		agent.SetADAgent_StartDate(now.get(Calendar.YEAR) - 1, 1, 1);
		agent.SetADAgent_EndDate(now.get(Calendar.YEAR) + endYears, 1, 1);
		agent.ADAgent_Start();
	}

	/** Runs the main looper until done or for ms at most. */
	private void await(BooleanSupplier done, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private int sent() {
		// Reads 0 when the key was never written, that is, before any accepted report.
		return app.getSharedPreferences("AdAgent", Context.MODE_PRIVATE).getInt("ConnectInfo", 0);
	}

	@Test
	public void reportIsSentOnceInsideTheWindow() throws Exception {
		start("game-1", 1);
		// Waits up to 10 s for the mark. The report then carries the app id, the device id, the
		// country of the test's default locale and Build.MODEL.
		await(() -> sent() == 1, 10_000);
		assertEquals(1, AdAgentServer.reports.size());
		Map<String, String> report = AdAgentServer.reports.get(0);
		assertEquals("356938035643809", report.get("UDID"));
		assertEquals("game-1", report.get("APPID"));
		assertEquals("US", report.get("COUNTRY"));
		assertEquals(Build.MODEL, report.get("MODELNAME"));

		start("game-1", 1);
		// With the mark already 1, a second start must not post. The 500 ms wait ends early only
		// if a second report arrives.
		await(() -> AdAgentServer.reports.size() > 1, 500);
		assertEquals(1, AdAgentServer.reports.size());
	}

	@Test
	public void nothingIsSentPastTheEndDate() throws Exception {
		start("game-1", -1);
		await(() -> !AdAgentServer.reports.isEmpty(), 500);
		assertTrue(AdAgentServer.reports.isEmpty());
		assertEquals(0, sent());
	}

	@Test
	public void failedReportIsSentAgainOnTheNextStart() throws Exception {
		AdAgentServer.refuse = true;
		start("game-1", 1);
		// The server records a post even when it refuses it, so this wait ends once the refused
		// attempt is made.
		await(() -> !AdAgentServer.reports.isEmpty(), 10_000);
		assertEquals(0, sent());

		AdAgentServer.refuse = false;
		start("game-1", 1);
		await(() -> sent() == 1, 10_000);
		// Two recorded posts: the refused one, then the accepted retry.
		assertEquals(2, AdAgentServer.reports.size());
	}
}
