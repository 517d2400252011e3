/*
 * Checks that Resource.R resolves ids by name to the same values as the generated R class, once
 * CSHubInternal has been initialized with an activity whose package is searched.
 */
package com.daldavel.hub.api.resource;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.daldavel.hub.R;
import com.daldavel.hub.api.CSHubSettings;
import com.daldavel.hub.internal.CSHubInternal;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Resource ids are found by name in the main activity's package and agree with R.java. */
@RunWith(RobolectricTestRunner.class)
public class ResourceTest {

	@Test
	public void findsIdsByName() throws Exception {
		// sInstance is static and may be left over from earlier tests; clearing it by reflection
		// lets initialize run afresh with this activity.
		Field instance = CSHubInternal.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CSHubInternal.initialize(activity, new CSHubSettings(activity, "1", "app", null), null);

		assertEquals(R.string.HUB_NETWORK_LOADING, Resource.R("R.string.HUB_NETWORK_LOADING"));
		assertEquals(R.style.HubTheme, Resource.R("R.style.HubTheme"));
		// The three-argument form takes the package, resource type and name separately.
		assertEquals(R.layout.hub_tab_controller, Resource.R(activity.getPackageName(), "layout", "hub_tab_controller"));
		// A name with no resource yields 0 rather than an exception.
		assertEquals(0, Resource.R("R.string.HUB_NO_SUCH_STRING"));
	}
}
