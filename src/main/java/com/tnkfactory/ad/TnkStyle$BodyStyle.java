/*
 * Dialog body style that uses the list-item state background and parcels only the base style
 * fields.
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;

public class TnkStyle$BodyStyle extends TnkStyle {
	
	public TnkStyle$BodyStyle() {
	}

	public TnkStyle$BodyStyle(Parcel in) {
		super(in);
	}
	
	@Override
	protected final Drawable createBackground(Context context) {
		return createListItemBackground(context);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, 0);
	}
}
