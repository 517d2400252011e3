/*
 * Shows a list of User rows, each with a nickname, an optional comment and an avatar. Avatars load
 * through an ImageLoader that rounds the corners of hard-cached bitmaps. Callers fill the list
 * with set, add and clear, and may cap the number of rows shown with setMaxCount. They must call
 * destroy when finished; after that the adapter holds no list, inflater or loader.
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

public class FriendListViewAdapter extends BaseAdapter {

	private ArrayList<User> listData        = null;

	public LayoutInflater mInflater;

	private Activity mContext;

    /**
     * Row cap; -1 means every element is shown.
     */
    private int             maxCount = -1;
    
    public ImageLoader      imageLoader = null;
    

    public FriendListViewAdapter(Activity context) {
        // Cache the LayoutInflate to avoid asking for a new one each time.
        mInflater = LayoutInflater.from(context);
        mContext = context;
        // Shows the loading placeholder drawable until an avatar arrives; hard-cached bitmaps get
        // rounded corners with a 10.0 radius.
        imageLoader = new ImageLoader(mContext, Resource.R("R.drawable.state_games_gameicon_onload"), LocalStorage.IMAGE_CACHE_DIR, new ImageLoaderDelegate() {
			public Bitmap onReadyHardCacheImage(Bitmap bitmap) {
				return Util.setRoundedCornerBitmap(bitmap, 10.0f, 0);
			}});
        
        listData = new ArrayList<User>();
    }
    
    public void setMaxCount(int count) {
        maxCount = count;
    }
    
    public boolean isInit() {
        // False only after set(null) or after destroy.
        return listData != null;
    }

    public void set(ArrayList<User> array) {
        // Keeps the caller's list itself, so later add and clear calls change that same object.
        listData = array;
    }    
    
    public void add(User object) {
        listData.add(object);
    }

    public void add(int position, User object) {
        listData.add(position, object);
    }
    
    public void clear() {
        listData.clear();
    }
    

    public int getCount() {
        int realSize = listData.size();
        // For example, a cap of 5 over 8 users shows only the first 5, while a list shorter than
        // the cap is shown whole.
        if(maxCount != -1 && realSize > maxCount) {
            realSize = maxCount;
        }
        return realSize;
    }

   

    

    public User getItem(int position) {
        return listData.get(position);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }    

    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }
    
    /**
     * Make a view to hold each row.
     *
     * @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        View vi;
        
        // A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row.
        
        if (convertView == null) {
        	// A fresh row stores its child views in a ViewHolder tag, and recycled rows reuse it,
        	// so the ids looked up here must exist in the cell layout.
        	vi = mInflater.inflate(Resource.R("R.layout.hub_item_friend_cell"), null);

            // Creates a ViewHolder and store references to the children views
            // we want to bind data to.
            holder = new ViewHolder();
            holder.background = (RelativeLayout) vi.findViewById(Resource.R("R.id.realCell"));
            holder.name = (TextView) vi.findViewById(Resource.R("R.id.name"));
            holder.icon = (ImageView) vi.findViewById(Resource.R("R.id.icon"));
            holder.comment = (TextView) vi.findViewById(Resource.R("R.id.publisher"));
            vi.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the TextViews.
            vi = convertView;
            holder = (ViewHolder) vi.getTag();
        }
        
        holder.name.setText(getItem(position).nickname);

		holder.comment.setText(getItem(position).comment);

		// The comment line collapses when it is null or empty. It must be made visible again
		// otherwise, because a recycled row may have hidden it.
		if(getItem(position).comment==null || getItem(position).comment.length()==0){
            holder.comment.setVisibility(View.GONE);
        }else{
        	holder.comment.setVisibility(View.VISIBLE);
		}

        holder.background.setBackgroundResource(Resource.R("R.drawable.xml_list_selector_even"));
        // The icon is tagged with the avatar URL before bindImage, so the view carries the URL of
        // the row it now shows.
        holder.icon.setTag(getItem(position).pubavatar);
        imageLoader.bindImage(getItem(position).pubavatar, mContext, holder.icon);
        
        return vi;
    }

    public void destroy() {
        // Inflates a detached row for each item rather than touching the rows on screen, then
        // clears its holder and recycles its view tree.
        int listSize = listData.size();
        
        for (int i = 0; i < listSize; i++) {
            View view = getView(i, null, null);
            if(view != null) {
                ViewHolder holder = (ViewHolder) view.getTag();
                
                if (holder != null) {
                    holder.background = null;
                    holder.icon = null;
                    holder.name = null;
                    holder.comment = null;
                }
                
                view.setTag(null);
                Util.recursiveRecycle(view);
            }
        }
        // This must come after the loop, because getView binds images through the loader.
        imageLoader.destroy(); imageLoader = null;
        
        // Every other method needs the fields nulled here, so the adapter must not be used after
        // destroy.
        listData = null;
        mInflater = null;
        mContext = null;
    }
    
    /**
     * Child views are found once per inflated row.
     */
    private class ViewHolder {
        RelativeLayout background;
        TextView       name;
        TextView       comment;
        ImageView      icon;
    }
}
