/*
 * Runs a stack of child activities inside one ActivityGroup, tracked by id in mIdList and shown by
 * setting the content view to the top child's decor view. startChildActivity pushes a new id; for
 * an id already on the stack, it removes the entries above it and restarts it with CLEAR_TOP.
 * finishFromChild pops the top entry and restarts the one below it. Slide animations come from
 * getNavigationAnimation, and most of them are skipped when the intent's "animation" extra is
 * "no". Back is forwarded to the current child, or closes the hub through the parent TabController
 * when the stack is empty.
 */
package com.daldavel.hub.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.util.Util;

import java.util.ArrayList;

public class TabGroupActivity extends ActivityGroup {
	
	/**
	 * Child ids in push order; the last entry is the one on screen.
	 */
	private ArrayList<String> mIdList;
	private LocalActivityManager localActivityManager;
	private NavigationAnimation navigationAnimation;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(Resource.R("R.style.HubTheme"));
		super.onCreate(savedInstanceState);
		mIdList = new ArrayList<String>();
		
		localActivityManager = getLocalActivityManager();
		navigationAnimation = new NavigationAnimation();
	}
	
	@Override
	public void finishFromChild(Activity child) {
		// index is the top entry; with one entry or none, the group itself finishes, for example a
		// stack of [A] gives 0 and finishes.
		final int index = mIdList.size() - 1;
		if (index < 1) {
			finish();
			return;
		}
		View currentView = localActivityManager.getCurrentActivity().getWindow().getDecorView();
		// The top slides out to the right and is destroyed. The entry below it is then restarted
		// with its own intent plus CLEAR_TOP. For example, [A,B,C] destroys C, restarts B, and
		// nextIndex is 1.
		currentView.startAnimation(getNavigationAnimation(mIdList.get(index), "fromTopToOut"));
		localActivityManager.destroyActivity(mIdList.get(index), true);
		mIdList.remove(index);
		final String lastId = mIdList.get(index-1);
		final Intent lastIntent = localActivityManager.getActivity(lastId).getIntent();
		lastIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		final Window newWindow = localActivityManager.startActivity(lastId, lastIntent);
		final View newView = newWindow.getDecorView();
		
		final int nextIndex = index -1;
		// The restored view gets its slide-in and becomes the content view on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				newView.startAnimation(getNavigationAnimation(mIdList.get(nextIndex), "fromInToTop"));
				setContentView(newView);
			}
		});
	}
	
	protected void startChildActivity(final String Id, final Intent intent) {
		CSHubInternal.log("hub", "startChildActivity /" + Id + "/ in " + this.getClass().getSimpleName());
		// Captured before any change; null means this is the first child, which is shown without
		// animation.
		final Activity currentActivity = localActivityManager.getCurrentActivity();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (currentActivity == null) {
					mIdList.add(Id);
					CSHubInternal.log("hub", "startChildActivity /" + Id + "/ in 1");
					Window window = localActivityManager.startActivity(Id, intent);
					setContentView(window.getDecorView());
				} else {
					// For the outgoing view: returning to an id already on the stack slides it out
					// to the right, and pushing a new id slides it to the left; only the extra
					// value "no" skips this.
					int lastIndexOfmIdList = mIdList.size() - 1;
					if (mIdList.contains(Id)) {
						if (!intent.hasExtra("animation")
								|| !intent.getStringExtra("animation").equals("no")) {
							currentActivity.getWindow().getDecorView()
									.startAnimation(getNavigationAnimation(mIdList.get(lastIndexOfmIdList), "fromTopToOut"));
						}
					} else {
						if (!intent.hasExtra("animation")
								|| !intent.getStringExtra("animation").equals("no")) {
							currentActivity.getWindow().getDecorView()
									.startAnimation(getNavigationAnimation(mIdList.get(lastIndexOfmIdList), "fromTopToIn"));
						}
					}
				}
			}
		});
		if (currentActivity != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			final Window window = localActivityManager.getCurrentActivity().getWindow();
			
			if (window != null) {
				if (mIdList.contains(Id)) {
					// The scan runs from the top down. Entries above the target are removed when
					// the current view's animation ends, or at once if no animation is set.
					for(int i = mIdList.size()-1 ; i >= 0 ; i--) {
						final int indexOfThis = i;
						if (Id.equals(mIdList.get(i))) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									CSHubInternal.log("hub", "startChildActivity /" + Id + "/ in 2");
									Window window = localActivityManager.startActivity(Id, intent);
									View nextView = window.getDecorView();
									if (!intent.hasExtra("animation")
											|| !intent.getStringExtra("animation").equals("no")) {
										nextView.startAnimation(getNavigationAnimation(mIdList.get(indexOfThis), "fromInToTop"));
									}
									setContentView(nextView);
								}
							});
							break;
						} else {
							// The animation just set on the outgoing view decides whether the
							// entries above the target are removed now or when it ends.
							Animation anim = window.getDecorView().getAnimation();
							if (anim != null) {
								anim.setAnimationListener(new Animation.AnimationListener() {
									
									@Override
									public void onAnimationStart(Animation animation) {
										
									}
									
									@Override
									public void onAnimationRepeat(Animation animation) {
										
									}
									
									@Override
									public void onAnimationEnd(Animation animation) {
										// Entries from indexOfThis to the top are removed. indexOfThis
										// was captured at scan time, so if the stack changes before
										// the animation ends the index may point at a different entry.
										while (mIdList.size() > indexOfThis) {
											int topIndex = mIdList.size() - 1;
											localActivityManager.destroyActivity(mIdList.get(topIndex), true);
											mIdList.remove(topIndex);
										}
									}
								});
							} else {
								// With no animation, entry i is removed at once; the scan goes
								// top-down, so lower indexes still to be checked do not shift.
								localActivityManager.destroyActivity(mIdList.get(indexOfThis), true);
								mIdList.remove(indexOfThis);
							}
							continue;
						}
					}
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							CSHubInternal.log("hub", "startChildActivity /" + Id + "/ in 3");
							// The id is added after the start, so a size above 1 means an earlier
							// child exists and the new view slides in from the right.
							Window window = localActivityManager.startActivity(Id, intent);
							mIdList.add(Id);
							View nextView = window.getDecorView();
							if (mIdList.size() > 1) {
								if (!intent.hasExtra("animation")
										|| !intent.getStringExtra("animation").equals("no")) {
									nextView.startAnimation(getNavigationAnimation(mIdList.get(mIdList.size() - 1), "fromOutToTop"));
								}
							}
							setContentView(nextView);
						}
					});
				}
			}
		}
	}
	
	
	/**
	 * Maps the kind to a slide: fromTopToOut goes out to the right, fromOutToTop comes in from the
	 * right, fromTopToIn goes out to the left, and fromInToTop comes in from the left; any other
	 * kind returns null.
	 */
	protected Animation getNavigationAnimation(String Id, String kindOfAnimation) {
		Animation returnAnimation = null;
		if (kindOfAnimation.equals("fromTopToOut")) {
			returnAnimation = navigationAnimation.outToRightAnimation(null);
		} else if (kindOfAnimation.equals("fromOutToTop")) {
			returnAnimation = navigationAnimation.inFromRightAnimation(null);
		} else if (kindOfAnimation.equals("fromTopToIn")) {
			returnAnimation = navigationAnimation.outToLeftAnimation(null);
		} else if (kindOfAnimation.equals("fromInToTop")) {
			returnAnimation = navigationAnimation.inFromLeftAnimation(null);
		}
		return returnAnimation;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			onBackPressed();
				
		}
				
		return false;
	}
	
	@Override
	public void onBackPressed() {

		// With children on the stack, a back key-down event is sent to the current child to
		// handle. With an empty stack, the parent is cast to TabController and closes the hub, so
		// this group must be hosted there.
		final Activity currentActivity = localActivityManager.getCurrentActivity();
		final int length = mIdList.size();
	
		if (length > 0) {
			
			CSHubInternal.log("mj", "close hub > 0");
			
			currentActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK ));
			
		} else {
			
			CSHubInternal.log("mj", "close hub <= 0");
			
			((TabController)this.getParent()).closeHub();
			
		}
		
	}
	
	public void clickNavigationBack(View view) {
		
		onBackPressed();
	}
	
	/**
	 * True while the activity's decor view holds an animation that has not ended; false when there
	 * is none.
	 */
	public boolean isActivityAnimation(Activity activity) {
		
		boolean isRunning = false;
		
		if (activity.getWindow().getDecorView().getAnimation() != null) {
			
			isRunning = !activity.getWindow().getDecorView().getAnimation().hasEnded();
			
		}
		

		
		return isRunning;
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The current child must be a HubActivity; the result is handed to its
		// handleActivityResult.
		HubActivity currentActivity = (HubActivity) localActivityManager.getCurrentActivity();
		CSHubInternal.log("hub", "TabGroupActivity onActivityResult" + currentActivity.getClass().getSimpleName());
		
		currentActivity.handleActivityResult(requestCode, resultCode, data);
		
	}
	
	@Override
	protected void onDestroy() {

		CSHubInternal.log("mj", this.getClass().getSimpleName() + " / " + "destory");
		
		// The list and the child activities are cleared before the views are recycled and
		// super.onDestroy runs.
		mIdList.clear();
		localActivityManager.removeAllActivities();

		mIdList = null;
		localActivityManager = null;
		navigationAnimation = null;
		
		Util.recursiveRecycle(getWindow().getDecorView());
		
		super.onDestroy();
		
	}
	
	/**
	 * These four map opening or closing, as next or previous, onto the platform's activity
	 * transition attributes.
	 */
	void onAnimateOpenAsNext() {
		animateTransition(android.R.attr.activityOpenEnterAnimation);
	}
	
	void onAnimateOpenAsPrev() {
		animateTransition(android.R.attr.activityCloseEnterAnimation);
	}
	
	void onAnimateCloseOnNext() {
		animateTransition(android.R.attr.activityOpenExitAnimation);
	}
	
	void onAnimateCloseOnPrev() {
		animateTransition(android.R.attr.activityCloseExitAnimation);
	}
	
	/**
	 * Reads the theme's window animation style, then the requested animation resource from it. A
	 * resource id of 0 means the theme defines none, so nothing runs, and a resource that cannot
	 * be found is ignored.
	 */
	private void animateTransition(int animAttributeId) {
		TypedValue animations = new TypedValue();
		getTheme().resolveAttribute(android.R.attr.windowAnimationStyle, animations, true);
		TypedArray animationArray = obtainStyledAttributes(animations.resourceId, new int[] { animAttributeId });
		int animResId = animationArray.getResourceId(0, 0);
		animationArray.recycle();
		if (animResId != 0) {
			try {
				Animation anim = AnimationUtils.loadAnimation(this, animResId);
				getWindow().getDecorView().startAnimation(anim);
			} catch (Resources.NotFoundException e) {
			}
		}
	}
}
