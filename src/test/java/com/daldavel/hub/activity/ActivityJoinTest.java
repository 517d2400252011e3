/*
 * Runs the join flow end to end under Robolectric. The first test has the Unity-side controller
 * log in a guest and open the join page for that guest. It fills the page through fill, confirms
 * the policy dialog, completes the additional page and passes its result back, then logs in as the
 * new user to check that the guest's uid now holds every entered value. The second test reaches
 * the join page from the dashboard's login tab and checks the toasts for a taken nickname and a
 * bad email. button finds views by their shown text, so both tests depend on the labels "Join" and
 * "Save".
 */
package com.daldavel.hub.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daldavel.TT.HubUnityController;
import com.daldavel.hub.api.CSHub;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.resource.TempUser;
import com.daldavel.hub.api.ui.Dashboard;
import com.daldavel.hub.rosemary.RosemaryWSAuth;
import com.daldavel.hub.testutil.HubTestSession;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The join page and its additional page, from Unity's join call and from the login page. */
@RunWith(RobolectricTestRunner.class)
public class ActivityJoinTest {
	/** The page's button that shows this text. */
	static View button(Activity page, String text) {
		ArrayList<View> found = new ArrayList<View>();
		page.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// The first match is taken, and the call throws if no view shows the text.
		return found.get(0);
	}

	static void fill(Activity join, String email, String password, String username) {
		((EditText) join.findViewById(Resource.R("R.id.editText_email"))).setText(email);
		((EditText) join.findViewById(Resource.R("R.id.editText_password"))).setText(password);
		((EditText) join.findViewById(Resource.R("R.id.editText_username"))).setText(username);
		((RadioGroup) join.findViewById(Resource.R("R.id.radioBtnGroup"))).getChildAt(0).performClick();
		button(join, "Join").performClick();
	}

	@Test
	public void aGuestJoinsThroughBothPagesAndUnityHearsIt() throws Exception {
		// reset is used rather than start, because this test initializes the hub itself through
		// the controller.
		HubTestSession.reset();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		HubUnityController hub = new HubUnityController(game);
		hub.Initialize("com.daldavel.test", "1");
		hub.SetEventCBFunction("Hub", "OnEvent");
		// Messages from initialization are cleared, so the wait below sees only what the guest
		// login sends.
		UnityPlayer.messages.clear();
		hub.GuestLogin("Hub", "OnGuest");
		HubTestSession.waitFor(() -> !UnityPlayer.messages.isEmpty());
		String guest = CSHub.getCurrentUser().uid;

		hub.DashBoardOpenForJoinAsGuestTrans();
		// Idling the main looper lets the dashboard request start the join page before launch
		// reads it.
		shadowOf(Looper.getMainLooper()).idle();
		ActivityJoin join = HubTestSession.launch(game);
		fill(join, "dave@mail.example", "dave-pw1", "dave");
		// A progress dialog shows first, and the wait skips it for the policy dialog.
		HubTestSession.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("dave", ((TextView) confirm.findViewById(Resource.R("R.id.textView_policy_username"))).getText().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		HubTestSession.waitFor(() -> shadowOf(join).peekNextStartedActivity() != null);

		ActivityJoinAdditional more = HubTestSession.launch(join);
		TextView region = (TextView) more.findViewById(Resource.R("R.id.editText_Region"));
		region.performClick();
		ListView countries = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView();
		@SuppressWarnings("unchecked")
		int canada = ((ArrayAdapter<String>) countries.getAdapter()).getPosition("Canada");
		countries.performItemClick(null, canada, canada);
		assertEquals("Canada", region.getText().toString());
		EditText phone = (EditText) more.findViewById(Resource.R("R.id.editText_phonenumber"));
		// The digits are appended to whatever the field starts with, and the stored phone number
		// is compared against that combined text.
		phone.setText(phone.getText() + "5550100");
		((RadioGroup) more.findViewById(Resource.R("R.id.radioBtnGroup_gender"))).getChildAt(1).performClick();
		button(more, "Save").performClick();
		HubTestSession.waitFor(more::isFinishing);

		// The additional page's result goes to the join page, which then finishes with RESULT_OK.
		HubTestSession.returnResult(more, join);
		assertTrue(join.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(join).getResultCode());
		// Unity's side hears the result and tells the hub, as a game script does.
		hub.OnResultFromJoin(shadowOf(join).getResultCode() == Activity.RESULT_OK);
		assertEquals("Hub.OnEvent: {\"result\":\"success\",\"message\":\"join_as_guest\"}", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));
		assertFalse(TempUser.getInstance().isExist());

		HashMap<String, String> dave = new RosemaryWSAuth().setLogin("dave", "dave-pw1");
		assertEquals(guest, dave.get("uid"));
		assertEquals("dave@mail.example", dave.get("email"));
		// Canada is stored as its two-letter code, and gender choice 1 as F.
		assertEquals("CA", dave.get("country"));
		assertEquals("F", dave.get("gender"));
		// No birthday was entered, so the stored value is this default.
		assertEquals("1970-01-01", dave.get("birthday"));
		assertEquals(phone.getText().toString(), dave.get("phonenumber"));
	}

	@Test
	public void aTakenNameAndAnInvalidFieldShowThePagesMessage() throws Exception {
		Activity game = HubTestSession.start();
		HubTestSession.join("alice");
		Dashboard.open();
		TabController tabs = HubTestSession.launch(game);
		HubTestSession.waitFor(() -> TabControllerTest.page(tabs) instanceof ActivityLogin);
		// The login page's Join button opens the join page over the game.
		button(TabControllerTest.page(tabs), "Join").performClick();
		ActivityJoin join = HubTestSession.launch(game);

		fill(join, "bob@mail.example", "bob-pw1", "alice");
		HubTestSession.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("this nickname is already in use", ShadowToast.getTextOfLatestToast());

		fill(join, "bob.mail.example", "bob-pw1", "bobby");
		// The second fill waits until the toast differs from the first message.
		HubTestSession.waitFor(() -> !"this nickname is already in use".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(join.getString(Resource.R("R.string.HUB_ERRORMSG_JOIN_EMAIL_003")), ShadowToast.getTextOfLatestToast());
		assertFalse(join.isFinishing());
	}
}
