/*
 * Groups the four tag box styles, typed 0 to 3 for Free, Paid, Web and Confirm, each parented to
 * this style so their unset text size comes from it. The parcel holds base fields, then the boxes
 * in that same order.
 */
package com.tnkfactory.ad;

import android.os.Parcel;

public class TnkStyle$TagStyle extends TnkStyle {
	public TnkStyle$TagBoxStyle Free = null;
	public TnkStyle$TagBoxStyle Paid = null;
	public TnkStyle$TagBoxStyle Web = null;
	public TnkStyle$TagBoxStyle Confirm = null;

	public TnkStyle$TagStyle() {
		// These type numbers decide which box image each tag gets in TagBoxStyle.createBackground.
		Free = new TnkStyle$TagBoxStyle(0);
		Free.parent = this;
		Free.textColor = 0xFFFFFFFF;

		Paid = new TnkStyle$TagBoxStyle(1);
		Paid.parent = this;
		Paid.textColor = 0xFFFFFFFF;

		Web = new TnkStyle$TagBoxStyle(2);
		Web.parent = this;
		Web.textColor = 0xFFFFFFFF;

		Confirm = new TnkStyle$TagBoxStyle(3);
		Confirm.parent = this;
		Confirm.textColor = 0xFFFFFFFF;
	}

	public TnkStyle$TagStyle(Parcel in) {
		super(in);

		Free = new TnkStyle$TagBoxStyle(in);
		Free.parent = this;

		Paid = new TnkStyle$TagBoxStyle(in);
		Paid.parent = this;

		Web = new TnkStyle$TagBoxStyle(in);
		Web.parent = this;

		Confirm = new TnkStyle$TagBoxStyle(in);
		Confirm.parent = this;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, 0);
		
		Free.writeToParcel(dest, 0);
		Paid.writeToParcel(dest, 0);
		Web.writeToParcel(dest, 0);
		Confirm.writeToParcel(dest, 0);
	}
}
