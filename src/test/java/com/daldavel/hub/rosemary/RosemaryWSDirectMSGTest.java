package com.daldavel.hub.rosemary;

import static com.daldavel.hub.testutil.HubTestSession.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.daldavel.hub.api.CSHubType;
import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.api.resource.dm.DirectMessage;
import com.daldavel.hub.api.resource.dm.GameItemDM;
import com.daldavel.hub.api.resource.dm.MessageViaInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RosemaryWSDirectMSGTest {
	@Test
	public void aWrittenMessageIsReadBackWithItsUserViaAndItem() throws Exception {
		start();
		join("alice", "bob");
		CurrentUser alice = session("alice"), bob = session("bob");
		DirectMessage message = new DirectMessage();
		message.setOpponentUserUid(bob.uid);
		message.setMsgContext("A sword for you & your <team>");
		GameItemDM item = new GameItemDM();
		item.setItemappid("com.example.starpuzzle");
		item.setItemname("sword");
		item.setItemvar(new JSONObject("{\"power\":7}"));
		message.setHubgameitem(item);

		HashMap<String, String> written = new RosemaryWSDirectMSG().dmWrite(alice, false, message);
		assertEquals("100", written.get("result"));

		HashMap<String, Object> read = new RosemaryWSDirectMSG().dmRead(bob, false, CSHubType.HubDMReadReadTargetType.HubDMReadReadTargetType_Received,
				CSHubType.HubDMReadReadType.HubDMReadReadType_Unread, "");
		assertEquals("100", read.get("result"));
		User sender = ((ArrayList<User>) read.get("userlist")).get(0);
		assertEquals(alice.uid + " alice", sender.uid + " " + sender.nickname);
		MessageViaInfo via = ((ArrayList<MessageViaInfo>) read.get("viainfo")).get(0);
		assertEquals("1 Game 1", via.getViaid() + " " + via.getVianame());
		ArrayList<DirectMessage> messages = (ArrayList<DirectMessage>) read.get("messages");
		assertEquals(1, messages.size());
		DirectMessage got = messages.get(0);
		assertEquals(written.get("msgid"), got.getMsgId());
		assertEquals("A sword for you & your <team>", got.getMsgContext());
		assertFalse(got.isSendMessage());
		assertEquals(alice.uid, got.getOpponentUserUid());
		assertEquals(via, got.getMessageViaInfo());
		assertEquals("sword", got.getHubgameitem().getItemname());
		assertEquals(7, got.getHubgameitem().getItemvar().getInt("power"));
	}
}
