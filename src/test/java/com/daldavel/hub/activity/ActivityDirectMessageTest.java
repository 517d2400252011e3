/*
 * Drives the direct-message list and its write page under Robolectric with live sessions. setUp
 * has bob send alice one message through the web-service call, logs alice in and builds the list.
 * The tests then tap rows through the list view and compare what it shows with what the server
 * holds for bob. shown reads the rows' message texts, choose taps a row and then an entry of the
 * dialog that tap opens, and bobsMessages reads one of bob's sides with a "(new)" mark on unread
 * messages. The message is written before alice logs in and the list is built, and the first test
 * waits for it without any refresh.
 */
package com.daldavel.hub.activity;

import static com.daldavel.hub.testutil.HubTestSession.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavel.hub.api.CSHub;
import com.daldavel.hub.api.CSHubType;
import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.resource.dm.DirectMessage;
import com.daldavel.hub.rosemary.RosemaryWSDirectMSG;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Direct messages: the list as ActivityMyInfo opens it, and the write page its rows open.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityDirectMessageTest {
	private Activity host;
	private CurrentUser bob;
	private ActivityDirectMessage list;
	private ListView rows;

	@Before
	public void setUp() throws Exception {
		host = start();
		join("alice", "bob");
		bob = session("bob");
		DirectMessage hello = new DirectMessage();
		hello.setOpponentUserUid(session("alice").uid);
		hello.setMsgContext("Hi alice, rematch tonight?");
		new RosemaryWSDirectMSG().dmWrite(bob, false, hello);
		login(host, "alice");
		list = Robolectric.buildActivity(ActivityDirectMessage.class, new Intent(host, ActivityDirectMessage.class)).setup().get();
		// The message list is taken as the second child of the contents layout, so a change to
		// that layout's child order breaks every lookup in this class.
		rows = (ListView) ((LinearLayout) list.findViewById(Resource.R("R.id.contents"))).getChildAt(1);
	}

	/** The texts the list's rows show. */
	private List<String> shown() {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView text = rows.getChildAt(i).findViewById(Resource.R("R.id.tv_message"));
			// Children without the message text view are skipped, so only message rows count.
			if (text != null) {
				texts.add(text.getText().toString());
			}
		}
		return texts;
	}

	/** Taps a row and the entry of the dialog it opens. */
	private void choose(int row, int entry) {
		rows.performItemClick(rows.getChildAt(row), row, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
	}

	/** bob's messages as the server holds them. */
	private List<String> bobsMessages(CSHubType.HubDMReadReadTargetType target) {
		List<String> texts = new ArrayList<String>();
		// The read uses bob's session, so the Sent target gives what bob wrote and the Received
		// target what reached him.
		for (DirectMessage m : (ArrayList<DirectMessage>) new RosemaryWSDirectMSG().dmRead(bob, false, target, CSHubType.HubDMReadReadType.HubDMReadReadType_Range, "0|10").get("messages")) {
			texts.add(m.getMsgContext() + (m.isNew() ? " (new)" : ""));
		}
		return texts;
	}

	@Test
	public void listShowsTheMessagesConfirmsTheNewOnesAndDeletes() throws Exception {
		waitFor(() -> shown().size() == 1);
		assertEquals(List.of("Hi alice, rematch tonight?"), shown());
		// Before the delete, bob's sent side holds the message; after it, only alice's own read is
		// checked for emptiness.
		waitFor(() -> bobsMessages(CSHubType.HubDMReadReadTargetType.HubDMReadReadTargetType_Sent).equals(List.of("Hi alice, rematch tonight?")));

		// Entry 2 of the row's dialog deletes the message, after which the list empties.
		choose(0, 2);
		waitFor(() -> shown().isEmpty());
		assertTrue(((ArrayList<?>) new RosemaryWSDirectMSG().dmRead(CSHub.getCurrentUser(), false, CSHubType.HubDMReadReadTargetType.HubDMReadReadTargetType_All,
				CSHubType.HubDMReadReadType.HubDMReadReadType_Range, "0|10").get("messages")).isEmpty());
	}

	@Test
	public void writeRefusesAnEmptyMessageAndSendsOne() throws Exception {
		waitFor(() -> shown().size() == 1);
		// Entry 1 of the row's dialog starts the write page, which launch builds from the intent
		// the list started.
		choose(0, 1);
		ActivityDirectMessageWrite write = launch(list);
		EditText text = write.findViewById(Resource.R("R.id.editText_message"));

		// Sending with the text box still empty only raises the toast, and the page stays open for
		// the second send.
		write.clickBtnSend(null);
		waitFor(() -> "the message is empty".equals(ShadowToast.getTextOfLatestToast()));
		text.setText("Sure, 9pm!");
		write.clickBtnSend(null);
		waitFor(write::isFinishing);
		// The reply reaches bob unread, so his received read marks it "(new)".
		assertEquals(List.of("Sure, 9pm! (new)"), bobsMessages(CSHubType.HubDMReadReadTargetType.HubDMReadReadTargetType_Received));

		// A refresh reloads the list, which then shows the reply above the older message.
		list.clickBtnRefresh(null);
		waitFor(() -> shown().size() == 2);
		assertEquals(List.of("Sure, 9pm!", "Hi alice, rematch tonight?"), shown());
	}
}
