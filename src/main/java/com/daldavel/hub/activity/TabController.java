/*
 * Hosts the hub's tab bar inside an ActivityGroup. It builds two or three tabs (home, friends, and
 * games when the more-games setting is on), and each tab starts its own activity group through the
 * LocalActivityManager. The selected tab is kept in Dashboard's static tab index: onResume turns
 * that index into a tag through ActivityTagName, and each tab change animates the old and new tab
 * item views and their highlight images. Tab positions, the ActivityTagName entries and the
 * hub_effect_for_tab entries must all line up by index. closeHub and onDestroy both end by closing
 * the Dashboard, and onDestroy also clears the tabs, the child activities and the views.
 */
package com.daldavel.hub.activity;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.ui.Dashboard;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.util.Util;

import java.util.ArrayList;

public class TabController extends ActivityGroup {

	private LocalActivityManager	localActivityManager;
	private TabHost					hubTabHost;
	/**
	 * Tag names in the same order the tabs are added; onResume maps Dashboard's tab index to a tag
	 * here, so index 2 exists only when the games tab was built.
	 */
	private ArrayList<String>		ActivityTagName				= null;
	private Button					hubExitBtn					= null;
	private ImageView				hub_effect_for_tab_1		= null;
	private ImageView				hub_effect_for_tab_2		= null;
	private ImageView				hub_effect_for_tab_3		= null;
	/**
	 * Highlight images indexed by tab position; startTabViewLightEffect reads this list by tab
	 * index, so it needs one entry for each tab.
	 */
	private ArrayList<ImageView>	hub_effect_for_tab			= new ArrayList<ImageView>();

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The theme is set before super.onCreate and setContentView so the hub style applies to
		// the inflated layout.
		setTheme(Resource.R("R.style.HubTheme"));
		super.onCreate(savedInstanceState);

		CSHubInternal.log("hub", "onCreate " + this.getClass().getSimpleName());

		try {

			// The layout is looked up under the main activity's package; a NullPointerException
			// anywhere in this lookup ends the activity through the catch below.
			setContentView(Resource.R(CSHubInternal.getInstance().getMainActivity().getPackageName(),
					"layout", "hub_tab_controller"));

		} catch (NullPointerException e) {

			// finish() only schedules the close, so return here; with no content view set,
			// findViewById would return null and hubTabHost.setup would throw.
			finish();
			return;

		}

		localActivityManager = getLocalActivityManager();

		hubTabHost = (TabHost) findViewById(Resource.R("R.id.hubTabHost"));
		hubTabHost.setup(localActivityManager);

		hub_effect_for_tab_1 = (ImageView) findViewById(Resource.R("R.id.hub_effect_for_tab_1"));
		hub_effect_for_tab_2 = (ImageView) findViewById(Resource.R("R.id.hub_effect_for_tab_2"));
		hub_effect_for_tab_3 = (ImageView) findViewById(Resource.R("R.id.hub_effect_for_tab_3"));

		ActivityTagName = new ArrayList<String>();

		// This one flag decides the tag list, the highlight list and the tab count, so the three
		// stay the same length.
		boolean isEnableMoreGames = CSHubInternal.getInstance().getSettings().isEnableMoreGames();
		if (isEnableMoreGames) {

			ActivityTagName.add(ActivityGroupHome.class.getSimpleName());
			ActivityTagName.add(ActivityGroupFriends.class.getSimpleName());
			ActivityTagName.add(ActivityGroupGames.class.getSimpleName());

			hub_effect_for_tab.add(hub_effect_for_tab_1);
			hub_effect_for_tab.add(hub_effect_for_tab_2);
			hub_effect_for_tab.add(hub_effect_for_tab_3);

		} else {

			ActivityTagName.add(ActivityGroupHome.class.getSimpleName());
			ActivityTagName.add(ActivityGroupFriends.class.getSimpleName());

			hub_effect_for_tab.add(hub_effect_for_tab_1);
			hub_effect_for_tab.add(hub_effect_for_tab_2);

			// With only two tabs, the third highlight image is hidden and kept out of the list.
			hub_effect_for_tab_3.setVisibility(View.GONE);

		}

		hubExitBtn = (Button) findViewById(Resource.R("R.id.hubExitBtn"));

		// 1 - home
		Intent intent = new Intent().setClass(this, ActivityGroupHome.class);

		// The tab id is the class's simple name, the same string stored in ActivityTagName, which
		// setCurrentTabByTag in onResume depends on.
		TabHost.TabSpec spec = hubTabHost.newTabSpec(ActivityGroupHome.class.getSimpleName())
				.setIndicator(new HubTabItemView(this, Resource.R("R.drawable.hub_tab_home"), 0)).setContent(intent);

		hubTabHost.addTab(spec);

		// 2 - friends
		intent = new Intent().setClass(this, ActivityGroupFriends.class);

		spec = hubTabHost.newTabSpec(ActivityGroupFriends.class.getSimpleName())
				.setIndicator(new HubTabItemView(this, Resource.R("R.drawable.hub_tab_friends"), 1)).setContent(intent);

		hubTabHost.addTab(spec);

		// 3 - games
		if (isEnableMoreGames) {

			intent = new Intent().setClass(this, ActivityGroupGames.class);

			spec = hubTabHost.newTabSpec(ActivityGroupGames.class.getSimpleName())
					.setIndicator(new HubTabItemView(this, Resource.R("R.drawable.hub_tab_games"), 2))
					.setContent(intent);

			hubTabHost.addTab(spec);

		}

		hubTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides any soft keyboard left open by the tab being left.
				imm.hideSoftInputFromWindow(hubTabHost.getApplicationWindowToken(), 0);

				// Dashboard still holds the previous index here, so the animation runs from the
				// old tab to the new one. For example, moving from 0 to 1 dims tab 0 over 200 ms
				// and lights tab 1 over 150 ms. The index is updated only afterwards.
				startTabViewControl(hubTabHost, Dashboard.getTabIndex(), hubTabHost.getCurrentTab());

				Dashboard.setTabIndex(hubTabHost.getCurrentTab());

			}
		});

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// Posted so it runs after onCreate returns; with from equal to to, every tab is
				// set to its resting look: the selected one lit and the rest dimmed.
				startTabViewControl(hubTabHost, Dashboard.getTabIndex(), Dashboard.getTabIndex());

			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		CSHubInternal.log("mj", "TabController onActivityResult");

	}

	@Override
	protected void onStart() {
		super.onStart();

		CSHubInternal.log("hub", "onStart " + this.getClass().getSimpleName());

		try {

			// Closes the hub when the main activity is finishing; the catch covers
			// HubConstant.mainActivity being null.
			if (HubConstant.mainActivity.isFinishing()) {

				finish();

			}

		} catch (NullPointerException e) {

		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		CSHubInternal.log("hub", "onResume " + this.getClass().getSimpleName());

		int index = Dashboard.getTabIndex();

		// When the list is missing, it is rebuilt with all three tags, whatever the more-games
		// setting is.
		if (ActivityTagName == null) {
			
			ActivityTagName = new ArrayList<String>();
			ActivityTagName.add(ActivityGroupHome.class.getSimpleName());
			ActivityTagName.add(ActivityGroupFriends.class.getSimpleName());
			ActivityTagName.add(ActivityGroupGames.class.getSimpleName());
			
			hub_effect_for_tab.add(hub_effect_for_tab_1);
			hub_effect_for_tab.add(hub_effect_for_tab_2);
			hub_effect_for_tab.add(hub_effect_for_tab_3);
	
		}
			
		// Dashboard's index picks the tag; for example, index 1 selects the friends tab.
		String tagName = ActivityTagName.get(index);

		hubTabHost.setCurrentTabByTag(tagName);

		// One second after resume, orientation follows the sensor; closeHub later switches it back
		// to BEHIND.
		getWindow().getDecorView().postDelayed(new Runnable() {
			@Override
			public void run() {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

			}
		}, 1000);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		CSHubInternal.log("hub", "onNewIntent " + this.getClass().getSimpleName());

		setIntent(intent);

	}

	@Override
	protected void onPause() {
		super.onPause();

		CSHubInternal.log("hub", "onPause " + this.getClass().getSimpleName());

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		CSHubInternal.log("mj", "Local : " + newConfig.locale);
		
		
	}

	public void clickBtnHubClose(View view) {
		
		closeHub();

	}

	/**
	 * Restores the exit button and sets orientation to follow the activity behind before closing
	 * the Dashboard; TabGroupActivity calls this when its stack is empty.
	 */
	public void closeHub() {

		hubExitBtn.setEnabled(true);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);

		Dashboard.close();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		CSHubInternal.log("mj", "TabController keyCode : " + keyCode);
		
		
		// Back goes to onBackPressed, which is empty here, so back does nothing at the tab level,
		// and false is returned.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			onBackPressed();
				
		}
				
		return false;
	}
	
	@Override
	public void onBackPressed() {
	
	}
	
	@Override
	protected void onDestroy() {

		CSHubInternal.log("hub", "onDestroy " + this.getClass().getSimpleName());

		super.onDestroy();

		// A null tab host means onCreate returned before setup, so the only step left is closing
		// the Dashboard.
		if (hubTabHost == null) {

			if (Dashboard.isOpen()) {

				Dashboard.close();

			}

			return;

		}

		// The listener is removed first so onTabChanged cannot run against the fields nulled
		// below.
		hubTabHost.setOnTabChangedListener(null);

		// Every indicator added in onCreate is a HubTabItemView, so the cast holds for each child
		// of the tab widget.
		for (int i = 0; i < hubTabHost.getTabWidget().getChildCount(); i++) {

			HubTabItemView hubTabItemView = (HubTabItemView) hubTabHost.getTabWidget().getChildAt(i);

			hubTabItemView.onDestroy();

		}

		hubTabHost.clearAllTabs();
		hubTabHost = null;

		ActivityTagName.clear();
		ActivityTagName = null;

		hubExitBtn = null;

		for (int i = 0; i < hub_effect_for_tab.size(); i++) {

			ImageView imageView = hub_effect_for_tab.get(i);

			imageView = null;

		}

		hub_effect_for_tab.clear();
		hub_effect_for_tab = null;

		hub_effect_for_tab_1 = null;
		hub_effect_for_tab_2 = null;
		hub_effect_for_tab_3 = null;

		// Child activities are removed before the window's views are recycled.
		localActivityManager.removeAllActivities();
		localActivityManager = null;

		Util.recursiveRecycle(getWindow().getDecorView());

		if (Dashboard.isOpen()) {

			Dashboard.close();

		}

	}

	/**
	 * Fades the tab's highlight image from 0 to 1 and scales it from 0.7 to 1 around its bottom
	 * centre (pivot 0.5, 1.0) when turning on, and the reverse when turning off. Fill-after keeps
	 * the end state, so a highlight that was turned off stays hidden.
	 */
	private void startTabViewLightEffect(final int index, final long duration, final boolean isGoingOn) {

		AlphaAnimation alphaAnimation = null;
		AnimationSet animationSet = new AnimationSet(true);

		if (isGoingOn) {

			alphaAnimation = new AlphaAnimation(0.0f, 1.0f);

		} else {

			alphaAnimation = new AlphaAnimation(1.0f, 0.0f);

		}

		alphaAnimation.setDuration(duration);
		alphaAnimation.setFillEnabled(true);
		alphaAnimation.setFillAfter(true);

		ScaleAnimation scaleAnimation = null;

		if (isGoingOn) {

			scaleAnimation = new ScaleAnimation(0.7f, 1.0f, 0.7f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 1.0f);

		} else {

			scaleAnimation = new ScaleAnimation(1.0f, 0.7f, 1.0f, 0.7f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 1.0f);

		}

		scaleAnimation.setDuration(duration);

		animationSet.setFillAfter(true);
		animationSet.addAnimation(alphaAnimation);
		animationSet.addAnimation(scaleAnimation);

		hub_effect_for_tab.get(index).startAnimation(animationSet);

	}

	/**
	 * Moves the tab item view's alpha between 0.4 and 1.0, so tabs that are not selected rest at
	 * 40 percent opacity.
	 */
	private void startTabViewEffect(final int index, final long duration, final boolean isGoingOn) {

		AlphaAnimation alphaAnimation = null;

		if (isGoingOn) {

			alphaAnimation = new AlphaAnimation(0.4f, 1.0f);

		} else {

			alphaAnimation = new AlphaAnimation(1.0f, 0.4f);

		}

		alphaAnimation.setDuration(duration);
		alphaAnimation.setFillEnabled(true);
		alphaAnimation.setFillAfter(true);

		View view = hubTabHost.getTabWidget().getChildAt(index);

		view.startAnimation(alphaAnimation);

	}

	/**
	 * Equal indexes reset all tabs quickly (50 ms); otherwise only the old and new tabs animate. A
	 * NullPointerException is printed, and the animations still pending are skipped.
	 */
	private void startTabViewControl(TabHost tabhost, int fromIndex, int toIndex) {

		try {

			if (fromIndex == toIndex) {

				for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++) {

					if (i == toIndex) {

						startTabViewEffect(toIndex, 50, true);
						startTabViewLightEffect(toIndex, 50, true);

					} else {

						startTabViewEffect(i, 50, false);
						startTabViewLightEffect(i, 50, false);

					}

				}

			} else {

				startTabViewEffect(fromIndex, 200, false);
				startTabViewLightEffect(fromIndex, 200, false);

				startTabViewEffect(toIndex, 150, true);
				startTabViewLightEffect(toIndex, 150, true);

			}

		} catch (NullPointerException e) {

			e.printStackTrace();

		}

	}

	/**
	 * Tab indicator holding one icon, 26 dp tall with 7 dp of top padding, centred vertically.
	 */
	private class HubTabItemView extends RelativeLayout {

		private ImageView	iv;

		public HubTabItemView(Context context, int iconDrawable, final int index) {
			super(context);

			iv = new ImageView(context);
			iv.setFocusable(false);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);

			iv.setImageDrawable(getResources().getDrawable(iconDrawable));

			// Converts dp to pixels; at a display density of 2.0, 7 dp gives 14 px and 26 dp gives
			// 52 px.
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources()
					.getDisplayMetrics());

			int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 26, getResources()
					.getDisplayMetrics());

			iv.setPadding(0, padding, 0, 0);

			addView(iv, LayoutParams.FILL_PARENT, height);

			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
			rlp.addRule(RelativeLayout.CENTER_VERTICAL);

			iv.setLayoutParams(rlp);

			// The tab switches on ACTION_DOWN rather than on a click. Returning true for the down
			// event keeps the gesture, so ACTION_UP is delivered too. If hubTabHost has been
			// nulled, false is returned.
			setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent mevent) {

					int action = mevent.getAction();
					boolean result = false;

					if (action == MotionEvent.ACTION_DOWN) {

						CSHubInternal.log("mj", "HubTabItemView ACTION_DOWN");

						try {

							hubTabHost.setCurrentTab(index);

							result = true;

						} catch (NullPointerException e) {

							result = false;

						}

					} else if (action == MotionEvent.ACTION_UP) {

						CSHubInternal.log("mj", "HubTabItemView ACTION_UP");

						result = true;

					}

					return result;
				}
			});

		}

		/**
		 * Called by TabController.onDestroy for each tab; each call recycles the whole window's
		 * decor view.
		 */
		public void onDestroy() {

			removeAllViews();

			iv = null;

			Util.recursiveRecycle(TabController.this.getWindow().getDecorView());

		}

	}
}
