/*
 * Lets the signed-in user search other users by name and act on each result row: send or cancel a
 * friend request, or accept or deny one received. onCreate wires one list adapter to the list
 * view, focuses the search field and hooks the keyboard's search key to clickSearch. Each row
 * button handler first shows a spinner in the tapped row on the UI thread, then calls the friend
 * web service on a new thread, then posts the row's next state back with runOnUiThread. The row
 * index comes from the clicked view's tag, so the adapter must keep the same items between the
 * click and the reply.
 */
package com.daldavel.hub.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.api.ui.Dashboard;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.internal.UIAssistance;
import com.daldavel.hub.rosemary.RosemaryType;
import com.daldavel.hub.rosemary.RosemaryWSFriend;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivitySearchFriendsHub extends Activity {
	EditText editText_search;
	ListView hub_lv_friend_request_to_you;
	
	/**
	 * Row height in pixels. onCreate replaces this default with 52dp converted for the screen plus
	 * 3; for example, density 2.0 gives 52 * 2.0 = 104, plus 3 = 107. Being static, the value is
	 * shared by every instance.
	 */
	private static int cell_height = 76;
	
	/**
	 * Holds the search results and each row's button state. The click handlers read users from it
	 * by row index and change a row's state through it.
	 */
	private FriendRequestListViewAdapter hub_lv_friend_request_to_you_adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so the views built afterwards pick it up.
		this.setTheme(Resource.R("R.style.HubTheme"));
		super.onCreate(savedInstanceState);
		
		// Get pixel from dp
		cell_height = (int)TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 52.0F, getResources().getDisplayMetrics()) + 3;
		
		setContentView(Resource.R("R.layout.hub_activity_search_friends_hub"));

		editText_search = (EditText)findViewById(Resource.R("R.id.editText_search"));
		editText_search.requestFocus();
		
		hub_lv_friend_request_to_you = (ListView)findViewById(Resource.R("R.id.hub_lv_friend_request_to_you"));
		hub_lv_friend_request_to_you_adapter = new FriendRequestListViewAdapter(this,
				FriendRequestListViewAdapter.STATE_REQUEST,
				Resource.R("R.layout.hub_item_friend_request_to_you_cell"));
		hub_lv_friend_request_to_you.setAdapter(hub_lv_friend_request_to_you_adapter);
		// Tapping the row itself, rather than one of its buttons, opens that user's profile. The
		// profile is launched from the hub's main activity, not from this one.
		hub_lv_friend_request_to_you.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> av, View v, int position, long id) {
				User user = hub_lv_friend_request_to_you_adapter.getItem(position);
				Dashboard.startProfilePage(CSHubInternal.getInstance().getMainActivity(), user);
			}
		});
		// Forces the soft keyboard open for the search field 1000 ms after creation. It is posted
		// on the decor view, so it runs on the UI thread.
		getWindow().getDecorView().postDelayed(new Runnable()
		{
			public void run()
			{
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(editText_search, InputMethodManager.SHOW_FORCED);
			}
		}, 1000);

		editText_search.setOnEditorActionListener(
			    new TextView.OnEditorActionListener() {
			        public boolean onEditorAction(TextView v, int actionId, 
			                KeyEvent event) {
			            boolean handled = false;
			            // Only the keyboard's search action starts a search, and returning true
			            // consumes it. Any other action is left to the default handling.
			            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			            	
			            	ActivitySearchFriendsHub.this.clickSearch(null);
			                handled = true;
			            }
			            return handled;
			        }
			    });
	}
	
	protected void onResume() {
		super.onResume(); 
		
	} 
	
	protected void onDestroy() {
		super.onDestroy();
		// Releases the adapter's image loader when the screen is destroyed.
		hub_lv_friend_request_to_you_adapter.imageLoader.destroy();
	}
	
	/**
	 * Runs the whole search on a new thread. The view argument is not read, so the editor listener
	 * can pass null.
	 */
	public void clickSearch(View v) {
		Thread t = new Thread(new Runnable() {
			public void run() {

				// Shows a non-cancelable loading dialog and hides the keyboard. This is only
				// posted, so the worker thread carries on without waiting for it.
				runOnUiThread(new Runnable() {
					public void run() {

						UIAssistance.showProgressDialog(
								ProgressDialog.show(
								ActivitySearchFriendsHub.this, "",
								ActivitySearchFriendsHub.this.getResources().getString(
										Resource.R("R.string.HUB_NETWORK_LOADING")),
								true, false, null));

						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), 0);
					}
				});
				
				CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
				String searchText = editText_search.getText().toString().trim();
				// Text shorter than HubException.MIN_LENGTH_USERNAME after trimming is rejected
				// without a network call: the keyboard reopens, the dialog closes and an error
				// toast is shown.
				if(searchText.length() < HubException.MIN_LENGTH_USERNAME) {

					runOnUiThread(new Runnable() {
						public void run() {
							InputMethodManager imm = (InputMethodManager)getSystemService(ActivitySearchFriendsHub.this.INPUT_METHOD_SERVICE);
							imm.showSoftInput(editText_search, InputMethodManager.SHOW_FORCED);
							UIAssistance.dismissProgressDialog();
							UIAssistance.showToast(ActivitySearchFriendsHub.this, getString(Resource.R("R.string.HUB_ERRORMSG_JOIN_USERNAME_001")));
						}
					});
					
				} else {
					
					// search result
					RosemaryWSFriend rosemaryWSFriend = new RosemaryWSFriend();
					// The service's result map carries the matched users under the key
					// "registeredusers".
					HashMap<String, Object> hashResult = rosemaryWSFriend.friendSearch(currentUser, RosemaryType.RequestFrom.HubSearch, searchText);
					final ArrayList<User> userlist = (ArrayList<User>)hashResult.get("registeredusers");
					// With no match, a toast is shown and the earlier results stay in the list;
					// the status loop below then adds nothing.
					if(userlist.size() == 0) {
						runOnUiThread(new Runnable() {
							public void run() {
								InputMethodManager imm = (InputMethodManager)getSystemService(ActivitySearchFriendsHub.this.INPUT_METHOD_SERVICE);
								imm.showSoftInput(editText_search, InputMethodManager.SHOW_FORCED);
								UIAssistance.dismissProgressDialog();
								UIAssistance.showToast(ActivitySearchFriendsHub.this,
										getString(Resource.R("R.string.HUB_SEARCH_FRIENDS_INVITE_NO_MATCH")));
							}
						});
					} else {
						// The clear is posted before the filling runnable below, and posts from
						// this thread run in order on the UI thread. So the old rows are gone
						// before the new ones are added.
						runOnUiThread(new Runnable() {
							public void run() {
								if(hub_lv_friend_request_to_you_adapter.getCount() != 0) {
									hub_lv_friend_request_to_you_adapter.clear();
									hub_lv_friend_request_to_you_adapter.notifyDataSetChanged();
								}
							}
						});
					}
					
					runOnUiThread(new Runnable() {
						public void run() {
							// Each server status picks the row's buttons: "none" gives
							// STATE_REQUEST, "added" STATE_ADDED, "request" STATE_CANCEL, and
							// "requested" STATE_DENY_ACCEPT. A user with any other status is not
							// shown.
							for(int i = 0; i < userlist.size(); i++) {
								if(userlist.get(i).status.equals("none")) {
									hub_lv_friend_request_to_you_adapter.add(userlist.get(i), FriendRequestListViewAdapter.STATE_REQUEST);
								} else if(userlist.get(i).status.equals("added")) {
									hub_lv_friend_request_to_you_adapter.add(userlist.get(i), FriendRequestListViewAdapter.STATE_ADDED);
								} else if(userlist.get(i).status.equals("request")) {
									hub_lv_friend_request_to_you_adapter.add(userlist.get(i), FriendRequestListViewAdapter.STATE_CANCEL);
								} else if(userlist.get(i).status.equals("requested")) {
									hub_lv_friend_request_to_you_adapter.add(userlist.get(i), FriendRequestListViewAdapter.STATE_DENY_ACCEPT);
								}
							}
							hub_lv_friend_request_to_you_adapter.notifyDataSetChanged();
							// Closes the loading dialog once the rows are in place. On the
							// no-match path this follows the dismiss already posted above.
							UIAssistance.dismissProgressDialog();
						}
					});
				}
			}
		});
		t.start();
	}

	/**
	 * Sends a friend request to the user in the tapped row, whose index is the button's tag.
	 */
	public void clickRequestToYou(View v) {
		Integer position = (Integer)v.getTag();
		CSHubInternal.log("mj", "clickRequestToYou : " + position);
		final CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
		
		runOnUiThread( new Runnable() {
			public void run() {				
				hub_lv_friend_request_to_you_adapter.changeState(position, FriendRequestListViewAdapter.STATE_SPINNER, hub_lv_friend_request_to_you);
			}
		});
		
		Thread t = new Thread(new Runnable() {
			public void run() {
				
				final User user = hub_lv_friend_request_to_you_adapter.getItem(position);		
				
				RosemaryWSFriend rosemaryWSFriend = new RosemaryWSFriend();
				// The request also carries the user's requestfrom value, mapped to a
				// RosemaryType.RequestFrom.
				HashMap<String, String> hashResult = rosemaryWSFriend.friendRequest(currentUser, user.uid,
						RosemaryType.RequestFrom.getEnum(user.requestfrom));
				
				// Result "100" moves the row to STATE_CANCEL so the sent request can be withdrawn,
				// and "300" marks the user added. Any other reply, or a missing result, returns
				// the row to STATE_REQUEST.
				if(hashResult.containsKey("result") && hashResult.get("result").equals("100")){
					
					runOnUiThread(new Runnable() {
						public void run() {
							hub_lv_friend_request_to_you_adapter.changeState(position, FriendRequestListViewAdapter.STATE_CANCEL, hub_lv_friend_request_to_you);
						}
					});
					
				} else if(hashResult.containsKey("result") && hashResult.get("result").equals("300")){
					
					// On "300" the user is also inserted at index 0 of the current user's
					// friends-of-game list. This runs on the worker thread.
					CSHubInternal.getInstance().getCurrentUser().getFriendsManager().getFriendsOfGame().add(0, user);
					
					runOnUiThread(new Runnable() {
						public void run() {
							hub_lv_friend_request_to_you_adapter.changeState(position, FriendRequestListViewAdapter.STATE_ADDED, hub_lv_friend_request_to_you);
						}
					});
					
				} else {

					runOnUiThread(new Runnable() {
						public void run() {
							hub_lv_friend_request_to_you_adapter.changeState(position, FriendRequestListViewAdapter.STATE_REQUEST, hub_lv_friend_request_to_you);
						}
					});
				}
				
			}
		});
		t.start();
	}
	
	/**
	 * Withdraws a sent request with the "cancel" action. On "100" the row goes back to
	 * STATE_REQUEST; otherwise it stays at STATE_CANCEL and no message is shown.
	 */
	public void clickCancelToYou(View v) {
		Integer position = (Integer)v.getTag();
		CSHubInternal.log("mj", "clickCancelToYou : " + position);
		final CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();

		runOnUiThread( new Runnable() {
			public void run() {
				hub_lv_friend_request_to_you_adapter.changeState(position, FriendRequestListViewAdapter.STATE_SPINNER, hub_lv_friend_request_to_you);
			}
		});
		
		Thread t = new Thread(new Runnable() {
			public void run() {
				final User user = hub_lv_friend_request_to_you_adapter.getItem(position);
				
				RosemaryWSFriend rosemaryWSFriend = new RosemaryWSFriend();
				HashMap<String, String> hashResult = rosemaryWSFriend.friendRequestAction(currentUser, user.uid, "cancel"); 
				
				if(hashResult.containsKey("result") && hashResult.get("result").equals("100")){
					
					runOnUiThread(new Runnable() {
						public void run() {
							hub_lv_friend_request_to_you_adapter.changeState(position, FriendRequestListViewAdapter.STATE_REQUEST, hub_lv_friend_request_to_you);
						}
					});
					
				} else {
					
					runOnUiThread(new Runnable() {
						public void run() {
							hub_lv_friend_request_to_you_adapter.changeState(position, FriendRequestListViewAdapter.STATE_CANCEL, hub_lv_friend_request_to_you);
						}
					});					
				}
			}
		});
		t.start();	
	}
	
	/**
	 * Declines a received request with the "deny" action. Success returns the row to
	 * STATE_REQUEST; failure shows a toast and restores the accept/deny buttons.
	 */
	public void clickDenyToYou(View v) {
		Integer position = (Integer)v.getTag();
		final CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
		
		runOnUiThread( new Runnable() {
			public void run() {
				hub_lv_friend_request_to_you_adapter.changeState(position, FriendRequestListViewAdapter.STATE_SPINNER, hub_lv_friend_request_to_you);
			}
		});
		
		Thread t = new Thread(new Runnable() {
			public void run() {
				final User user = hub_lv_friend_request_to_you_adapter.getItem(position);
				
				RosemaryWSFriend rosemaryWSFriend = new RosemaryWSFriend();
				HashMap<String, String> hashResult = rosemaryWSFriend.friendRequestAction(currentUser, user.uid, "deny"); 

				if(hashResult.containsKey("result") && hashResult.get("result").equals("100")){
					
					runOnUiThread(new Runnable() {
						public void run() {
							hub_lv_friend_request_to_you_adapter.changeState(position, FriendRequestListViewAdapter.STATE_REQUEST, hub_lv_friend_request_to_you);
						}
					});
					
				} else {
					
					runOnUiThread(new Runnable() {
						public void run() {	
							UIAssistance.showToast(ActivitySearchFriendsHub.this, getString(Resource.R("R.string.HUB_FRIENDS_INFO_UPDATE_FAIL")));
							hub_lv_friend_request_to_you_adapter.changeState(position, FriendRequestListViewAdapter.STATE_DENY_ACCEPT, hub_lv_friend_request_to_you);
						}
					});
				}
			}
		});
		t.start();
	}
	
	/**
	 * Accepts a received request with the "accept" action. On "100" the user is put at the front
	 * of the friends-of-game list and the row shows STATE_ADDED; otherwise a toast appears and the
	 * accept/deny buttons return.
	 */
	public void clickAcceptToYou(View v) {
		Integer position = (Integer)v.getTag();
		final CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
		
		runOnUiThread( new Runnable() {
			public void run() {
				hub_lv_friend_request_to_you_adapter.changeState(position, FriendRequestListViewAdapter.STATE_SPINNER, hub_lv_friend_request_to_you);
			}
		});
		
		Thread t = new Thread(new Runnable() {
			public void run() {
				final User user = hub_lv_friend_request_to_you_adapter.getItem(position);

				RosemaryWSFriend rosemaryWSFriend = new RosemaryWSFriend();
				HashMap<String, String> hashResult = rosemaryWSFriend.friendRequestAction(currentUser, user.uid, "accept");

				if(hashResult.containsKey("result") && hashResult.get("result").equals("100")){
					
					CSHubInternal.getInstance().getCurrentUser().getFriendsManager().getFriendsOfGame().add(0, user);
					
					runOnUiThread(new Runnable() {
						public void run() {
							hub_lv_friend_request_to_you_adapter.changeState(position, FriendRequestListViewAdapter.STATE_ADDED, hub_lv_friend_request_to_you);
						}
					});
					
				} else {
					
					runOnUiThread(new Runnable() {
						public void run() {	
							UIAssistance.showToast(ActivitySearchFriendsHub.this, getString(Resource.R("R.string.HUB_FRIENDS_INFO_UPDATE_FAIL")));
							hub_lv_friend_request_to_you_adapter.changeState(position, FriendRequestListViewAdapter.STATE_DENY_ACCEPT, hub_lv_friend_request_to_you);
						}
					});
				}
			}
		});
		t.start();
	}
	
}
