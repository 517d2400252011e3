/*
 * Feeds a Gallery with game banner images from listData, reporting 100 positions per entry and
 * wrapping each position back onto the list with a modulo. Each cell is a fixed-width ImageView
 * whose bitmap is fetched by ImageLoader, whose delegate passes cached bitmaps through
 * Util.setRoundedCornerBitmap. destory() releases everything: it builds one view per entry, clears
 * and recycles it, shuts down the loader, nulls each entry's fields and drops the list and
 * context. After destory the adapter cannot be used again, because getCount dereferences the
 * nulled listData.
 */
package com.daldavel.hub.activity;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.daldavel.hub.R;
import com.daldavel.hub.api.resource.LocalStorage;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.httpclient.ImageLoader;
import com.daldavel.hub.httpclient.ImageLoaderDelegate;
import com.daldavel.hub.util.Util;

import java.util.ArrayList;

public class MoreGamesGalleryAdapter extends BaseAdapter {
	private Activity mContext;
	
	 public ImageLoader imageLoader = null;
	
	public ArrayList<MoreGamesListViewItemData> listData = new ArrayList<MoreGamesListViewItemData>();

	/**
	 * Width in pixels given to every cell's Gallery.LayoutParams; the height matches the parent.
	 */
	static final int itemWidth = 226;

	public MoreGamesGalleryAdapter(Activity context) {
		this.mContext = context;
		TypedArray a = context.obtainStyledAttributes(R.styleable.GalleryTheme);
		a.recycle();
		
		// The placeholder drawable is looked up by name through Resource.R, and the delegate hands
		// each cached bitmap to Util.setRoundedCornerBitmap with 10.0f and 0.
		imageLoader = new ImageLoader(mContext, Resource.R("R.drawable.state_games_smallbanner_onload"), LocalStorage.IMAGE_CACHE_DIR, new ImageLoaderDelegate() {
			@Override
			public Bitmap onReadyHardCacheImage(Bitmap bitmap) {
				return Util.setRoundedCornerBitmap(bitmap, 10.0f, 0);
			}
		});	
	}

	// Items are repeated so the gallery appears to scroll endlessly.
	@Override
	public int getCount() {
		return listData.size() * 100;
	}

	@Override
	public MoreGamesListViewItemData getItem(int index) {
		// Wraps the position onto the list: with 3 entries getCount is 300, and position 7 gives 7
		// % 3 = 1.
		return listData.get(index % listData.size());
	}

	@Override
	public long getItemId(int pos) {
		// Returns 0 on an empty list, since pos % 0 would throw ArithmeticException.
		if (listData.size() == 0)
			return 0;
		
		return pos % listData.size();
	}


	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder vh;
		
		int index = pos % listData.size();

		// A new ImageView is built only when no view is passed in for reuse, and its ViewHolder is
		// stored as its tag.
		if (convertView == null) {
			ImageView image = new ImageView(mContext);
			vh = new ViewHolder();
			Gallery.LayoutParams lp = new Gallery.LayoutParams(itemWidth,
					Gallery.LayoutParams.MATCH_PARENT);
			image.setLayoutParams(lp);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			image.setBackgroundResource(Resource.R("R.color.HubClear"));
			vh.imageView = image;
			
			convertView = image;
			
			image.setTag(vh);
			
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		vh.imageView.setTag(getItem(index).iconimageurl);
		 imageLoader.bindImage(getItem(index).iconimageurl, mContext, vh.imageView);
		
		return convertView;
	}

	/**
	 * Must run while mContext and imageLoader are still set, since the first loop calls getView,
	 * which binds images through the loader.
	 */
	public void destory() {
		int size = listData.size();
		
		View convertView;
		ViewHolder vh;
		for (int i = 0; i < size; i++) {
			// convertView is null, so each call builds a new ImageView rather than touching views
			// already on screen.
			if ((convertView = getView(i, null, null)) != null) {
				try {
					// getView overwrites the view's tag with the URL string after storing the
					// ViewHolder, so this cast can throw ClassCastException; the try swallows it.
					vh = (ViewHolder) convertView.getTag();
					if (vh != null) {
						vh.imageView = null;
					}
				}
				catch (Exception e) {
				}
				
				
				
				convertView.setTag(null);
				Util.recursiveRecycle(convertView);
			}
		}
		
		// The loader is destroyed only after the view loop, because getView calls bindImage on it.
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
		
		listData.clear();
		
		listData  = null;
		
		mContext = null;
	}
	
	private class ViewHolder {
		ImageView imageView;
	}
}
