/*
 * Shows the current user's direct messages in a list built in code, and a tap on a row opens a
 * three-choice dialog. readMessages makes one ranged read of numOfLoad messages, at creation and
 * from the refresh button, replaces the adapter's listData with the result, and then confirms the
 * unread received messages as read. deleteMessage removes one message on the server and then from
 * listData. Delegate callbacks post every listData change and every toast through runOnUiThread.
 * The scroll listener never loads a further page and only refreshes the adapter.
 */
package com.daldavel.hub.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.daldavel.hub.api.CSHubType;
import com.daldavel.hub.api.async.AsyncDMDelete;
import com.daldavel.hub.api.async.AsyncDMRead;
import com.daldavel.hub.api.async.AsyncDMReadConfirm;
import com.daldavel.hub.api.asyncdelegate.AsyncDelegateDMDelete;
import com.daldavel.hub.api.asyncdelegate.AsyncDelegateDMRead;
import com.daldavel.hub.api.asyncdelegate.AsyncDelegateDMReadConfirm;
import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.api.resource.dm.DirectMessage;
import com.daldavel.hub.api.resource.dm.MessageViaInfo;
import com.daldavel.hub.api.ui.dynimicloading.OnScrollListenerForListView;
import com.daldavel.hub.api.ui.dynimicloading.OnScrollListenerForListViewDelegate;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.internal.UIAssistance;
import com.daldavel.hub.rosemary.RosemaryType;

import java.util.ArrayList;

public class ActivityDirectMessage extends Activity {

	private LinearLayout rootView;
	private ListView listView;
	private DirectMessageListViewAdapter directMessageListViewAdapter;
	private OnScrollListenerForListView onScrollListenerForListView;
	/**
	 * Number of newest messages asked for in each read; readMessages sends it as the range string
	 * "0|50".
	 */
	private int numOfLoad = 50;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(Resource.R("R.style.HubTheme"));
		super.onCreate(savedInstanceState);
		setContentView(Resource.R("R.layout.hub_activity_direct_message"));
		
		rootView = (LinearLayout)findViewById(Resource.R("R.id.contents"));
		
		// The list is made in code and added to the layout's contents container; the divider,
		// cache colour hint and selector are cleared so rows draw without separators or a
		// highlight.
		listView = new ListView(this);
		listView.setDivider(null);
		listView.setCacheColorHint(0);
		listView.setDrawSelectorOnTop(false);
		listView.setSelector(android.R.color.transparent);
		listView.setFocusable(false);
		rootView.addView(listView);
		
		directMessageListViewAdapter = new DirectMessageListViewAdapter(this);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Final so the dialog's click listener, which runs later, can still reach the
				// tapped row's message.
				final DirectMessage message = directMessageListViewAdapter.getItem(position);
				String[] selection =  new String[] {
		                "이친구의홈으로",
		                "편지보내기",
		                "지우기"
		        };
				
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(ActivityDirectMessage.this, android.R.layout.select_dialog_item, selection);
				AlertDialog.Builder alt_bld = new AlertDialog.Builder(ActivityDirectMessage.this);
	            // -1 starts the dialog with no item checked; onClick receives the tapped index, 0
	            // to 2, in the order of the selection array.
	            alt_bld.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() { 
	                public void onClick(DialogInterface dialog, int item) { 
	                	
	                	// The dialog is closed before the action, so it is gone whether or not
	                	// another screen opens.
	                	dialog.cancel();
	                	// Item 1 writes to the message's other user and item 2 deletes the message; item
	                	// 0 only writes a log line.
	                	switch(item) {
		                	case 0:
		                		CSHubInternal.log("mj", "홈으로가");
		                		break;
		                	case 1:
		                		CSHubInternal.log("mj", "편지를 보내자");
		                		Intent intent = new Intent(ActivityDirectMessage.this, ActivityDirectMessageWrite.class);
		                		// ActivityDirectMessageWrite reads the uid back under the same
		                		// "opponentuid" key, so the two keys must stay equal.
		                		intent.putExtra("opponentuid", message.getOpponentUserUid());
	                			startActivity(intent);
		                		break;
		                	case 2:
		                		CSHubInternal.log("mj", "편지를 지우자");
		                		deleteMessage(message);
		                		break;
		                	default:
		                		break;
	                	}
	                }
	            });	            
	            AlertDialog alert = alt_bld.create();
	            alert.show();
			}
		});
		
		// The delegate's loading method runs off the UI thread; the adapter's list is changed only
		// through runOnUiThread.
		onScrollListenerForListView = new OnScrollListenerForListView(this, listView, new OnScrollListenerForListViewDelegate() {

			@Override
			public boolean onDataLoadingAndReturnIsMoreData() {
				// The messages are read at once by readMessages, so there is no further page.
				return false;
			}

			@Override
			public void onReadyToNextDataLoading() {
				runOnUiThread(new Runnable() {
					public void run() {
						directMessageListViewAdapter.notifyDataSetChanged();
					}
				});
			}

			@Override
			public void onDataLoadEnd() {
				
			}});
		listView.setOnScrollListener(onScrollListenerForListView);
		
		listView.setAdapter(directMessageListViewAdapter);
		
		// The first read starts as soon as the list is set up, and its rows appear when the
		// callback posts them.
		readMessages();
	}

	/**
	 * Repeats the whole read; because readMessages clears listData first, a refresh replaces the
	 * rows instead of adding duplicates.
	 */
	public void clickBtnRefresh(View v) {
		CSHubInternal.log("mj", "리플레시");
		readMessages();
	}

	/**
	 * Reads the newest messages sent and received through AsyncDMRead into the list, then confirms
	 * the new received ones as read through AsyncDMReadConfirm.
	 */
	private void readMessages() {
		final CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
		new AsyncDMRead(this, new AsyncDelegateDMRead() {
			// messages is final because the posted Runnable reads it later; users and
			// messageViaList are not used here.
			public void onSuccess(Object result, ArrayList<User> users, ArrayList<MessageViaInfo> messageViaList, final ArrayList<DirectMessage> messages) {
				runOnUiThread(new Runnable() {
					public void run() {
						// Clearing first leaves exactly this read's messages, and
						// notifyDataSetChanged runs in the same Runnable so the view never finds
						// the list changed unannounced.
						directMessageListViewAdapter.listData.clear();
						directMessageListViewAdapter.listData.addAll(messages);
						directMessageListViewAdapter.notifyDataSetChanged();
					}
				});
				// Only new messages that the user received are confirmed. Of three messages, one
				// new and received, one new and sent, and one old, only the first id is collected.
				ArrayList<String> newIds = new ArrayList<String>();
				for (DirectMessage message : messages) {
					if (message.isNew() && !message.isSendMessage()) {
						newIds.add(message.getMsgId());
					}
				}
				// No confirm request is made when nothing is new, and the confirm's result is
				// ignored either way.
				if (newIds.size() > 0) {
					new AsyncDMReadConfirm(ActivityDirectMessage.this, new AsyncDelegateDMReadConfirm() {
						public void onSuccess(Object returnObj) {
						}
						public void onFail(Object returnObj, String code, String message) {
						}
					}).request(currentUser, newIds.toArray(new String[newIds.size()]), RosemaryType.ConfirmType.MsgRead);
				}
			}
			public void onFail(Object returnObj, String code, final String message) {
				runOnUiThread(new Runnable() {
					public void run() {
						UIAssistance.showToast(ActivityDirectMessage.this, message);
					}
				});
			}
		}).request(currentUser, false, CSHubType.HubDMReadReadTargetType.HubDMReadReadTargetType_All, CSHubType.HubDMReadReadType.HubDMReadReadType_Range, "0|" + numOfLoad);
	}

	/**
	 * Deletes the message through AsyncDMDelete and takes its row out of the list.
	 */
	private void deleteMessage(final DirectMessage message) {
		// On success, remove(Object) drops the first element equal to the tapped message; on
		// failure the row stays and the server's text is shown.
		new AsyncDMDelete(this, new AsyncDelegateDMDelete() {
			public void onSuccess(Object returnObj) {
				runOnUiThread(new Runnable() {
					public void run() {
						directMessageListViewAdapter.listData.remove(message);
						directMessageListViewAdapter.notifyDataSetChanged();
					}
				});
			}
			public void onFail(Object returnObj, String code, final String msg) {
				runOnUiThread(new Runnable() {
					public void run() {
						UIAssistance.showToast(ActivityDirectMessage.this, msg);
					}
				});
			}
		}).request(CSHubInternal.getInstance().getCurrentUser(), new String[] {message.getMsgId()});
	}

	/**
	 * These lifecycle overrides only call super.
	 */
	@Override
	protected void onResume() {
		super.onResume();
        
	}
	
    @Override
	protected void onPause() {
		super.onPause();
	}
    
    @Override
	protected void onRestart() {
		super.onRestart();
	}
    
    @Override
	protected void onStop() {
		super.onStop();
	}

}
