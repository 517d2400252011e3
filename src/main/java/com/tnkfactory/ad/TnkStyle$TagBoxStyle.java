/*
 * Tag box whose integer type picks one of four shared nine-patch backgrounds; the type is
 * parcelled after the base fields.
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;

public class TnkStyle$TagBoxStyle extends TnkStyle {

	int type = 0;

	public TnkStyle$TagBoxStyle(int type) {
		this.type = type;
	}

	public TnkStyle$TagBoxStyle(Parcel in) {
		super(in);
		type = in.readInt();
	}
	
	@Override
	protected final Drawable createBackground(Context context) {
		switch (type) {
		case 0:
			return TnkStyle.getGreenBox(context);
		case 1:
			return TnkStyle.getOrangeBox(context);
		case 2:
			return TnkStyle.getBlueBox(context);
		case 3:
			return TnkStyle.getGreyBox(context);
		// Any other type returns null, so applyStyle sets no background unless a resource or
		// colour is set.
		default:
			return null;
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, 0);
		dest.writeInt(type);
	}
}
