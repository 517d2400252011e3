package com.daldavel.examples;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.Utility;
import com.tnkfactory.ad.MediaView;
import com.tnkfactory.ad.TnkStyle;
import com.tnkfactory.ad.TnkStyle$AdWallStyle;

import java.lang.reflect.Method;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * A game's use of the ad plug-ins: it sets the ad wall's styles, parcels them, plays a video ad with
 * its countdown and keeps a billing nonce. Run: mvn -q test -Dtest=RunExample -Dexample=TnkStyleExample
 * -Dsurefire.failIfNoSpecifiedTests=false
 * Playback needs what a device has and Robolectric lacks: the video is registered with Robolectric's
 * ShadowMediaPlayer (3 s long), and the example plays the device's part, creating the surface and
 * reporting the prepared video and its size. TnkStyle.applyStyle is protected (the SDK's ad-wall
 * views call it), so the example calls it as they would, through reflection.
 */
public class TnkStyleExample extends Activity {
	/**
	 * The same path keys the media info registered with ShadowMediaPlayer below.
	 */
	private static final String VIDEO = "/sdcard/tnk/ad.mp4";

	private MediaPlayer devicePlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		// the game's own colours and sizes on the shared ad wall style
		TnkStyle.AdWall.Header.textColor = 0xFFFFCC00;
		TnkStyle.AdWall.Item.Title.textSize = 16;

		TextView header = new TextView(this);
		TextView title = new TextView(this);
		TextView tag = new TextView(this);
		LinearLayout row = new LinearLayout(this);
		// Each style is applied after the values above are set, so the views show the game's
		// colour and size.
		apply(TnkStyle.AdWall.Header, header);
		apply(TnkStyle.AdWall.Item.Title, title);
		apply(TnkStyle.AdWall.Item.Tag.Paid, tag);
		apply(TnkStyle.AdWall.Item, row);
		for (TextView view : new TextView[] { header, title, tag }) {
			layout.addView(view);
			// %08X prints the colour as eight ARGB hex digits; for example, 0xFFFFCC00 prints
			// FFFFCC00. getTextSize() is in pixels.
			System.out.println(String.format("style: text #%08X %.1fpx, background %s", view.getCurrentTextColor(),
					view.getTextSize(), view.getBackground() == null ? "none" : view.getBackground().getClass().getSimpleName()));
		}
		layout.addView(row);
		// Applying the Item style must give the row a background, or this line throws
		// NullPointerException.
		System.out.println("list row background: " + row.getBackground().getClass().getSimpleName());

		Parcel parcel = Parcel.obtain();
		TnkStyle.AdWall.writeToParcel(parcel, 0);
		// Rewinds to the start: writing left the position at the end, where createFromParcel would
		// find nothing to read.
		parcel.setDataPosition(0);
		TnkStyle$AdWallStyle copy = (TnkStyle$AdWallStyle) TnkStyle$AdWallStyle.CREATOR.createFromParcel(parcel);
		// Recycled only after the copy has been read out.
		parcel.recycle();
		System.out.println(String.format("parcelled style: header text #%08X, title size %d, paid tag size from its parent %d",
				copy.Header.textColor, copy.Item.Title.textSize, copy.Item.Tag.Paid.parent.textSize));

		long nonce = Utility.createNonce();
		// A new nonce is known until removeNonce, and unknown after it.
		System.out.println("nonce known: " + Utility.isNonceKnown(nonce));
		Utility.removeNonce(nonce);
		System.out.println("nonce known after removal: " + Utility.isNonceKnown(nonce));
		System.out.println("purchase request string for its state: " + Utility.getString(Utility.STRING_REQUEST_PURCHASE)
				.equals(Utility.getString(Utility.STATE_REQUEST_PURCHASE, "requestPurchase")));

		final MediaView media = new MediaView(this);
		TextView time = new TextView(this);
		// Only afterTextChanged prints, once per update of the countdown label.
		time.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				System.out.println("time left " + s);
			}
		});
		// The label and the data source are set before surfaceCreated below, which is where
		// playback begins.
		media.setTimeLabel(time);
		media.setDataSource(VIDEO);
		media.setCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				System.out.println("video completed");
				// The surface is released on completion before the activity finishes.
				media.surfaceDestroyed(media.getHolder());
				finish();
			}
		});
		// 320×240 is the same size reported by onVideoSizeChanged below.
		layout.addView(media, new LinearLayout.LayoutParams(320, 240));
		layout.addView(time);
		setContentView(layout);

		// the device's part
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(3000, 0));
		// Captures the MediaPlayer that MediaView creates. The listener must be set before
		// surfaceCreated, or devicePlayer stays null.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> devicePlayer = player);
		media.surfaceCreated(media.getHolder());
		// Device callbacks in a device's order: prepared first, then the video size.
		media.onPrepared(devicePlayer);
		media.onVideoSizeChanged(devicePlayer, 320, 240);
	}

	private static void apply(TnkStyle style, View view) {
		try {
			// getDeclaredMethod finds the protected method on TnkStyle itself. setAccessible lets
			// this package call it.
			Method applyStyle = TnkStyle.class.getDeclaredMethod("applyStyle", View.class);
			applyStyle.setAccessible(true);
			applyStyle.invoke(style, view);
		} catch (ReflectiveOperationException e) {
			// Any reflective failure stops the example with the cause kept.
			throw new IllegalStateException(e);
		}
	}
}
