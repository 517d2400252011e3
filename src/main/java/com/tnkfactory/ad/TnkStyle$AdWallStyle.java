package com.tnkfactory.ad;

import android.os.Parcel;
import android.os.Parcelable;

public class TnkStyle$AdWallStyle extends TnkStyle implements Parcelable {
	public static final Parcelable.Creator CREATOR = new AdWallStyleCreator();

	public TnkStyle$HeaderStyle Header = null;
	public TnkStyle$ItemStyle Section = null;
	public TnkStyle$ItemStyle Item = null;
	public TnkStyle$DialogStyle Dialog = null;
	public TnkStyle CopyRight = null;

	public TnkStyle$AdWallStyle() {
		// Children left with a zero textColor, such as Section and Item, resolve to this colour
		// through their parent chain.
		textColor = 0xFF000000;

		Header = new TnkStyle$HeaderStyle();
		Header.parent = this;

		Section = new TnkStyle$ItemStyle();
		Section.parent = this;

		Item = new TnkStyle$ItemStyle();
		Item.parent = this;

		Dialog = new TnkStyle$DialogStyle();
		Dialog.parent = this;

		CopyRight = new TnkStyle();
		CopyRight.parent = this;
		CopyRight.textSize = 12;
		CopyRight.textColor = 0xFF7C7C7C;
		
		backgroundColor = 0xFFEAEAEA;	// AdWall 배경색
	}
	
	// Parcelable 구현
	
	public TnkStyle$AdWallStyle(Parcel in) {
		// Base fields and then each child are read in exactly the order writeToParcel writes them;
		// changing one order without the other misreads every later field.
		super(in);

		Header = new TnkStyle$HeaderStyle(in);
		Header.parent = this;

		Section = new TnkStyle$ItemStyle(in);
		Section.parent = this;

		Item = new TnkStyle$ItemStyle(in);
		Item.parent = this;

		Dialog = new TnkStyle$DialogStyle(in);
		Dialog.parent = this;

		CopyRight = new TnkStyle(in);
		CopyRight.parent = this;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, 0);
		Header.writeToParcel(dest, 0);
		Section.writeToParcel(dest, 0);
		Item.writeToParcel(dest, 0);
		Dialog.writeToParcel(dest, 0);
		CopyRight.writeToParcel(dest, 0);
	}
}
