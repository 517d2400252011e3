package com.daldavel.hub.testutil;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Shadows (named in src/test/resources/robolectric.properties) that let the dashboard run the
 * framework's own TabHost, ActivityGroup and LocalActivityManager code under Robolectric, as on a
 * device: Robolectric's stock shadows only record tabs and never start their activities, and give a
 * child activity no parent.
 */
public final class RealTabs {
	private RealTabs() {
	}

	/** A child activity started by a LocalActivityManager answers its real parent. */
	@Implements(Activity.class)
	public static class RealParentActivity extends ShadowActivity {
		@Implementation
		protected Activity getParent() {
			// mParent is read directly, falling back to the stock answer when it is null.
			return parent(realActivity, super.getParent());
		}
	}

	/** A group also answers the child that its LocalActivityManager shows. */
	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivityGroup {
		@Implementation
		protected Activity getParent() {
			return parent(realActivity, super.getParent());
		}

		@Implementation
		protected Activity getCurrentActivity() {
			// The real LocalActivityManager's answer: the activity the selected tab actually
			// started.
			return ((ActivityGroup) realActivity).getLocalActivityManager().getCurrentActivity();
		}
	}

	static Activity parent(Activity activity, Activity otherwise) {
		Activity parent = ReflectionHelpers.getField(activity, "mParent");
		return parent != null ? parent : otherwise;
	}

	/**
	 * Empty shadows replace the stock recording ones, so TabHost's and TabSpec's real code runs.
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** ActivityThread asks this with its system context, which Robolectric leaves null. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// No intent counts as a sandbox activity, so the null system context is never used.
			return false;
		}
	}
}
