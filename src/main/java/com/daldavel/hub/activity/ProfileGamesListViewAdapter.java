/*
 * Lists GameItem entries as rows showing game name, publisher (hidden when empty) and an icon
 * fetched by ImageLoader. It uses the same cell layout as the more-games list, with every row on
 * the even background. setMaxCount caps the rows getCount reports without trimming listData.
 * destroy() builds and recycles one view per entry, shuts down the loader, nulls each entry's
 * fields and drops the list, inflater and context, after which the adapter cannot be used.
 */
package com.daldavel.hub.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldavel.hub.api.resource.GameItem;
import com.daldavel.hub.api.resource.LocalStorage;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.httpclient.ImageLoader;
import com.daldavel.hub.httpclient.ImageLoaderDelegate;
import com.daldavel.hub.util.Util;

import java.util.ArrayList;

public class ProfileGamesListViewAdapter extends BaseAdapter {

	private Activity mContext;
	public LayoutInflater mInflater;

	public ArrayList<GameItem> listData = new ArrayList<GameItem>();
	public ImageLoader imageLoader = null;

	public ProfileGamesListViewAdapter(Activity context) {
		mInflater = LayoutInflater.from(context);
		mContext = context;

		// The delegate passes cached icon bitmaps through Util.setRoundedCornerBitmap with 10.0f
		// and 0.
		imageLoader = new ImageLoader(mContext, Resource
				.R("R.drawable.state_games_gameicon_onload"), LocalStorage.IMAGE_CACHE_DIR, new ImageLoaderDelegate() {
			@Override
			public Bitmap onReadyHardCacheImage(Bitmap bitmap) {
				return Util.setRoundedCornerBitmap(bitmap, 10.0f, 0);
			}
		});
	}
	
	/**
	 * -1 means no cap; otherwise getCount reports at most this many rows.
	 */
	private int maxCount = -1;
	
	public void setMaxCount(int count) {
		maxCount = count;
	}

	@Override
	public int getCount() {
		int count = listData.size();
		
		// With 8 games and maxCount 4, count becomes 4; with 3 games it stays 3.
		if (maxCount != -1) {
			if (count > maxCount) {
				count = maxCount;
			}
		}
			
		return count;
	}

	@Override
	public GameItem getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions, which match listData indices because there is no filter.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			// The same cell layout as MoreGamesListViewAdapter, so the ids realCell, name, icon
			// and publisher must exist in it.
			convertView = mInflater.inflate(Resource
					.R("R.layout.hub_item_moregames_cell"), null);

			holder = new ViewHolder();
			holder.background = (RelativeLayout) convertView
					.findViewById(Resource.R("R.id.realCell"));
			holder.name = (TextView) convertView.findViewById(Resource
					.R("R.id.name"));
			holder.icon = (ImageView) convertView.findViewById(Resource
					.R("R.id.icon"));

			holder.publisher = (TextView) convertView.findViewById(Resource
					.R("R.id.publisher"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(getItem(position).gamename);
		holder.publisher.setText(getItem(position).publisher);
		holder.publisher.setText(getItem(position).publisher);
		
		// GONE removes the publisher line from the layout when it is null or empty.
		if (getItem(position).publisher == null || getItem(position).publisher.length() == 0) {
			holder.publisher.setVisibility(View.GONE);

		} else {
			holder.publisher.setVisibility(View.VISIBLE);
		}

		holder.background.setBackgroundResource(Resource.R("R.drawable.xml_list_selector_even"));

		// The icon URL goes on the ImageView's tag, while the ViewHolder stays on convertView's
		// tag.
		holder.icon.setTag(getItem(position).iconimageurl);
		imageLoader.bindImage(getItem(position).iconimageurl, mContext, holder.icon);
		
		return convertView;
	}
	
	/**
	 * Must run while imageLoader is still set, because the view loop calls getView, which binds
	 * through it.
	 */
	public void destroy() {
		int count = listData.size();

		// Covers every entry regardless of maxCount; getItem indexes listData directly, so every i
		// is in range.
		for (int i = 0; i < count; i++) {
			View convertView = getView(i, null, null);

			
			if (convertView == null) continue;

			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (holder != null) {
				holder.background = null;
				holder.icon = null;
				holder.name = null;
				holder.publisher = null;
			}

			convertView.setTag(null);
			
			Util.recursiveRecycle(convertView);
		}

		// Destroyed only after the view loop, because getView calls bindImage on the loader.
		imageLoader.destroy();
		imageLoader = null;
		
		// Nulls each GameItem's fields, so any other holder of these objects sees them emptied
		// too.
		for (int i = 0; i < count; i++) {
			GameItem item = listData.get(i);

			item.descriptionurl = null;
			item.gameindex = null; 
			item.gamename = null;
			item.iconimageurl = null;
			item.linkurl = null;
			item.publisher = null;
		}
		
		
		// Once listData is null, getCount and getItem throw NullPointerException.
		listData.clear();
		listData = null;
		
		mInflater = null;
		mContext = null;
	}

	private class ViewHolder {
		RelativeLayout background;
		TextView name;
		TextView publisher;
		ImageView icon;
	}
}
