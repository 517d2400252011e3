/*
 * Tests the friend search pages reached from Dashboard.startSearchFriendsPage: search by hub name,
 * Facebook friends, e-mail invite, and both forms of the device contacts page. setUp starts a host
 * and joins alice and carol. openFromMenu signs alice in, opens the menu and taps one row, and
 * each test then drives the page it returns. The server's view of friend requests is read through
 * requests(), which uses the session stored in me, so it must run after openFromMenu. The contacts
 * tests register the Contacts provider, so their pages read a fixed list of people.
 */
package com.daldavel.hub.activity;

import static com.daldavel.hub.testutil.HubTestSession.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.api.ui.Dashboard;
import com.daldavel.hub.rosemary.RosemaryType;
import com.daldavel.hub.rosemary.RosemaryWSFriend;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.FacebookService;

/** Friend search: the menu Dashboard.startSearchFriendsPage opens, and each page it leads to. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySearchFriendsTest {
	private Activity host;
	/**
	 * alice's session from the last openFromMenu; requests() uses it, and it stays null until
	 * openFromMenu runs.
	 */
	private CurrentUser me;

	@Before
	public void setUp() throws Exception {
		host = start();
		join("alice", "carol");
	}

	/** The page a row of the search menu opens, with alice signed in. */
	private <T extends Activity> T openFromMenu(int row) throws Exception {
		// Logging in here, not in setUp, leaves the Facebook test free to register carol's
		// Facebook id before alice's session starts.
		me = login(host, "alice");
		Dashboard.startSearchFriendsPage(host);
		ActivitySearchFriends menu = launch(host);
		shadowOf((ListView) menu.findViewById(Resource.R("R.id.hub_lv_find_friends"))).performItemClick(row);
		// Some rows start their page from the menu and others through host.
		// peekNextStartedActivity looks without consuming, so launch gets whichever one holds the
		// queued intent.
		return launch(shadowOf(menu).peekNextStartedActivity() != null ? menu : host);
	}

	private void waitForToast(String text) throws InterruptedException {
		// Compares with the latest toast only, so an earlier toast with the same text passes at
		// once.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** How alice stands with each user who has a pending request with her. */
	private ArrayList<String> requests() {
		ArrayList<String> list = new ArrayList<String>();
		// The "friendrequests" entry is a list of users; each becomes "nickname status", for
		// example "carol request".
		for (User u : (ArrayList<User>) new RosemaryWSFriend().friendRequestList(me).get("friendrequests")) {
			list.add(u.nickname + " " + u.status);
		}
		return list;
	}

	@Test
	public void byHubNameShortAndUnmatchedSearchesShowTheirMessage() throws Exception {
		ActivitySearchFriendsHub page = openFromMenu(0);
		EditText search = page.findViewById(Resource.R("R.id.editText_search"));
		ListView results = page.findViewById(Resource.R("R.id.hub_lv_friend_request_to_you"));

		// "ca " is refused with the username rule's message, and "nobody" gets the no-match
		// message.
		search.setText("ca ");
		page.clickSearch(null);
		waitForToast(page.getString(Resource.R("R.string.HUB_ERRORMSG_JOIN_USERNAME_001")));
		search.setText("nobody");
		page.clickSearch(null);
		waitForToast(page.getString(Resource.R("R.string.HUB_SEARCH_FRIENDS_INVITE_NO_MATCH")));

		search.setText("carol");
		page.clickSearch(null);
		waitFor(() -> results.getChildCount() == 1);
		assertEquals("carol", ((TextView) row(results, 0, "name")).getText().toString());
		row(results, 0, "btn_request").performClick();
		// After the request reaches the server, the row's flipper moves to the cancel state.
		waitFor(() -> shown(row(results, 0, "btns_flipper"), FriendRequestListViewAdapter.STATE_CANCEL));
		assertEquals("[carol request]", requests().toString());
	}

	@Test
	public void inviteRefusesAnAddressThatIsNoneAndSendsOne() throws Exception {
		ActivitySearchFriendsInvite page = openFromMenu(2);
		TextView email = page.findViewById(Resource.R("R.id.editText_email"));
		assertEquals("", email.getText().toString());

		email.setText("zed-at-nowhere");
		page.clickInvite(null);
		// The refusal comes without waiting: the toast must equal the message HubException gives
		// for this address.
		assertEquals(new HubException(HubException.getErrorCodeWithEmail("zed-at-nowhere")).getErrorMessage(), ShadowToast.getTextOfLatestToast());
		email.setText("zed@mail.example");
		page.clickInvite(null);
		// A real address is sent, and the success toast follows.
		waitForToast(page.getString(Resource.R("R.string.HUB_FRIENDS_INFO_UPDATE_SUCCESS")));
	}

	@Test
	public void facebookFriendsWithAHubAccountAreAskedAndTheOthersInvited() throws Exception {
		// alice's Facebook friends are carol and zed, and the device is signed in as alice. Only
		// carol links her Facebook id to a hub account, so she is the only member.
		FacebookService.addAccount("fb-alice", "Alice Fb");
		FacebookService.addAccount("fb-carol", "Carol Fb");
		FacebookService.addAccount("fb-zed", "Zed Fb");
		FacebookService.addFriends("fb-alice", "fb-carol");
		FacebookService.addFriends("fb-alice", "fb-zed");
		FacebookService.setDeviceAccount("fb-alice");
		new RosemaryWSFriend().friendRegisterAccount(session("carol"), "fb-carol", RosemaryType.RequestFrom.Facebook);

		ActivitySearchFriendsFacebook page = openFromMenu(1);
		page.findViewById(Resource.R("R.id.hub_fb_btn_login")).performClick();
		ViewPager pager = page.findViewById(Resource.R("R.id.hub_fb_viewpager_friends"));
		ListView[] lists = new ListView[2];
		// The test does not fix which pager child holds which list, so each ListView with more
		// than one child is sorted by its first row's name: one starting "carol" is the member
		// list, the other the invite list.
		waitFor(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				if (pager.getChildAt(i) instanceof ListView && ((ListView) pager.getChildAt(i)).getChildCount() > 1) {
					ListView list = (ListView) pager.getChildAt(i);
					lists[((TextView) row(list, 0, "name")).getText().toString().startsWith("carol") ? 0 : 1] = list;
				}
			}
			return lists[0] != null && lists[1] != null;
		});
		ListView members = lists[0], invites = lists[1];
		// A member row shows the hub nickname, then the Facebook name in parentheses.
		assertEquals("carol ( Carol Fb ) ", ((TextView) row(members, 0, "name")).getText().toString());

		assertEquals("Zed Fb", ((TextView) row(invites, 0, "name")).getText().toString());
		row(members, 0, "btn_request").performClick();
		waitFor(() -> shown(row(members, 0, "btns_flipper"), FriendRequestListViewAdapter.STATE_CANCEL));
		assertEquals("[carol request]", requests().toString());
		row(invites, 0, "btn_invite").performClick();
		// The invite button opens the e-mail invite page through host.
		assertEquals(ActivitySearchFriendsInvite.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	/** The device's contacts as the contacts provider serves them: name and e-mail address. */
	public static class Contacts extends ContentProvider {
		/**
		 * Row i is the contact with id i + 1. "No Mail" has no address, so an e-mail query for id
		 * 2 returns an empty cursor.
		 */
		static final String[][] PEOPLE = {{"Carol Mobile", "carol@mail.example"}, {"No Mail", null}, {"Zed Nowhere", "zed@nowhere.example"}};

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// "/contacts" returns the contact list. Every other URI gets an e-mail cursor, which
			// is filled only for the Email content URI.
			if (uri.getPath().equals("/contacts")) {
				MatrixCursor people = new MatrixCursor(new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
				for (int i = 0; i < PEOPLE.length; i++) {
					people.addRow(new Object[] {i + 1, PEOPLE[i][0], "0"});
				}
				return people;
			}
			MatrixCursor emails = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Email.DATA});
			if (uri.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI)) {
				// Strips every non-digit from the selection to get the contact id: a selection
				// holding id 3 gives PEOPLE[2]. This works only if the id is the selection's only
				// digits.
				String mail = PEOPLE[Integer.parseInt(selection.replaceAll("\\D", "")) - 1][1];
				if (mail != null) {
					emails.addRow(new Object[] {mail});
				}
			}
			return emails;
		}

		public boolean onCreate() {
			return true;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void contactsWithAHubAccountAreAskedAndTheOthersInvited() throws Exception {
		// Registers Contacts under the contacts authority, so the page's contact queries reach it.
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		ActivitySearchFriendsDeviceEx page = openFromMenu(3);
		ListView contacts = page.findViewById(Resource.R("R.id.hub_lv_contacts"));
		// More than three children means the three contacts are laid out: carol first and Zed
		// third.
		waitFor(() -> contacts.getChildCount() > 3);
		assertEquals("carol ( Carol Mobile ) ", ((TextView) row(contacts, 0, "name")).getText().toString());
		assertEquals("Zed Nowhere", ((TextView) row(contacts, 2, "name")).getText().toString());

		row(contacts, 0, "btn_request").performClick();
		waitFor(() -> shown(row(contacts, 0, "btns_flipper"), FriendRequestListViewAdapter.STATE_CANCEL));
		assertEquals("[carol request]", requests().toString());
		row(contacts, 2, "btn_invite").performClick();
		// The idle lets the queued invite start, carrying Zed's address as the "email" extra.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("zed@nowhere.example", shadowOf(host).getNextStartedActivity().getStringExtra("email"));
	}

	@Test
	public void olderContactsPageSplitsMembersFromInvites() throws Exception {
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		login(host, "alice");
		// Nothing opens the older form of the contacts page; it is started as the menu starts the newer one.
		ActivitySearchFriendsDevice page = Robolectric.buildActivity(ActivitySearchFriendsDevice.class, new Intent(host, ActivitySearchFriendsDevice.class)).setup().get();
		ListView members = page.findViewById(Resource.R("R.id.hub_lv_friend_member"));
		ListView invites = page.findViewById(Resource.R("R.id.hub_lv_friend_invite"));
		// Two invite rows, "No Mail" and Zed, while carol goes to the member list.
		waitFor(() -> invites.getChildCount() == 2);
		assertEquals("carol ( Carol Mobile ) ", ((TextView) row(members, 0, "name")).getText().toString());
		assertEquals("No Mail Zed Nowhere", ((TextView) row(invites, 0, "name")).getText() + " " + ((TextView) row(invites, 1, "name")).getText());
		EditText search = page.findViewById(Resource.R("R.id.editText_search"));
		search.setText("carol");
		((ViewGroup) search.getParent()).getChildAt(1).performClick();
		assertEquals("carol", ShadowToast.getTextOfLatestToast());
	}
}
