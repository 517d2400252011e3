/*
 * Lists the device address book as paged rows, replaces contacts whose first email matches a
 * registered member with that member's record, and lets the user send or cancel friend requests.
 * onCreate opens one cursor over all contacts and installs a scroll listener whose delegate calls
 * getContacts for the next ten rows, counting from the adapter's current size. The delegate then
 * looks up the page's emails with one friendSearch call and adds the rows to the adapter on the UI
 * thread. The click handlers take the row position from the view's tag, show a spinner, call the
 * friend web service on a new thread, and set the row's final state back on the UI thread.
 */
package com.daldavel.hub.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.api.ui.Dashboard;
import com.daldavel.hub.api.ui.ViewChanger;
import com.daldavel.hub.api.ui.dynimicloading.OnScrollListenerForListView;
import com.daldavel.hub.api.ui.dynimicloading.OnScrollListenerForListViewDelegate;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.internal.UIAssistance;
import com.daldavel.hub.rosemary.RosemaryType;
import com.daldavel.hub.rosemary.RosemaryWSFriend;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class ActivitySearchFriendsDeviceEx extends Activity {
	
	/**
	 * Row height in pixels; 76 holds only until onCreate recomputes it as 52dp plus 3 pixels for
	 * the current display density.
	 */
	static private int cell_height = 76;
	
	TextView editText_search;
	ListView hub_lv_contacts;
	private FriendRequestListViewAdapter hub_lv_contacts_adapter;
	private OnScrollListenerForListView listenerForListView_contacts;
	ViewChanger vf_friend_invite,vf_friend_member;
	/**
	 * The column names and URIs below are copied from ContactsContract in onCreate, and both
	 * getContacts methods read them, so they must be set before any query runs.
	 */
	Uri CONTENT_URI = null;
	String DISPLAY_NAME = null, Contacts_ID = null, HAS_PHONE_NUMBER = null, Phone_CONTACT_ID = null, Phone_NUMBER = null, Email_CONTACT_ID = null, Email_DATA = null;
	Uri Phone_CONTENT_URI = null, Email_CONTENT_URI = null;
	
	/**
	 * Cursor over every contact, opened in onCreate and kept open so each paged getContacts call
	 * can seek to the first row of its page.
	 */
	Cursor contacts = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so it applies when the activity's views are
		// built.
		this.setTheme(Resource.R("R.style.HubTheme"));
		super.onCreate(savedInstanceState);
		
		// Example: at display density 2.0, 52dp becomes 104 pixels, so cell_height is 107.
		cell_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52.0F, getResources().getDisplayMetrics()) + 3;
		setContentView(Resource.R("R.layout.hub_activity_search_friends_device_ex"));
		
		hub_lv_contacts = (ListView) findViewById(Resource.R("R.id.hub_lv_contacts"));
		// The adapter starts in the invite state; each loaded row is added later with a state
		// chosen from its user's status.
		hub_lv_contacts_adapter = new FriendRequestListViewAdapter(this, FriendRequestListViewAdapter.STATE_INVITE, Resource.R("R.layout.hub_item_friend_request_to_you_cell"));
		listenerForListView_contacts = new OnScrollListenerForListView(this, hub_lv_contacts, new OnScrollListenerForListViewDelegate() {
			@Override
			public boolean onDataLoadingAndReturnIsMoreData() {
				// Pages by the adapter's row count: with 20 rows already shown, this reads
				// contacts 20 through 29 from the shared cursor.
				ArrayList<User> temp = getContacts(ActivitySearchFriendsDeviceEx.this, hub_lv_contacts_adapter.getCount(), 10);
				
				// An empty page tells the scroll listener that there is no more data.
				if(temp.size() == 0) {
					return false;
				}
				
				CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
				
				// UPDATE USER VIA EMAIL
				{
					// Joins the page's emails with pipes so that one friendSearch call covers the
					// whole page; three contacts with emails give a|b|c.
					int count = 0; 
					StringBuffer buffer = new StringBuffer();
					
					for(int i=0; i<temp.size(); i++) {
						if(temp.get(i).email != "") {
					    	buffer.append(temp.get(i).email+"|");
					    	count++;
						}
					}
					
					if(count != 0) {
						// Drops the pipe left after the last email.
						buffer.deleteCharAt(buffer.length()-1);
						
						RosemaryWSFriend rosemaryWSFriend = new RosemaryWSFriend();
						// The registeredusers entry of the result map is read as the list of
						// members matched by the sent emails.
						ArrayList<User> registeredUser = (ArrayList<User>) rosemaryWSFriend.friendSearch(currentUser, RosemaryType.RequestFrom.AddressBook, buffer.toString()).get("registeredusers");
						
						for(int i=0; i<temp.size(); i++) {
							for(int j=0; j<registeredUser.size(); j++) {
								// On a match the contact row is replaced by the member record, and
								// its nickname becomes the member nickname followed by the address
								// book name in parentheses.
								if(temp.get(i).email.equals(registeredUser.get(j).email)) {
									String tempNick = temp.get(i).nickname;
									temp.set(i, registeredUser.get(j));
									temp.get(i).nickname = registeredUser.get(j).nickname + " ( " + tempNick + " ) ";
								}
							}
						}						
					}
				}
				
				// The rows are added on the UI thread together with the refresh, so no layout in
				// between finds the adapter changed unannounced.
				runOnUiThread(new Runnable() {
					public void run() {
						for(int i=0; i<temp.size(); i++) {
							User user = temp.get(i);
					
							CSHubInternal.log("mj", "User status " + user.nickname + " / " + user.status);
					
							// Maps the server status to the row state: none offers a request,
							// added shows the added state, request offers cancel, requested offers
							// deny or accept, and any other status takes the adapter's default
							// state.
							if(user.status.equals("none")) {
								hub_lv_contacts_adapter.add(user, FriendRequestListViewAdapter.STATE_REQUEST);
							}
							else if(user.status.equals("added")) {
								hub_lv_contacts_adapter.add(user, FriendRequestListViewAdapter.STATE_ADDED);
							}
							else if(user.status.equals("request")) {
								hub_lv_contacts_adapter.add(user, FriendRequestListViewAdapter.STATE_CANCEL);
							}
							else if(user.status.equals("requested")) {
								hub_lv_contacts_adapter.add(user, FriendRequestListViewAdapter.STATE_DENY_ACCEPT);
							}
							else {
								hub_lv_contacts_adapter.add(user);
							}
						}
						hub_lv_contacts_adapter.notifyDataSetChanged();
					}
				});
				
				// Returning true lets the listener ask for another page.
				return true;
			}
			
			@Override
			public void onReadyToNextDataLoading() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A NullPointerException thrown by the refresh is caught and ignored.
						try{
							hub_lv_contacts_adapter.notifyDataSetChanged();							
						}catch(NullPointerException e){
						}
					}
				});	
			}
			
			@Override
			public void onDataLoadEnd() {
			}
		});
		
		CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
		
		DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME;
		Contacts_ID = ContactsContract.Contacts._ID;
		HAS_PHONE_NUMBER = ContactsContract.Contacts.HAS_PHONE_NUMBER;
		
		Phone_CONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		Phone_CONTACT_ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
		Phone_NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER;
		
		Email_CONTENT_URI = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
		Email_CONTACT_ID = ContactsContract.CommonDataKinds.Email.CONTACT_ID;
		Email_DATA = ContactsContract.CommonDataKinds.Email.DATA;
		
		// Queried with no projection, selection or sort order, so rows come in the provider's
		// default order with all columns available.
		contacts = getContentResolver().query(CONTENT_URI, null, null, null, null);
		
		hub_lv_contacts.setOnScrollListener(listenerForListView_contacts);
		hub_lv_contacts.setAdapter(hub_lv_contacts_adapter);
		
		hub_lv_contacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					User user = hub_lv_contacts_adapter.getItem(position);
					
					// Only rows with a uid open the profile page; taps on other rows do nothing.
					if(user.uid != null && user.uid != "") {
						Dashboard.startProfilePage(ActivitySearchFriendsDeviceEx.this, user);
					}
				}
				catch(IndexOutOfBoundsException e) {
				}
			}
		});		
	}
	
	/**
	 * Reads up to count contacts starting at cursor position from. Each User gets the display
	 * name, a photo, and the first email row as both email and comment. The loop stops after count
	 * users or when the cursor runs past the last row; with count 10 and enough contacts it
	 * returns ten users. A from at or past the end leaves the cursor after the last row, so an
	 * empty list comes back. Each contact costs one photo load and one email query.
	 */
	public ArrayList<User> getContacts(Context ctx, int from, int count) {
		
		ArrayList<User> userList = new ArrayList<User>();
		
		contacts.moveToPosition(from);
		
		int cnt = 0;
		
		if (!contacts.isAfterLast()) {
			do {
				User newUser = new User();
				
				String displayName = contacts.getString(contacts.getColumnIndex(DISPLAY_NAME));
				newUser.nickname = displayName;
				
				String contactId = contacts.getString(contacts.getColumnIndex(Contacts_ID));
				// The id is read twice, as text for the email selection and as a long for the
				// photo URI.
				long id = contacts.getLong(contacts.getColumnIndex(Contacts_ID));
				
				Bitmap photo;
				// Uses the photo loader declared on ActivitySearchFriendsDevice.
				photo = ActivitySearchFriendsDevice.loadContactPhoto(ctx, getContentResolver(), id);
				newUser.bmp_pubavatar = photo;
				
			    // The selection is built by appending the contact id to the contact-id column;
			    // only the first matching email row is read.
			    Cursor emailCursor = getContentResolver().query(Email_CONTENT_URI, null, Email_CONTACT_ID + " = " + contactId, null, null);
			    
				if(emailCursor.moveToNext()) {
					String emailAddress = emailCursor.getString(emailCursor.getColumnIndex(Email_DATA));
					newUser.email = emailAddress;
					newUser.comment = emailAddress;
				}
				
				emailCursor.close();
				
				userList.add(newUser);
				
				// The cursor is advanced before the count check, so after a full page it already
				// sits on the first row of the next page.
				if(contacts.moveToNext() == false) {
					break;
				}
				
				cnt ++;
				
				if(cnt >= count) {
					break;
				}
			} while (true);
		}
		
		return userList;
	}
	
	/**
	 * Reads every contact in one pass through a new cursor that replaces the contacts field, and
	 * closes that cursor at the end. A SecurityException from the query, as when the contacts
	 * permission is not granted, is logged with the needed permission tag and yields an empty
	 * list.
	 */
	public ArrayList<User> getContacts(Context ctx) {
		
		ArrayList<User> userList = new ArrayList<User>();
		
		try {
			contacts = getContentResolver().query(CONTENT_URI, null, null, null, null);
		}
		catch(SecurityException e) {
			CSHubInternal.log("mj", "<uses-permission android:name=android.permission.READ_CONTACTS/>");
			return userList;
		}
		
		// On an empty cursor isAfterLast is true, so the loop is skipped and an empty list is
		// returned.
		contacts.moveToFirst();
		
		if (!contacts.isAfterLast()) {
			do {
				User newUser = new User();
				
				String displayName = contacts.getString(contacts.getColumnIndex(DISPLAY_NAME));
				newUser.nickname = displayName;
				
				String contactId = contacts.getString(contacts.getColumnIndex(Contacts_ID));
				long id = contacts.getLong(contacts.getColumnIndex(Contacts_ID));
				
				Bitmap photo;
				photo = ActivitySearchFriendsDevice.loadContactPhoto(ctx, getContentResolver(), id);
				newUser.bmp_pubavatar = photo;
				
			    Cursor emailCursor = getContentResolver().query(Email_CONTENT_URI, null, Email_CONTACT_ID + " = " + contactId, null, null);
			    
				if(emailCursor.moveToNext()) {
					String emailAddress = emailCursor.getString(emailCursor.getColumnIndex(Email_DATA));
					newUser.email = emailAddress;
					newUser.comment = emailAddress;
				}
				
				emailCursor.close();
				
				userList.add(newUser);
			} while (contacts.moveToNext());
		}
		
		contacts.close();
		
		return userList;
	}
	
	/**
	 * Opens the contact's photo stream through reflection on ContactsContract.Contacts, appending
	 * the id to its content URI. Any exception during the lookup or the invoke is ignored. When no
	 * stream is obtained, the drawable under the onload resource key is decoded instead.
	 */
	public static Bitmap loadContactPhoto(Context ctx, ContentResolver cr, long id) {
		InputStream input = null;
		
		try {
			Class contactsClass = Class.forName("android.provider.ContactsContract$Contacts");
			Field f = contactsClass.getField("CONTENT_URI");
			Uri CONTENT_URI = (Uri)f.get(null);
			
			Method openPhotoMethod = contactsClass.getMethod("openContactPhotoInputStream", ContentResolver.class, Uri.class);
			
			Uri person = ContentUris.withAppendedId(CONTENT_URI, id);
			input = (InputStream)openPhotoMethod.invoke(null, cr, person);
		}
		catch (Exception e) {
		}
		
		if(input == null) {
			return BitmapFactory.decodeResource(ctx.getResources(), Resource.R("R.drawable.state_games_gameicon_onload"));
		}
		
		return BitmapFactory.decodeStream(input);
	}

	/**
	 * Sends a friend request for the tagged row. The row shows a spinner first and the web call
	 * runs on a new thread. Result 100 switches the row to the cancel state, and result 300
	 * changes nothing further. Any other result shows a failure toast and restores the request
	 * state.
	 */
	public void clickRequestToYou(View v) {		
		final Integer position = (Integer) v.getTag();
		final CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hub_lv_contacts_adapter.changeState(position, FriendRequestListViewAdapter.STATE_SPINNER, hub_lv_contacts);
			}
		});
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				User user = hub_lv_contacts_adapter.getItem(position);

				RosemaryWSFriend rosemaryWSFriend = new RosemaryWSFriend();
				// The request source is converted from the user's requestfrom value with getEnum.
				HashMap<String, String> returnObj = rosemaryWSFriend.friendRequest(currentUser, user.uid, RosemaryType.RequestFrom.getEnum(user.requestfrom));
					
				if(returnObj.containsKey("result") && returnObj.get("result").equals("100")) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hub_lv_contacts_adapter.changeState(position, FriendRequestListViewAdapter.STATE_CANCEL, hub_lv_contacts);
						}
					});
					
				}
				else if(returnObj.containsKey("result") && returnObj.get("result").equals("300")) {
				}
				else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {			
							UIAssistance.showToast(ActivitySearchFriendsDeviceEx.this, ActivitySearchFriendsDeviceEx.this.getString(Resource.R("R.string.HUB_FRIENDS_INFO_UPDATE_FAIL")));
							hub_lv_contacts_adapter.changeState(position, FriendRequestListViewAdapter.STATE_REQUEST, hub_lv_contacts);
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Cancels the pending request for the tagged row, with the same spinner and worker-thread flow
	 * as clickRequestToYou. Result 100 returns the row to the request state; any other result
	 * shows the failure toast and puts the cancel state back.
	 */
	public void clickCancelToYou(View v) {		
		final Integer position = (Integer) v.getTag();
		final CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hub_lv_contacts_adapter.changeState(position, FriendRequestListViewAdapter.STATE_SPINNER, hub_lv_contacts);
			}
		});
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				User user = hub_lv_contacts_adapter.getItem(position);

				RosemaryWSFriend rosemaryWSFriend = new RosemaryWSFriend();
				HashMap<String, String> returnObj = rosemaryWSFriend.friendRequestAction(currentUser, user.uid, "cancel");
				
				if(returnObj.containsKey("result") && returnObj.get("result").equals("100")) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hub_lv_contacts_adapter.changeState(position, FriendRequestListViewAdapter.STATE_REQUEST, hub_lv_contacts);
						}
					});
					
				}
				else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {			
							UIAssistance.showToast(ActivitySearchFriendsDeviceEx.this, ActivitySearchFriendsDeviceEx.this.getString(Resource.R("R.string.HUB_FRIENDS_INFO_UPDATE_FAIL")));
							hub_lv_contacts_adapter.changeState(position, FriendRequestListViewAdapter.STATE_CANCEL, hub_lv_contacts);
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Reads the row's user on the calling thread, then opens the invite page on the activity
	 * returned by getMainActivity, passing that contact's email.
	 */
	public void clickInviteToYou(View v) {		
		final Integer position = (Integer) v.getTag();
		final User user = hub_lv_contacts_adapter.getItem(position);
				
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CSHubInternal.log("mj", "Invite : " + user.email);

				Dashboard.startInviteFriendsPage(CSHubInternal.getInstance().getMainActivity(), user.email);
			}
		});
	}

}
