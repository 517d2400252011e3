/*
 * Runs a more-games screen: a self-rolling gallery of featured games sits above a list that can be
 * filtered to all, paid or free games. onCreate wires the views and the list's row animation, then
 * starts AsyncDataOnline, which fetches featured info from a web service and saves it. On an
 * offline, timeout or unknown-host result, that task cancels itself and starts AsyncDataOffline to
 * load the saved copy instead. A task that is not cancelled calls updateMoreGamesView, which turns
 * gamesListData's index lists into item data for the two adapters plus per-filter position lists.
 * List clicks map a row through the active filter list to a game and open a description activity
 * in the parent tab group; onDestroy releases data, views, adapters and tasks.
 */
package com.daldavel.hub.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.daldavel.hub.api.resource.GameItem;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.internal.UIAssistance;
import com.daldavel.hub.rosemary.RosemarySharedData;
import com.daldavel.hub.rosemary.RosemaryWSMoregames;
import com.daldavel.hub.util.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Runs as a child of a tab group: getParent() is cast to TabGroupActivity and
 * getParent().getParent() to TabController, so it must be started from inside both.
 */
public class ActivityGames extends HubActivity {
	// ************************************************************************************
	// Variables
	// ************************************************************************************
	// Views
	private MoreGamesGallery moreGameGallery = null;
	/**
	 * Its listData is filled by updateMoreGamesView, and its size is read by the gallery selection
	 * listener to compute wrap-around jumps.
	 */
	private MoreGamesGalleryAdapter moreGamesGalleryAdapter = null;
	/**
	 * The list has a header at position 0, so adapter positions are one less than ListView
	 * positions.
	 */
	private ListView moreGamesListView = null;
	/**
	 * It holds listData plus listTypeAll, listTypePaid and listTypeFree, which store indexes into
	 * listData; typeFilter chooses which of these lists the click handler reads.
	 */
	private MoreGamesListViewAdapter moreGamesListViewAdapter = null;

	// Data
	private GamesListData gamesListData = null;
	/**
	 * Created in onCreate; if it finishes without error it fills gamesListData, and onDestroy
	 * cancels it when it has not finished.
	 */
	private AsyncDataOnline asyncDataOnline = null;
	/**
	 * Only ever created from inside AsyncDataOnline.doInBackground, when the server cannot be
	 * reached.
	 */
	private AsyncDataOffline asyncDataOffline = null;

	// Animation
	public static final int rollingDuration = 3000;

	/**
	 * Segmented control with All, Paid and Free buttons; its listener writes typeFilter on the
	 * list adapter.
	 */
	private RadioGroup segment_costType = null;

	// ************************************************************************************
	// createView
	// ************************************************************************************
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView so the inflated layout uses
		// it.
		setTheme(Resource.R("R.style.HubTheme"));
		super.onCreate(savedInstanceState);

		// content setting
		setContentView(Resource.R("R.layout.hub_activity_games"));
		// View binding
		segment_costType = (RadioGroup) this.findViewById(Resource.R("R.id.segment_costType"));
		// The adapter this listener writes to is created further down in onCreate.
		segment_costType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// identify checked: 0 = all, 1 = paid, 2 = free
				if (checkedId == Resource.R("R.id.button_All")) {
					// An id that matches none of the three buttons leaves typeFilter unchanged.
					// The click handler below reads the same codes: 1 paid, 2 free, anything else
					// all.
					moreGamesListViewAdapter.typeFilter = 0;
				}
				else if (checkedId == Resource.R("R.id.button_Paid")) {
					moreGamesListViewAdapter.typeFilter = 1;
				}
				else if (checkedId == Resource.R("R.id.button_Free")) {
					moreGamesListViewAdapter.typeFilter = 2;
				}

				// run list view animation
				moreGamesListView.startLayoutAnimation();
				// data refresh
				moreGamesListViewAdapter.notifyDataSetChanged();
				// requestLayout
				moreGamesListView.requestLayout();
			}
		});
		// Must be bound before changeAnimation, which installs the layout animation on this list.
		moreGamesListView = (ListView) this.findViewById(Resource.R("R.id.game_list_view"));

		// Builds the staggered row animation that startLayoutAnimation replays each time the
		// filter changes.
		changeAnimation();

		// //////////////////////////////////////////////////////////////////////////////////////////
		// Setting the header view
		// //////////////////////////////////////////////////////////////////////////////////////////

		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The header becomes ListView position 0, which is why the click handler returns for
		// position 0 and subtracts 1 otherwise.
		View header = inflater.inflate(Resource.R("R.layout.hub_header_games"), null);
		moreGamesListView.addHeaderView(header);

		moreGameGallery = (MoreGamesGallery) this.findViewById(Resource.R("R.id.gallery"));
		// Also rerun from onConfigurationChanged so the layout fits the new orientation.
		moreGameGallery.alignGallery();
		moreGameGallery.setAnimationDuration(1000);
		// make listener
		moreGamesGalleryAdapter = new MoreGamesGalleryAdapter(this);
		moreGameGallery.setAdapter(moreGamesGalleryAdapter);
		// With callbacks during fling turned off, onItemSelected fires once, when a fling comes to
		// rest, not for every item that scrolls past.
		moreGameGallery.setCallbackDuringFling(false);

		moreGameGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onNothingSelected(AdapterView<?> parent) {

			}

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Wrap-around jumps: with 5 games, a selection at position 3 jumps to 503, and one
				// at 452 (at least 450) jumps back to 2. Positions 5 to 449 are left where they
				// are.
				int photoNumber = moreGamesGalleryAdapter.listData.size();

				try {
					// Records the raw position before any jump, and any index error from the jump
					// is swallowed below.
					moreGameGallery.indexOfLeftImage = position;

					if (position < photoNumber) {
						moreGameGallery.setSelection((photoNumber * 100) + position, true);
					}
					else if (position >= photoNumber * 90) {
						moreGameGallery.setSelection(position - (photoNumber * 90), true);
					}
				}
				catch (ArrayIndexOutOfBoundsException ex) {
					// ignore
				}
			}
		});

		// Created after the gallery and before the list's click listener can fire, since that
		// listener reads its lists.
		moreGamesListViewAdapter = new MoreGamesListViewAdapter(this);

		moreGamesListView.setFocusable(false);
		moreGamesListView.setAdapter(moreGamesListViewAdapter);

		// Single choice mode keeps one row marked as checked when it is tapped.
		moreGamesListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		moreGamesListView.setSelected(true);
		moreGamesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Example: with the Paid filter on, a tap at position 3 reads listTypePaid.get(2),
				// which gives the listData index of the game whose gameIndex is opened.
				int linkListPosition = 0;
				if (position < 1) {
					return;
				}
				// position - 1 skips the header view
				if (moreGamesListViewAdapter.typeFilter == 1) {
					linkListPosition = moreGamesListViewAdapter.listTypePaid.get(position - 1);
				}
				else if (moreGamesListViewAdapter.typeFilter == 2) {
					linkListPosition = moreGamesListViewAdapter.listTypeFree.get(position - 1);
				}
				else {
					linkListPosition = moreGamesListViewAdapter.listTypeAll.get(position - 1);
				}
				String selectedGameIndex = moreGamesListViewAdapter.listData.get(linkListPosition).gameIndex;
				// start web view
				startWebViewWithGameIndex(selectedGameIndex);
			}
		});

		// request the server data
		asyncDataOnline = new AsyncDataOnline();
		// No parameters are needed; the result arrives through gamesListData and onPostExecute.
		asyncDataOnline.execute(new String[]{});

	}

	// ************************************************************************************
	// onStart
	// ************************************************************************************
	@Override
	protected void onStart() {
		super.onStart();
	}

	// ************************************************************************************
	// onResume
	// ************************************************************************************
	@Override
	protected void onResume() {
		super.onResume();

		// Restarts automatic rolling with a delay of rollingDuration (3000 ms) each time the
		// screen returns to the foreground.
		moreGameGallery.rollingHandler.sleep(rollingDuration);
	}

	// ************************************************************************************
	// onPause
	// ************************************************************************************
	@Override
	protected void onPause() {
		super.onPause();

		// Drops pending rolling messages with code 0 so the gallery does not advance while the
		// screen is paused.
		moreGameGallery.rollingHandler.removeMessages(0);
	}

	// ************************************************************************************
	// onStop
	// ************************************************************************************
	@Override
	protected void onStop() {
		super.onStop();
	}

	// ************************************************************************************
	// onRestart
	// ************************************************************************************
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	// ************************************************************************************
	// onDestroy
	// ************************************************************************************
	@Override
	protected void onDestroy() {
		super.onDestroy();

		CSHubInternal.log("mj", getClass().getSimpleName() + " / " + "destory");

		// Each list is cleared before the references are dropped; any exception is swallowed so
		// the rest of the teardown still runs.
		try {
			if (gamesListData != null) {
				gamesListData.cellList.clear();
				gamesListData.galleryList.clear();
				gamesListData.listdata.clear();
				gamesListData.lastupdatedate = null;
				gamesListData.cellList = null;
				gamesListData.galleryList = null;
				gamesListData.listdata = null;
				gamesListData = null;
			}
		}
		catch (Exception ex) {
			// ignore
		}

		// The gallery is detached from its adapter and click listener before its own destroy; the
		// adapters are released afterwards.
		if (moreGameGallery != null) {
			moreGameGallery.setAdapter(null);
			moreGameGallery.setOnItemClickListener(null);
			moreGameGallery.destroy();
			moreGameGallery.setOnItemSelectedListener(null);
		}

		if (moreGamesListView != null) {
			moreGamesListView.setAdapter(null);
			moreGamesListView.setOnItemClickListener(null);
			moreGamesListView.setLayoutAnimation(null);
			moreGamesListView.setOnItemClickListener(null);
		}

		moreGameGallery = null;
		moreGamesListView = null;

		if (moreGamesGalleryAdapter != null) {
			moreGamesGalleryAdapter.destory();
		}

		if (moreGamesListViewAdapter != null) {
			moreGamesListViewAdapter.destory();
		}

		moreGamesGalleryAdapter = null;
		moreGamesListViewAdapter = null;

		// cancel(true) is called only on tasks that have not finished, and it may interrupt a
		// background thread that is still running.
		if (asyncDataOnline != null) {
			if (asyncDataOnline.getStatus() != AsyncTask.Status.FINISHED) {
				asyncDataOnline.cancel(true);
			}
		}
		if (asyncDataOffline != null) {
			if (asyncDataOffline.getStatus() != AsyncTask.Status.FINISHED) {
				asyncDataOffline.cancel(true);
			}
		}

		asyncDataOnline = null;
		asyncDataOffline = null;

		segment_costType = null;

		// Runs last, once the fields above have been released, to recycle the remaining view tree
		// under the decor view.
		Util.recursiveRecycle(this.getWindow().getDecorView());
	}

	// ************************************************************************************
	// onKeyDown
	// ************************************************************************************
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here, so the default key handling never sees it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		// Back closes the whole hub through the tab controller two levels up.
		return super.onKeyDown(keyCode, event);
	}

	// ************************************************************************************
	// onBackPressed
	// ************************************************************************************
	@Override
	public void onBackPressed() {
		((TabController) getParent().getParent()).closeHub();
	}

	// ************************************************************************************
	// onConfigurationChanged
	// ************************************************************************************
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// onConfigurationChanged is already called on the UI thread, so the runnable runs straight
		// away.
		runOnUiThread(new Runnable() {

			public void run() {
				moreGameGallery.alignGallery();
			}
		});
	}

	// ************************************************************************************
	// handleActivityResult
	// ************************************************************************************
	@Override
	void handleActivityResult(int requestCode, int resultCode, Intent data) {
	}

	// ************************************************************************************
	// clickArrowLeft
	// ************************************************************************************
	// More Games Top Gallery
	public void clickArrowLeft(View v) {
		moreGameGallery.slideLeft();
		// After a manual slide, automatic rolling waits 10000 ms instead of the usual 3000.
		moreGameGallery.rollingHandler.sleep(10000);
	}

	// ************************************************************************************
	// clickArrowRight
	// ************************************************************************************
	// More Games Top Gallery
	public void clickArrowRight(View v) {
		moreGameGallery.slideRight();
		moreGameGallery.rollingHandler.sleep(10000);
	}

	// ************************************************************************************
	// clickClearData
	// ************************************************************************************
	// More Games Clear Data
	public void clickClearData(View v) {
		clearGamesListData();
	}

	// ************************************************************************************
	// clearGamesListData
	// ************************************************************************************
	public boolean clearGamesListData() {
		// Deletes the moreGames folder under the app's private files directory; the method returns
		// true whatever the result of the deletion.
		File morefolder = new File(getFilesDir(), "/moreGames");
		Util.deleteFolder(morefolder);

		return true;
	}

	// ************************************************************************************
	// clickReloadData
	// ************************************************************************************
	// More Games Reload
	public void clickReloadData(View v) {
		reloadGamesListData();
	}

	// ************************************************************************************
	// reloadGamesListData
	// ************************************************************************************
	public boolean reloadGamesListData() {
		// Empties both the saved folder and every in-memory list, then notifies both adapters so
		// the gallery and the list redraw empty; it does not start a new fetch.
		clearGamesListData();

		moreGamesGalleryAdapter.listData.clear();
		moreGamesListViewAdapter.listTypeAll.clear();
		moreGamesListViewAdapter.listTypePaid.clear();
		moreGamesListViewAdapter.listTypeFree.clear();
		moreGamesListViewAdapter.listData.clear();
		moreGamesGalleryAdapter.notifyDataSetChanged();
		moreGamesListViewAdapter.notifyDataSetChanged();

		return true;
	}

	// ************************************************************************************
	// startWebViewWithGameIndex
	// ************************************************************************************
	public void startWebViewWithGameIndex(String gameIndex) {
		// The GameItem is looked up only to pass its linkmobile along with the index; the
		// description screen is pushed into the parent tab group under the key
		// "ActivityGamesDesc".
		GameItem gameItem = gamesListData.getGameItemWithGameIndex(gameIndex);
		Intent i = new Intent(getParent(), ActivityGamesDesc.class);
		i.putExtra("gameindex", gameIndex);
		i.putExtra("linkmobile", gameItem.linkmobile);
		((TabGroupActivity) getParent()).startChildActivity("ActivityGamesDesc", i);
	}

	// ************************************************************************************
	// changeAnimation
	// ************************************************************************************
	public void changeAnimation() {
		// set animation
		AnimationSet set = new AnimationSet(true);
		// The set is built with shared interpolation, so this accelerate interpolator drives both
		// child animations.
		set.setInterpolator(new AccelerateInterpolator());
		set.setFillEnabled(true);
		set.setFillBefore(true);
		set.setFillAfter(false);

		set.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
				if (moreGamesListView.getChildAt(0).getAnimation() != null) {
					Animation one = moreGamesListView.getChildAt(0).getAnimation();
					one.equals(animation);
				}
			}

			public void onAnimationRepeat(Animation animation) {
				if (moreGamesListView.getChildAt(0).getAnimation() != null) {
					Animation one = moreGamesListView.getChildAt(0).getAnimation();
					one.equals(animation);
				}
			}

			public void onAnimationEnd(Animation animation) {
				if (moreGamesListView.getChildAt(0).getAnimation() != null) {
					Animation one = moreGamesListView.getChildAt(0).getAnimation();
					one.equals(animation);
				}
			}
		});

		// Each row fades from transparent to opaque over 300 ms while it slides down from one row
		// height above its place over 150 ms.
		Animation alpha = new AlphaAnimation(0, 1);
		alpha.setDuration(300);
		alpha.setFillEnabled(true);
		alpha.setFillBefore(true);
		alpha.setFillAfter(true);
		alpha.setInterpolator(new AccelerateInterpolator());
		set.addAnimation(alpha);

		Animation translate = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		translate.setDuration(150);
		translate.setFillEnabled(true);
		translate.setFillBefore(true);
		translate.setFillAfter(true);

		translate.setInterpolator(new AccelerateInterpolator());
		set.addAnimation(translate);

		// The delay is a fraction of the set's length, taken from its longest child at 300 ms, so
		// each row starts 0.2 × 300 = 60 ms after the one above it.
		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.2f);
		// Normal order animates rows from top to bottom.
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);

		// When a layout animation starts, any animation left on the first visible row is cleared
		// first.
		moreGamesListView.setLayoutAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
				if (moreGamesListView.getChildAt(0).getAnimation() != null) {
					moreGamesListView.getChildAt(0).clearAnimation();
				}
			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {

			}

		});

		// set animation
		moreGamesListView.setLayoutAnimation(controller);

	}

	// ************************************************************************************
	// Thread get data from server
	// ************************************************************************************
	public class AsyncDataOnline extends AsyncTask<String, Integer, String[]> {

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The dialog is attached to the parent tab activity. Cancelling it only dismisses the
			// dialog and leaves the task running.
			UIAssistance.showProgressDialog(ProgressDialog.show(
					ActivityGames.this.getParent(), "",
					getString(Resource.R("R.string.HUB_NETWORK_LOADING")),
					true, true, new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface dialog) {
							UIAssistance.dismissProgressDialog();
						}
					}));
		}

		@Override
		protected String[] doInBackground(String... params) {
			CSHubInternal.log("mj", "AsyncDataOnline Start");

			RosemaryWSMoregames rosemaryMoreGamesGallery = new RosemaryWSMoregames();
			// Asks for the featured games of the shared app id, passing the flag "NOT"; the reply
			// is a map keyed by "result" and the list names read below.
			HashMap<String, Object> result = rosemaryMoreGamesGallery.getFeaturedInfoWithAppID(RosemarySharedData.getRosemarySharedData().appid, "NOT");
			String resultCode = (String) result.get("result");
			// A null, offline, timeout or unknownhost code falls back to saved data; any other
			// code is treated as success. After cancel, AsyncTask calls onCancelled instead of
			// onPostExecute, so the offline task is the one that updates the view and dismisses
			// the dialog.
			if (resultCode == null || resultCode.equals("offline") || resultCode.equals("timeout") || resultCode.equals("unknownhost")) {
				CSHubInternal.log("mj", "setting up offline");
				cancel(true);
				asyncDataOffline = new AsyncDataOffline();
				asyncDataOffline.execute(new String[]{});
			}
			else {
				ArrayList<GameItem> listdata = (ArrayList<GameItem>) result.get("games");
				CSHubInternal.log("mj", "listdata size is " + listdata.size());
				ArrayList largelist = (ArrayList) result.get("largelist");
				ArrayList<String> smalllist = (ArrayList<String>) result.get("smalllist");
				ArrayList<String> gamelist = (ArrayList<String>) result.get("gamelist");
				CSHubInternal.log("mj", "gamelist size is " + gamelist.size());
				// Built from smalllist, gamelist and the games themselves.
				gamesListData = new GamesListData(smalllist, gamelist, listdata);

				// The timestamp uses the pattern yyyy-MM-dd HH:mm:ss with a GMT zone, so it does
				// not depend on the device's local time zone.
				SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				dateformat.setTimeZone(TimeZone.getTimeZone("gmt"));
				gamesListData.lastupdatedate = dateformat.format(new Date());

				// Saved so that AsyncDataOffline can load this copy on a later run without a
				// network.
				gamesListData.save(getApplicationContext());
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			UIAssistance.dismissProgressDialog();

			// Guards against a cancel arriving from onDestroy after doInBackground returned. A
			// null pointer raised during the update is swallowed.
			if (!this.isCancelled()) {
				// update table view
				try {
					updateMoreGamesView();
				}
				catch (NullPointerException e) {
					// ignore
				}
			}
		}
	}

	// ************************************************************************************
	// Thread get data from local
	// ************************************************************************************
	public class AsyncDataOffline extends AsyncTask<String, Integer, String[]> {

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(String... params) {
			// load data
			gamesListData = new GamesListData(null, null, null);

			try {
				boolean success = gamesListData.load(getApplicationContext());
				// When there is no saved copy, a toast is shown on the UI thread, the folder is
				// deleted and the task cancels itself, so updateMoreGamesView does not run.
				if (!success) {
					runOnUiThread(new Runnable() {
						public void run() {
							UIAssistance.showToast(getApplication(), getString(Resource.R("R.string.HUB_ERRORMSG_NETWORK_OFFLINE")));
						}
					});

					clearGamesListData();
					this.cancel(true);
				}
			}
			catch (Exception e) {
				// ignore
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);

			// Dismisses the progress dialog that AsyncDataOnline opened, since that task cancelled
			// itself and never reached its own onPostExecute.
			UIAssistance.dismissProgressDialog();

			if (!this.isCancelled()) {
				try {
					updateMoreGamesView();
				}
				catch (NullPointerException e) {
					// ignore
				}
			}

		}
	}

	/**
	 * Called on the UI thread from onPostExecute. It appends to the adapter lists and never clears
	 * them; reloadGamesListData is what empties them.
	 */
	public void updateMoreGamesView() {
		int lastIconLoadingIndex = 0;

		ArrayList<String> cachedfilesWanted = new ArrayList<String>();

		// gallery
		for (int i = 0; (gamesListData.galleryList.size() > 0) && i < gamesListData.galleryList.size(); i++) {
			String gameIndex = gamesListData.galleryList.get(i);
			GameItem gameItem = gamesListData.getGameItemWithGameIndex(gameIndex);

			if (gameItem == null) {
				gamesListData.galleryList.remove(i--);
				continue;
			}

			MoreGamesListViewItemData itemData = new MoreGamesListViewItemData();
			itemData.gameIndex = gameIndex;
			Bitmap icon = null;

			// The icon starts as a drawable with no bitmap; only iconimageurl points at the real
			// image.
			itemData.icon = new BitmapDrawable(icon);
			itemData.iconimageurl = gameItem.smallimageurl;
			itemData.linkmobile = gameItem.linkmobile;

			moreGamesGalleryAdapter.listData.add(itemData);

			lastIconLoadingIndex = i;
			// The cache file name for an icon is the string form of its URL's hashCode.
			String icFilename = String.valueOf(moreGamesGalleryAdapter.listData.get(lastIconLoadingIndex).iconimageurl.hashCode());

			cachedfilesWanted.add(icFilename);
		}
		// The gallery fades in from transparent to opaque over 800 ms once its adapter has been
		// told about the new items.
		runOnUiThread(new Runnable() {

			public void run() {
				moreGamesGalleryAdapter.notifyDataSetChanged();

				// set animation
				Animation alpha = new AlphaAnimation(0, 1);
				alpha.setDuration(800);
				alpha.setFillEnabled(true);
				alpha.setFillBefore(true);
				alpha.setFillAfter(true);
				alpha.setInterpolator(new AccelerateInterpolator());

				moreGameGallery.startAnimation(alpha);
			}
		});

		// table view
		int deletedCnt = 0;
		// i - deletedCnt is the current index into cellList. Example: for [a, b, c] where b has no
		// game, i=1 removes b and deletedCnt becomes 1, then i=2 reads index 1, which is c, and
		// stores it as position 1.
		for (int i = 0; gamesListData.cellList.size() > 0 && i - deletedCnt < gamesListData.cellList.size(); i++) {
			String gameIndex = gamesListData.cellList.get(i - deletedCnt);
			GameItem gameItem = gamesListData.getGameItemWithGameIndex(gameIndex);

			if (gameItem == null) {
				gamesListData.cellList.remove(i - deletedCnt);
				deletedCnt++;
				continue;
			}

			MoreGamesListViewItemData itemData = new MoreGamesListViewItemData();

			itemData.iconimageurl = gameItem.iconimageurl;

			Bitmap icon = null;

			itemData.icon = new BitmapDrawable(icon);
			itemData.gameIndex = gameItem.gameindex;
			itemData.name = gameItem.gamename;
			itemData.publisher = gameItem.publisher;

			moreGamesListViewAdapter.listData.add(itemData);

			// A game is added to the all list only when allgame is "1" (any case). Every kept game
			// goes into exactly one of paid or free, and free is chosen whenever paid is null or
			// not "1".
			if (gameItem.allgame != null && (gameItem.allgame).equalsIgnoreCase("1")) {
				moreGamesListViewAdapter.listTypeAll.add(i - deletedCnt);
			}
			if (gameItem.paid != null && (gameItem.paid).equalsIgnoreCase("1")) {
				moreGamesListViewAdapter.listTypePaid.add(i - deletedCnt);
			}
			else {
				moreGamesListViewAdapter.listTypeFree.add(i - deletedCnt);
			}

			lastIconLoadingIndex = i - deletedCnt;
			String icFilename = String.valueOf(moreGamesListViewAdapter.listData.get(lastIconLoadingIndex).iconimageurl.hashCode());

			cachedfilesWanted.add(icFilename);
		}
		runOnUiThread(new Runnable() {

			public void run() {
				// The new rows and filter lists reach the screen only when this notify runs on the
				// UI thread.
				moreGamesListViewAdapter.notifyDataSetChanged();
			}
		});

	}
}
