/*
 * Drives the profile screens end to end under Robolectric. setUp signs alice in, opens the
 * dashboard, waits for the Home tab to show the profile, and builds the edit page from the
 * profile's edit tap, so every test starts with tabs, profile and edit live. A test taps a cell,
 * starts the queued page with page(), fills it with set(), and saves with save(), which presses
 * clickBtnSave, waits for the started intent and delivers it to the existing edit page. Each
 * result is checked twice: in HubServer's static account record, read by reflection through
 * held(), and in the text views of the edit or profile page. The helpers share the fields host,
 * edit and intent, so save() depends on saved() having just stored the intent it found.
 */
package com.daldavel.hub.activity;

import static com.daldavel.hub.testutil.HubTestSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldavel.hub.api.CSHub;
import com.daldavel.hub.api.CSHubDelegate;
import com.daldavel.hub.api.CSHubSettings;
import com.daldavel.hub.api.resource.CountryFlag;
import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.api.ui.Dashboard;
import com.daldavel.hub.rosemary.RosemaryWSAuth;
import com.daldavel.hub.testutil.HubTestSession;
import com.daldavel.hub.util.Util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.HubServer;

/**
 * The signed-in user's profile page in the Home tab, its edit page and each account edit page,
 * saving to the hub server stand-in, and logout.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityMyInfoExTest {
	/**
	 * Context for CSHub and the activity whose shadow next() polls for the intents the pages
	 * start.
	 */
	private Activity host;
	/**
	 * One entry per userLoggedOut callback, as "out <nickname>" or "out null"; the logout test
	 * waits on it.
	 */
	private final List<String> heard = new ArrayList<String>();
	/**
	 * Kept so a test can pause and resume the dashboard or hand it a new intent.
	 */
	private ActivityController<TabController> tabs;
	/**
	 * Found inside the Home tab's activity group rather than built by Robolectric, so its
	 * lifecycle follows tabs.
	 */
	private ActivityMyInfoEx profile;
	/**
	 * Replaced in choicePagesSaveToTheServerAndShowOnTheProfile when the bloodtype page returns to
	 * the dashboard, so later saves refresh the new page.
	 */
	private ActivityController<ActivityMyInfoEdit> edit;
	/** The last activity a page started. */
	private Intent intent;

	@Before
	public void setUp() throws Exception {
		HubTestSession.reset();
		// setup() runs create, start and resume, so host is a live context that can start other
		// activities.
		host = Robolectric.buildActivity(Activity.class).setup().get();
		// Only userLoggedOut records anything; the tests watch login through CSHub.getCurrentUser,
		// not through the delegate.
		CSHub.initialize(host, new CSHubSettings(host, "1", "com.daldavel.test", new HashMap<String, Object>()), new CSHubDelegate() {
			public void userLoggedIn(CurrentUser user) {
			}

			public void userLoggedOut(User user) {
				heard.add("out " + (user == null ? null : user.nickname));
			}

			public void onDashboardAppear() {
			}

			public void onDashboardDisappear() {
			}
		});
		// join creates alice, and setJoinAddInfo then fills in her birthday and country. The
		// password is sent as its MD5 hash, and the birthday test relies on 1990-07-15 being held
		// before it runs.
		HubTestSession.join("alice");
		new RosemaryWSAuth().setJoinAddInfo("alice", Util.getMD5Hash("alice-pw".getBytes()), "1990-07-15", "U", "", "US", "");
		HubTestSession.login(host, "alice");

		// The dashboard opens on the Home tab, whose login page forwards a signed-in user to the profile.
		Dashboard.open();
		// next() takes the intent that Dashboard.open queued, so the TabController is built with
		// exactly that intent.
		tabs = Robolectric.buildActivity(TabController.class, next()).setup();
		// The Home tab runs as the child activity registered under "ActivityGroupHome" in the
		// tab's LocalActivityManager.
		ActivityGroupHome home = (ActivityGroupHome) tabs.get().getLocalActivityManager().getActivity("ActivityGroupHome");
		// The forward from the login page to the profile does not happen at once, so the test
		// polls instead of asserting.
		waitFor(() -> home.getCurrentActivity() instanceof ActivityMyInfoEx);
		profile = (ActivityMyInfoEx) home.getCurrentActivity();
		assertEquals("alice", text(profile, "hub_username"));
		// This tap queues the edit page's intent on host; the next line builds the page from it.
		profile.clickEditInfo(null);
		edit = Robolectric.buildActivity(ActivityMyInfoEdit.class, next()).setup();
	}

	/**
	 * Finds only fields declared on that exact class, not inherited ones, and opens private ones
	 * to reflection.
	 */
	private static Field field(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/** A field of alice's account as the hub server stand-in holds it. */
	private static String held(String name) throws Exception {
		// Takes the first value of HubServer's static "accounts" map. The tests that call held()
		// join only alice, so that value is her record.
		Object alice = ((Map<?, ?>) field(HubServer.class, "accounts").get(null)).values().iterator().next();
		// The field is looked up on the record's runtime class, so each name passed in, such as
		// "country" or "pubavatar", must match that class exactly.
		return (String) field(alice.getClass(), name).get(alice);
	}

	/**
	 * Each call consumes one started intent and returns null when none is left.
	 */
	private Intent next() {
		return shadowOf(host).getNextStartedActivity();
	}

	private static String text(Activity activity, String id) {
		return ((TextView) activity.findViewById(Resource.R("R.id." + id))).getText().toString();
	}

	/**
	 * Calls a public handler that takes a View, passing a fresh View as a layout tap would. A page
	 * without such a public method fails with NoSuchMethodException.
	 */
	private static void call(Activity activity, String method) throws Exception {
		activity.getClass().getMethod(method, View.class).invoke(activity, new View(activity));
	}

	/** Starts the page that the last tap opened, as Android would. */
	private Activity page(String type) throws Exception {
		Activity page = HubTestSession.launch(host);
		// Comparing the simple class name makes a tap that opens the wrong page fail here, not
		// later at a findViewById.
		assertEquals(type, page.getClass().getSimpleName());
		return page;
	}

	/** Saves the page and hands its "refresh" intent to the edit page, as Android would (SINGLE_TOP). */
	private void save(Activity page, String target) throws Exception {
		// The refresh intent must name the edit page; newIntent then gives it to the edit activity
		// already running, which re-reads the field named by "target".
		assertEquals(ActivityMyInfoEdit.class.getName(), saved(page, target).getComponent().getClassName());
		edit.newIntent(intent);
	}

	private Intent saved(Activity page, String target) throws Exception {
		call(page, "clickBtnSave");
		// The intent can appear some time after the click, so the test polls next() and keeps what
		// it finds in the field intent, which save() then delivers.
		waitFor(() -> (intent = next()) != null);
		// "target" names the edit-page field to refresh, for example "comment" or "gender".
		assertEquals(target, intent.getStringExtra("target"));
		return intent;
	}

	/**
	 * Takes id and text pairs: set(page, "editText_phone", "+1-555-0100") fills one field. An odd
	 * count throws ArrayIndexOutOfBoundsException on the last id.
	 */
	private static void set(Activity page, String... idsAndTexts) {
		for (int i = 0; i < idsAndTexts.length; i += 2) {
			((TextView) page.findViewById(Resource.R("R.id." + idsAndTexts[i]))).setText(idsAndTexts[i + 1]);
		}
	}

	private static void pick(int item) {
		// Taps a row of the latest AlertDialog's list by position; in the gender test, position 1
		// saves "F".
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
	}

	private String string(String name) {
		// Reads the same string resource the page uses, so assertions match its text exactly.
		return host.getString(Resource.R("R.string." + name));
	}

	@Test
	public void textPagesSaveToTheServerAndShowOnTheProfile() throws Exception {
		// The comment page is opened from the profile itself; the other text pages are opened from
		// the edit page.
		profile.clickEditComment(null);
		Activity comment = page("ActivityAccountEditComment");
		set(comment, "editText_comment", "Raid at nine");
		save(comment, "comment");
		assertEquals("Raid at nine", held("comment"));
		assertEquals("Raid at nine", text(edit.get(), "tv_comment"));
		// Pausing and resuming the tabs gives the profile inside them a resume, after which it
		// shows the saved comment.
		tabs.pause().resume();
		assertEquals("Raid at nine", text(profile, "hub_comment"));

		String[][] pages = {
				// edit page tap, page, field ids and texts (the first text is the value saved), refresh target,
				// server field, profile field
				{"clickEditPhone", "ActivityAccountEditPhone", "editText_phone", "+1-555-0100", "phone", "phone", "editText_phonenumber"},
				{"clickEditEmail", "ActivityAccountEditEmail", "editText_email", "alice@new.example", "editText_confirm_email",
						"alice@new.example", "editText_password", "alice-pw", "email", "email", "editText_email"},
				{"clickEditUsername", "ActivityAccountEditUsername", "editText_email", "alice@game.example", "editText_confirm_email",
						"alice@game.example", "editText_password", "alice-pw", "email", "email", "editText_email"}};
		// Each row is read from both ends. p[0] is the tap and p[1] the page; the pairs from index
		// 2 up to n-4 are field ids and texts; the last three are the refresh target, the server
		// field and the edit-page field.
		for (String[] p : pages) {
			call(edit.get(), p[0]);
			Activity page = page(p[1]);
			int n = p.length;
			// For the phone row n is 7, so the loop runs once, with i = 2. For the email and
			// username rows n is 11, so it runs for i = 2, 4 and 6.
			for (int i = 2; i < n - 3; i += 2) {
				set(page, p[i], p[i + 1]);
			}
			save(page, p[n - 3]);
			// p[3] is the first text entered, the value both the server and the edit page must
			// show; p[1] names the page if the check fails.
			assertEquals(p[1], p[3], held(p[n - 2]));
			assertEquals(p[1], p[3], text(edit.get(), p[n - 1]));
		}

		call(edit.get(), "clickEditPassword");
		Activity password = page("ActivityAccountEditPassword");
		set(password, "editText_before_password", "alice-pw", "editText_after_password", "alice-pw2",
				"editText_after_password_confirm", "alice-pw2");
		save(password, "password");
		// The server holds the MD5 hash, so the expected value hashes "alice-pw2" the same way
		// setUp hashed "alice-pw".
		assertEquals(Util.getMD5Hash("alice-pw2".getBytes()), held("password"));
	}

	@Test
	public void choicePagesSaveToTheServerAndShowOnTheProfile() throws Exception {
		call(edit.get(), "clickEditGender");
		Activity gender = page("ActivityAccountEditGender");
		call(gender, "clickEditGender");
		pick(1);
		save(gender, "gender");
		assertEquals("F", held("gender"));
		assertEquals(string("HUB_ACCOUNTEDIT_GENDER_TEXT_WOMAN"), text(edit.get(), "editText_gender"));
		// Once gender is saved, the edit page's gender cell stops taking taps.
		assertFalse(edit.get().findViewById(Resource.R("R.id.hub_myinfo_cell_gender")).isClickable());

		call(edit.get(), "clickEditBloodtype");
		Activity bloodtype = page("ActivityAccountEditBloodtype");
		call(bloodtype, "clickEditBloodtype");
		// Position 2 on the blood type list saves "AB".
		pick(2);
		// This page goes back to the dashboard itself; the edit page opened again shows the change.
		assertEquals(TabController.class.getName(), saved(bloodtype, "bloodtype").getComponent().getClassName());
		// Delivered to the running TabController, as a SINGLE_TOP launch would; the old edit page
		// gets no refresh.
		tabs.newIntent(intent);
		assertEquals("AB", held("bloodtype"));
		profile.clickEditInfo(null);
		// Rebuilding edit from the profile's new tap makes later save() calls hand their intents
		// to this page.
		edit = Robolectric.buildActivity(ActivityMyInfoEdit.class, next()).setup();
		assertEquals(string("HUB_MYINFO_TEXT_BLOODTYPE_AB"), text(edit.get(), "editText_bloodtype"));

		call(edit.get(), "clickEditAuth");
		Activity auth = page("ActivityAccountEditAuth");
		call(auth, "clickEditAuth");
		// Position 1 on the auth list is stored as "1".
		pick(1);
		save(auth, "auth");
		assertEquals("1", held("auth"));
		assertEquals(string("HUB_MYINFO_TEXT_AUTH_FRIENDONLY"), text(edit.get(), "editText_auth"));

		call(edit.get(), "clickEditBirthday");
		Activity birthday = page("ActivityAccountEditBirthday");
		call(birthday, "clickEditBirthday");
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months count from zero, so this is 1 January 2999. The idle lets the
		// date callback run before the field is read.
		picker.updateDate(2999, 0, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("a date in the future is ignored", "1990-07-15", text(birthday, "editText_Birthday"));
		call(birthday, "clickEditBirthday");
		picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month 1 is February, so the saved date is 1988-02-29, a leap day.
		picker.updateDate(1988, 1, 29);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		save(birthday, "birthday");
		assertEquals("1988-02-29", held("birthday"));
		assertEquals("1988-02-29", text(edit.get(), "editText_birthday"));

		call(edit.get(), "clickEditRegion");
		Activity region = page("ActivityAccountEditRegion");
		call(region, "clickEditRegion");
		// The dialog lists country names sorted by name, so the index of Korea's name in that
		// sorted array is the row to tap. The server stores "KR", while the pages show the name.
		CountryFlag flags = CountryFlag.getInstance();
		String korea = flags.getCountryNameWithCountry2Code("KR");
		pick(Arrays.asList(flags.getArrayCountryname_SortedByCountryname()).indexOf(korea));
		assertEquals(korea, text(region, "editText_region"));
		save(region, "region");
		assertEquals("KR", held("country"));
		assertEquals(korea, text(edit.get(), "editText_region"));
	}

	@Test
	public void badInputShowsThePagesMessageAndSendsNothing() throws Exception {
		// Each case gives the tap, the page and the string name of the expected message, then id
		// and text pairs from index 3 onward.
		String[][] cases = {
				{"clickEditUsername", "ActivityAccountEditUsername", "HUB_ERRORMSG_JOIN_EMAIL_003", "editText_email", "alice.example",
						"editText_confirm_email", "alice.example", "editText_password", "alice-pw"},
				{"clickEditEmail", "ActivityAccountEditEmail", "HUB_ERRORMSG_ACCOUNTEDIT_EMAIL_001", "editText_email", "a@new.example",
						"editText_confirm_email", "b@new.example", "editText_password", "alice-pw"},
				{"clickEditPassword", "ActivityAccountEditPassword", "HUB_ERRORMSG_JOIN_PASSWORD_001", "editText_before_password", "",
						"editText_after_password", "alice-pw2", "editText_after_password_confirm", "alice-pw2"},
				{"clickEditPhone", "ActivityAccountEditPhone", "HUB_ERRORMSG_JOIN_PHONENUMBER_003", "editText_phone", "555-CALL"}};
		for (String[] c : cases) {
			call(edit.get(), c[0]);
			Activity page = page(c[1]);
			for (int i = 3; i < c.length; i += 2) {
				set(page, c[i], c[i + 1]);
			}
			// The count is taken before saving, so the wait below passes only on a new toast and
			// not on one left from an earlier case.
			int shown = ShadowToast.shownToastCount();
			call(page, "clickBtnSave");
			waitFor(() -> ShadowToast.shownToastCount() > shown);
			assertEquals(c[1], string(c[2]), ShadowToast.getTextOfLatestToast());
			// null means the page started no refresh, so nothing was taken as saved.
			assertNull(c[1], next());
		}
		// After all four cases the server still holds alice's joined email, the hash of "alice-pw"
		// and an empty phone.
		assertEquals("alice@mail.example", held("email"));
		assertEquals(Util.getMD5Hash("alice-pw".getBytes()), held("password"));
		assertEquals("", held("phone"));
	}

	@Test
	public void refusedChangeShowsTheServersMessage() throws Exception {
		// bob skipped the join's additional page: the server holds no birthday he gave.
		HubTestSession.join("bob");
		// bob signs in after the edit page was built for alice; the wait makes sure CSHub has
		// switched users before the birthday tap acts for him.
		HubTestSession.login(host, "bob");
		waitFor(() -> "bob".equals(CSHub.getCurrentUser().nickname));
		call(edit.get(), "clickEditBirthday");
		Activity birthday = page("ActivityAccountEditBirthday");
		// The server no longer knows the session key.
		((Map<?, ?>) field(HubServer.class, "sessions").get(null)).clear();
		int shown = ShadowToast.shownToastCount();
		call(birthday, "clickBtnSave");
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		// The toast shows the server's own text word for word.
		assertEquals("invalid session key", ShadowToast.getTextOfLatestToast());
		assertNull(next());
	}

	@Test
	public void publicAvatarIsPickedFromTheServersGrid() throws Exception {
		edit.get().clickEditPublicAvatar(null);
		// Position 2 starts the public avatar page for a result.
		pick(2);
		ShadowActivity.IntentForResult request = shadowOf(edit.get()).getNextStartedActivityForResult();
		assertEquals(ActivityAccountEditPubavatar.class.getName(), request.intent.getComponent().getClassName());
		// Robolectric only records the request, so the page is built by hand from the intent it
		// was given.
		Activity avatars = Robolectric.buildActivity(ActivityAccountEditPubavatar.class, request.intent).setup().get();
		LinearLayout contents = avatars.findViewById(Resource.R("R.id.hub_contents"));
		// The contents layout reaches three children once the server's grid is in; child 1 holds
		// the grid.
		waitFor(() -> contents.getChildCount() == 3);
		GridView grid = contents.getChildAt(1).findViewById(Resource.R("R.id.grid"));
		String url = (String) grid.getAdapter().getItem(0);
		assertTrue(url, url.startsWith("http://service.example/hub/img/avatar/sports_"));

		ImageView tile = (ImageView) grid.getAdapter().getView(0, null, grid);
		Bitmap loading = ((BitmapDrawable) avatars.getResources().getDrawable(Resource.R("R.drawable.state_games_gameicon_onload"))).getBitmap();
		// Polls until tile 0 no longer shows the loading drawable's bitmap, meaning its image has
		// arrived.
		waitFor(() -> !Util.isEqualOfBitmap(((BitmapDrawable) tile.getDrawable()).getBitmap(), loading));
		// The tile asks for confirmation; pressing the positive button saves the URL and finishes
		// the page.
		grid.performItemClick(tile, 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(avatars::isFinishing);
		assertEquals(url, held("pubavatar"));
		assertEquals(url, CSHub.getCurrentUser().pubavatar);
		assertEquals(Activity.RESULT_OK, shadowOf(avatars).getResultCode());
		ImageView shown = edit.get().findViewById(Resource.R("R.id.iv_public"));
		Drawable before = shown.getDrawable();
		// Returns the page's result to the edit page; a different drawable in iv_public shows that
		// the edit page handled it.
		HubTestSession.returnResult(avatars, edit.get());
		assertNotSame(before, shown.getDrawable());
	}

	@Test
	public void privateAvatarFromTheGalleryIsCroppedAndUploaded() throws Exception {
		edit.get().clickEditPrivateAvatar(null);
		// Position 1 picks from the gallery, which starts ACTION_PICK for a result.
		pick(1);
		ShadowActivity.IntentForResult album = shadowOf(edit.get()).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		// A content URI sent back as the picked image makes the edit page start the crop action
		// next.
		shadowOf(edit.get()).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		ShadowActivity.IntentForResult crop = shadowOf(edit.get()).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop result carries a 600x600 bitmap under "data"; once it is uploaded, the current
		// user's privavatar points under /img/upload/.
		shadowOf(edit.get()).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888)));
		waitFor(() -> CSHub.getCurrentUser().privavatar.contains("/img/upload/"));
		assertEquals(held("privavatar"), CSHub.getCurrentUser().privavatar);
	}

	@Test
	public void logoutEndsTheSessionAndTellsTheDelegate() throws Exception {
		// Kept so alice's uid, did and session key can be tried again after logout.
		CurrentUser alice = CSHub.getCurrentUser();
		profile.clickBtnLogout(null);
		// The profile's parent is the Home activity group, which replaces it with the login page.
		ActivityGroupHome home = (ActivityGroupHome) profile.getParent();
		waitFor(() -> home.getCurrentActivity() instanceof ActivityLogin && heard.contains("out alice"));
		assertFalse(CSHub.isUserLoggedIn());
		// A login with alice's old session key is expected to answer with result "210".
		assertEquals("210", new RosemaryWSAuth().setLoginWithSessionKey(alice.uid, alice.did, alice.sessionkey).get("result"));
	}
}
