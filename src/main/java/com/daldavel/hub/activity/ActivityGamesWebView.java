/*
 * Shows a web page of more games inside a WebView, as a child activity held two levels below a
 * TabController. onCreate sets up the WebView, turns the main activity's locale into a
 * three-letter language code, and loads the page with the hub appid and that code.
 * GameDescWebViewClient decides where each link goes: download links on the hub host open in an
 * outside viewer, other hub pages stay in the WebView, and links to other hosts open in outside
 * apps. HubJSBridge lets page script launch view intents. The back key steps back through the
 * WebView history and closes the hub once there is no history left.
 */
package com.daldavel.hub.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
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

import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.internal.UIAssistance;
import com.daldavel.hub.util.Util;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class ActivityGamesWebView extends HubActivity {
	
	private WebView mWebView;

	private ProgressBar hub_progressbar; 
		 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(Resource.R("R.style.HubTheme"));
		super.onCreate(savedInstanceState);
		setContentView(Resource.R("R.layout.hub_activity_games_webview"));
		hub_progressbar = (ProgressBar)findViewById (Resource.R("R.id.hub_progressbar"));
		
		mWebView = (WebView)findViewById(Resource.R("R.id.webview"));

		// Page script reaches HubJSBridge's public methods under this name; it is registered
		// before loadUrl, so the first page can already use it.
		mWebView.addJavascriptInterface(new HubJSBridge(), "HubJSBridge");
		
		WebSettings  l_webSettings = mWebView.getSettings();
		l_webSettings.setJavaScriptEnabled (true);
		l_webSettings.setBuiltInZoomControls(true);
		l_webSettings.setPluginsEnabled (true);
		l_webSettings.setJavaScriptCanOpenWindowsAutomatically (true);
		l_webSettings.setLoadsImagesAutomatically(true);
		// LOAD_NO_CACHE makes each load come from the network rather than from the cache.
		l_webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		l_webSettings.setSupportMultipleWindows(false);
		l_webSettings.setPluginsEnabled(true);
		l_webSettings.setAllowFileAccess(true);
		l_webSettings.setSupportMultipleWindows(true);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
	
		mWebView.requestFocus();

		mWebView.setWebChromeClient (new WebChromeClient() {
	          public void onProgressChanged(WebView view, int progress) {
	        	 
	          }
	        });
		
		mWebView.setWebViewClient(new GameDescWebViewClient());
		
		// Locale 설정
        Configuration config = CSHubInternal.getInstance().getMainActivity().getResources().getConfiguration();
 		Locale sysLocale = config.locale;		
 		String lang = sysLocale.getLanguage();
 		// Maps the two-letter language to a three-letter code, e.g. "ko" becomes "kor" and "zh"
 		// becomes "zho"; a language with no branch, such as "fr", is passed on unchanged.
 		if ((lang == null) || lang.equals("") || lang.equals("en"))  {
 			lang = "eng";
 		} else if (lang.equals("ko")) {
 			lang = "kor";
 		}  else if (lang.equals("cn") || lang.equals("zh")) {
 			lang = "zho";
 		}  else if (lang.equals("jp") || lang.equals("ja")) {
 			lang = "jpn";
 		}
 		String appid = CSHubInternal.getInstance().getSettings ().appid;

 		// For example, appid 123 on a Korean device gives
 		// ...moregames?nolayout=true&appid=123&lang=kor.
 		String realWebUrl = "http://m.gamehub.example/link/moregames?nolayout=true&appid="+appid+"&lang="+lang;		 
 		mWebView.loadUrl(realWebUrl);
	}

	
    /** {@inheritDoc} */
    @Override
    protected void onStart() {
        super.onStart();
    }

	
	@Override
	protected void onResume () {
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
	protected void onRestart () {
		super.onRestart();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		CSHubInternal.log("mj", getClass().getSimpleName() + " / " + "destory");
		com.daldavel.hub.util.Util.recursiveRecycle(getWindow().getDecorView());
	
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the WebView history first and closes the hub only when there is none;
        // returning true consumes the key, so the default back handling never runs.
        if(keyCode == KeyEvent.KEYCODE_BACK){
        	
        	if(mWebView != null && mWebView.canGoBack() == true)
        	{
        		mWebView.goBack();
        	}
        	else
        	{
        		onBackPressed();
        	}
        	
        	return true;
		}
        
        return super.onKeyDown(keyCode, event);
      }
    
    /**
     * This activity must be nested under a grandparent that is a TabController, or the cast throws
     * ClassCastException.
     */
    @Override
    public void onBackPressed() {
    	
    	((TabController)getParent().getParent()).closeHub();
    }
    
    @Override
	void handleActivityResult(int requestCode, int resultCode, Intent data) {
		
		
		
	}
    
    /**
     * Routes navigation by host and path and shows the progress bar while a page loads.
     */
    private class GameDescWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading (WebView view, String url) {
			CSHubInternal.log("mj", "WebViewClient shouldOverrideUrlLoading : " + url);
			try {
				// A URL that java.net.URL cannot parse is caught and ignored, and the method still
				// returns true, so the WebView does not load it.
				URL aURL = new URL(url);
				if (aURL.getHost().equals("m.gamehub.example")
						&& aURL.getPath().startsWith("/link/download")) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.parse(url);
					i.setData(uri);
					getParent().startActivity(i);
					return false;
				}
				else if (aURL.getHost().equals("m.gamehub.example")) {
					// Hub pages load in this WebView, and the true returned below stops the
					// WebView from loading the same URL a second time.
					view.loadUrl(url);					
				}
				else {
					getParent().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			} catch (MalformedURLException e) {
			}
			return true;
		}

		@Override
		public void onLoadResource (WebView view, String url) {
			super.onLoadResource (view, url);
			CSHubInternal.log("mj", "WebViewClient onLoadResource : " + url);
		}

		@Override
		public void onPageStarted (WebView view, String url, Bitmap favicon) {
			super.onPageStarted (view, url, favicon);
			// The bar stays visible from the start of a page until onPageFinished hides it.
			hub_progressbar.setVisibility(View.VISIBLE);
			CSHubInternal.log("mj", "WebViewClient onPageStarted"+url);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			hub_progressbar.setVisibility(View.INVISIBLE);
			CSHubInternal.log("mj", "WebViewClient onPageFinished"+url);
		}
		

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			CSHubInternal.log("mj", "WebViewClient");			
		}
	}

    /**
     * Its methods are called from page script through the name registered in onCreate.
     */
    private class HubJSBridge {

		/**
		 * id is parsed as a full URI, not a bare video id; if no activity can handle it, the
		 * exception is logged and dropped.
		 */
		public void startYoutube(String id) {
			try {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(id));
				getParent().startActivity(i);
			} catch (ActivityNotFoundException e) {

				CSHubInternal.log("mj", "startYoutube no activity : " + id);
			}

		}

		public void startMarket(final String id) {
			
			// Bridge calls arrive off the UI thread, so the toast and the browser start are posted
			// to it.
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					UIAssistance.showToast(ActivityGamesWebView.this, "startMarket toast");
					startBrowser(id);
				}
			});
		}

		/**
		 * Unlike startYoutube, this starts the intent from this activity rather than the parent
		 * and does not catch ActivityNotFoundException.
		 */
		public void startBrowser(final String id) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.parse(id);
			i.setData(uri);
			startActivity(i);
		}
	}
}
