// Stand-in for the chat cloud SDK (com.easemob): start-up of the chat client.
package com.easemob.chat;

import android.content.Context;

public class EMChat {

	private static final EMChat instance = new EMChat();

	public static EMChat getInstance() {
		return instance;
	}

	/** Binds the chat client to the app; a fresh start, with no user signed in. */
	public void init(Context context) {
		EMChatManager.getInstance().init(context.getApplicationContext());
	}
}
