/*
 * A LinearLayout used as a switcher that shows one child at a time.
 */
package com.daldavel.hub.api.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ViewChanger extends LinearLayout {

	public ViewChanger(Context context) {
		super(context);
	}

	public ViewChanger(Context context, AttributeSet attr ) {
		super(context, attr);
	}

	/**
	 * Hides every child, then shows child num; an out-of-range index leaves all of them hidden.
	 */
	public void setDisplayedChild( int num ) {
		try {
			int count = getChildCount();
			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				child.setVisibility(View.GONE);
			}

			View child = getChildAt(num);
			child.setVisibility(View.VISIBLE);

		} catch (Exception e) {
		}
	}
}
