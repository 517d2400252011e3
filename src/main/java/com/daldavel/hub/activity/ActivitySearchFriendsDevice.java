/*
 * Reads the device address book, sends the contacts' email addresses to the friend-search web
 * service, and splits the result into two lists: contacts who are already members, each with their
 * friendship state, and contacts who can be invited. onCreate starts a worker thread that gathers
 * contacts through getContacts and loadContactPhoto, calls the service, matches emails, and then
 * fills both adapters on the UI thread. The row click handlers take the row position from the
 * clicked view's tag. They show a spinner state first, run the service call on a new thread, and
 * then post the final or restored state back to the UI thread.
 */
package com.daldavel.hub.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Contacts;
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
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.internal.UIAssistance;
import com.daldavel.hub.rosemary.RosemaryType;
import com.daldavel.hub.rosemary.RosemaryWSFriend;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class ActivitySearchFriendsDevice extends Activity {
	
	ListView hub_lv_friend_member;
	ListView hub_lv_friend_invite;
	
	/**
	 * Backs the member list; its rows move between the request, cancel, added, deny/accept and
	 * spinner states through add and changeState.
	 */
	private FriendRequestListViewAdapter	hub_lv_friend_member_adapter;
	private FriendRequestListViewAdapter	hub_lv_friend_invite_adapter;

	TextView editText_search;
	
	/**
	 * Row height in pixels, added to a list's layout height once per row so each list is tall
	 * enough for its rows; 76 is only the value before onCreate recomputes it, and being static it
	 * is shared by every instance.
	 */
	private static int cell_height = 76;
	
	ViewChanger vf_friend_member;
	ViewChanger vf_friend_invite;
	
	public void onCreate(android.os.Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate so the views created afterwards use it;
		// Resource.R takes a resource name as a string and returns the id handed to the framework.
		setTheme(Resource.R("R.style.HubTheme"));
		
		super.onCreate(savedInstanceState);
		
		
		// 52dp converted to pixels plus a 3-pixel margin, e.g. at density 2.0 this gives 104 + 3 =
		// 107.
		cell_height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, getResources().getDisplayMetrics()) + 3;
		
		setContentView(Resource.R("R.layout.hub_activity_search_friends_device"));
		hub_lv_friend_member = (ListView) findViewById(Resource.R("R.id.hub_lv_friend_member"));
		hub_lv_friend_invite = (ListView) findViewById(Resource.R("R.id.hub_lv_friend_invite"));
		editText_search = (TextView) findViewById(Resource.R("R.id.editText_search"));
		
		vf_friend_member = (ViewChanger) findViewById(Resource.R("R.id.vf_friend_member"));
		vf_friend_invite = (ViewChanger) findViewById(Resource.R("R.id.vf_friend_invite"));
		
		// Both adapters use the same cell layout and differ only in their starting state.
		hub_lv_friend_member_adapter = new FriendRequestListViewAdapter(this, FriendRequestListViewAdapter.STATE_REQUEST, Resource.R("R.layout.hub_item_friend_request_to_you_cell"));
		hub_lv_friend_invite_adapter = new FriendRequestListViewAdapter(this, FriendRequestListViewAdapter.STATE_INVITE, Resource.R("R.layout.hub_item_friend_request_to_you_cell"));
		
		hub_lv_friend_member.setAdapter(hub_lv_friend_member_adapter);
		hub_lv_friend_invite.setAdapter(hub_lv_friend_invite_adapter);
		hub_lv_friend_member.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				User user = hub_lv_friend_member_adapter.getItem(position);
				Dashboard.startProfilePage(ActivitySearchFriendsDevice.this, user);			
			}
		});
		hub_lv_friend_invite.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		
		// Contact queries and the network call run off the UI thread; every view change is posted
		// back with runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The ContactsContract path runs only when SDK_INT is at least 6; otherwise the
				// user gets a toast instead.
				if(Build.VERSION.SDK_INT >= 6) {
					
					runOnUiThread(new Runnable() {
						public void run() {
							// An indeterminate, non-cancelable dialog stays up until the UI
							// runnable below dismisses it after both lists are filled.
							UIAssistance.showProgressDialog(ProgressDialog.show(ActivitySearchFriendsDevice.this, "", getResources().getString(Resource.R("R.string.HUB_NETWORK_LOADING")), true, false, null));
						}
					});
	
					CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
					
					final ArrayList<User> userListOfContacts = getContacts(getApplicationContext());
					CSHubInternal.log("mj", "Contact list size is " + userListOfContacts.size());
	
					// Joins every contact email with "|" as the search key, e.g. a@x and b@y give
					// "a@x|a@y" minus the trailing bar, that is "a@x|b@y".
					StringBuffer searchKey = new StringBuffer();
					for(int i=0; i< userListOfContacts.size();i++)
						searchKey.append(userListOfContacts.get(i).email+"|");
					// drop the trailing separator
					if(searchKey.length() > 0)
						searchKey.deleteCharAt(searchKey.length()-1);
	
					RosemaryWSFriend rosemaryWSFriend = new RosemaryWSFriend();
					HashMap<String, Object> returnObject;
					
					returnObject = rosemaryWSFriend.friendSearch(currentUser, RosemaryType.RequestFrom.AddressBook, searchKey.toString());
	
					// The service result holds the matched members under "registeredusers".
					final ArrayList<User> userListOfHub = (ArrayList<User>) returnObject.get("registeredusers");
	
					// For each member, finds the contact with the same email and appends that
					// contact's name to the member's nickname, e.g. "kim" becomes "kim ( Kim Lee )
					// ". The matched contact is removed, so userListOfContacts ends up holding
					// only contacts to invite.
					for(int i=0; i<userListOfHub.size();i ++){
						for(int j=0; j<userListOfContacts.size(); j++){
							if(userListOfContacts.get(j).email != null && userListOfContacts.get(j).email.equals(userListOfHub.get(i).email)){
								userListOfHub.get(i).nickname = userListOfHub.get(i).nickname + " ( " + userListOfContacts.get(j).nickname + " ) ";
								userListOfContacts.remove(j);
							}
						}
					}
				
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Maps the server status to a row state: "none" can be requested,
							// "added" is already a friend, "request" is a pending outgoing request
							// that can be cancelled, and "requested" awaits this user's deny or
							// accept. Any other status adds no row.
							for(int i = 0; i < userListOfHub.size(); i++){
								if(userListOfHub.get(i).status.equals("none")){
									hub_lv_friend_member_adapter.add(userListOfHub.get(i), FriendRequestListViewAdapter.STATE_REQUEST);
								}else if(userListOfHub.get(i).status.equals("added")){
									hub_lv_friend_member_adapter.add(userListOfHub.get(i), FriendRequestListViewAdapter.STATE_ADDED);
								}else if(userListOfHub.get(i).status.equals("request")){
									hub_lv_friend_member_adapter.add(userListOfHub.get(i), FriendRequestListViewAdapter.STATE_CANCEL);
								}else if(userListOfHub.get(i).status.equals("requested")){
									hub_lv_friend_member_adapter.add(userListOfHub.get(i), FriendRequestListViewAdapter.STATE_DENY_ACCEPT);
								}
								hub_lv_friend_member.getLayoutParams().height += cell_height;
							}
							// The ViewChanger switches to child 1 only when there is at least one
							// row; otherwise its initial child stays visible.
							if(hub_lv_friend_member_adapter.getCount() > 0)
								vf_friend_member.setDisplayedChild(1);
							
							hub_lv_friend_member_adapter.notifyDataSetChanged();
							
							// Remaining contacts have no member account and are shown with the
							// invite state.
							for(int i = 0; i < userListOfContacts.size(); i++){
								hub_lv_friend_invite_adapter.add(userListOfContacts.get(i), FriendRequestListViewAdapter.STATE_INVITE);
								
								hub_lv_friend_invite_adapter.getView(i, null, null).setClickable(false);
								
								hub_lv_friend_invite.getLayoutParams().height += cell_height;
							}
							
							if(hub_lv_friend_invite_adapter.getCount() > 0)
								vf_friend_invite.setDisplayedChild(1);
							
							hub_lv_friend_invite_adapter.notifyDataSetChanged();
							
							UIAssistance.dismissProgressDialog();
						}
					});
				}else{
					UIAssistance.showToast(getApplicationContext(), "Support upper Android OS 2.0");
				}
			}
		}).start();
	}//onCreate()
	
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * Shows the typed search text as a toast and then reads the contacts again on the UI thread.
	 */
	public void clickSearch(final View view) {
		String serachText = editText_search.getText().toString();
		UIAssistance.showToast(this, serachText);
		
		getContacts(this);
		
	}
	
	/**
	 * Walks the older Contacts.People provider sorted by name, reading name, number, id and
	 * primary email for each row; startManagingCursor ties the cursor's lifetime to this activity.
	 */
	public void getContactsDeprecated() {
		Cursor people = getContentResolver().query(Contacts.People.CONTENT_URI, null, null, null, Contacts.People.NAME + " ASC");
		
		startManagingCursor(people);
		
		while (people.moveToNext()) {
			int nameFieldColumnIndex = people.getColumnIndex(Contacts.People.NAME);
	 		int idColumnIndex = people.getColumnIndex(Contacts.People._ID);
	 		int numberColumnIndex = people.getColumnIndex(Contacts.People.NUMBER);
			int mailFieldColumnIndex = people.getColumnIndex(Contacts.People.PRIMARY_EMAIL_ID);
			
			final String contact = people.getString(nameFieldColumnIndex);
			final String number = people.getString(numberColumnIndex);
			final long id = people.getLong(idColumnIndex);
			final String email = people.getString(mailFieldColumnIndex);
		}
		
	}
	
	/**
	 * Builds one User per contact, with the display name as nickname, the contact photo or a
	 * fallback image as avatar, and the first email found as both email and comment. Contacts
	 * without an email keep a null email, which the matching in onCreate checks for. Without the
	 * READ_CONTACTS permission the query throws SecurityException, and an empty list is returned.
	 */
	public ArrayList<User> getContacts(Context ctx) {
		ArrayList<User> userList = new ArrayList<User>();
		
		final Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
		final String DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME;
		final String Contacts_ID = ContactsContract.Contacts._ID;
		final String HAS_PHONE_NUMBER = ContactsContract.Contacts.HAS_PHONE_NUMBER;

		final Uri Phone_CONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		final String Phone_CONTACT_ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
		final String Phone_NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER;

		final Uri Email_CONTENT_URI = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
		final String Email_CONTACT_ID = ContactsContract.CommonDataKinds.Email.CONTACT_ID;
		final String Email_DATA = ContactsContract.CommonDataKinds.Email.DATA;
		
		final Cursor contactCursor;
		try {
			final String[] projection = new String[] { DISPLAY_NAME, Contacts_ID };
			contactCursor = getContentResolver().query(CONTENT_URI, null, null, null, null);

			CSHubInternal.log("mj", "Count : " + contactCursor.getCount());
		} catch(SecurityException e) {
			CSHubInternal.log("mj", "<uses-permission android:name=android.permission.READ_CONTACTS/>");
			return userList;
		}
			
		// moveToFirst followed by isAfterLast skips the do-while entirely when there are no
		// contacts.
		contactCursor.moveToFirst();
		if(!contactCursor.isAfterLast()) {
			do {
				User newUser = new User();
				newUser.nickname = contactCursor.getString(contactCursor.getColumnIndex(DISPLAY_NAME));
				final String contactId = contactCursor.getString(contactCursor.getColumnIndex(Contacts_ID));
				final long contactLong = contactCursor.getLong(contactCursor.getColumnIndex(Contacts_ID));
				newUser.bmp_pubavatar = loadContactPhoto(ctx, getContentResolver(), contactLong); 
				
				final String hasPhone= contactCursor.getString(contactCursor.getColumnIndex(HAS_PHONE_NUMBER));

				// HAS_PHONE_NUMBER is stored as the string "1" when the contact has at least one
				// number.
				if (hasPhone.equals("1")) {
					final Cursor phones = getContentResolver().query(Phone_CONTENT_URI, null, Phone_CONTACT_ID + " = " + contactId, null, null);
					while (phones.moveToNext()) {
						final String phoneNumber = phones.getString(phones.getColumnIndex(Phone_NUMBER));
					}
					phones.close();
				}

				// Only the first email row is used; the break leaves the loop after it.
				final Cursor emails= getContentResolver().query(Email_CONTENT_URI, null, Email_CONTACT_ID + " = " + contactId, null, null);
				while (emails.moveToNext()) {
					String emailAddress = emails.getString(emails.getColumnIndex(Email_DATA));
					newUser.email = emailAddress;
					newUser.comment = emailAddress;
					break;
				}
				emails.close();
			
				userList.add(newUser);
			} while (contactCursor.moveToNext());
		}

		contactCursor.close();
		
		return userList;
	}
	
	/**
	 * Resolves ContactsContract.Contacts and openContactPhotoInputStream through reflection, so
	 * any failure in lookup or invocation is caught and leaves input null. A null stream, either
	 * from that failure or from a contact without a photo, falls back to the bundled drawable.
	 */
	public static Bitmap loadContactPhoto(Context ctx, ContentResolver cr, long id)  {
	    InputStream input = null;
	    
		try {
			Class<?> contactClass = Class.forName("android.provider.ContactsContract$Contacts");
		    Field field = contactClass.getField("CONTENT_URI");
		    Uri CONTENT_URI = (Uri) field.get(null);
		    
		    Method openPhotoMethod = contactClass.getMethod("openContactPhotoInputStream", ContentResolver.class, Uri.class);
		    Uri uri = ContentUris.withAppendedId(CONTENT_URI, id);
		    input = (InputStream) openPhotoMethod.invoke(null, cr, uri);
	    } catch(Exception e) {
	    	
	    }
	             
	    if (input == null) {
	    	return BitmapFactory.decodeResource(ctx.getResources(), Resource.R("R.drawable.state_games_gameicon_onload"));
	    }
	    
	    return BitmapFactory.decodeStream(input);
	}
	
	public void clickDenyToYou(View view) {
		
	}
	
	public void clickAcceptToYou(View view) {
	
	}
	
	/**
	 * The clicked view's tag must hold the row position as an Integer. The row shows a spinner
	 * while the request is sent. A result of "100" turns the row into the cancel state, "300"
	 * leaves it unchanged, and anything else shows a failure toast and restores the request state.
	 */
	public void clickRequestToYou(View view) {
		final Integer position = (Integer) view.getTag();
		
		final CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
		
		// Called from the click on the UI thread, so this runnable runs right away, before the
		// worker thread starts.
		runOnUiThread(new Runnable() {
			public void run() {
				hub_lv_friend_member_adapter.changeState(position, FriendRequestListViewAdapter.STATE_SPINNER, hub_lv_friend_member);
			}
		});

		new Thread(new Runnable() {
			@Override
			public void run() {
				
				User user = hub_lv_friend_member_adapter.getItem(position);
				
				
				
				RosemaryWSFriend rosemaryWSFriend = new RosemaryWSFriend();
				// The request carries the source the member was found through, converted from the
				// user's requestfrom value.
				HashMap<String, String> returnObject = rosemaryWSFriend.friendRequest(currentUser, user.uid, RosemaryType.RequestFrom.getEnum(user.requestfrom));
				
				if(returnObject.containsKey("result") && returnObject.get("result").equals("100")){
					runOnUiThread(new Runnable() {
						public void run() {
							hub_lv_friend_member_adapter.changeState(position, FriendRequestListViewAdapter.STATE_CANCEL, hub_lv_friend_member);
						}
					});
				} else if(returnObject.containsKey("result") && returnObject.get("result").equals("300")){
					
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							UIAssistance.showToast(ActivitySearchFriendsDevice.this, getString(Resource.R("R.string.HUB_FRIENDS_INFO_UPDATE_FAIL")));
							hub_lv_friend_member_adapter.changeState(position, FriendRequestListViewAdapter.STATE_REQUEST, hub_lv_friend_member);
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Sends a "cancel" action for the pending request. On "100" the row goes back to the request
	 * state; otherwise a toast is shown and the cancel state is restored.
	 */
	public void clickCancelToYou(View view) {
		final Integer position = (Integer) view.getTag();
		
		final CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
		
		runOnUiThread(new Runnable() {
			public void run() {
				hub_lv_friend_member_adapter.changeState(position, FriendRequestListViewAdapter.STATE_SPINNER, hub_lv_friend_member);
			}
		});
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				User user = hub_lv_friend_member_adapter.getItem(position);
				RosemaryWSFriend rosemaryWSFriend = new RosemaryWSFriend();
				HashMap<String, String> returnObject = rosemaryWSFriend.friendRequestAction(currentUser, user.uid, "cancel");
				
				if(returnObject.containsKey("result") && returnObject.get("result").equals("100")){					
					runOnUiThread(new Runnable() {
						public void run() {
							hub_lv_friend_member_adapter.changeState(position, FriendRequestListViewAdapter.STATE_REQUEST, hub_lv_friend_member);
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							UIAssistance.showToast(ActivitySearchFriendsDevice.this, getString(Resource.R("R.string.HUB_FRIENDS_INFO_UPDATE_FAIL")));
							hub_lv_friend_member_adapter.changeState(position, FriendRequestListViewAdapter.STATE_CANCEL, hub_lv_friend_member);
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Opens the invite page for the contact's email, using the main activity held by CSHubInternal
	 * rather than this one.
	 */
	public void clickInviteToYou(View view){
		final Integer position = (Integer) view.getTag();
		final User user = hub_lv_friend_invite_adapter.getItem(position);
	
		runOnUiThread(new Runnable() {
			public void run() {
				CSHubInternal.log("mj", "Invite : " + user.email);
				Dashboard.startInviteFriendsPage(CSHubInternal.getInstance().getMainActivity(), user.email);
			}
		});
	}
}
