/*
 * Results of reading direct messages; onSuccess gets lists of the types RosemaryWSDirectMSG.dmRead
 * puts under userlist, viainfo and messages.
 */
package com.daldavel.hub.api.asyncdelegate;

import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.api.resource.dm.DirectMessage;
import com.daldavel.hub.api.resource.dm.MessageViaInfo;

import java.util.ArrayList;

public interface AsyncDelegateDMRead {
	public void onSuccess(Object result, ArrayList<User> users, ArrayList<MessageViaInfo> messageViaList, ArrayList<DirectMessage> messages);
	public void onFail(Object returnObj, String code, String message);
}
