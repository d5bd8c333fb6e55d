// Stand-in for the chat cloud SDK (com.easemob): the signed-in user's chat contacts, which here are
// the users they have a conversation with.
package com.easemob.chat;

import java.util.List;

public class EMContactManager {

	private static final EMContactManager instance = new EMContactManager();

	public static EMContactManager getInstance() {
		return instance;
	}

	public List<String> getContactUserNames() {
		String user = EMChatManager.getInstance().getCurrentUser();
		if (user == null) {
			throw new IllegalStateException("no user signed in");
		}
		return ChatHub.peersOf(user);
	}
}
