/*
 * Static controller for the hub dashboard and its floating hub icon, driven through the host's
 * main activity held by CSHubInternal. open starts TabController and close brings the main
 * activity back, both gated by a static isOpen flag and both reporting to the delegate; a stored
 * tab index is shared through getTabIndex. The icon button is registered through attachHubIcon,
 * after which showHubIcon, hideHubIcon and isShowHubIcon act on it. The remaining start methods
 * launch single pages from a caller's activity, most only while a user is logged in.
 */
package com.daldavel.hub.api.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.daldavel.hub.activity.ActivityFriendsInfoGame;
import com.daldavel.hub.activity.ActivityFriendsInfoProfileEx;
import com.daldavel.hub.activity.ActivityImageViewer;
import com.daldavel.hub.activity.ActivityJoin;
import com.daldavel.hub.activity.ActivitySearchFriends;
import com.daldavel.hub.activity.ActivitySearchFriendsInvite;
import com.daldavel.hub.activity.TabController;
import com.daldavel.hub.api.CSHubType;
import com.daldavel.hub.api.resource.GameItem;
import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.internal.CSHubInternal;

public class Dashboard {
	
	/**
	 * isOpen is private and changed only in open and close, so if the dashboard goes away without
	 * close being called, later open calls are refused.
	 */
	private static boolean			isOpen							= false;
	/**
	 * setTabIndex and open(int) store any int without a range check.
	 */
	private static int				tabIndex						= 0;
	private static ImageButton		_hubIcon						= null;

	public static final int			TAB_HOME						= 0;
	public static final int			TAB_FRIENDS						= 1;
	public static final int			TAB_GAMES						= 2;

	/**
	 * Request codes passed to startActivityForResult, so the calling activity's onActivityResult
	 * can tell join, profile and image viewer results apart.
	 */
	public static final int			REQUEST_CODE_JOIN				= 1;
	public static final int			REQUEST_CODE_PROFILE			= 2;
	public static final int			REQUEST_CODE_IMAGE_VIEWER		= 3;

	/**
	 * Private constructor: the class is used only through its static members.
	 */
	private Dashboard() {
	}

	public static boolean isOpen() {
		return isOpen;
	}
	
	public static void setTabIndex(int index) {
		tabIndex = index;
	}
	
	public static int getTabIndex() {
		return tabIndex;
	}
	
	/**
	 * The index is stored before the open check, so it changes even when open() returns false
	 * because the dashboard is already open.
	 */
	public static boolean open(int index) {
		tabIndex = index;
		return open();
	}

	public static boolean open() {
		boolean			b = false;

		// Refuses when already open or when CSHubInternal or its main activity is missing; isOpen
		// is set before the activity starts, so a repeated call during launch is refused.
		if (isOpen == false && CSHubInternal.getInstance() != null && CSHubInternal.getInstance().getMainActivity() != null) {
			CSHubInternal.log( "mj", "open isOpen = true" );
			isOpen = true;
			
			Intent			intent					= new Intent(CSHubInternal.getInstance().getMainActivity().getBaseContext(), TabController.class);
			
			CSHubInternal.getInstance().getMainActivity().startActivity(intent);

			// The delegate is told right after startActivity returns, which is before
			// TabController is actually on screen.
			CSHubInternal.getInstance().getDelegate().onDashboardAppear();
			
			b = true;
		} else {
			CSHubInternal.log( "mj", "open false" );
		}

		return b;
	}

	public static boolean close() {
		boolean b = false;
		
		// Acts only while isOpen is true and a main activity is set.
		if (isOpen == true && CSHubInternal.getInstance().getMainActivity() != null) {
			CSHubInternal.log( "mj", "close isOpen = false" );
			isOpen = false;
			
			Intent			intent					= new Intent(CSHubInternal.getInstance().getMainActivity().getBaseContext(), CSHubInternal.getInstance().getMainActivity().getClass());
			// CLEAR_TOP with SINGLE_TOP brings the existing main activity instance to the front
			// and finishes the activities stacked above it, such as TabController, instead of
			// creating a new instance.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			
			CSHubInternal.getInstance().getMainActivity().startActivity(intent);
			
			CSHubInternal.getInstance().getDelegate().onDashboardDisappear();
			
			b = true;
		}
		else {
			CSHubInternal.log( "mj", "close false" );
		}
		
		return b;
	}
	
	public static boolean backToHome() {
		boolean b = false;
		
		// Re-launches TabController with CLEAR_TOP and SINGLE_TOP, removing pages stacked above
		// it; isOpen stays true, while the delegate still receives onDashboardDisappear.
		if (isOpen == true && CSHubInternal.getInstance().getMainActivity() != null) {
			Intent			intent					= new Intent(CSHubInternal.getInstance().getMainActivity().getBaseContext(), TabController.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			CSHubInternal.getInstance().getMainActivity().startActivity(intent);
			CSHubInternal.getInstance().getDelegate().onDashboardDisappear();
			b = true;
		}
		else {
			CSHubInternal.log( "mj", "close false" );
		}
		
		return b;
	}

	public static ImageButton getHubIcon() {
		return _hubIcon;
	}
	
	/**
	 * hubIcon must be non-null because the listener is set on it directly; it replaces any earlier
	 * icon, a click opens the dashboard on TAB_HOME, and the result is true in every case.
	 */
	public static boolean attachHubIcon(ImageButton hubIcon) {
		_hubIcon = hubIcon;
		
		_hubIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CSHubInternal.log( "mj", "hub icon click" );
				Dashboard.open(TAB_HOME);
			}
			
		});
		
		return true;
	}
	
	public static boolean showHubIcon() {
		return showHubIcon(null);
	}
	
	/**
	 * Makes the stored icon visible and, when a position is given, resizes it and pins it to one
	 * corner of its RelativeLayout parent; returns false when no icon is attached or its layout
	 * params are not RelativeLayout params.
	 */
	public static boolean showHubIcon(CSHubType.IconPositionType positionType) {
		//log the display metrics of the main activity
		DisplayMetrics dm = new DisplayMetrics();
			// Needs the main activity to be set; the metrics supply the density for the
			// dp-to-pixel sizing below and are otherwise only logged.
			CSHubInternal.getInstance().getMainActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			
		float density = dm.density;
		float scaledDensity = dm.scaledDensity;
		int densityDpi = dm.densityDpi;
		
		int heightPixels = dm.heightPixels;
		int widthPixels = dm.widthPixels;
		
		CSHubInternal.log(
				"mj", 
				"density : " + density + 
				"/ densityDpi : " + densityDpi + 
				"/ scaledDensity : " + scaledDensity +
				"/ heightPixels : " + heightPixels + 
				"/ widthPixels : " + widthPixels);
		
		ImageButton bt = getHubIcon();
		
		if(bt!=null) {
			bt.setVisibility(View.VISIBLE);
			// With no position the icon keeps its current size, drawable and layout rules.
			if(positionType == null) {
				return true;
			}

			try {
				RelativeLayout.LayoutParams rlp = (android.widget.RelativeLayout.LayoutParams) bt.getLayoutParams();
				// Fixed 119 x 33 dp size converted to pixels and truncated; for example density
				// 1.5 gives width (int)178.5 = 178 and height (int)49.5 = 49.
				int height = (int) (33.0f * density);
				int width = (int) (119.0f * density);
				rlp.height = height;
				rlp.width = width;
				
				CSHubInternal.log("mj", "height : " + height + " /width : " + width);
				
				// addRule with an anchor of 0 clears that rule, so every corner rule from an
				// earlier call is removed before the chosen corner is applied; otherwise an old
				// corner rule could stay alongside the new one.
				rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
				rlp.addRule(RelativeLayout.BELOW, 0);
				rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				rlp.addRule(RelativeLayout.RIGHT_OF, 0);
				
				rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
				rlp.addRule(RelativeLayout.BELOW, 0);
				rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				rlp.addRule(RelativeLayout.LEFT_OF, 0);
				
				rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
				rlp.addRule(RelativeLayout.ABOVE, 0);
				rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				rlp.addRule(RelativeLayout.RIGHT_OF, 0);
				
				rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
				rlp.addRule(RelativeLayout.ABOVE, 0);
				rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				rlp.addRule(RelativeLayout.LEFT_OF, 0);
				
				// Each case loads a corner-specific drawable by resource name from the host app's
				// package, which must exist there; top corners use FIT_START and bottom corners
				// FIT_END so the image sits against the top or bottom edge.
				switch(positionType) {
				case HubIconPositionType_TopLeft: 
					Activity ac = CSHubInternal.getInstance().getMainActivity();
					int drawable_id = ac.getResources().getIdentifier("xml_hub_icon_button_topleft", "drawable", ac.getPackageName()); 
					bt.setImageDrawable(CSHubInternal.getInstance().getMainActivity().getResources().getDrawable(drawable_id));
					bt.setScaleType(ImageView.ScaleType.FIT_START);
					
					rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					break;
				case HubIconPositionType_TopRight: 
					ac = CSHubInternal.getInstance().getMainActivity();
					drawable_id = ac.getResources().getIdentifier("xml_hub_icon_button_topright", "drawable", ac.getPackageName());
					Drawable d = CSHubInternal.getInstance().getMainActivity().getResources().getDrawable(drawable_id);
					
					bt.setImageDrawable(d);
					bt.setScaleType(ImageView.ScaleType.FIT_START);
					
					rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					break;
				case HubIconPositionType_BottomLeft: 
					ac = CSHubInternal.getInstance().getMainActivity();
					drawable_id = ac.getResources().getIdentifier("xml_hub_icon_button_bottomleft", "drawable", ac.getPackageName());
					bt.setImageDrawable(CSHubInternal.getInstance().getMainActivity().getResources().getDrawable(drawable_id));
					bt.setScaleType(ImageView.ScaleType.FIT_END);
					
					rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					break;
				case HubIconPositionType_BottomRight: 
					ac = CSHubInternal.getInstance().getMainActivity();
					drawable_id = ac.getResources().getIdentifier("xml_hub_icon_button_bottomright", "drawable", ac.getPackageName());
					bt.setImageDrawable(CSHubInternal.getInstance().getMainActivity().getResources().getDrawable(drawable_id));
					bt.setScaleType(ImageView.ScaleType.FIT_END);
					
					rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					break;
				}
				
				// Reassigning the params makes the view pick up the changed size and rules on its
				// next layout.
				bt.setLayoutParams(rlp);
				
			} catch(ClassCastException e) {
				// Layout params that are not RelativeLayout params end here with false, although
				// the icon was already made visible above.
				return false;
			}
			
			return true;
		}
		else {
			return false;
		}
	}
	
	public static boolean hideHubIcon() {
		View view = getHubIcon();
		
		if(view!=null) {
			// GONE takes the icon out of layout so it occupies no space; false comes back only
			// when no icon is attached.
			view.setVisibility(View.GONE);
			return true;
		}
		else {
			return false;
		}
	}
	
	public static boolean isShowHubIcon() {
		View view = getHubIcon();
		
		// True only for an attached icon in VISIBLE state; INVISIBLE and GONE both count as
		// hidden.
		if(view!=null && view.getVisibility() == View.VISIBLE) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public static boolean startJoinPage(Activity mActivity) {
		boolean b = false;
		
		// Gated on the main activity being set, while the intent is built and started from the
		// passed activity; the result arrives with REQUEST_CODE_JOIN.
		if (CSHubInternal.getInstance().getMainActivity() == null) {}
		else {
			b = true;
			Intent intent = new Intent(mActivity, ActivityJoin.class);
			mActivity.startActivityForResult(intent, REQUEST_CODE_JOIN);
		}
		
		return b;
	}

	public static boolean startProfilePage(Activity mActivity, User user) {
		boolean b = false;
		
		// Requires a logged-in user; the User goes in the "user" extra, so User must be
		// Serializable or Parcelable for putExtra to accept it.
		if (CSHubInternal.getInstance().isUserLoggedIn() == true) {
			b = true;
			Intent intent = new Intent(mActivity, ActivityFriendsInfoProfileEx.class);
			intent.putExtra("user", user);
			mActivity.startActivityForResult(intent, REQUEST_CODE_PROFILE);
		}
		
		return b;
	}
	
	public static boolean startGamePage(Activity mActivity, GameItem gameItem) {
		boolean b = false;
		
		// Same login gate, but started without a request code, so no onActivityResult callback is
		// tied to it.
		if (CSHubInternal.getInstance().isUserLoggedIn() == true) {
			b = true;
			Intent intent = new Intent(mActivity, ActivityFriendsInfoGame.class);
			intent.putExtra("gameItem", gameItem);
			mActivity.startActivity(intent);
		}
		
		return b;
	}
	
	public static boolean startSearchFriendsPage(Activity mActivity) {
		boolean b = false;
		if (CSHubInternal.getInstance().isUserLoggedIn() == true) {
			b = true;
			Intent intent = new Intent(mActivity, ActivitySearchFriends.class);
			mActivity.startActivity(intent);

		}
		
		return b;
	}
	
	public static boolean startInviteFriendsPage(Activity mActivity,  String email) {
		boolean b = false;
		// Requires login; email is passed on unchanged as the "email" extra.
		if (CSHubInternal.getInstance().isUserLoggedIn() == true) {
			b = true;
			Intent intent = new Intent(mActivity, ActivitySearchFriendsInvite.class);
			intent.putExtra("email", email);			
			mActivity.startActivity(intent);

		}
		
		return b;
	}
	
	@Deprecated
	public static void startImageViewerWithUri(Activity mActivity, String TAG_name, Uri uri) {
		startImageViewerWithUri(mActivity, uri);
	}
	
	public static void startImageViewerWithUri(Activity mActivity, Uri uri) {
		// Runs without any login or main activity check; the image URI travels as the intent data
		// and the result returns with REQUEST_CODE_IMAGE_VIEWER.
		Intent intent = new Intent(mActivity, ActivityImageViewer.class);
		intent.setData(uri);
 
		mActivity.startActivityForResult(intent, REQUEST_CODE_IMAGE_VIEWER);
	}
}
