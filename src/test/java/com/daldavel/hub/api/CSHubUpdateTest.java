package com.daldavel.hub.api;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.daldavel.hub.api.asyncdelegate.AsyncDelegateBasic;
import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.rosemary.RosemaryWSAuth;
import com.daldavel.hub.testutil.HubTestSession;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CSHubUpdateTest {
	/** What the delegate was told: "ok" with the result code, or "fail" with code and message. */
	private static String changeStatus(CurrentUser user, boolean isConnect) {
		StringBuilder told = new StringBuilder();
		CSHubUpdate.getInstance().changeStatus(user, isConnect, new AsyncDelegateBasic() {
			public void onSuccess(Object returnObj) {
				told.append("ok ").append(((Map<?, ?>) returnObj).get("result"));
			}

			public void onFail(Object returnObj, String code, String message) {
				told.append("fail ").append(code).append(' ').append(message);
			}
		});
		// This is read as soon as changeStatus returns, so the delegate must have been called by
		// then. An empty string means neither callback ran.
		return told.toString();
	}

	@Test
	public void statusChangeAsksTheServerAndReportsThroughTheDelegate() throws Exception {
		Activity host = HubTestSession.start();
		HubTestSession.join("alice");
		CurrentUser alice = HubTestSession.login(host, "alice");
		// While alice's session key is current, connect and disconnect both succeed.
		assertEquals("ok 100", changeStatus(alice, true));
		assertEquals("ok 100", changeStatus(alice, false));

		// A new login on the device replaces alice's session key: a connect with the old one is
		// refused, a disconnect is reported done whatever the server answered.
		new RosemaryWSAuth().setLogin("alice", "alice-pw");
		assertEquals("fail 210 invalid session key", changeStatus(alice, true));
		// The server's refusal code comes through as the result of a disconnect that is still
		// reported as success.
		assertEquals("ok 210", changeStatus(alice, false));
	}
}
