/*
 * Shows games from listData through one of three index lists, chosen by typeFilter, so all, paid
 * or free games can be listed without copying entries. Each index list holds positions into
 * listData, and getCount and getItem both resolve through the list that typeFilter selects.
 * Callers fill listData and the index lists, set typeFilter, then call notifyDataSetChanged. Each
 * row shows name, publisher (hidden when empty), a striped background and an icon fetched by
 * ImageLoader. destory() recycles views, shuts down the loader and nulls all lists, after which
 * the adapter cannot be used.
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

import com.daldavel.hub.api.resource.LocalStorage;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.httpclient.ImageLoader;
import com.daldavel.hub.httpclient.ImageLoaderDelegate;
import com.daldavel.hub.util.Util;

import java.util.ArrayList;

public class MoreGamesListViewAdapter extends BaseAdapter {

	private Activity mContext;
	public LayoutInflater mInflater;

	public ArrayList<MoreGamesListViewItemData> listData = new ArrayList<MoreGamesListViewItemData>();
	/**
	 * Each list holds indices into listData: with listTypePaid = [0, 2] and typeFilter TYPEPAID,
	 * getCount is 2 and getItem(1) returns listData.get(2).
	 */
	public ArrayList<Integer> listTypeAll = new ArrayList<Integer>();
	public ArrayList<Integer> listTypePaid = new ArrayList<Integer>();
	public ArrayList<Integer> listTypeFree = new ArrayList<Integer>();

	/**
	 * These are instance constants, not static, so they are read through an adapter reference.
	 */
	public final int TYPEALL = 0;
	public final int TYPEPAID = 1;
	public final int TYPEFREE = 2;
	/**
	 * Any value other than the three constants makes getCount return 0 and getItem return null.
	 */
	public int typeFilter = TYPEALL;

	public ImageLoader imageLoader = null;

	public MoreGamesListViewAdapter(Activity context) {
		mInflater = LayoutInflater.from(context);
		mContext = context;

		// The delegate passes cached icon bitmaps through Util.setRoundedCornerBitmap with 10.0f
		// and 0.
		imageLoader = new ImageLoader(mContext, Resource
				.R("R.drawable.state_games_gameicon_onload"),
				LocalStorage.IMAGE_CACHE_DIR, new ImageLoaderDelegate() {
					@Override
					public Bitmap onReadyHardCacheImage(Bitmap bitmap) {
						return Util.setRoundedCornerBitmap(bitmap, 10.0f, 0);
					}
				});
	}

	@Override
	public int getCount() {
		if (typeFilter == TYPEALL) {
			return listTypeAll.size();

		} else if (typeFilter == TYPEPAID) {
			return listTypePaid.size();

		} else if (typeFilter == TYPEFREE) {
			return listTypeFree.size();
		}

		return 0;
	}

	@Override
	public MoreGamesListViewItemData getItem(int position) {
		// Two-step lookup: the filtered position picks an index, and that index picks the entry in
		// listData.
		if (typeFilter == TYPEALL) {
			return listData.get(listTypeAll.get(position));
		} else if (typeFilter == TYPEPAID) {
			return listData.get(listTypePaid.get(position));
		} else if (typeFilter == TYPEFREE) {
			return listData.get(listTypeFree.get(position));
		} else {
			return null;
		}
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		// Every branch returns the position itself, so ids are positions in the filtered list, not
		// indices into listData.
		if (typeFilter == TYPEPAID) {
			return position;
		} else if (typeFilter == TYPEPAID) {
			return position;
		} else {
			return position;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Inflated with no parent; the ViewHolder caches the four child lookups so reused rows
		// skip findViewById.
		if (convertView == null) {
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
		// Each getItem call repeats the filtered lookup, so position must be valid for the current
		// typeFilter.
		holder.name.setText(getItem(position).name);
		holder.publisher.setText(getItem(position).publisher);

		// GONE removes the publisher line from the layout when it is null or empty.
		if (getItem(position).publisher == null
				|| getItem(position).publisher.length() == 0) {
			holder.publisher.setVisibility(View.GONE);

		} else {
			holder.publisher.setVisibility(View.VISIBLE);
		}

		// Stripes by filtered position, so rows alternate even and odd backgrounds whichever
		// filter is active.
		if (position % 2 == 0) {
			
			holder.background.setBackgroundResource(Resource.R("R.drawable.xml_list_selector_even"));

		} else
			holder.background.setBackgroundResource(Resource.R("R.drawable.xml_list_selector_odd"));

		// The URL goes on the ImageView's tag, while the ViewHolder stays on convertView's tag.
		holder.icon.setTag(getItem(position).iconimageurl);
		imageLoader.bindImage(getItem(position).iconimageurl, mContext, holder.icon);

		return convertView;
	}

	public void destory() {
		int size = listData.size();

		for (int i = 0; i < size; i++) {
			View convertView;
			try {
				// i runs over listData.size() but getView resolves it through the filtered list,
				// so positions past that list throw and are skipped: with 5 entries and 2 free
				// ones under TYPEFREE, i = 2 to 4 are skipped.
				convertView = getView(i, null, null);
			} catch (IndexOutOfBoundsException e) {
				continue;
			}

			if (convertView == null) {
				continue;
			}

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
		
		
		// Nulls every field of each entry, so any other holder of these objects sees them emptied
		// too.
		for (int i = 0; i < size; i++) {
			MoreGamesListViewItemData item = listData.get(i);

			item.gameIndex = null;
			item.icon = null;
			item.iconimageurl = null;
			item.linkmobile = null;
			item.name = null;
			item.publisher = null;
		}

		
		
		// The lists are nulled, so getCount or getItem after this throws NullPointerException.
		listData.clear();
		listData = null;
		
		listTypeAll.clear();
		listTypeAll = null;

		listTypePaid.clear();
		listTypePaid = null;

		listTypeFree.clear();
		listTypeFree = null;
		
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
