/*
 * What the Unity host examples share: the Activity plays the part of Unity and its C# scripts (Unity
 * is not rebuilt). It creates HubUnityController as a Unity script does at start, then runs the
 * example's steps in turn, each once what it waits for is on screen or has reached Unity through
 * UnitySendMessage (the stand-in com.unity3d.player.UnityPlayer records and prints each message).
 * Under Robolectric it also plays the system's part: launching each activity the hub starts.
 */
package com.daldavel.examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.daldavel.TT.HubUnityController;
import com.daldavel.hub.activity.TabController;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.rosemary.RosemaryWSAuth;
import com.daldavel.hub.util.Util;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public abstract class UnityScriptExample extends Activity {
	/** The game object that receives every answer, as in a Unity scene. */
	static final String OBJECT = "HubBridge";

	/**
	 * Uses the main looper, so steps run on the UI thread with the activities they drive.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<String> names = new ArrayList<String>();
	private final List<BooleanSupplier> waits = new ArrayList<BooleanSupplier>();
	private final List<Runnable> actions = new ArrayList<Runnable>();
	/**
	 * Index of the step waiting to run. Steps run strictly in order, at most one per poll.
	 */
	private int next = 0;
	protected volatile boolean accountsReady = false;
	protected HubUnityController hub;
	protected TabController tabs;

	/** Creates the hub as a Unity script does at start; the example adds its steps after this. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hub = new HubUnityController(this);
		hub.Initialize("com.daldavel.examples", "1");
		hub.SetEventCBFunction(OBJECT, "OnHubEvent");
		// Posted rather than run, so the subclass's steps are all added before the first poll.
		handler.post(this::poll);
	}

	/** Adds a step: once ready holds, the name (unless empty) is printed and the action runs. */
	protected void step(String name, BooleanSupplier ready, Runnable action) {
		names.add(name);
		waits.add(ready);
		actions.add(action);
	}

	private void poll() {
		if (next < actions.size() && waits.get(next).getAsBoolean()) {
			if (!names.get(next).isEmpty()) {
				System.out.println("-- " + names.get(next));
			}
			actions.get(next++).run();
		}
		if (!isFinishing()) {
			// Polls every 50 ms until the activity is finishing. A step whose condition never
			// holds keeps it polling.
			handler.postDelayed(this::poll, 50);
		}
	}

	/** Not Unity's part: the hub server stand-in starts empty, so these accounts join first. */
	protected void join(String... accounts) {
		new Thread(() -> {
			for (String name : accounts) {
				new RosemaryWSAuth().setJoin(name, name + "@mail.example", Util.getMD5Hash((name + "-pw1").getBytes()), "20");
			}
			accountsReady = true;
		}).start();
	}

	/** Whether Unity has had at least that many answers to that callback. */
	protected static boolean heard(String callback, int times) {
		int count = 0;
		synchronized (UnityPlayer.messages) {
			for (String message : UnityPlayer.messages) {
				// Matches prefixes such as "HubBridge.OnLogin:", so counts are per callback and
				// cumulative.
				if (message.startsWith(OBJECT + "." + callback + ":")) {
					count++;
				}
			}
		}
		return count >= times;
	}

	/** The page on top of the dashboard's current tab. */
	protected Activity page() {
		// Null until a dashboard is launched. Each tab's activity must be an ActivityGroup.
		return tabs == null ? null : ((ActivityGroup) tabs.getCurrentActivity()).getCurrentActivity();
	}

	protected static String text(Activity page, String id) {
		return ((TextView) page.findViewById(Resource.R("R.id." + id))).getText().toString();
	}

	protected static View button(Activity page, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// Matches views whose text contains the given text, ignoring case. The first match is
		// taken, and no match throws.
		page.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	// The system's part, which Robolectric leaves to the caller.

	protected static boolean started(Activity from, Class<? extends Activity> type) {
		// Peeks without consuming, so polling leaves the intent for launchController.
		Intent intent = shadowOf(from).peekNextStartedActivity();
		return intent != null && intent.getComponent().getClassName().equals(type.getName());
	}

	/** Launches the activity that from started, as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> ActivityController<T> launchController(Activity from) {
		// Consumes the intent, so each started activity is launched once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			// setup() takes the activity through create, start and resume.
			return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	protected static <T extends Activity> T launch(Activity from) {
		return UnityScriptExample.<T>launchController(from).get();
	}
}
