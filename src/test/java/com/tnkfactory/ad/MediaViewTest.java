/*
 * Checks that MediaView starts playback only once three things hold: its surface exists, the
 * player is prepared and the video size is known. It then counts its time label down once per
 * second from the 3 s duration to completion. Destroying the surface must stop the countdown and
 * leave no task queued on the main looper.
 */
package com.tnkfactory.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's media player is Robolectric's, serving a 3 s video. The test plays the device's
 * part: it creates and destroys the surface and reports the prepared video and its size.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaViewTest {
	private static final String VIDEO = "/sdcard/tnk/ad.mp4";

	private final Context context = RuntimeEnvironment.getApplication();
	private MediaView view;
	private TextView label;
	private MediaPlayer player;
	private ShadowMediaPlayer shadowPlayer;
	private boolean completed;

	@Before
	public void setUp() {
		// Registers a 3000 ms duration with no preparation delay for the path. The create listener
		// captures the player MediaView builds, so tests can prepare it and query it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(3000, 0));
		ShadowMediaPlayer.setCreateListener((created, shadow) -> {
			player = created;
			shadowPlayer = shadow;
		});
		view = new MediaView(context);
		label = new TextView(context);
		view.setTimeLabel(label);
		view.setDataSource(VIDEO);
		// Sets the flag that tells whether completion was reported.
		view.setCompletionListener(mp -> completed = true);
	}

	private void surface(boolean created) {
		SurfaceHolder holder = view.getHolder();
		// Calls the callbacks MediaView registered on the fake holder directly, which is how the
		// surface appears or goes away.
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			if (created) {
				callback.surfaceCreated(holder);
			} else {
				callback.surfaceDestroyed(holder);
			}
		}
	}

	/**
	 * Goes through all three steps that playback waits for.
	 */
	private void play() {
		surface(true);
		shadowPlayer.invokePreparedListener();
		view.onVideoSizeChanged(player, 320, 240);
	}

	private void seconds(int count) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(count));
	}

	@Test
	public void playsAndCountsTheRemainingSecondsDownToCompletion() {
		surface(true);
		// The label shows the remaining time as m:ss. Before preparation it already shows the full
		// 3000 ms as 0:03.
		assertEquals("0:03", label.getText().toString());
		shadowPlayer.invokePreparedListener();
		assertFalse(player.isPlaying());		// waits for the video size too
		view.onVideoSizeChanged(player, 320, 240);
		assertTrue(player.isPlaying());

		// Each second of looper time takes one second off the label: 0:02, then 0:01, and
		// completion on the third.
		seconds(1);
		assertEquals("0:02", label.getText().toString());
		seconds(1);
		assertEquals("0:01", label.getText().toString());
		assertFalse(completed);
		seconds(1);
		assertTrue(completed);
	}

	@Test
	public void nothingRunsAfterTheSurfaceIsDestroyed() {
		play();
		seconds(1);
		surface(false);
		seconds(3);
		// The one second played before destruction leaves 0:02. The three seconds idled afterwards
		// change nothing.
		assertEquals("0:02", label.getText().toString());
		assertFalse(completed);
		// A zero next-task time means the main looper has nothing scheduled, so no countdown task
		// survived.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}
}
