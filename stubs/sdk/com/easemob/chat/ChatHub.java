// Stand-in for the chat cloud SDK (com.easemob): the chat service itself, kept in this process and
// shared by every client in the JVM. It keeps each user's conversations and which client each user
// is signed in on. A message sent to X lands in the sender's conversation with X and in X's
// conversation with the sender, unread for X; the client X is signed in on is told of it.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatHub {

	/** owner -> (other user or group id -> conversation) */
	private static final Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();
	private static final Map<String, EMMessage> messages = new HashMap<String, EMMessage>();
	private static final Map<String, EMChatManager> clients = new HashMap<String, EMChatManager>();
	private static long lastMsgId;

	/** Sends message from user `from` to message.getTo(), as a client signed in as `from` would. */
	public static void send(String from, EMMessage message) {
		EMChatManager receiver = null;
		synchronized (ChatHub.class) {
			message.from = from;
			message.msgTime = System.currentTimeMillis();
			message.msgId = String.valueOf(++lastMsgId);
			messages.put(message.msgId, message);
			String to = message.getTo();
			conversation(from, to).addMessage(message, false);
			if (message.getChatType() == EMMessage.ChatType.Chat && !to.equals(from)) {
				conversation(to, from).addMessage(message, true);
				receiver = clients.get(to);
			}
		}
		if (receiver != null) {
			receiver.onMessage(message);
		}
	}

	/** Forgets every conversation, message and session. */
	public static synchronized void reset() {
		conversations.clear();
		messages.clear();
		clients.clear();
	}

	static void signIn(String username, EMChatManager client) {
		EMChatManager old;
		synchronized (ChatHub.class) {
			old = clients.put(username, client);
		}
		if (old != null && old != client) {
			old.disconnected(com.easemob.EMError.CONNECTION_CONFLICT);
		}
	}

	static synchronized void signOut(String username, EMChatManager client) {
		if (clients.get(username) == client) {
			clients.remove(username);
		}
	}

	static synchronized EMConversation conversation(String owner, String other) {
		Map<String, EMConversation> own = conversations.get(owner);
		if (own == null) {
			own = new HashMap<String, EMConversation>();
			conversations.put(owner, own);
		}
		EMConversation conversation = own.get(other);
		if (conversation == null) {
			conversation = new EMConversation();
			own.put(other, conversation);
		}
		return conversation;
	}

	/** the owner's conversations that hold a message */
	static synchronized Map<String, EMConversation> conversationsOf(String owner) {
		Map<String, EMConversation> result = new HashMap<String, EMConversation>();
		Map<String, EMConversation> own = conversations.get(owner);
		if (own != null) {
			for (Map.Entry<String, EMConversation> entry : own.entrySet()) {
				if (!entry.getValue().isEmpty()) {
					result.put(entry.getKey(), entry.getValue());
				}
			}
		}
		return result;
	}

	/** the users (and groups) the owner has a conversation with */
	static List<String> peersOf(String owner) {
		return new ArrayList<String>(conversationsOf(owner).keySet());
	}

	static synchronized EMMessage message(String msgId) {
		return messages.get(msgId);
	}
}
