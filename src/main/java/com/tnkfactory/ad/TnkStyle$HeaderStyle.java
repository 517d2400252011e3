/*
 * Header style with its own height, text size and colour and the shared header image as
 * background; height is parcelled after the four base fields.
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.view.ViewGroup;

public class TnkStyle$HeaderStyle extends TnkStyle {
	public int height = ViewGroup.LayoutParams.WRAP_CONTENT;

	public TnkStyle$HeaderStyle() {
		height = 40;
		textSize = 20;
		textColor = 0xFFFFFFFF;
	}

	public TnkStyle$HeaderStyle(Parcel in) {
		super(in);
		// super(in) has already consumed the base fields, so height is the next int.
		height = in.readInt();
	}
	
	@Override
	protected final Drawable createBackground(Context context) {
		return createHeaderBackground(context);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, 0);
		dest.writeInt(height);
	}
}
