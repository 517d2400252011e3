package com.tnkfactory.ad;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The Parcelable creator of TnkStyle$AdWallStyle. Its Parcel constructor reads back the root and
 * every child style in the order writeToParcel wrote them.
 */
class AdWallStyleCreator implements Parcelable.Creator<TnkStyle$AdWallStyle> {

	@Override
	public TnkStyle$AdWallStyle createFromParcel(Parcel in) {
		return new TnkStyle$AdWallStyle(in);
	}

	@Override
	public TnkStyle$AdWallStyle[] newArray(int size) {
		// Only allocates: every entry stays null until filled.
		return new TnkStyle$AdWallStyle[size];
	}
}
