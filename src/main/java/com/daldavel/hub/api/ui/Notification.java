/*
 * Shows a welcome banner: the auto-login container slides in with the nickname and a rounded
 * avatar, rests for 3.5 seconds, slides out and is hidden. Layout ids and animations are looked up
 * by name through Resource, and the views are found on the hub's main activity, so that activity
 * must already hold the auto-login layout.
 */
package com.daldavel.hub.api.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.util.Util;

public class Notification {

	
	public static boolean playWelcome(final String nickname, final Bitmap avartar) {
		
		final int id_AutoLogin_Container = Resource.R("R.id.AutoLogin_Container");
		final int id_AutoLogin_Username = Resource.R("R.id.AutoLogin_Username");
		final int id_AutoLogin_Logo = Resource.R("R.id.AutoLogin_Logo");

		final Activity ac = CSHubInternal.getInstance().getMainActivity();

		// A zero id is taken as a missing layout element, so nothing is scheduled and the caller
		// gets false.
		if ( id_AutoLogin_Container == 0
			|| id_AutoLogin_Username == 0 
			|| id_AutoLogin_Logo == 0 ) {
			
			return false;
		}


		// The new thread only hands the work to the UI thread, where all view lookups and
		// animations run.
		new Thread(new Runnable() {

			public void run() {
				
				ac.runOnUiThread(new Runnable() {

					public void run() {
						try {
							
							final LinearLayout ll_autologin_view = (LinearLayout)ac.findViewById( id_AutoLogin_Container );
							final TextView tv_username = (TextView) ac.findViewById( id_AutoLogin_Username );
							final ImageView iv_avartar = (ImageView) ac.findViewById( id_AutoLogin_Logo );


							// With no avatar, the logo keeps whatever image the layout gives it.
							if (avartar != null) {

								Bitmap b = Util.setRoundedCornerBitmap(avartar, 11, 2);
								iv_avartar.setImageDrawable(new BitmapDrawable(b));
							}

							final Animation animation_down_in = AnimationUtils.loadAnimation(ac, Resource.R("R.anim.hub_down_in_more_slow"));
							final Animation animation_up_out = AnimationUtils.loadAnimation(ac, Resource.R("R.anim.hub_up_out_more_slow"));

							animation_down_in.setFillAfter(false);
							animation_down_in.setAnimationListener( new AnimationListener() {

								public void onAnimationStart(Animation arg0) {

									tv_username.setText(nickname);
								}

								public void onAnimationRepeat(Animation arg0) {
								}

								// Starting the slide-out here makes it follow the slide-in, and
								// its 3500 ms start offset is how long the banner rests on screen.
								public void onAnimationEnd(Animation arg0) {

									ll_autologin_view.startAnimation(animation_up_out);
								}
							});

							animation_up_out.setAnimationListener( new AnimationListener() {

								public void onAnimationStart(Animation animation) {
								}

								public void onAnimationRepeat(Animation animation) {
								}

								// GONE makes the banner give back its space once it has left.
								public void onAnimationEnd(Animation animation) {

									ll_autologin_view.setVisibility(View.GONE);
								}
							});
							animation_up_out.setStartOffset(3500);


							ac.runOnUiThread(new Runnable() {

								public void run() {

									ll_autologin_view.setVisibility(View.VISIBLE);
									ll_autologin_view.startAnimation( animation_down_in );
								}
							});
						
						} catch ( Exception e ) {
						}
					}
				});
			}
		}).start();

		// True means only that the banner was scheduled, because failures on the UI thread are
		// swallowed.
		return true;
	}
}
