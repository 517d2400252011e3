/*
 * Drives the dashboard under Robolectric to check the swipe guide popup on the friends page. A
 * session starts, an account joins and signs in, and the friends tab opens. The TabController is
 * then built from the intent the host started. A four-event drag is sent to the popup's content
 * view. It must move the pager to its second page and close the guide. Pausing and resuming the
 * tab controller then shows the guide twice more, and after the fourth resume it must stay hidden.
 */
package com.daldavel.hub.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.daldavel.hub.activity.ActivityFriendsEx;
import com.daldavel.hub.activity.TabController;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.testutil.HubTestSession;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ViewPagerGuideTest {
	/**
	 * Looks the popup up again on each call, so a newly shown guide is found; the wait below
	 * treats a null result as not shown yet.
	 */
	private static PopupWindow guide() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void swipeGuideShowsOverTheFriendsPagesThreeTimesAndPassesTheSwipeOn() throws Exception {
		Activity host = HubTestSession.start();
		HubTestSession.join("alice");
		HubTestSession.login(host, "alice");
		assertTrue(Dashboard.open(Dashboard.TAB_FRIENDS));
		// The dashboard only records the activity it started, so the test builds it from that
		// intent; setup runs it through create, start and resume.
		ActivityController<TabController> tabs = Robolectric.buildActivity(TabController.class, shadowOf(host).getNextStartedActivity()).setup();
		ActivityGroup group = (ActivityGroup) tabs.get().getCurrentActivity();
		// The tab's current activity is an ActivityGroup; polling waits until its current child is
		// the friends page and the guide is showing.
		HubTestSession.waitFor(() -> group.getCurrentActivity() instanceof ActivityFriendsEx && guide() != null && guide().isShowing());

		// A swipe on the dimmed guide pages the friends lists; lifting the finger closes the guide.
		ViewPager pager = group.getCurrentActivity().findViewById(Resource.R("R.id.hub_viewpager_friends"));
		// All four events share this down time and are spaced 10 ms apart, so they span 0 to 30
		// ms.
		long start = SystemClock.uptimeMillis();
		// A leftward drag of 380 px at y 100, from 400 to 20, which pages the pager forward by
		// one.
		float[] xs = {400, 300, 150, 20};
		for (int i = 0; i < xs.length; i++) {
			// Index 0 is DOWN, index 3 is UP, and indexes 1 and 2 are MOVE.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			guide().getContentView().dispatchTouchEvent(MotionEvent.obtain(start, start + 10 * i, action, xs[i], 100, 0));
		}
		// The pager starts on item 0, and the leftward drag lands it on item 1.
		assertEquals(1, pager.getCurrentItem());
		assertFalse(guide().isShowing());

		// It shows again each time the page comes back, three times in all, and leaving closes it.
		for (int i = 0; i < 2; i++) {
			// Each pause must hide the guide before resuming, so every resume is a new showing:
			// the first plus these two make three.
			tabs.pause();
			HubTestSession.waitFor(() -> !guide().isShowing());
			tabs.resume();
			HubTestSession.waitFor(() -> guide().isShowing());
		}
		tabs.pause();
		HubTestSession.waitFor(() -> !guide().isShowing());
		tabs.resume();
		// Past the page's one-second delay, run on the hub's own handler thread: a mark posted
		// there after the page's start runs once the start has run.
		CountDownLatch passed = new CountDownLatch(1);
		CSHubInternal.getInstance().getMainHandler().postDelayed(passed::countDown, 1000);
		// Two seconds of main-looper time cover the page's one-second delay and the mark posted at
		// 1000 ms.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(passed.await(20, TimeUnit.SECONDS));
		ShadowLooper.idleMainLooper();
		// The fourth showing never happens.
		assertFalse(guide().isShowing());
	}
}
