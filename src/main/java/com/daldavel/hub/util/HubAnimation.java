/*
 * Swaps an ImageView's bitmap with a cross-fade. It runs a 300 ms fade to transparent, and the
 * fade-out's end listener then sets the new bitmap and starts a 300 ms fade back in.
 */
package com.daldavel.hub.util;

import android.graphics.Bitmap;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

public class HubAnimation extends Animation {

	public void startFadeInOutImageView( final ImageView imageView, final Bitmap bitmap ) {
		AlphaAnimation FadeOut	= new AlphaAnimation( 1.0f, 0.0f );
		FadeOut.setDuration( 300 );
		FadeOut.setFillEnabled( true );
		// Fill-after holds the view at alpha 0 until the listener swaps the bitmap, so the old
		// image does not flash back before the fade-in.
		FadeOut.setFillAfter( true );

		final Animation FadeIn;
		FadeIn = new AlphaAnimation( 0.0f, 1.0f );
		FadeIn.setDuration( 300 );
		FadeIn.setFillEnabled( true );
		FadeIn.setFillAfter( true );

		FadeOut.setAnimationListener( new AnimationListener() {
			@Override
			public void onAnimationStart( Animation animation ) {}
			@Override
			public void onAnimationRepeat( Animation animation ) {}

			@Override
			public void onAnimationEnd( Animation animation ) {
				imageView.setImageBitmap( bitmap );
				imageView.startAnimation( FadeIn );
			}
		});

		imageView.startAnimation( FadeOut );
	}
}
