/*
 * Tests what a logged-in account sees when chat messages arrive: the message-center list, the
 * notification and the conversation it opens, and remind messages whose tapped notification
 * schedules alarms. Messages are injected through ChatHub.send as if they came from the other
 * account's device. A notification is tapped by sending its content PendingIntent, and the
 * activity this starts is read from the application's queue of started activities. Alarm times are
 * compared with the real clock through the at helper.
 */
package com.lanlalix.jzxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.easemob.chat.ChatHub;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.lanlalix.jzxx.hx.activity.ChatActivity;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

public class ChatNotifyTest extends AppTestBase {

	/**
	 * A is always the sender; B is the account each test logs in as.
	 */
	static final String A = "13800000001", B = "13800000002";

	/** A text from A's own device to B, with the given attributes (name, value, ...). */
	static void sendFromA(String text, String... attributes) {
		EMMessage m = EMMessage.createSendMessage(EMMessage.Type.TXT);
		m.addBody(new TextMessageBody(text));
		m.setReceipt(B);
		// Attributes alternate name and value, as in post, and must have even length.
		for (int i = 0; i < attributes.length; i += 2) {
			m.setAttribute(attributes[i], attributes[i + 1]);
		}
		// Sent under A's account, so the logged-in account's conversation is keyed by A.
		ChatHub.send(A, m);
	}

	static Notification lastNotification() {
		List<Notification> all = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		// The most recently posted notification; fails when none has been posted.
		return all.get(all.size() - 1);
	}

	/** Taps the notification (if any); returns the Intent the app then starts. */
	static Intent tap(Notification n) throws Exception {
		// With null nothing is sent, which lets a caller wait for an activity started in some
		// other way, such as by a fired alarm.
		if (n != null) {
			n.contentIntent.send();
		}
		Intent[] next = new Intent[1];
		// Reads the application's queue rather than an activity's, because a PendingIntent starts
		// its activity outside any activity.
		waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void messageCenterListsConfirmedContactsWithUnreadCountsAndOpensTheirChat() throws Exception {
		backend.userApi.addUser(A, "secret1", "张三");
		login(B, "secret2");
		backend.contactApi.add(B, A, "老张");
		// rel y marks the contact as confirmed; the contact added next is not confirmed, so the
		// list is expected to show one row.
		backend.contactApi.contactByMobile(B, A).put("rel", "y");
		backend.contactApi.add(B, "13800000003", "王五");
		sendFromA("你好");
		sendFromA("在吗");

		Intent open = fromHome("消息");
		MessageActivity m = start(MessageActivity.class, open);
		ListView list = (ListView) m.findViewById(R.id.message_list);
		// Waits because the list is filled asynchronously.
		waitFor(() -> list.getAdapter().getCount() == 1);
		// The row shows the contact's saved name rather than the sender's account name, and the
		// unread count 2 from the two messages sent above.
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("老张", text(row, R.id.contact_user_name));
		assertEquals("2", text(row, R.id.contact_msg_counts));

		shadowOf(list).performItemClick(0);
		Intent chat = shadowOf(m).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(A, chat.getStringExtra("userId"));
		assertEquals("老张", chat.getStringExtra("fullname"));
	}

	@Test
	public void textReachesFriendWithUnreadCountNotificationAndConversation() throws Exception {
		login(B, "secret2");
		sendFromA("你好[微笑]");
		// The notification text replaces the [微笑] tag with [表情], while the conversation keeps the
		// original text.
		assertEquals(A + ": 你好[表情]", lastNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(1, EMChatManager.getInstance().getConversation(A).getUnreadMsgCount());

		Intent chat = tap(lastNotification());
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		ChatActivity c = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
		ListView list = (ListView) c.findViewById(R.id.list);
		assertEquals(A + ": 你好[微笑]", list.getAdapter().getItem(0));
		// Opening the chat marks A's message as read.
		assertEquals(0, EMChatManager.getInstance().getConversation(A).getUnreadMsgCount());

		type(c, R.id.et_sendmessage, "收到");
		click(c, R.id.btn_send);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("我: 收到", list.getAdapter().getItem(1));
		// Switches the chat manager to A's account with a do-nothing callback; B's reply must then
		// count as one unread message in A's conversation with B.
		EMChatManager.getInstance().login(A, "", new com.easemob.EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		});
		assertEquals(1, EMChatManager.getInstance().getConversation(B).getUnreadMsgCount());
	}

	@Test
	public void tappedRemindMessageSetsDailyAlarmThatOpensAlarmScreen() throws Exception {
		login(B, "secret2");
		sendFromA("提醒", "action", "remind", "alarm_time", "08:30", "alarm_content", "吃药", "range_type", "day",
				"name", "张三", "remind_id", "7");
		// No alarm exists until the notification is tapped.
		assertTrue(alarms().isEmpty());
		tap(lastNotification());

		ShadowAlarmManager.ScheduledAlarm alarm = alarms().get(0);
		// The day range repeats every 24 hours.
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		Calendar at = at(alarm.triggerAtTime);
		assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, at.get(Calendar.MINUTE));
		long now = System.currentTimeMillis();
		// The first trigger lies within the next day: for 08:30, a tap at 09:00 schedules tomorrow
		// and a tap at 07:00 schedules today.
		assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + AlarmManager.INTERVAL_DAY);

		// Firing the alarm's PendingIntent starts the alarm screen, which tap(null) then collects.
		alarm.operation.send();
		Intent screen = tap(null);
		assertEquals(AlarmActivity.class.getName(), screen.getComponent().getClassName());
		assertEquals("吃药", screen.getStringExtra("remind_content"));
		assertEquals("张三", screen.getStringExtra("from_user_name"));
		assertEquals("7", screen.getStringExtra("remind_id"));
	}

	@Test
	public void weeklyRemindSetsOneAlarmOnEachListedDayCountedFromToday() throws Exception {
		login(B, "secret2");
		Calendar today = Calendar.getInstance();
		String[] days = new String[2];
		// The two weekdays are two and four days from today, so neither is today and the first
		// comes earlier in the coming week.
		for (int i = 0; i < 2; i++) {
			Calendar d = (Calendar) today.clone();
			d.add(Calendar.DATE, 2 + 2 * i);
			days[i] = com.lanlalix.jzxx.util.DateUtil.getWeekDay(d);
		}
		// For a week range, alarm_time lists the weekdays separated by a comma, then a space and
		// the time.
		sendFromA("提醒", "action", "remind", "alarm_time", days[0] + "," + days[1] + " 20:15", "alarm_content", "散步",
				"range_type", "week", "name", "张三", "remind_id", "20");
		tap(lastNotification());

		List<ShadowAlarmManager.ScheduledAlarm> set = alarms();
		assertEquals(2, set.size());
		for (int i = 0; i < 2; i++) {
			ShadowAlarmManager.ScheduledAlarm alarm = set.get(i);
			Calendar at = at(alarm.triggerAtTime);
			// The alarms are expected in the same order as the listed days.
			assertEquals(days[i], com.lanlalix.jzxx.util.DateUtil.getWeekDay(at));
			assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
			assertEquals(7 * AlarmManager.INTERVAL_DAY, alarm.interval);
			// Each first trigger falls within the coming week.
			assertTrue(alarm.triggerAtTime - System.currentTimeMillis() < 7 * AlarmManager.INTERVAL_DAY);
		}

		// the next remind's alarm leaves the weekly ones in place
		sendFromA("提醒", "action", "remind", "alarm_time", "06:30", "alarm_content", "早起", "range_type", "day",
				"name", "张三", "remind_id", "21");
		tap(lastNotification());
		assertEquals(3, alarms().size());
	}

	/**
	 * Calendar in the device's time zone, so hour and weekday checks use local time.
	 */
	static Calendar at(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return c;
	}
}
