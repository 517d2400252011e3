/*
 * Shows public avatars grouped under titles and saves the one the user picks. onCreate builds an
 * ImageLoader whose cached bitmaps get rounded corners and opens a cancelable progress dialog. The
 * first onResume fetches the list with RosemaryWSAuth, inflates one cell per key holding a title
 * and a GridView of URLs, and sizes each grid by its row count. Tapping a loaded image asks for
 * confirmation, then a worker thread calls RosemaryWSAccount.publicAvatarModify; on result "100"
 * the CurrentUser gets the URL and a copy of the bitmap, and the activity returns RESULT_OK with
 * "url" and "icon" extras and finishes.
 */
package com.daldavel.hub.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldavel.hub.api.resource.LocalStorage;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.httpclient.ImageLoader;
import com.daldavel.hub.httpclient.ImageLoaderDelegate;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.internal.UIAssistance;
import com.daldavel.hub.rosemary.RosemaryWSAccount;
import com.daldavel.hub.rosemary.RosemaryWSAuth;
import com.daldavel.hub.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityAccountEditPubavatar extends HubActivity {
	
	/**
	 * Shared by every grid adapter so all cells use the same cache; released in onDestroy.
	 */
	private ImageLoader imageLoader = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setTheme(Resource.R("R.style.HubTheme"));
		
		super.onCreate(savedInstanceState);		
		setContentView(Resource.R("R.layout.hub_activity_account_edit_pubavatar"));
				
		// Height of one grid row: 93 dp converted to pixels for this screen's density.
		heightOfGridViewRow = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 93, getResources().getDisplayMetrics());
		
		hub_contents = (LinearLayout) findViewById(Resource.R("R.id.hub_contents"));
		
		// add image loader
		imageLoader = new ImageLoader(this, Resource.R("R.drawable.state_games_gameicon_onload"), LocalStorage.IMAGE_CACHE_DIR, new ImageLoaderDelegate(){			
			@Override
			public Bitmap onReadyHardCacheImage(Bitmap bitmap) {
				// Every bitmap the loader hands back is given rounded corners with radius 10
				// before it is used.
				bitmap = Util.setRoundedCornerBitmap(bitmap, 10F, 0);
				return bitmap;
			}
		});
		
		runOnUiThread(new Runnable() {
			public void run() {
				// The dialog is cancelable, and backing out of it while the list loads finishes
				// the activity.
				UIAssistance.showProgressDialog(ProgressDialog.show(ActivityAccountEditPubavatar.this, "", ActivityAccountEditPubavatar.this.getResources().getString(Resource.R("R.string.HUB_NETWORK_LOADING")), true, true, new DialogInterface.OnCancelListener(){

					@Override
					public void onCancel(DialogInterface dialog) {
						ActivityAccountEditPubavatar.this.finish();
					}
				}));
			}			
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// onResume runs again after each return to this screen, so the flag limits the list
		// request to the first resume.
		if (avatarListRequested) {
			return;
		}
		avatarListRequested = true;
		
		new Thread(new Runnable() {			
			@Override
			public void run() {			
				// The new thread only posts the work to the main handler, so the request and the
				// cell inflation run on that handler's thread; view changes still go through
				// runOnUiThread.
				CSHubInternal.getInstance().getMainHandler().post(new Runnable() {
					public void run() {
						RosemaryWSAuth rosemaryWSAuth = new RosemaryWSAuth();
						HashMap<String, Object> returnObj = rosemaryWSAuth.getPublicAvatarList();
						
						runOnUiThread(new Runnable() {	
							@Override
							public void run() {
								// The loading dialog is dismissed before the response is checked,
								// so it also closes when the list request fails.
								UIAssistance.dismissProgressDialog();
							}
						});
						
						// keys holds the group titles; each title is also a key whose value is
						// that group's URL list.
						if (returnObj.containsKey("keys")) {
							ArrayList<String> keys = (ArrayList)returnObj.get("keys");
							
							for (int i=0; i < keys.size(); i++) {
								final String name = keys.get(i);
								
								// Inflated with a null parent, so the cell gets its layout params
								// only when it is added to hub_contents.
								View inflated = LayoutInflater.from(getApplicationContext()).inflate(Resource.R("R.layout.hub_item_pubavatar_cell"), null);
								final LinearLayout cell = (LinearLayout)inflated;
								
								final TextView tv_subject = (TextView) cell.findViewById(Resource.R("R.id.subject"));
								final GridView grid = (GridView) cell.findViewById(Resource.R("R.id.grid"));
								gridViewList.add(grid);
								
								final ArrayList<String> urls = (ArrayList)returnObj.get(name);
								for (int j=0; j < urls.size(); j++) {
								}
								
								runOnUiThread(new Runnable() {			
									@Override
									public void run() {
										tv_subject.setText(name);
										
										// Cells are added in key order because each runnable is
										// queued in loop order.
										hub_contents.addView(cell);	
										
										// set gridviewlist										
										PubavatarGridViewAdapter pga = new PubavatarGridViewAdapter(ActivityAccountEditPubavatar.this, imageLoader);
										pga.listData = urls;
										grid.setAdapter(pga);
										grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {											
											@Override
											public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
												CSHubInternal.log("mj", "onItemClick ActivityAccountEditPubavatar");												
												// The adapter item is the avatar URL that will be
												// sent to the server.
												final String url = (String)parent.getItemAtPosition(position);
												
												final ImageView iv = (ImageView) view;
												final Drawable icon = iv.getDrawable();
												Drawable iconOfStub = getResources().getDrawable(Resource.R("R.drawable.state_games_gameicon_onload"));
												
												// Compares the cell's bitmap with the loading
												// placeholder; while the image has not loaded the
												// tap is ignored, so only a displayed avatar can be
												// chosen.
												if (!Util.isEqualOfBitmap(((BitmapDrawable)icon).getBitmap(), ((BitmapDrawable)iconOfStub).getBitmap())) {													
													new AlertDialog.Builder(ActivityAccountEditPubavatar.this)											
											        .setIcon(icon)											        
											        .setTitle(getString(Resource.R("R.string.HUB_ACCOUNTEDIT_PUBAVATAR_DIALOG_TITLE")))
											        .setMessage(getString(Resource.R("R.string.HUB_ACCOUNTEDIT_PUBAVATAR_DIALOG_MESSAGE")))
											        .setPositiveButton(getString(Resource.R("R.string.HUB_ACCOUNTEDIT_PUBAVATAR_DIALOG_YES")), new DialogInterface.OnClickListener() {
														public void onClick(final DialogInterface dialog, int which) {
											            	final Bitmap bitmap = ((BitmapDrawable)icon).getBitmap();
											            	// Bytes are taken before the worker thread starts so
											            	// the result intent can carry the image.
											            	final byte[] iconByte = Util.getByteArrFromBitmap(bitmap);
											            	
											            	// A non-cancelable dialog covers the save and is
											            	// dismissed after the request on both paths.
											            	UIAssistance.showProgressDialog(ProgressDialog.show(ActivityAccountEditPubavatar.this, "", ActivityAccountEditPubavatar.this.getResources().getString(Resource.R("R.string.HUB_NETWORK_LOADING")), true, false, null));
											            	
											            	new Thread(new Runnable() {			
																@Override
																public void run() {													
																	RosemaryWSAccount rosemaryWSAccount = new RosemaryWSAccount();
														    		HashMap<String, String> returnObj = rosemaryWSAccount.publicAvatarModify(CSHubInternal.getInstance().getCurrentUser(), url);
													    	
															    	// Only a result of exactly "100" counts as success;
															    	// an error response or any other result shows the
															    	// offline message instead.
															    	if (returnObj.containsKey("result") && returnObj.get("result").equals("100")) {
															    		// success															    		
															    		dialog.dismiss();
															    		    
															    		Intent intent = new Intent();
																		intent.putExtra("url", url);
																		intent.putExtra("icon", iconByte);
																													
																		// A mutable copy is stored so the user object keeps
																		// its own bitmap rather than the one shown in the
																		// grid cell.
																		CSHubInternal.getInstance().getCurrentUser().bmp_pubavatar = bitmap.copy(bitmap.getConfig(), true);
																		CSHubInternal.getInstance().getCurrentUser().pubavatar = url;
																		
																		// The caller receives the chosen URL as "url" and
																		// the image bytes as "icon".
																		ActivityAccountEditPubavatar.this.setResult(Activity.RESULT_OK, intent);
												
																		ActivityAccountEditPubavatar.this.finish();
															    	}
															    	else {
																		// failed
															    		UIAssistance.showToast(ActivityAccountEditPubavatar.this.getApplicationContext(), ActivityAccountEditPubavatar.this.getResources().getString(Resource.R("R.string.HUB_ERRORMSG_NETWORK_OFFLINE")));
																	}

															    	UIAssistance.dismissProgressDialog();
																}
											            	}).start();
										                }
										            })
											        .setNegativeButton(getString(Resource.R("R.string.HUB_ACCOUNTEDIT_PUBAVATAR_DIALOG_NO")), new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int which) {
															dialog.dismiss();
														}
												    })
											        .show();
												}
											}
										});
										
										// Rows round up at five items each: 7 URLs give 6/5+1 = 2
										// rows, 5 give 1, and an empty list still gets 1 because
										// -1/5 truncates to 0.
										int rowNum = (urls.size() - 1) / 5 + 1;			
										// The grid's height is fixed to cover all its rows, e.g. 2
										// × 93 dp for 7 URLs, instead of being left to the layout.
										grid.getLayoutParams().height = heightOfGridViewRow * rowNum;
									}
								});
							}
						}
						else if (returnObj.containsKey("errorcode") && returnObj.containsKey("errormsg")) {
				    		// error
				    		ActivityAccountEditPubavatar.this.finish();            		
				    	}
					}
				});
			}
		}).start();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The loader is released before the superclass tears down the activity.
		imageLoader.destroy();
		super.onDestroy();
	}

	@Override
	void handleActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {		
		// With no successful save, the caller receives the default RESULT_CANCELED.
		this.finish();		
	}
	
	@Override
	public void clickNavigationBack(final View targetView) {
		onBackPressed();
	}
	
	private LinearLayout hub_contents;
	private ArrayList<GridView> gridViewList = new ArrayList<GridView>();
	private int heightOfGridViewRow = 0;
	/**
	 * Set on the first onResume and never cleared, so the avatar list is fetched once per activity
	 * instance.
	 */
	private boolean avatarListRequested = false;
}
