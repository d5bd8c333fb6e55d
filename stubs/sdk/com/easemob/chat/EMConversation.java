// Stand-in for the chat cloud SDK (com.easemob): the messages one user has with another user (or a
// group), and how many of them that user has not read.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private int unreadMsgCount;

	EMConversation() {
	}

	public synchronized int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	/** marks every message of the conversation read */
	public synchronized void resetUnreadMsgCount() {
		unreadMsgCount = 0;
	}

	/** the messages, oldest first */
	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	synchronized boolean isEmpty() {
		return messages.isEmpty();
	}

	synchronized void addMessage(EMMessage message, boolean unread) {
		messages.add(message);
		if (unread) {
			unreadMsgCount++;
		}
	}
}
