/*
 * Tests two hub viewers. The image viewer is opened through Dashboard.startImageViewerWithUri from
 * a logged-in host and launched from the intent it started; it shows alice's full-size avatar, and
 * for an image the server does not have it finishes with a toast. ActivityCommonWebView is built
 * directly from an Intent carrying "title" and "url" extras and must keep followed links in its
 * own WebView.
 */
package com.daldavel.hub.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.LocalStorage;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.ui.Dashboard;
import com.daldavel.hub.testutil.HubTestSession;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ViewersTest {
	@Test
	public void imageViewerShowsTheAvatarAndClosesOnAMissingImage() throws Exception {
		Activity host = HubTestSession.start();
		HubTestSession.join("alice");
		// The login gives the CurrentUser whose public avatar URL is opened below.
		CurrentUser alice = HubTestSession.login(host, "alice");
		// The pages that open the viewer have made the hub's image cache folder (their ImageLoaders).
		assertTrue(new File(host.getCacheDir(), LocalStorage.IMAGE_CACHE_DIR).mkdirs());
		Dashboard.startImageViewerWithUri(host, Uri.parse(alice.getURLPubAvatarOrigin()));
		// peek leaves the intent in place, so launch on the next line can still start the viewer
		// from it.
		assertEquals(Dashboard.REQUEST_CODE_IMAGE_VIEWER, shadowOf(host).peekNextStartedActivityForResult().requestCode);
		ActivityImageViewer viewer = HubTestSession.launch(host);
		ImageView image = viewer.findViewById(Resource.R("R.id.hub_image_viewer"));
		// The image arrives asynchronously; once it is set the progress wrapper must be hidden.
		HubTestSession.waitFor(() -> image.getDrawable() != null);
		// The server's full-size avatars are 200 px squares.
		assertEquals(200, image.getDrawable().getIntrinsicWidth());
		assertEquals(View.GONE, viewer.findViewById(Resource.R("R.id.hub_progressbar_wrapper")).getVisibility());

		Dashboard.startImageViewerWithUri(host, Uri.parse("http://service.example/hub/img/upload/none.png"));
		ActivityImageViewer missing = HubTestSession.launch(host);
		// A URL with no image behind it makes the viewer finish itself and show a toast.
		HubTestSession.waitFor(missing::isFinishing);
		assertNotNull(ShadowToast.getLatestToast());
	}

	@Test
	public void commonWebViewLoadsTheUrlItIsGivenAndFollowsLinksInPlace() throws Exception {
		HubTestSession.start();
		Intent intent = new Intent().putExtra("title", "Hub news").putExtra("url", "http://service.example/hub/page/news.html?lang=eng");
		ActivityCommonWebView page = Robolectric.buildActivity(ActivityCommonWebView.class, intent).setup().get();
		assertEquals("Hub news", ((TextView) page.findViewById(Resource.R("R.id.navigationTitle"))).getText().toString());
		WebView web = page.findViewById(Resource.R("R.id.webview"));
		assertEquals("http://service.example/hub/page/news.html?lang=eng", shadowOf(web).getLastLoadedUrl());
		// true means the client handled the link itself, and the next line shows it did so by
		// loading it into the same WebView.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://service.example/hub/page/game/901.html"));
		assertEquals("http://service.example/hub/page/game/901.html", shadowOf(web).getLastLoadedUrl());
	}
}
