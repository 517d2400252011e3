/*
 * Shows a list of friend-finding options, where each Entry supplies its own label, icon and
 * action. getEntries builds four entries: hub search, Facebook, mail invitation and device
 * contacts. onCreate binds them to the list through EntryAdapter and, on a tap, runs the entry at
 * the tapped position. The three activity entries build their intents with the main activity from
 * CSHubInternal but start them from this activity; the back key simply finishes it.
 */
package com.daldavel.hub.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.ui.Dashboard;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.internal.UIAssistance;

public class ActivitySearchFriends extends Activity {
	/**
	 * Contract for one menu row: the label, the drawable id for its icon, and the action run when
	 * the row is tapped.
	 */
	protected interface Entry {
		int getIconWithDrawableResourceId();
		String getNameWithString();
		void run();
	}
	
    /**
     * Request code 0, matched in onActivityResult.
     */
    private static final int CODE_PICKER_CONTACTS = 0;
    
    /**
     * Array order is the on-screen row order and also the index the click listener uses, so
     * reordering here changes which action each row runs; subclasses can override this to supply a
     * different menu.
     */
    protected Entry[] getEntries() {
    	Entry[] entries = new Entry[] {
    			new Entry() {
					
					@Override
					public String getNameWithString() {
						return getResources().getString(Resource.R("R.string.HUB_FINDFRIENDS_MENU_SEARCH_DALDAVEL_HUB"));
					}
					
					@Override
					public void run() {
						Intent i = new Intent(CSHubInternal.getInstance().getMainActivity(), ActivitySearchFriendsHub.class);
				    	startActivity(i);
					}
					
					@Override
					public int getIconWithDrawableResourceId() {
						return Resource.R("R.drawable.hub_find_icon_hub");
					}
				},
				new Entry() {
					@Override
					public void run() {
						Intent i = new Intent(CSHubInternal.getInstance().getMainActivity(), ActivitySearchFriendsFacebook.class);
				    	startActivity(i);
					}
					
					@Override
					public int getIconWithDrawableResourceId() {
						return Resource.R("R.drawable.hub_find_icon_facebook");
					}

					@Override
					public String getNameWithString() {
						return getResources().getString(Resource.R("R.string.HUB_FINDFRIENDS_MENU_FACEBOOK"));
					}
				},
				new Entry() {
					@Override
					public String getNameWithString() {
						return getResources().getString(Resource.R("R.string.HUB_FINDFRIENDS_MENU_INVITE_FRIENDS"));
					}
					
					@Override
					public void run() {
						Dashboard.startInviteFriendsPage(CSHubInternal.getInstance().getMainActivity(), "");
					}
					
					@Override
					public int getIconWithDrawableResourceId() {
						return Resource.R("R.drawable.hub_find_icon_mail");
					}
				},
				new Entry() {
					@Override
					public String getNameWithString() {
						return getResources().getString(Resource.R("R.string.HUB_FINDFRIENDS_MENU_FIND_ANDROID_CONTACTS"));
					}
					
					@Override
					public void run() {
						Intent i = new Intent(CSHubInternal.getInstance().getMainActivity(), ActivitySearchFriendsDeviceEx.class);
				    	startActivity(i);
					}
					
					@Override
					public int getIconWithDrawableResourceId() {
						return Resource.R("R.drawable.hub_find_icon_contact");
					}
				},
    	};
    	return entries;
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		setTheme(Resource.R("R.style.HubTheme"));
        super.onCreate(savedInstanceState);
        setContentView(Resource.R("R.layout.hub_activity_search_friends"));
        
        ListView lv = (ListView) findViewById(Resource.R("R.id.hub_lv_find_friends"));
        // The same array feeds the adapter and the click listener, so position pos always maps to
        // entries[pos].
        final Entry entries[] = getEntries();
        EntryAdapter adapter = new EntryAdapter(this,
        		Resource.R("R.layout.hub_item_find_friends_cell"),
        		entries);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int pos, long id) {
				entries[pos].run();
			}
		});
    }

	@Override
    protected void onResume() {
        super.onResume();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
    	if( keyCode == KeyEvent.KEYCODE_BACK ){
    		onBackPressed();
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }

	public void onBackPressed() {
		finish();
	}
	
	/**
	 * Adapter that fills each row from an Entry, setting the name and icon only when the row
	 * layout has those views.
	 */
	private class EntryAdapter extends ArrayAdapter<Entry> {

		private Entry[] items;
		private LayoutInflater mInflater;
		private int textViewResourceId;

		public EntryAdapter(Context context, int textViewResourceId, Entry[] objects) {

			super(context, textViewResourceId, objects);

			this.items = objects;
			this.textViewResourceId = textViewResourceId;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {

			View v = convertView;
			// A recycled convertView is reused; a new row is inflated only when none is given,
			// without attaching it to the parent.
			if (v == null) {
				v = mInflater.inflate(textViewResourceId, null);
			}

			Entry p = items[pos];
			if (p != null) {

				TextView name = (TextView) v.findViewById(Resource.R("R.id.name"));
				ImageView icon = (ImageView) v.findViewById(Resource.R("R.id.icon"));
				
				if(name != null){
					name.setText(p.getNameWithString());
				}
				if(icon != null){
					icon.setImageDrawable(getResources().getDrawable(p.getIconWithDrawableResourceId()));
				}
			}
			
			// Every row gets the same even-row selector background, whatever its position.
			RelativeLayout realCell = (RelativeLayout)v.findViewById(Resource.R("R.id.realCell"));
			realCell.setBackgroundResource(Resource.R("R.drawable.xml_list_selector_even"));

			return v;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as a cancelled picker, shows a warning toast and
		// stops there.
		if (resultCode != RESULT_OK) {
			UIAssistance.showToast(this, "Warning: activity result not ok");
			return;
		}
		switch (requestCode) {
		case CODE_PICKER_CONTACTS:
			Cursor cursor = null;
			String email = "";
			try {
				Uri result = data.getData();
				result.getLastPathSegment();
			} catch (Exception e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				UIAssistance.showToast(this, email);
				if (email.length() == 0) {
					UIAssistance.showToast(this, "No email found for contact.");
				}
			}
		}
	}
}
