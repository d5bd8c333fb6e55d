// Stand-in for the chat cloud SDK (com.easemob): the options the app hands the chat client.
package com.easemob.chat;

public class EMChatOptions {

	private OnMessageNotifyListener notifyListener;
	private OnNotificationClickListener clickListener;

	public void setNotifyText(OnMessageNotifyListener listener) {
		notifyListener = listener;
	}

	public void setOnNotificationClickListener(OnNotificationClickListener listener) {
		clickListener = listener;
	}

	OnMessageNotifyListener getNotifyListener() {
		return notifyListener;
	}

	OnNotificationClickListener getOnNotificationClickListener() {
		return clickListener;
	}
}
