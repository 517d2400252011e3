package com.daldavel.hub.activity;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.daldavel.hub.httpclient.ImageLoader;

import java.util.ArrayList;

/**
 * Grid of public avatar images; listData holds their URLs, filled from outside, and each item is
 * the URL of its tile. Each tile is an ImageView whose image the shared loader fetches.
 */
public class PubavatarGridViewAdapter extends BaseAdapter {

	/**
	 * The grid reads its count and items straight from this list. Whoever changes it must call
	 * notifyDataSetChanged on the UI thread before the next layout.
	 */
	public ArrayList<String> listData = new ArrayList<String>();

	private Activity mContext;
	private ImageLoader imageLoader;

	public PubavatarGridViewAdapter(Activity context, ImageLoader imageLoader) {
		this.mContext = context;
		this.imageLoader = imageLoader;
	}

	public int getCount() {
		return listData.size();
	}

	public String getItem(int position) {
		return listData.get(position);
	}

	public long getItemId(int position) {
		// Ids are positions, so they are not stable when the list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image;

		if (convertView == null) {
			// A tile fills its 93dp grid row, with 5dp of space around the image.
			int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 93, mContext.getResources().getDisplayMetrics());
			// At density 2.0, 93dp gives 186px and 5dp gives 10px; the int cast drops any
			// fraction.
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, mContext.getResources().getDisplayMetrics());
			image = new ImageView(mContext);
			image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			image.setPadding(padding, padding, padding, padding);
		} else {
			// Only ImageViews are created here, so a recycled view is always one. A second view
			// type would break this cast.
			image = (ImageView) convertView;
		}

		// The loader shows a finished download only in a view still tagged with its URL.
		image.setTag(getItem(position));
		imageLoader.bindImage(getItem(position), mContext, image);

		return image;
	}
}
