/*
 * Package-private fields for one game entry, read by the more-games adapters.
 */
package com.daldavel.hub.activity;

import android.graphics.drawable.Drawable;

public class MoreGamesListViewItemData {
	String name;
	Drawable icon;
	String iconimageurl;
	String gameIndex;
	String publisher;
	String linkmobile;
}
