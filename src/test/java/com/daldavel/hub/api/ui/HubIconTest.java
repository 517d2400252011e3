package com.daldavel.hub.api.ui;

import static android.widget.RelativeLayout.ALIGN_PARENT_BOTTOM;
import static android.widget.RelativeLayout.ALIGN_PARENT_LEFT;
import static android.widget.RelativeLayout.ALIGN_PARENT_RIGHT;
import static android.widget.RelativeLayout.ALIGN_PARENT_TOP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.daldavel.hub.activity.TabController;
import com.daldavel.hub.api.CSHubType.IconPositionType;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.testutil.HubTestSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HubIconTest {
	@Test
	public void hubIconGoesToEachCornerHidesAndOpensTheDashboard() throws Exception {
		Activity host = HubTestSession.start();
		// The game's layout holds the hub button, which the game hands to the dashboard.
		RelativeLayout layout = new RelativeLayout(host);
		ImageButton button = new ImageButton(host);
		button.setId(Resource.R("R.id.com2ushubbutton"));
		layout.addView(button, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		host.setContentView(layout);
		Dashboard.attachHubIcon(button);

		String[] corners = {"topleft", "topright", "bottomleft", "bottomright"};
		int[][] rules = {{ALIGN_PARENT_TOP, ALIGN_PARENT_LEFT}, {ALIGN_PARENT_TOP, ALIGN_PARENT_RIGHT}, {ALIGN_PARENT_BOTTOM, ALIGN_PARENT_LEFT},
				{ALIGN_PARENT_BOTTOM, ALIGN_PARENT_RIGHT}};
		for (int i = 0; i < corners.length; i++) {
			Dashboard.hideHubIcon();
			assertTrue(Dashboard.showHubIcon(IconPositionType.values()[i]));
			assertTrue(Dashboard.isShowHubIcon());
			int[] set = ((RelativeLayout.LayoutParams) button.getLayoutParams()).getRules();
			// Only this corner's two anchors are left from the corners shown before.
			int anchors = 0;
			for (int rule : new int[] {ALIGN_PARENT_TOP, ALIGN_PARENT_BOTTOM, ALIGN_PARENT_LEFT, ALIGN_PARENT_RIGHT}) {
				anchors += set[rule] == RelativeLayout.TRUE ? 1 : 0;
			}
			assertEquals(corners[i], 2, anchors);
			assertEquals(RelativeLayout.TRUE, set[rules[i][0]]);
			assertEquals(RelativeLayout.TRUE, set[rules[i][1]]);
			assertEquals(i < 2 ? ImageView.ScaleType.FIT_START : ImageView.ScaleType.FIT_END, button.getScaleType());
			assertEquals(host.getResources().getIdentifier("xml_hub_icon_button_" + corners[i], "drawable", host.getPackageName()),
					shadowOf(button.getDrawable()).getCreatedFromResId());
		}
		float density = host.getResources().getDisplayMetrics().density;
		assertEquals((int) (119 * density), button.getLayoutParams().width);
		assertEquals((int) (33 * density), button.getLayoutParams().height);

		assertTrue(Dashboard.hideHubIcon());
		assertEquals(View.GONE, button.getVisibility());
		assertFalse(Dashboard.isShowHubIcon());

		assertTrue(button.performClick());
		assertEquals(TabController.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		assertEquals(Dashboard.TAB_HOME, Dashboard.getTabIndex());
	}
}
