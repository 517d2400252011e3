/*
 * Lays a full-screen, dimmed popup with a swipe icon over a ViewPager. Touches on the overlay are
 * passed through to the pager, and lifting the finger closes the overlay. startAnimation shows the
 * popup only while a counter kept in shared preferences allows it. destroy dismisses the popup and
 * drops the held references.
 */
package com.daldavel.hub.api.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.daldavel.hub.api.resource.LocalStorage;
import com.daldavel.hub.api.resource.Resource;

public class ViewPagerGuide {

	private Activity		activity;
	
	private ViewPager		viewPager;

	private LinearLayout	linearLayout;
	private	ImageView		iconImage;
	
	private PopupWindow		window;

	
	/**
	 * Builds the overlay and the popup once; nothing is shown until startAnimation runs.
	 */
	public ViewPagerGuide(Activity activity, final ViewPager viewPager) {

		this.activity = activity;
		this.viewPager = viewPager;
		
		linearLayout = new LinearLayout(activity);
		linearLayout.setClickable(true);
		linearLayout.setFocusable(true);
		
		linearLayout.setGravity(Gravity.CENTER);
		// Alpha 0x66 over black dims the screen behind the hint.
		linearLayout.setBackgroundColor(Color.parseColor("#66000000"));

		linearLayout.setOrientation(LinearLayout.VERTICAL);
		
		linearLayout.setLayoutParams(
				new LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 
						LinearLayout.LayoutParams.MATCH_PARENT));
		linearLayout.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View target, MotionEvent event) {
				boolean result = true;
				
				try {
					int[] loc = new int[2];
					viewPager.getLocationOnScreen(loc);
					// The pager gets the event with its X kept and its Y set to the pager's top on
					// screen.
					event.setLocation(event.getX(), loc[1]); 
					viewPager.onTouchEvent(event);
					if (event.getAction() == MotionEvent.ACTION_UP) {
						window.dismiss();
					}
					
					// Once the event is forwarded, false lets it go on; if forwarding throws one
					// of the two caught exceptions, true consumes it.
					result = false;
				} catch (ArrayIndexOutOfBoundsException e) {
				} catch (ArithmeticException e2) {
				}
				return result;
			}
		});

		iconImage = new ImageView(activity);
		iconImage.setLayoutParams(
				new LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT));
		iconImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		iconImage.setImageResource(Resource.R("R.drawable.hub_icon_swipe"));


		final int[] location = new int[2];
		viewPager.getLocationOnScreen(location);

		View view = new View(activity);
		// A 30-pixel blank view sits above the icon.
		linearLayout.addView(view, LayoutParams.MATCH_PARENT, 30);
		
		linearLayout.addView(iconImage);

		window = new PopupWindow(linearLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		window.setAnimationStyle(Resource.R("R.style.PopupWindowSwipeAnimationFromRightToLeft"));
		window.setTouchable(true);
		window.setTouchInterceptor(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Every touch that reaches the popup is also handed to the activity's decor view,
				// and returning false lets the popup handle it normally.
				activity.getWindow().getDecorView().onTouchEvent(event);
				return false;
			}
		});
	}
	
	
	public void startAnimation() {         
		
		// The check also spends one of the allowed showings, even if showing the popup then fails.
		if ( isWillShow() == false )
			return;

		activity.runOnUiThread( new Runnable() {
			
			@Override
			public void run() {
				
				try {
					window.showAtLocation(activity.getWindow().getDecorView().getRootView(), Gravity.CENTER_VERTICAL, 0, 0);
				} catch (NullPointerException e1) {
				} catch (WindowManager.BadTokenException e2) {
				} catch (Exception e3) {
				}
			}
		});
	}


	public void stopAnimation() {
		
		activity.runOnUiThread( new Runnable() {

			@Override
			public void run() {

				try {
					window.dismiss();
				} catch (NullPointerException e1) {
				} catch (WindowManager.BadTokenException e2) {
				} catch (Exception e3) {
				}
			}
		});
	}
	
	
	public boolean isWillShow() {

		SharedPreferences mPrefs = activity.getSharedPreferences(LocalStorage.HUB_SharedPreferences, Activity.MODE_PRIVATE);

		int count = mPrefs.getInt("viewpagerguidecount", 0);
		// Counts 0, 1 and 2 return true and store 1, 2 and 3. From the fourth check on, the stored
		// 3 gives false, and the count is kept across launches.
		if (count <= 2) {

			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putInt("viewpagerguidecount", ++count);
			editor.commit();

			return true;
		}

		return false;
	}


	public void destroy() {
		
		if (window != null) {
			window.dismiss();
		}
		
		activity = null;
		viewPager = null;
		iconImage = null;
		window = null;
	}
}
