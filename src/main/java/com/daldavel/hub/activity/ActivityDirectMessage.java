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

import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.ui.dynimicloading.OnScrollListenerForListView;
import com.daldavel.hub.api.ui.dynimicloading.OnScrollListenerForListViewDelegate;
import com.daldavel.hub.internal.CSHubInternal;

public class ActivityDirectMessage extends Activity {

	private LinearLayout rootView;
	private ListView listView;
	private DirectMessageListViewAdapter directMessageListViewAdapter;
	private OnScrollListenerForListView onScrollListenerForListView;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so the window is built with the hub style;
		// setting it later does not restyle views already created.
		setTheme(Resource.R("R.style.HubTheme"));
		super.onCreate(savedInstanceState);
		setContentView(Resource.R("R.layout.hub_activity_direct_message"));
		
		rootView = (LinearLayout)findViewById(Resource.R("R.id.contents"));
		
		listView = new ListView(this);
		listView.setDivider(null);
		// A zero cache color hint stops the list from painting a solid background behind rows
		// while scrolling.
		listView.setCacheColorHint(0);
		listView.setDrawSelectorOnTop(false);
		listView.setSelector(android.R.color.transparent);
		listView.setFocusable(false);
		// The list is built in code and added to the layout's contents container, so the layout
		// itself holds no ListView.
		rootView.addView(listView);
		
		directMessageListViewAdapter = new DirectMessageListViewAdapter(this);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String[] selection =  new String[] {
		                "이친구의홈으로",
		                "편지보내기",
		                "지우기"
		        };
				
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(ActivityDirectMessage.this, android.R.layout.select_dialog_item, selection);
				AlertDialog.Builder alt_bld = new AlertDialog.Builder(ActivityDirectMessage.this);
	            // No item starts checked (-1); the dialog is cancelled on the first tap, so each
	            // tap acts once.
	            alt_bld.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() { 
	                public void onClick(DialogInterface dialog, int item) { 
	                	
	                	dialog.cancel();
	                	// Only item 1 opens another screen; items 0 and 2 only write a log line.
	                	switch(item) {
		                	case 0:
		                		CSHubInternal.log("mj", "홈으로가");
		                		break;
		                	case 1:
		                		CSHubInternal.log("mj", "편지를 보내자");
		                		Intent intent = new Intent(ActivityDirectMessage.this, ActivityDirectMessageWrite.class);
	                			startActivity(intent);
		                		break;
		                	case 2:
		                		CSHubInternal.log("mj", "편지를 지우자");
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
		
		// The delegate's loading method sleeps, so it is expected off the UI thread; the adapter's
		// list is changed only through runOnUiThread.
		onScrollListenerForListView = new OnScrollListenerForListView(this, listView, new OnScrollListenerForListViewDelegate() {

			@Override
			public boolean onDataLoadingAndReturnIsMoreData() {
				
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					
				}
				runOnUiThread(new Runnable() {
					public void run() {
						CurrentUser user = CSHubInternal.getInstance().getCurrentUser();
						// Each load appends the current user once and always reports more data, so
						// scrolling to the end keeps growing the list.
						directMessageListViewAdapter.listData.add(user);
					}
				});
				
				// Returning true keeps the listener asking for further pages.
				return true;
			}

			@Override
			public void onReadyToNextDataLoading() {
				runOnUiThread(new Runnable() {
					public void run() {
						// The refresh is posted after the loading step's append, so the adapter
						// sees the new row.
						directMessageListViewAdapter.notifyDataSetChanged();
					}
				});
			}

			@Override
			public void onDataLoadEnd() {
				
			}});
		listView.setOnScrollListener(onScrollListenerForListView);
		
		// Five entries are added after the adapter is attached, so the notify below is what makes
		// them appear.
		listView.setAdapter(directMessageListViewAdapter);
		
		// dummy
		{
			CurrentUser user = CSHubInternal.getInstance().getCurrentUser();
			directMessageListViewAdapter.listData.add(user);
			directMessageListViewAdapter.listData.add(user);
			directMessageListViewAdapter.listData.add(user);
			directMessageListViewAdapter.listData.add(user);
			directMessageListViewAdapter.listData.add(user);
		}
		
		runOnUiThread(new Runnable() {
			public void run() {
				directMessageListViewAdapter.notifyDataSetChanged();
			}
		});
	}

	public void clickBtnRefresh(View v) {
		CSHubInternal.log("mj", "리플레시");
	}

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
