/*
 * Lists User entries as rows showing nickname, comment (hidden when empty) and an avatar fetched
 * by ImageLoader from pubavatar. setMaxCount can cap how many rows getCount reports without
 * trimming listData. destroy() builds and recycles one view per entry, shuts down the loader,
 * nulls every User field and drops the list, inflater and context. After destroy the adapter
 * cannot be used again, because getCount dereferences the nulled listData.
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
import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.httpclient.ImageLoader;
import com.daldavel.hub.httpclient.ImageLoaderDelegate;
import com.daldavel.hub.util.Util;

import java.util.ArrayList;

public class ProfileFriendsListViewAdapter extends BaseAdapter {

	private Activity mContext;
	public LayoutInflater mInflater;

	public ImageLoader imageLoader = null;

	public ArrayList<User> listData;
	
	/**
	 * -1 means no cap; otherwise getCount reports at most this many rows.
	 */
	private int maxCount = -1; 
	
	public ProfileFriendsListViewAdapter(Activity context) {
		mInflater = LayoutInflater.from(context);
		mContext = context;

		// The delegate passes cached avatar bitmaps through Util.setRoundedCornerBitmap with 10.0f
		// and 0.
		this.imageLoader = new ImageLoader(mContext, Resource
				.R("R.drawable.state_games_gameicon_onload"), LocalStorage.IMAGE_CACHE_DIR, new ImageLoaderDelegate() {
			@Override
			public Bitmap onReadyHardCacheImage(Bitmap bitmap) {
				return Util.setRoundedCornerBitmap(bitmap, 10.0f, 0);
			}
		});
		
		
		listData = new ArrayList<User>();
	}
	
	public void setMaxCount(int count) {
		maxCount = count;
	}

	@Override
	public int getCount() {
		int count = listData.size();
		
		// With 10 users and maxCount 3, count becomes 3; with 2 users it stays 2.
		if (maxCount != -1) {
			if (count > maxCount) {
				count = maxCount;
			}
		}
			
		return count;
	}

	@Override
	public User getItem(int position) {
		// Not bounded by maxCount; the cap only limits which positions the list view asks for.
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(Resource
					.R("R.layout.hub_item_friend_cell"), null);

			holder = new ViewHolder();
			holder.background = (RelativeLayout) convertView
					.findViewById(Resource.R("R.id.realCell"));
			holder.name = (TextView) convertView.findViewById(Resource
					.R("R.id.name"));
			holder.icon = (ImageView) convertView.findViewById(Resource
					.R("R.id.icon"));

			// The comment is shown in the layout's view with id publisher.
			holder.comment = (TextView) convertView.findViewById(Resource
					.R("R.id.publisher"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(getItem(position).nickname);
		holder.comment.setText(getItem(position).comment);
		holder.comment.setText(getItem(position).comment);
		
		// GONE removes the comment line from the layout when it is null or empty.
		if (getItem(position).comment == null || getItem(position).comment.length() == 0) {
			holder.comment.setVisibility(View.GONE);

		} else {
			holder.comment.setVisibility(View.VISIBLE);
		}

		// Every row gets the even background; rows here are not striped.
		holder.background.setBackgroundResource(Resource.R("R.drawable.xml_list_selector_even"));

		// The avatar URL goes on the ImageView's tag, while the ViewHolder stays on convertView's
		// tag.
		holder.icon.setTag(getItem(position).pubavatar);
		 imageLoader.bindImage(getItem(position).pubavatar, mContext, holder.icon);
		
		return convertView;
	}
	
	/**
	 * Must run while imageLoader is still set, because the view loop calls getView, which binds
	 * through it.
	 */
	public void destroy() {
		int count = listData.size();
		
		// Loops over all of listData whatever maxCount is, and each getView call with a null
		// convertView inflates a new row.
		for (int i = 0; i < count; i++) {
			View convertView = getView(i, null, null);

			
			if (convertView == null) {
				continue;
			}

			
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (holder != null) {
				holder.background = null;
				holder.icon = null;
				holder.name = null;
				holder.comment = null;
			}
			
			convertView.setTag(null);
			
			Util.recursiveRecycle(convertView);
		}

		// Destroyed only after the view loop, because getView calls bindImage on the loader.
		imageLoader.destroy();
		imageLoader = null;
		
		// Nulls every field of each User, so any other holder of these objects sees them emptied
		// too.
		for (int i = 0; i < count; i++) {
			User item = listData.get(i);

			item.auth = null;
			item.birthday = null;
			item.bloodtype = null;
			item.bmp_flag = null;
			item.bmp_privavatar = null;
			item.bmp_pubavatar = null;
			item.cash = null;
			item.comment = null;
			item.countryCode = null;
			item.countryName = null;
			item.email = null;
			item.friendtype = null;
			item.gender = null;
			item.market = null;
			item.nickname = null;
			item.phonenumber = null;
			item.privavatar = null;
			item.pubavatar = null;
			item.requestfrom = null;
			item.status = null;
			item.uid = null;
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
		TextView comment;
		ImageView icon;
	}
}
