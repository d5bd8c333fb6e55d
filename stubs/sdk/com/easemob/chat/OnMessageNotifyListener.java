// Stand-in for the chat cloud SDK (com.easemob): lets the app write the new-message notification.
// A null (or 0) answer keeps the stand-in's own text (icon, title).
package com.easemob.chat;

public interface OnMessageNotifyListener {

	String onNewMessageNotify(EMMessage message);

	String onLatestMessageNotify(EMMessage message, int fromUsersNum, int messageNum);

	int onSetSmallIcon(EMMessage message);

	String onSetNotificationTitle(EMMessage message);
}
