/*
 * Shows a game's mobile web page inside a WebView, as a child screen of a TabGroupActivity.
 * onCreate inflates the layout with the parent's inflater and configures the WebView. It then
 * loads the "linkmobile" intent extra with "&nolayout=true" appended. A WebChromeClient drives a
 * thin progress bar, and GameDescWebViewClient keeps http/https links in the view while sending
 * other schemes to outside apps. onPause saves the current URL and blanks the page, and onResume
 * reloads it. The back key and the navigation-bar back button both lead to onBackPressed, which
 * asks the parent group to show ActivityGames again.
 */
package com.daldavel.hub.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.daldavel.hub.api.resource.Resource;

public class ActivityGamesDesc extends HubActivity {
	WebView mWebView;
	ProgressBar progress_data_down = null;
	RelativeLayout navigationBar = null;
	/**
	 * URL saved by onPause and reloaded by onResume; it stays null until the first pause, so the
	 * first onResume reloads nothing and the page loaded in onCreate stands.
	 */
	String tmpurl = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(Resource.R("R.style.HubTheme"));
		super.onCreate(savedInstanceState);
		
		//플래시 체크
		try {
			@SuppressWarnings("unused")
			ApplicationInfo ai = getPackageManager().getApplicationInfo ("com.adobe.flashplayer", 0);
		} catch (PackageManager.NameNotFoundException e) {
		}		
		
        

		// Uses the parent activity as the inflater context because this screen lives inside a tab
		// group, so it relies on getParent() being non-null.
		LayoutInflater inflater = LayoutInflater.from (getParent());
		View viewToLoad = inflater.inflate(Resource.R("R.layout.hub_activity_games_desc"), null);
		
		this.setContentView(viewToLoad);
		// Creates the singleton that onResume and onPause later reach through
		// CookieSyncManager.getInstance(), so it must run before either of them.
		CookieSyncManager.createInstance(this);
		
		progress_data_down = (ProgressBar)findViewById(Resource.R("R.id.progress_data_down"));

		
		
		String gameIndex = getIntent().getStringExtra("gameindex");
		String LinkMobileForWebView = getIntent().getStringExtra("linkmobile");
		

		mWebView= (WebView)findViewById(Resource.R("R.id.webview"));
		WebSettings  l_webSettings = mWebView.getSettings();
		l_webSettings.setJavaScriptEnabled (true);
		l_webSettings.setPluginsEnabled (true);
		l_webSettings.setJavaScriptCanOpenWindowsAutomatically (true);
		l_webSettings.setLoadsImagesAutomatically(true);
		l_webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		l_webSettings.setUserAgent(1);		
		l_webSettings.setSupportMultipleWindows(false);
		l_webSettings.setPluginsEnabled(true);
		l_webSettings.setAllowFileAccess(true);
		// This later call overrides the earlier false setting, so multiple-window support ends up
		// enabled.
		l_webSettings.setSupportMultipleWindows(true);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
	
		mWebView.requestFocus();
		mWebView.setWebChromeClient (new WebChromeClient() {
	          public void onProgressChanged(WebView view, int progress) {
	              // The first progress event that arrives while the bar is hidden resets it to a
	              // 0..100 range and shows it. Reaching 100 hides it again, so the next page load
	              // reopens it from 0.
	              if(progress_data_down .getVisibility() != View.VISIBLE)
	               {	
	            	   progress_data_down.setMax(100);
			            progress_data_down.setProgress(0);
			            openProgressBar();
	               }	
		           progress_data_down.setProgress(progress);
		           if(progress == 100)
		           {
		        	   closeProgressBar();
		           }
	          }
	        });
		
		mWebView.setWebViewClient(new GameDescWebViewClient());
		mWebView.loadUrl(LinkMobileForWebView + "&nolayout=true" );


	}
	
	public void openProgressBar() {
		progress_data_down.setVisibility(ProgressBar.VISIBLE);
        // Layout params height is in pixels, so the bar is a 5-pixel strip; requestLayout is
        // needed for the changed params to take effect.
        progress_data_down.getLayoutParams().height = 5;
		
        progress_data_down.requestLayout();
	}

	public void closeProgressBar() {
		progress_data_down.setVisibility(ProgressBar.GONE);
        // Collapses the bar to zero height as well as GONE, mirroring openProgressBar.
        progress_data_down.getLayoutParams().height = 0;
        progress_data_down.requestLayout();
	}

    /** {@inheritDoc} */
    @Override
    protected void onStart() {
        super.onStart();
    }

	
	@Override
	protected void onResume () {
		super.onResume();
		// Starts cookie syncing, which is paired with stopSync in onPause.
		CookieSyncManager.getInstance().startSync();;
		if(tmpurl != null)
			mWebView.loadUrl(tmpurl);
	}

	@Override
	protected void onPause() {
		super.onPause();
		CookieSyncManager.getInstance().stopSync();;
		// The URL must be captured before about:blank replaces it. Otherwise onResume would
		// restore the blank page instead of the game page.
		tmpurl = mWebView.getUrl();
		mWebView.loadUrl("about:blank");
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
	
		// Guards onDestroy in case the WebView was never assigned.
		if(mWebView != null)
			mWebView.destroy();

	
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle saveInstanceState) {
        super.onRestoreInstanceState(saveInstanceState);
        
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so the tab-group navigation in onBackPressed runs instead of the
        // default finish.
        if(keyCode == KeyEvent.KEYCODE_BACK){
        	
        	onBackPressed();
        	return true;
        }
            return super.onKeyDown(keyCode, event);
      }    

    @Override
    public void onBackPressed() {
    	// Navigation happens only when the parent's isActivityAnimation check returns false for
    	// this activity; otherwise the back press does nothing.
    	if(!((TabGroupActivity)getParent()).isActivityAnimation(this))
    	{
	    	TabGroupActivity parentActivity = ((TabGroupActivity)getParent());
			Intent intent = new Intent(getParent(), ActivityGames.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			parentActivity.startChildActivity("ActivityGames", intent);
    	}
    }

    @Override
    protected void onNewIntent(Intent pIntent) {
    	super.onNewIntent(pIntent);

    }

    @Override
    void handleActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
   
    

    /**
     * Decides per URL whether the WebView handles a navigation; returning true tells the WebView
     * not to load the URL itself.
     */
    private class GameDescWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading (WebView view, String url) {
			boolean result = true;
			// For http and https, the URL is loaded in this same view and true is returned. Any
			// other scheme, for example "mailto:x", becomes a browsable ACTION_VIEW intent tagged
			// with this package as the application id. If no activity accepts it, result stays
			// false and the WebView attempts the load itself.
			if(url.startsWith("http://") || url.startsWith("https://")) {
				view.getSettings().setPluginsEnabled (true);
				view.loadUrl (url);
			}
			else
			{
				result = false;
				Intent intent = null;
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());
				try {
					startActivity(intent);
					result = true;
				} catch (ActivityNotFoundException ex) {
				}
			}
			return result;
		}

		@Override
		public void onLoadResource (WebView view, String url) {
		}

		@Override
		public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
		}

		@Override
		public void onPageStarted (WebView view, String url, Bitmap favicon) {
		}
	}    
    
    protected void viewCustomErrorPage (WebView view, int errorCode) {
		String data = "<html><body style=\"background:yellow;\">ActivityGamesDesc 203 line errorcode : "+String.format("%d", errorCode)+"</body></html>";
		view.loadData (data, "text/html", "utf-8");
	}

	@Override
	public void clickNavigationBack(View v) {
		// The navigation bar's back button follows the same path as the hardware back key.
		onBackPressed();
	}
	
}
