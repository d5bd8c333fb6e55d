/*
 * Chat screen for one conversation. onCreate reads the chat type and target from the intent, sets
 * the title, registers a receiver for new-message broadcasts and loads the history. refresh()
 * rebuilds the list from the conversation and marks it read, and it runs after a send succeeds and
 * after a message arrives from this chat's target. Send callbacks report through a Handler that
 * clears the input or shows a failure toast; the receiver is unregistered in onDestroy.
 */
package com.lanlalix.jzxx.hx.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.lanlalix.jzxx.R;
import com.lanlalix.jzxx.hx.utils.CommonUtils;
import com.lanlalix.jzxx.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天页面：与一个好友（或群）的消息、输入框和发送按钮
 */
public class ChatActivity extends Activity implements View.OnClickListener {

	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;

	private Button backBtn;
	private TextView nameView;
	private ListView listView;
	private EditText mEditTextContent;
	private Button buttonSend;

	/**
	 * CHATTYPE_SINGLE or CHATTYPE_GROUP; it decides which intent extra names the target and
	 * whether sent messages are marked as group chat.
	 */
	private int chatType;
	// 单聊为对方用户名，群聊为群id
	private String toChatUsername;
	private String toChatName;
	private EMConversation conversation;
	private List<String> data = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private NewMessageBroadcastReceiver msgReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);

		backBtn = (Button) findViewById(R.id.back_btn);
		nameView = (TextView) findViewById(R.id.name);
		listView = (ListView) findViewById(R.id.list);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		buttonSend = (Button) findViewById(R.id.btn_send);
		backBtn.setOnClickListener(this);
		buttonSend.setOnClickListener(this);

		// A missing extra gives a single chat, and any other value than CHATTYPE_SINGLE reads the
		// groupId extra.
		chatType = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE);
		if (chatType == CHATTYPE_SINGLE) {
			toChatUsername = getIntent().getStringExtra("userId");
		} else {
			toChatUsername = getIntent().getStringExtra("groupId");
		}
		toChatName = getIntent().getStringExtra("fullname");
		// When StringUtil.isNotEmpty rejects the fullname extra, the title shows the chat id
		// instead.
		if (!StringUtil.isNotEmpty(toChatName)) {
			toChatName = toChatUsername;
		}
		nameView.setText(toChatName);

		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, data);
		listView.setAdapter(adapter);

		// 聊天页面打开时收到对方的新消息，刷新列表
		msgReceiver = new NewMessageBroadcastReceiver();
		// Registered here and unregistered in onDestroy, so updates arrive while the activity
		// exists, including when it is in the background.
		registerReceiver(msgReceiver, new IntentFilter(EMChatManager.getInstance()
				.getNewMessageBroadcastAction()));

		refresh();
	}

	/**
	 * 重新读取会话的消息，并把会话标为已读
	 */
	private void refresh() {
		// The conversation is fetched again on each call so new messages are included, and its
		// unread count is reset every time.
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		conversation.resetUnreadMsgCount();
		String me = EMChatManager.getInstance().getCurrentUser();
		data.clear();
		for (EMMessage message : conversation.getAllMessages()) {
			// A message is labelled "我" when its sender equals the logged-in user, otherwise with
			// the chat name; for example with name Li each row reads "Li: <digest>".
			String sender = message.getFrom().equals(me) ? "我" : toChatName;
			data.add(sender + ": " + CommonUtils.getMessageDigest(message, this));
		}
		adapter.notifyDataSetChanged();
		// Scrolls to the last row, which is the newest message.
		listView.setSelection(data.size() - 1);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.btn_send:
			String content = mEditTextContent.getText().toString();
			sendText(content);
			break;
		default:
			break;
		}
	}

	/**
	 * 发送文本消息
	 */
	private void sendText(String content) {
		// Empty input is ignored; text made only of spaces is still sent.
		if (content.length() > 0) {
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
			if (chatType == CHATTYPE_GROUP) {
				message.setChatType(EMMessage.ChatType.GroupChat);
			}
			message.addBody(new TextMessageBody(content));
			// The receipt is the user name for a single chat or the group id for a group chat.
			message.setReceipt(toChatUsername);
			// The callback can arrive off the main thread, so it only posts code 1 for success or
			// 2 for failure to the handler, which updates the views.
			EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

				@Override
				public void onSuccess() {
					handler.sendEmptyMessage(1);
				}

				@Override
				public void onError(int code, String message) {
					handler.sendEmptyMessage(2);
				}

				@Override
				public void onProgress(int progress, String status) {
				}
			});
		}
	}

	/**
	 * Runs on the main thread: code 1 clears the input and reloads the list, code 2 shows the
	 * failure toast, and any other code is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mEditTextContent.setText("");
				refresh();
				break;
			case 2:
				Toast.makeText(ChatActivity.this, R.string.send_fail, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String from = intent.getStringExtra("from");
			// Only broadcasts whose from extra equals this chat's id reload the list; messages
			// from other chats are left alone.
			if (from != null && from.equals(toChatUsername)) {
				refresh();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreate so it does not outlive the activity.
		unregisterReceiver(msgReceiver);
	}
}
