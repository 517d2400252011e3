/*
 * Shows a titled web page in the app and keeps browsing on that page's host. onCreate reads the
 * required "title" and "url" extras, remembers the url's host, exposes HubJSBridge to page scripts
 * and loads the page. GameDescWebViewClient loads same-host links in place, hands other hosts to
 * an external ACTION_VIEW handler, and shows the progress bar from page start to page finish. Back
 * walks the WebView history before finishing.
 */
package com.daldavel.hub.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.internal.UIAssistance;
import com.daldavel.hub.util.Util;

public class ActivityCommonWebView extends Activity {

	private WebView mWebView;
	private ProgressBar hub_progressbar;
	/**
	 * Host of the first url; later links are compared against it, and it may be null for urls
	 * without a host.
	 */
	private String mHost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setTheme(Resource.R("R.style.HubTheme"));
		super.onCreate(savedInstanceState);
		setContentView(Resource.R("R.layout.hub_activity_common_webview"));


		TextView navigationTitle = (TextView) findViewById(Resource.R("R.id.navigationTitle"));

		// Both extras are required: getCharSequenceExtra returns null when one is missing, and
		// toString then throws.
		String title = getIntent().getCharSequenceExtra("title").toString();
		String url = getIntent().getCharSequenceExtra("url").toString();
		mHost = Uri.parse(url).getHost();
		navigationTitle.setText(title);


		hub_progressbar = (ProgressBar) findViewById(Resource.R("R.id.hub_progressbar"));

		mWebView = (WebView) findViewById(Resource.R("R.id.webview"));

		// Page JavaScript can call the bridge's public methods through the name "HubJSBridge".
		mWebView.addJavascriptInterface(new HubJSBridge(), "HubJSBridge");

		WebSettings set = mWebView.getSettings();
		set.setJavaScriptEnabled(true);
		set.setBuiltInZoomControls(true);
		set.setPluginsEnabled(true);
		set.setJavaScriptCanOpenWindowsAutomatically(true);
		set.setLoadsImagesAutomatically(true);
		// Every load goes to the network rather than the cache.
		set.setCacheMode(WebSettings.LOAD_NO_CACHE);
		set.setSupportMultipleWindows(false);
		set.setPluginsEnabled(true);
		set.setAllowFileAccess(true);
		set.setSupportMultipleWindows(true);

		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.requestFocus();

		// Progress is not tracked here; the bar is driven by onPageStarted and onPageFinished.
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {

			}
		});

		mWebView.setWebViewClient(new GameDescWebViewClient());

		mWebView.loadUrl(url);

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CSHubInternal.log("mj", getClass().getSimpleName() + " / " + "destory");
		Util.recursiveRecycle(getWindow().getDecorView());
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Earlier pages in the WebView history are revisited before the activity finishes.
			if (mWebView != null && mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				this.onBackPressed();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onBackPressed() {
		this.finish();
	}

	private class GameDescWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			CSHubInternal.log("mj", "WebViewClient shouldOverrideUrlLoading : " + url);
			String host = Uri.parse(url).getHost();
			if (mHost == null ? host == null : mHost.equals(host)) {
				view.loadUrl(url);
			} else {
				ActivityCommonWebView.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
			return true;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			CSHubInternal.log("mj", "WebViewClient onLoadResource : " + url);
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					hub_progressbar.setVisibility(View.VISIBLE);
				}
			});
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					hub_progressbar.setVisibility(View.GONE);
				}
			});
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}

	private class HubJSBridge {
		/**
		 * JavaScript bridge calls do not arrive on the UI thread, so the work is posted to it.
		 */
		public void startYoutube(final String id) {
			runOnUiThread(new Runnable() {
				public void run() {
					UIAssistance.showToast(ActivityCommonWebView.this, "startYoutube toast");
					// The id is passed straight to startBrowser, so the page must supply a full
					// url.
					startBrowser(id);
				}
			});
		}

		public void startMarket(final String id) {
			runOnUiThread(new Runnable() {
				public void run() {
					UIAssistance.showToast(ActivityCommonWebView.this, "startMarket toast");
					startBrowser(id);
				}
			});
		}

		/**
		 * Opens the url with whatever app handles ACTION_VIEW for it.
		 */
		public void startBrowser(final String url) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            intent.setData(uri);
			ActivityCommonWebView.this.startActivity(intent);
		}
	}

}
