package com.daldavel.hub.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldavel.hub.api.resource.LocalStorage;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.resource.dm.DirectMessage;
import com.daldavel.hub.httpclient.ImageLoader;
import com.daldavel.hub.httpclient.ImageLoaderDelegate;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.util.Util;

import java.util.ArrayList;

/**
 * Adapter for direct-message rows; each row shows its message's text.
 */
public class DirectMessageListViewAdapter extends BaseAdapter {

	public ArrayList<DirectMessage> listData;

	public LayoutInflater mInflater;

	private Activity mContext;

	public ImageLoader      imageLoader = null;

	public DirectMessageListViewAdapter(Activity context) {
		// Cache the LayoutInflate to avoid asking for a new one each time.
		mInflater = LayoutInflater.from(context);
		mContext 	= context;

		// Avatars shown through this loader get rounded corners of radius 10 before they are
		// cached.
		imageLoader = new ImageLoader(mContext, Resource.R("R.drawable.state_games_gameicon_onload"), LocalStorage.IMAGE_CACHE_DIR, new ImageLoaderDelegate() {
			public Bitmap onReadyHardCacheImage(Bitmap bitmap) {
				return Util.setRoundedCornerBitmap(bitmap, 10.0f, 0);
			}});

		listData = new ArrayList<DirectMessage>();
	}

	public int getCount() {
		return listData.size();
	}

	public DirectMessage getItem(int position) {
		return listData.get(position);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}    

	/**
	 * Every row reports id 0, so the id cannot tell rows apart.
	 */
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Make a view to hold each row.
	 *
	 * @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call inflates a new row, because request and response
		// rows use different layouts.
		View vi = null;
		CSHubInternal.log("mj","getView : "+position);

		// Messages the user sent use the request layout, received ones the response layout.
		if(getItem(position).isSendMessage()){
			vi = mInflater.inflate(Resource.R("R.layout.hub_item_dm_request"), null);
			
			

		}else{
			vi = mInflater.inflate(Resource.R("R.layout.hub_item_dm_response"), null);
		}
		((TextView) vi.findViewById(Resource.R("R.id.tv_message"))).setText(getItem(position).getMsgContext());

		return vi;

	}
}
