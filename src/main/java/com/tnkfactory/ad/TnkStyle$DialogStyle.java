/*
 * Dialog style with header, body, button, highlight and detail children, each parented to the
 * dialog so their unset text values inherit; it parcels its base fields and then the children in a
 * fixed order.
 */
package com.tnkfactory.ad;

import android.os.Parcel;

public class TnkStyle$DialogStyle extends TnkStyle {
	public TnkStyle$ItemStyle Header = null;
	public TnkStyle$BodyStyle Body = null;
	public TnkStyle Button = null;
	public TnkStyle Highlight = null;
	public TnkStyle Detail = null;
	
	public TnkStyle$DialogStyle() {
		backgroundColor = 0xFFECECEC;	// 대화창 배경색

		Header = new TnkStyle$ItemStyle();
		Header.parent = this;
		
		Body = new TnkStyle$BodyStyle();
		Body.parent = this;

		Button = new TnkStyle();
		Button.parent = this;

		Highlight = new TnkStyle();
		Highlight.parent = this;
		Highlight.textSize = 18;
		Highlight.textColor = 0xFFFA050F;
		
		Detail= new TnkStyle();
		Detail.parent=this;
		// Detail sets only a size, so its text colour comes from the nearest ancestor with a
		// non-zero colour, which under AdWall is the root's colour.
		Detail.textSize = 15;
	}

	public TnkStyle$DialogStyle(Parcel in) {
		super(in);

		Header = new TnkStyle$ItemStyle(in);
		Header.parent = this;
		
		Body = new TnkStyle$BodyStyle(in);
		Body.parent = this;

		Button = new TnkStyle(in);
		Button.parent = this;

		Highlight = new TnkStyle(in);
		Highlight.parent = this;
		
		Detail = new TnkStyle(in);
		Detail.parent= this;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match the Parcel constructor: Header, Body, Button, Highlight, Detail.
		super.writeToParcel(dest, 0);
		
		Header.writeToParcel(dest, 0);
		Body.writeToParcel(dest, 0);
		
		Button.writeToParcel(dest, 0);
		Highlight.writeToParcel(dest, 0);
		Detail.writeToParcel(dest, 0);
	}
	
}
