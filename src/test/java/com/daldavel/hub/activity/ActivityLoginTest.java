/*
 * Opens the dashboard with no one logged in and checks the login page's refusals. A blank id is
 * refused at once with the button still enabled. A wrong password is refused after the server
 * answers: the password field is cleared, no user is logged in and the tab stays on the login
 * page.
 */
package com.daldavel.hub.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.daldavel.hub.api.CSHub;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.ui.Dashboard;
import com.daldavel.hub.testutil.HubTestSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The home tab's login page refuses what it cannot sign in, with its own message. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLoginTest {
	@Test
	public void emptyFieldsAndAWrongPasswordShowTheirMessage() throws Exception {
		Activity game = HubTestSession.start();
		HubTestSession.join("alice");
		Dashboard.open();
		TabController tabs = HubTestSession.launch(game);
		HubTestSession.waitFor(() -> TabControllerTest.page(tabs) instanceof ActivityLogin);
		Activity login = TabControllerTest.page(tabs);
		EditText id = (EditText) login.findViewById(Resource.R("R.id.editText_id"));
		EditText pw = (EditText) login.findViewById(Resource.R("R.id.editText_pw"));
		View button = login.findViewById(Resource.R("R.id.hub_myinfo_login_btn"));

		id.setText("  ");
		pw.setText("alice-pw");
		button.performClick();
		// The blank id is refused without a server call, so the toast is checked without waiting.
		assertEquals(login.getString(Resource.R("R.string.HUB_ERRORMSG_LOGIN_CORRECTLY")), ShadowToast.getTextOfLatestToast());
		assertTrue(button.isEnabled());

		id.setText("alice");
		pw.setText("not-her-pw");
		button.performClick();
		HubTestSession.waitFor(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
		// The button is enabled again only after the failed reply, so both waits come before the
		// checks on the cleared field.
		HubTestSession.waitFor(button::isEnabled);
		assertEquals("", pw.getText().toString());
		assertFalse(CSHub.isUserLoggedIn());
		assertTrue(TabControllerTest.page(tabs) instanceof ActivityLogin);
	}
}
