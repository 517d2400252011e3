/*
 * Builds horizontal slide and fade animations for screen navigation. The four public fields hold
 * listener-free slides created in the constructor; setDefault rebuilds them. Each slide moves a
 * view by one full parent width over 300 ms with an accelerating interpolator and fills before but
 * not after, so the view snaps back to its layout position when the slide ends. The fade runs 200
 * ms at a linear rate and fills after, so the view stays transparent.
 */
package com.daldavel.hub.activity;

import android.app.Activity;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

public class NavigationAnimation extends Activity {
	/**
	 * fromTopToOut slides out to the right, fromOutToTop in from the right, fromTopToIn out to the
	 * left and fromInToTop in from the left.
	 */
	public Animation fromTopToOut = null;
	public Animation fromOutToTop = null;
	public Animation fromTopToIn = null;
	public Animation fromInToTop = null;
	
	/**
	 * Duration in milliseconds for the four slides; the fade uses its own 200.
	 */
	private final int navigationSpeed = 300;
	
	public NavigationAnimation() {
		super();
		
		fromTopToOut = outToRightAnimation(null);
		fromOutToTop = inFromRightAnimation(null);
		
		fromTopToIn = outToLeftAnimation(null);			
		fromInToTop = inFromLeftAnimation(null);	
	}

	/**
	 * Replaces whatever the four public fields hold with fresh listener-free slides.
	 */
	public void setDefault() {
		fromTopToOut = outToRightAnimation(null);
		fromOutToTop = inFromRightAnimation(null);
		
		fromTopToIn = outToLeftAnimation(null);			
		fromInToTop = inFromLeftAnimation(null);		
	}

	public Animation inFromRightAnimation(
			Animation.AnimationListener listener) {
		// X goes from +1.0 to 0.0 parent widths: in a 480-pixel-wide parent the view starts 480
		// pixels right of its place and ends there; Y stays at 0.
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);

		inFromRight.setDuration(navigationSpeed);
		// fillBefore shows the start offset before the animation begins; fillAfter false drops the
		// transform at the end.
		inFromRight.setFillBefore(true);
		inFromRight.setFillAfter(false);

		// Starts slow and speeds up toward the end.
		inFromRight.setInterpolator(new AccelerateInterpolator());

		if (listener != null) {
			// The listener is attached only when given; a null argument leaves none.
			inFromRight.setAnimationListener(listener);
		}

		return inFromRight;
	}

	public Animation outToLeftAnimation(
			Animation.AnimationListener listener) {
		// X goes from 0.0 to -1.0 parent widths, ending one full width left of the view's place.
		Animation outtoLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);

		outtoLeft.setDuration(navigationSpeed);
		outtoLeft.setFillBefore(true);
		outtoLeft.setFillAfter(false);

		outtoLeft.setInterpolator(new AccelerateInterpolator());

		if (listener != null) {
			outtoLeft.setAnimationListener(listener);
		}

		return outtoLeft;
	}

	public Animation inFromLeftAnimation(
			Animation.AnimationListener listener) {
		// X goes from -1.0 to 0.0 parent widths, entering from one full width to the left.
		Animation inFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);

		inFromLeft.setDuration(navigationSpeed);
		inFromLeft.setFillBefore(true);
		inFromLeft.setFillAfter(false);

		inFromLeft.setInterpolator(new AccelerateInterpolator());

		if (listener != null) {
			inFromLeft.setAnimationListener(listener);
		}

		return inFromLeft;
	}

	public Animation outToRightAnimation(
			Animation.AnimationListener listener) {
		// X goes from 0.0 to +1.0 parent widths, ending one full width to the right.
		Animation outtoRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);

		outtoRight.setDuration(navigationSpeed);
		outtoRight.setFillBefore(true);
		outtoRight.setFillAfter(false);

		outtoRight.setInterpolator(new AccelerateInterpolator());

		if (listener != null) {
			outtoRight.setAnimationListener(listener);
		}
		
		return outtoRight;
	}

	public Animation fadeOutAnimation(
			Animation.AnimationListener listener) {
		// Alpha goes from fully opaque (1) to fully transparent (0).
		Animation fadeout = new AlphaAnimation(1, 0);
		fadeout.setDuration(200);
		// fillAfter keeps the view transparent after the fade ends; the view's own visibility is
		// not changed.
		fadeout.setFillAfter(true);
		fadeout.setInterpolator(new LinearInterpolator());
		
		if (listener != null) {
			fadeout.setAnimationListener(listener);
		}

		return fadeout;
	}
}
