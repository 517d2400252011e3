/*
 * List row style with title, subtitle and tag children parented to it, using the list-item state
 * background; the Parcel layout is base fields, Title, Subtitle, Tag.
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;

public class TnkStyle$ItemStyle extends TnkStyle {
	public TnkStyle Title = null;
	public TnkStyle Subtitle = null;
	public TnkStyle$TagStyle Tag = null;

	public TnkStyle$ItemStyle() {
		Title = new TnkStyle();
		Title.parent = this;
		Title.textSize = 18;
		Title.textColor = 0xFF000000;

		Subtitle = new TnkStyle();
		Subtitle.parent = this;
		Subtitle.textSize = 12;
		Subtitle.textColor = 0xFF7C7C7C;

		Tag = new TnkStyle$TagStyle();
		Tag.parent = this;
		// The tag boxes set no size, so each resolves to this 10 through its parent.
		Tag.textSize = 10;
	}

	public TnkStyle$ItemStyle(Parcel in) {
		// Children must be read in the same order writeToParcel writes them.
		super(in);

		Title = new TnkStyle(in);
		Title.parent = this;

		Subtitle = new TnkStyle(in);
		Subtitle.parent = this;

		Tag = new TnkStyle$TagStyle(in);
		Tag.parent = this;
	}
	
	@Override
	protected final Drawable createBackground(Context context) {
		return createListItemBackground(context);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, 0);
		Title.writeToParcel(dest, 0);
		Subtitle.writeToParcel(dest, 0);
		Tag.writeToParcel(dest, 0);
	}
}
