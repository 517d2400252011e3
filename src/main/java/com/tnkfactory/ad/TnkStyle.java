/*
 * Base style node holding a background resource, background colour, text colour and text size,
 * plus a parent link used to inherit unset text values. Subclasses form a tree under the static
 * AdWall default and may supply a drawable through createBackground. Static helpers load images
 * through the class loader and keep decoded bitmaps, paddings and shared drawables for the
 * process. applyStyle pushes a node's values onto a view, while writeToParcel and the Parcel
 * constructor serialise the four ints in the same order.
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class TnkStyle {
	public static TnkStyle$AdWallStyle AdWall = new TnkStyle$AdWallStyle();

	private static final int[] pressedState	= new int[] {android.R.attr.state_pressed};
	private static final int[] focusedState	= new int[] {android.R.attr.state_focused};
	private static final int[] emptyState	= new int[] {};
	
	private static Rect listItemPadding = null;
	private static Rect boxPadding = null;
	private static Drawable headerBackground = null;
	private static Drawable greenBox = null;
	private static Drawable orangeBox = null;
	private static Drawable blueBox = null;
	private static Drawable greyBox = null;
	
	/**
	 * Maps a class-loader resource path to its decoded bitmap so repeated backgrounds reuse one
	 * bitmap per image.
	 */
	private static Map bitmapCache = new HashMap();
	
	/**
	 * Returns null when the resource cannot be decoded; the padding becomes the drawable's content
	 * padding.
	 */
	private static Drawable loadNinePatch(Context context, String resource, Rect padding) {
		Bitmap bitmap = (Bitmap)bitmapCache.get(resource);
        if (bitmap == null) {
        	bitmap = BitmapFactory.decodeStream(context.getClassLoader().getResourceAsStream(resource));
        	bitmapCache.put(resource, bitmap);
        }
        Drawable result = null;
        if (bitmap != null) {
        	byte[] chunk = bitmap.getNinePatchChunk();
        		result = new NinePatchDrawable(bitmap, chunk, padding, null);
        }
        return result;
	}
	
	/**
	 * A new StateListDrawable is built per call; pressed and focused use the down image, and the
	 * empty state set matches everything, so it is added last. Padding is computed once: a scale
	 * of 1.5 gives 25 left and right and 21 top and bottom.
	 */
	protected static Drawable createListItemBackground(Context context) {
		if (listItemPadding == null) {
			float ratio = DisplayInfo.getInstance(context).getMetrics().scale;
			listItemPadding = new Rect((int)(17F * ratio), (int)(14F * ratio), (int)(17F * ratio), (int)(14F * ratio));
		}
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(pressedState, loadNinePatch(context, "com/tnkfactory/res/list_item_down.9.png", listItemPadding));
		drawable.addState(focusedState, loadNinePatch(context, "com/tnkfactory/res/list_item_down.9.png", listItemPadding));
		drawable.addState(emptyState, loadNinePatch(context, "com/tnkfactory/res/list_item_normal.9.png", listItemPadding));
		return drawable;
	}

	/**
	 * Unlike the box getters, this returns the same drawable instance to every caller.
	 */
	protected static Drawable createHeaderBackground(Context context) {
		if (headerBackground == null) {
			Bitmap bitmap = BitmapFactory.decodeStream(context.getClassLoader().getResourceAsStream("com/tnkfactory/res/list_header_bg.png"));
			headerBackground = new BitmapDrawable(bitmap);
		}
		return headerBackground;
	}

	protected static Drawable getGreenBox(Context context) {
		if (greenBox == null) {
			greenBox = loadNinePatch(context, "com/tnkfactory/res/green_box.9.png", getBoxPadding(context));
		}
		// newDrawable gives each caller its own drawable built from the shared state.
		return greenBox == null ? null : greenBox.getConstantState().newDrawable();
	}

	protected static Drawable getOrangeBox(Context context) {
		if (orangeBox == null) {
			orangeBox = loadNinePatch(context, "com/tnkfactory/res/orange_box.9.png", getBoxPadding(context));
		}
		return orangeBox == null ? null : orangeBox.getConstantState().newDrawable();
	}

	protected static Drawable getBlueBox(Context context) {
		if (blueBox == null) {
			blueBox = loadNinePatch(context, "com/tnkfactory/res/blue_box.9.png", getBoxPadding(context));
		}
		return blueBox == null ? null : blueBox.getConstantState().newDrawable();
	}

	protected static Drawable getGreyBox(Context context) {
		if (greyBox == null) {
			greyBox = loadNinePatch(context, "com/tnkfactory/res/grey_box.9.png", getBoxPadding(context));
		}
		return greyBox == null ? null : greyBox.getConstantState().newDrawable();
	}

	/**
	 * Computed once from the first context's scale; a scale of 2 gives 12 left and right and 4 top
	 * and bottom.
	 */
	private static Rect getBoxPadding(Context context) {
		if (boxPadding == null) {
			float ratio = DisplayInfo.getInstance(context).getMetrics().scale;
			boxPadding = new Rect((int)(6F * ratio), (int)(2F * ratio), (int)(6F * ratio), (int)(2F * ratio));
		}
		return boxPadding;
	}
	
	// 부모 
	public TnkStyle parent = null;
	
	// 백그라운드 이미지
	public int background = 0;
	
	// 백그라운드 색상
	public int backgroundColor = 0;

	// 글자 색
	public int textColor = 0;
	
	// 글자 크기
	public int textSize = 0;

	TnkStyle() {
	}

	/**
	 * Reads the four base ints in writeToParcel's order; subclasses read their own fields right
	 * after.
	 */
	TnkStyle(Parcel in) {
		background = in.readInt();
		backgroundColor = in.readInt();
		textColor = in.readInt();
		textSize = in.readInt();
	}
	
	protected Drawable createBackground(Context context) {
		return null;
	}

	protected final void applyStyle(View view) {
		// Precedence is resource id, then colour, then the subclass drawable; zero counts as unset
		// for both ints.
		if (background != 0) {
			view.setBackgroundResource(background);
		}
		else if (backgroundColor != 0) {
			view.setBackgroundColor(backgroundColor);
		}
		else {
			Context context = view.getContext();
			if (createBackground(context) != null) {
				view.setBackgroundDrawable(createBackground(context));
			}
		}

		if (view instanceof TextView) {		// all TextView
			// unset values are inherited from the nearest parent that has one
			TnkStyle tnkStyle = this;
			// Stops at the first node with a non-zero colour or at the root, whose colour is used
			// even if zero; for AdWall's item tag, Tag and Item are zero, so the root's colour
			// applies.
			while (tnkStyle.parent != null) {
				if (tnkStyle.textColor != 0) {
					break;
				}
				tnkStyle = tnkStyle.parent;
			}
			((TextView)view).setTextColor(tnkStyle.textColor);

			tnkStyle = this;
			// Same walk for size, treating zero or negative as unset; a Free tag box resolves to
			// its Tag's 10.
			while (tnkStyle.parent != null && tnkStyle.textSize <= 0) {
				tnkStyle = tnkStyle.parent;
			}
			((TextView)view).setTextSize(tnkStyle.textSize);
		}
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(background);
		dest.writeInt(backgroundColor);
		dest.writeInt(textColor);
		dest.writeInt(textSize);
	}
}
