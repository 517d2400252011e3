/*
 * Shows User rows that each carry an action state, kept in two parallel lists that every mutator
 * grows or shrinks together. A row's state is one of the STATE_ constants and is used as the child
 * index shown by the row's btns_flipper. getView binds the name, comment, avatar and current
 * state, and tags each action button with its row position. changeState updates a stored state
 * and, when the row can be reached, the flipper as well.
 */
package com.daldavel.hub.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.daldavel.hub.api.resource.LocalStorage;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.api.ui.ViewChanger;
import com.daldavel.hub.httpclient.ImageLoader;
import com.daldavel.hub.httpclient.ImageLoaderDelegate;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.util.Util;

import java.util.ArrayList;

public class FriendRequestListViewAdapter extends BaseAdapter {

	private ArrayList<User> listData;

	private ArrayList<Integer> listDataState;

	public LayoutInflater mInflater;

	/**
	 * Layout inflated for each row. It must contain realCell, name, icon and publisher; the button
	 * and flipper views are optional.
	 */
	private int             layout_id   = -1;

	private Activity        mContext;

	public ImageLoader      imageLoader = null;

	/**
	 * Each constant is a child index in the row's btns_flipper, so the flipper's children must
	 * follow this order.
	 */
	public static int STATE_DENY_ACCEPT = 0;
	public static int STATE_REQUEST     = 1;
	public static int STATE_CANCEL      = 2;
	public static int STATE_ADDED       = 3;
	public static int STATE_ERROR       = 4;
	public static int STATE_SPINNER     = 5;
	public static int STATE_INVITE     = 6;

	/**
	 * State given to rows added without one, and used when a position has no stored state.
	 */
	private int                               stateOfInit = -1;

    public FriendRequestListViewAdapter(Activity context, int stateOfInit, int layout_id) {
        super();
        // Cache the LayoutInflate to avoid asking for a new one each time.
        mInflater = LayoutInflater.from(context);
        this.stateOfInit = stateOfInit;
        this.layout_id = layout_id;
        mContext     = context;
		imageLoader = new ImageLoader(mContext, Resource.R("R.drawable.state_games_gameicon_onload"), LocalStorage.IMAGE_CACHE_DIR, new ImageLoaderDelegate() {
			public Bitmap onReadyHardCacheImage(Bitmap bitmap) {
				return Util.setRoundedCornerBitmap(bitmap, 10.0f, 0);
			}});
        
        listData = new ArrayList<User>();
        listDataState = new ArrayList<Integer>();
    }

	/**
	 * Replaces the list and resets every row to the initial state, keeping the two lists the same
	 * length.
	 */
	public void set(ArrayList<User> array) {
		// The list is kept by reference, not copied, and every row's state is reset to
		// stateOfInit.
		listData = array;
		listDataState.clear();
		 for(int i = 0; i < array.size(); i++) {
	            listDataState.add(stateOfInit);
	        }
	}    

	public boolean isInit() {
		return listData != null;
	}

	public void add(User object) {
		listData.add(object);
		listDataState.add(stateOfInit);
	}

	public void add(User object, int state) {
		listData.add(object);
		listDataState.add(state);
	}

	/**
	 * Removes the entry from both lists, so later positions keep their own states.
	 */
	public void remove(int position) {
		listData.remove(position);
		listDataState.remove(position);
	}    

	public void clear() {
		listData.clear();
		listDataState.clear();
	}

	public void changeState(int position, int state, ListView lv) {
		listDataState.set(position, state);
		// A ListView indexes its children from the first visible row; for example, position 12
		// with row 10 first visible is child 2.
		int visiblePosition = lv.getFirstVisiblePosition();
		CSHubInternal.log("mj", "position : " + position + " visiblePosition : " + visiblePosition + " changeState : " + (position - visiblePosition));
		View vi = lv.getChildAt(position - visiblePosition);
		// An off-screen row keeps only the stored state, and getView applies it when the row is
		// next bound.
		if (vi == null)
			return;
		ViewChanger vf = (ViewChanger)vi.findViewById(Resource.R("R.id.btns_flipper"));
		vf.setDisplayedChild(state);
	}    

	public void changeState(int position, int state) {
		listDataState.set(position, state);
		// Flips a freshly inflated row that is not attached to any list, so the new state reaches
		// the screen only through the stored value on the next bind.
		View vi = getView(position, null, null);
		ViewFlipper vf = (ViewFlipper) vi.findViewById(Resource.R("R.id.btns_flipper"));
		vf.setDisplayedChild(state);
	}       

	public int getCount() {
		return listData.size();
	}

	public User getItem(int position) {
		return listData.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Make a view to hold each row.
	 *
	 * @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View       vi;

		// A ViewHolder keeps references to children views to avoid unneccessary calls
		// to findViewById() on each row.

		if (convertView == null) {
			vi = mInflater.inflate(layout_id, null);

			holder = new ViewHolder();
			    holder.background = (RelativeLayout) vi.findViewById(Resource.R("R.id.realCell"));
	            holder.name = (TextView) vi.findViewById(Resource.R("R.id.name"));
	            holder.icon = (ImageView) vi.findViewById(Resource.R("R.id.icon"));
	            holder.comment = (TextView) vi.findViewById(Resource.R("R.id.publisher"));
	            vi.setTag(holder);
		} else {
			vi = convertView;
			holder = (ViewHolder) vi.getTag();
		}

		// Positions are written on every bind because a recycled row may now stand for a different
		// item; buttons missing from the layout are skipped.
		View v;

		// Button Tags - DENY, ACCEPT, REQUEST, CANCEL, INVITE.
		v = vi.findViewById(Resource.R("R.id.btn_deny"));
		if (v != null) {
			v.setFocusable(true);
			v.setTag(Integer.valueOf(position));
		}

		v = vi.findViewById(Resource.R("R.id.btn_accept"));
		if (v != null) {
			v.setFocusable(true);
			v.setTag(Integer.valueOf(position));
		}

		v = vi.findViewById(Resource.R("R.id.btn_request"));
		if (v != null) {
			v.setFocusable(true);
			v.setTag(Integer.valueOf(position));
		}

		v = vi.findViewById(Resource.R("R.id.btn_cancel"));
		if (v != null) {
			v.setFocusable(true);
			v.setTag(Integer.valueOf(position));
		}	

		v = vi.findViewById(Resource.R("R.id.btn_invite"));
		if (v != null) {
			v.setFocusable(true);
			v.setTag(Integer.valueOf(position));
		}	        

		holder.name.setText(getItem(position).nickname);

		holder.comment.setText(getItem(position).comment);
		holder.comment.setText(getItem(position).comment);
		if(getItem(position).comment == null || getItem(position).comment.length() == 0){
            holder.comment.setVisibility(View.GONE);
        }else{
        	holder.comment.setVisibility(View.VISIBLE);
		}
		holder.background.setBackgroundResource(Resource.R("R.drawable.xml_list_selector_even"));
		// A bitmap the User already holds is shown directly; otherwise the avatar is fetched by
		// URL, and the icon is tagged first.
		if (getItem(position).bmp_pubavatar == null) {
			 holder.icon.setTag(getItem(position).pubavatar);
	         imageLoader.bindImage(getItem(position).pubavatar, mContext, holder.icon);
		} else {
			holder.icon.setImageBitmap(getItem(position).bmp_pubavatar);
		}

		ViewChanger vf = (ViewChanger) vi.findViewById(Resource.R("R.id.btns_flipper"));

		if (vf != null) {
			Integer displayChild;
			try {
				// Falls back to the initial state when the state list is shorter than the user
				// list, for example when a list passed to set grows afterwards.
				displayChild = listDataState.get(position);
			} catch (IndexOutOfBoundsException e) {
				displayChild = stateOfInit;
			}
			vf.setDisplayedChild(displayChild);
		}

		return vi;
	}

    public void destroy() {
        // Inflates a detached row for each item, clears its holder and recycles its view tree; it
        // does not touch the rows on screen.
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
		// Runs after the loop because getView binds avatars through the loader. After this every
		// other method needs the nulled fields, so the adapter must not be used again.
		imageLoader.destroy(); imageLoader = null;
        
        listData = null;
        listDataState = null;
        mInflater = null;
        mContext = null;
    }
    
    /**
     * Child views are found once per inflated row and reached through the row's tag.
     */
    private class ViewHolder {
        RelativeLayout background;
        TextView       name;
        TextView       comment;
		ImageView      icon;
    }
}
