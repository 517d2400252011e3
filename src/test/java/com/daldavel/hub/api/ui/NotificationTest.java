/*
 * Checks Notification.playWelcome against views the test builds in place of the game's own layout.
 * The notice container starts hidden. The call must show it with the bitmap in the logo and the
 * nickname in the text view, keep it up for at least three seconds of main looper time, and then
 * hide it again.
 */
package com.daldavel.hub.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.testutil.HubTestSession;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
	@Test
	public void welcomeSlidesInWithTheNicknameAndAvatarThenGoes() throws Exception {
		Activity host = HubTestSession.start();
		// The game's layout holds the welcome notice's views, hidden.
		LinearLayout notice = new LinearLayout(host);
		// playWelcome finds the notice by these resource ids in the host's content, so each view
		// needs the matching id.
		notice.setId(Resource.R("R.id.AutoLogin_Container"));
		notice.setVisibility(View.GONE);
		ImageView logo = new ImageView(host);
		logo.setId(Resource.R("R.id.AutoLogin_Logo"));
		TextView name = new TextView(host);
		name.setId(Resource.R("R.id.AutoLogin_Username"));
		notice.addView(logo);
		notice.addView(name);
		host.setContentView(notice);

		// true means the welcome started; the notice only becomes visible as the looper runs.
		assertTrue(Notification.playWelcome("alice", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		HubTestSession.waitFor(() -> notice.getVisibility() == View.VISIBLE);
		assertNotNull(logo.getDrawable());
		// The nickname is set as it starts sliding in; it stays a while, then slides out.
		assertEquals("alice", name.getText().toString());
		// Three seconds of looper time pass and the notice is still shown, so it stays up at least
		// that long.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, notice.getVisibility());
		// After that it slides out and ends hidden as GONE.
		HubTestSession.waitFor(() -> notice.getVisibility() == View.GONE);
	}
}
