package com.daldavel.examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.StubServers;

/**
 * Starts one host example under Robolectric with the stand-in servers:
 * mvn -q test -Dtest=RunExample -Dexample=NAME (a class of this package). The example does its
 * host's part and calls finish() when it is done; its output is what it prints.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {
	@Test
	public void run() throws Exception {
		// Without -Dexample the test returns at once and passes, so a plain test run is not
		// affected.
		String name = System.getProperty("example", "");
		if (name.isEmpty()) {
			return;
		}
		StubServers.start();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName("com.daldavel.examples." + name);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
		// 120 s overall limit. Each round advances the main looper by 50 ms so postDelayed polls
		// run, and sleeps 20 ms so other threads (the game thread) can progress.
		long end = System.currentTimeMillis() + 120_000;
		while (!controller.get().isFinishing() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		// A timeout is only printed; the test does not fail.
		System.out.println(controller.get().isFinishing() ? "example finished" : "example timed out");
	}
}
