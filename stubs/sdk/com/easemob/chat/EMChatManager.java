// Stand-in for the chat cloud SDK (com.easemob): the app's chat client. Sign-in accepts the user;
// messages go through ChatHub. A message for the signed-in user is broadcast
// (getNewMessageBroadcastAction, extras "msgid" and "from") and shown as a notification whose text
// the OnMessageNotifyListener gives; tapping it starts the Intent the OnNotificationClickListener
// gives.
package com.easemob.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

	private static final int NOTIFY_ID = 1;
	private static final EMChatManager instance = new EMChatManager();

	private Context appContext;
	private EMChatOptions chatOptions = new EMChatOptions();
	private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
	private volatile String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	synchronized void init(Context context) {
		if (currentUser != null) {
			ChatHub.signOut(currentUser, this);
			currentUser = null;
		}
		appContext = context;
		chatOptions = new EMChatOptions();
		connectionListeners.clear();
		conversations.clear();
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				onNotificationClick(context, intent.getStringExtra("msgid"));
			}
		}, new IntentFilter(getNotificationClickAction()));
	}

	public EMChatOptions getChatOptions() {
		return chatOptions;
	}

	public void addConnectionListener(EMConnectionListener listener) {
		connectionListeners.add(listener);
	}

	/**
	 * The password is never checked, and onSuccess is called on the caller's thread before login
	 * returns; the SDK's login signs in with its server in the background and can report onError.
	 */
	public void login(String username, String password, EMCallBack callback) {
		synchronized (this) {
			if (currentUser != null && !currentUser.equals(username)) {
				ChatHub.signOut(currentUser, this);
			}
			currentUser = username;
			conversations.clear();
		}
		ChatHub.signIn(username, this);
		for (EMConnectionListener listener : connectionListeners) {
			listener.onConnected();
		}
		callback.onSuccess();
	}

	public void logout(EMCallBack callback) {
		synchronized (this) {
			if (currentUser != null) {
				ChatHub.signOut(currentUser, this);
			}
			currentUser = null;
			conversations.clear();
		}
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public String getCurrentUser() {
		return currentUser;
	}

	/** loads the signed-in user's conversations */
	public synchronized void loadAllConversations() {
		conversations.clear();
		if (currentUser != null) {
			conversations.putAll(ChatHub.conversationsOf(currentUser));
		}
	}

	/** the signed-in user's conversation with username (empty when there is none) */
	public synchronized EMConversation getConversation(String username) {
		if (currentUser == null) {
			return new EMConversation();
		}
		EMConversation conversation = conversations.get(username);
		if (conversation == null) {
			conversation = ChatHub.conversation(currentUser, username);
			conversations.put(username, conversation);
		}
		return conversation;
	}

	/** sends the message from the signed-in user to message.getTo() */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		String from = currentUser;
		if (from == null || message.getTo() == null) {
			callback.onError(EMError.NOT_SIGNED_IN, "no user signed in or no receiver");
			return;
		}
		ChatHub.send(from, message);
		callback.onSuccess();
	}

	public String getNewMessageBroadcastAction() {
		return appContext.getPackageName() + ".chat.NEW_MESSAGE";
	}

	public String getIncomingVoiceCallBroadcastAction() {
		return appContext.getPackageName() + ".chat.INCOMING_VOICE_CALL";
	}

	private String getNotificationClickAction() {
		return appContext.getPackageName() + ".chat.NOTIFICATION_CLICK";
	}

	/** a message for the signed-in user arrived */
	void onMessage(EMMessage message) {
		Context context = appContext;
		if (!message.getTo().equals(currentUser)) {
			return;
		}
		context.sendBroadcast(new Intent(getNewMessageBroadcastAction()).setPackage(context.getPackageName())
				.putExtra("msgid", message.getMsgId()).putExtra("from", message.getFrom()));

		OnMessageNotifyListener listener = chatOptions.getNotifyListener();
		String ticker = null;
		String text = null;
		String title = null;
		int icon = 0;
		if (listener != null) {
			ticker = listener.onNewMessageNotify(message);
			int[] unread = unreadCounts();
			text = listener.onLatestMessageNotify(message, unread[0], unread[1]);
			title = listener.onSetNotificationTitle(message);
			icon = listener.onSetSmallIcon(message);
		}
		if (ticker == null) {
			ticker = message.getFrom();
		}
		if (text == null) {
			text = ticker;
		}
		if (title == null) {
			title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
		}
		if (icon == 0) {
			icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon
					: android.R.drawable.stat_notify_chat;
		}
		Intent click = new Intent(getNotificationClickAction()).setPackage(context.getPackageName())
				.putExtra("msgid", message.getMsgId());
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, NOTIFY_ID, click,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(ticker)
				.setContentTitle(title).setContentText(text).setContentIntent(pendingIntent)
				.setAutoCancel(true).setWhen(message.getMsgTime()).build();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(NOTIFY_ID, notification);
	}

	/** {users with unread messages, unread messages} of the signed-in user */
	private int[] unreadCounts() {
		int[] counts = new int[2];
		for (EMConversation conversation : ChatHub.conversationsOf(currentUser).values()) {
			int unread = conversation.getUnreadMsgCount();
			if (unread > 0) {
				counts[0]++;
				counts[1] += unread;
			}
		}
		return counts;
	}

	private void onNotificationClick(Context context, String msgId) {
		EMMessage message = ChatHub.message(msgId);
		if (message == null) {
			return;
		}
		OnNotificationClickListener listener = chatOptions.getOnNotificationClickListener();
		Intent intent = listener != null ? listener.onNotificationClick(message)
				: context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/** the service dropped the session */
	void disconnected(int error) {
		synchronized (this) {
			currentUser = null;
			conversations.clear();
		}
		for (EMConnectionListener listener : connectionListeners) {
			listener.onDisconnected(error);
		}
	}
}
