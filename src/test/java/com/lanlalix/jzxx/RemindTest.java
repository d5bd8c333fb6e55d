/*
 * Robolectric tests for reminders: the lists of own, received and sent reminders, creating once,
 * daily, weekly, monthly and yearly reminders through chained popups, the alarms scheduled with
 * AlarmManager, the AlarmReceiver to AlarmActivity path that rings, and BootReceiver. Helpers open
 * the screen after its first load, walk the popups, fill the entry and send it, then wait for the
 * server and the reloaded list. Tests compare the backend record's fields, the list row text and
 * ShadowAlarmManager's scheduled alarms against trigger times built with day().
 */
package com.lanlalix.jzxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lanlalix.jzxx.broadcastreceiver.AlarmReceiver;
import com.lanlalix.jzxx.broadcastreceiver.BootReceiver;
import com.lanlalix.jzxx.service.MyLocationService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RemindTest extends AppTestBase {

	private static final String OTHER = "13800000002";

	/**
	 * Asserts that performClick returned true, i.e. the view had a click listener, so a missing
	 * handler fails here rather than later.
	 */
	private static void clickIn(View root, int id) {
		assertTrue(root.findViewById(id).performClick());
	}

	/** Logs in and opens 我的提醒 once its self list has loaded. */
	private MyRemindActivity open() throws Exception {
		login(ME, "secret1");
		return loaded(start(MyRemindActivity.class));
	}

	/**
	 * The first load ends in one of two ways, with the empty-state view visible or an adapter set,
	 * so either counts as loaded.
	 */
	private static MyRemindActivity loaded(MyRemindActivity a) {
		waitFor(() -> a.findViewById(R.id.myremind_zj_nodate).getVisibility() == View.VISIBLE
				|| list(a, R.id.myremind_zj_list).getAdapter() != null);
		return a;
	}

	/** 添加提醒 → 生日提醒 → the cycle; returns the entry popup. */
	private View entry(MyRemindActivity a, int cycle) {
		// popup() is called again after each click to get the popup shown at that step.
		click(a, R.id.sendtoself);
		clickIn(popup(), R.id.alarm_birthday);
		clickIn(popup(), cycle);
		return popup();
	}

	/**
	 * Sets only the text and time; the once date and the weekday boxes are set by the caller.
	 */
	private static void fill(View entry, String text, int hour, int minute) {
		((EditText) entry.findViewById(R.id.message_edit)).setText(text);
		TimePicker tp = (TimePicker) entry.findViewById(R.id.tpPicker);
		tp.setCurrentHour(hour);
		tp.setCurrentMinute(minute);
	}

	/** Sends the entry and waits for the server's answer and the reloaded self list. */
	private String send(MyRemindActivity a, View entry) {
		// Waits for the list to grow to before + 1 only when the backend gained a reminder;
		// refusals return right after their toast. Toasts are reset at the end so the next send
		// reads its own.
		int before = backend.remindApi.reminds.size();
		clickIn(entry, R.id.send_message);
		String toast = waitForToast();
		if (backend.remindApi.reminds.size() > before) {
			waitFor(() -> list(a, R.id.myremind_zj_list).getAdapter() != null
					&& list(a, R.id.myremind_zj_list).getAdapter().getCount() == before + 1);
		}
		ShadowToast.reset();
		return toast;
	}

	private static ListView list(MyRemindActivity a, int id) {
		return (ListView) a.findViewById(id);
	}

	private static String row(ListView list, int i, int id) {
		// Builds a fresh row with getView instead of reading laid-out children, so no layout pass
		// is needed.
		View v = list.getAdapter().getView(i, null, list);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Today plus addDays at hour:minute with seconds and milliseconds zeroed, matching alarm
	 * trigger times; day(1, 8, 30) is tomorrow 08:30:00.000, and adding days rolls over month
	 * ends.
	 */
	private static Calendar day(int addDays, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, addDays);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	private static Intent fired(ScheduledAlarm alarm) {
		// The Intent held inside the alarm's PendingIntent, i.e. what the alarm will broadcast.
		return shadowOf(alarm.operation).getSavedIntent();
	}

	@Test
	public void listsShowMineReceivedAndSentFromServer() throws Exception {
		login(ME, "secret1");
		backend.userApi.addUser(OTHER, "secret2", "李四");
		// Arguments go from, to, loop, kind, content, time and sms; the three records land in the
		// own, received and sent lists respectively.
		backend.remindApi.add(ME, ME, "day", "text", "其他特殊提醒:吃药", "08:30", "y");
		backend.remindApi.add(OTHER, ME, "week", "text", "生日提醒:买花", "w1,w3 09:05", "n");
		backend.remindApi.add(ME, OTHER, "month", "text", "纪念日提醒:订餐", "15 10:00", "n");
		MyRemindActivity a = loaded(start(MyRemindActivity.class));

		ListView mine = list(a, R.id.myremind_zj_list);
		assertEquals(1, mine.getAdapter().getCount());
		// The stored "08:30", "w1,w3 09:05" and "15 10:00" are each shown with a daily, weekly or
		// monthly prefix, and the week days become a list.
		assertEquals("每天08:30，提醒：用户0001", row(mine, 0, R.id.myremind_item_datetime));
		assertEquals("其他特殊提醒:吃药", row(mine, 0, R.id.myremind_item_content));

		// Each tab's list loads on its first switch, hence the wait after every click.
		a.findViewById(R.id.btn2).performClick();
		waitFor(() -> list(a, R.id.myremind_sd_list).getAdapter() != null);
		ListView received = list(a, R.id.myremind_sd_list);
		assertEquals(1, received.getAdapter().getCount());
		assertEquals("每周一,三 09:05，提醒：用户0001", row(received, 0, R.id.myremind_item_datetime));
		assertEquals("生日提醒:买花", row(received, 0, R.id.myremind_item_content));

		a.findViewById(R.id.btn3).performClick();
		waitFor(() -> list(a, R.id.myremind_fc_list).getAdapter() != null);
		ListView sent = list(a, R.id.myremind_fc_list);
		assertEquals(1, sent.getAdapter().getCount());
		assertEquals("每月15日 10:00，提醒：李四", row(sent, 0, R.id.myremind_item_datetime));
	}

	@Test
	public void onceReminderReachesServerListAndAlarm() throws Exception {
		MyRemindActivity a = open();
		assertEquals(View.VISIBLE, a.findViewById(R.id.myremind_zj_nodate).getVisibility());

		View entry = entry(a, R.id.alarm_once);
		Calendar when = day(1, 8, 30);
		((DatePicker) entry.findViewById(R.id.dpPicker)).updateDate(when.get(Calendar.YEAR),
				when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
		fill(entry, "买蛋糕", 8, 30);
		((CheckBox) entry.findViewById(R.id.check_send_mssage)).setChecked(true);
		assertEquals("提醒设置成功", send(a, entry));

		// %tF gives yyyy-MM-dd, so a once time reads as tomorrow's date followed by 08:30;
		// checking the SMS box stores sms "y".
		String time = String.format("%tF 08:30", when);
		JSONObject rd = backend.remindApi.reminds.get(0);
		assertEquals(ME, rd.getString("from_mobile"));
		assertEquals(ME, rd.getString("to_mobile"));
		assertEquals("once", rd.getString("loop_type"));
		assertEquals("生日提醒:买蛋糕", rd.getString("content"));
		assertEquals(time, rd.getString("datetime_str"));
		assertEquals("y", rd.getString("sms"));

		ListView mine = list(a, R.id.myremind_zj_list);
		assertEquals(View.VISIBLE, mine.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.myremind_zj_nodate).getVisibility());
		assertEquals(time + "，提醒：用户0001", row(mine, 0, R.id.myremind_item_datetime));

		assertEquals(1, alarms().size());
		ScheduledAlarm alarm = alarms().get(0);
		// A one-off alarm fires exactly at the chosen moment with interval 0.
		assertEquals(when.getTimeInMillis(), alarm.triggerAtTime);
		assertEquals(0, alarm.interval);
		Intent i = fired(alarm);
		assertEquals(AlarmReceiver.class.getName(), i.getComponent().getClassName());
		assertEquals(time, i.getStringExtra("remind_time"));
		assertEquals("生日提醒:买蛋糕", i.getStringExtra("remind_content"));
		assertEquals("once", i.getStringExtra("remind_range_type"));
	}

	@Test
	public void weeklyReminderSetsOneAlarmPerChosenWeekdayOnItsOwnDay() throws Exception {
		MyRemindActivity a = open();
		View entry = entry(a, R.id.alarm_everweek);
		int[] days = { R.id.w1, R.id.w2, R.id.w3, R.id.w4, R.id.w5, R.id.w6, R.id.w7 };
		for (int id : days) {
			((CheckBox) entry.findViewById(id)).setChecked(true);
		}
		fill(entry, "锻炼", 0, 0);
		send(a, entry);
		assertEquals("w1,w2,w3,w4,w5,w6,w7 00:00", backend.remindApi.reminds.get(0).getString("datetime_str"));

		// at 00:00 on every weekday: today's has passed, so each is one of the next seven midnights
		List<Long> expected = new ArrayList<Long>();
		for (int d = 1; d <= 7; d++) {
			expected.add(day(d, 0, 0).getTimeInMillis());
		}
		List<Long> got = new ArrayList<Long>();
		for (ScheduledAlarm alarm : alarms()) {
			// Weekly alarms repeat every 604800000 ms, one week.
			assertEquals(7L * 24 * 60 * 60 * 1000, alarm.interval);
			got.add(alarm.triggerAtTime);
		}
		// Sorted because the order of scheduled alarms is not part of the contract.
		got.sort(null);
		assertEquals(expected, got);
	}

	@Test
	public void dailyMonthlyAndYearlyAlarmsStartAtTheirNextTime() throws Exception {
		MyRemindActivity a = open();
		fill(entry(a, R.id.alarm_everday), "喝水", 0, 0);
		send(a, popup());
		ScheduledAlarm daily = alarms().get(0);
		// Today's 00:00 has passed, so the daily alarm first fires at tomorrow's midnight and
		// repeats every 86400000 ms.
		assertEquals(day(1, 0, 0).getTimeInMillis(), daily.triggerAtTime);
		assertEquals(24L * 60 * 60 * 1000, daily.interval);

		fill(entry(a, R.id.alarm_everymonth), "交房租", 0, 0);
		send(a, popup());
		Calendar today = day(0, 0, 0);
		Calendar nextMonth = day(0, 0, 0);
		nextMonth.add(Calendar.MONTH, 1);
		// Monthly times store today's zero-padded day of month, e.g. "05 00:00", and the first
		// alarm is the same day next month with a 30-day interval.
		assertEquals(String.format("%td 00:00", today), backend.remindApi.reminds.get(1).getString("datetime_str"));
		assertTrue(alarmAt(nextMonth.getTimeInMillis(), 30L * 24 * 60 * 60 * 1000));
		// when it rings, the monthly alarm is set again for its own day, not 30 days on
		ScheduledAlarm monthly = alarms().get(alarms().size() - 1);
		// Runs the receiver directly on the monthly alarm's intent; it must leave a one-off alarm
		// (interval 0) on the same day next month and no 30-day repeat there.
		new AlarmReceiver().onReceive(app(), shadowOf(monthly.operation).getSavedIntent());
		assertTrue(alarmAt(nextMonth.getTimeInMillis(), 0));
		assertFalse(alarmAt(nextMonth.getTimeInMillis(), 30L * 24 * 60 * 60 * 1000));

		// the year popup pads 10 like the others: "10:05", not "10:5"
		fill(entry(a, R.id.alarm_year), "纪念日", 10, 5);
		send(a, popup());
		// Today at 10:05, moved a year on if that has already passed; %tm-%<td reuses the same
		// argument to give "MM-dd".
		Calendar year = day(0, 10, 5);
		if (year.before(Calendar.getInstance())) {
			year.add(Calendar.YEAR, 1);
		}
		assertEquals(String.format("%tm-%<td 10:05", today), backend.remindApi.reminds.get(2).getString("datetime_str"));
		assertTrue(alarmAt(year.getTimeInMillis(), 365L * 24 * 60 * 60 * 1000));
	}

	/**
	 * True only if some scheduled alarm matches both the trigger time and the interval exactly.
	 */
	private boolean alarmAt(long time, long interval) {
		for (ScheduledAlarm alarm : alarms()) {
			if (alarm.triggerAtTime == time && alarm.interval == interval) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void emptyContentPastOnceTimeAndNoWeekdayAreRefused() throws Exception {
		MyRemindActivity a = open();
		View entry = entry(a, R.id.alarm_once);
		fill(entry, "  ", 8, 30);
		// Content of spaces only is refused like empty content.
		assertEquals("发的内容 不能为空", send(a, entry));

		Calendar past = day(-1, 8, 30);
		((DatePicker) entry.findViewById(R.id.dpPicker)).updateDate(past.get(Calendar.YEAR),
				past.get(Calendar.MONTH), past.get(Calendar.DAY_OF_MONTH));
		fill(entry, "过期", 8, 30);
		// A once time on yesterday's date is refused.
		assertEquals("设置时间不能小于当前时间", send(a, entry));

		fill(entry(a, R.id.alarm_everweek), "锻炼", 8, 30);
		// A weekly entry with no weekday checked is refused.
		assertEquals("请选择星期", send(a, popup()));
		// a send the network fails closes its dialog and says so
		fill(entry(a, R.id.alarm_everday), "喝水", 7, 45);
		// With the backend stopped, the send shows an error, closes the dialog, and stores nothing
		// and schedules nothing.
		backend.stop();
		assertEquals("系统异常", send(a, popup()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(backend.remindApi.reminds.isEmpty());
		assertTrue(alarms().isEmpty());
	}

	@Test
	public void firedAlarmShowsReminderAndPlaysToneUntilAcknowledged() throws Exception {
		MyRemindActivity a = open();
		fill(entry(a, R.id.alarm_everday), "喝水", 7, 45);
		send(a, popup());
		ScheduledAlarm alarm = alarms().get(0);
		// Firing the shadow alarm delivers its broadcast; the receiver starts AlarmActivity with
		// FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an activity from a
		// non-activity context.
		shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(app()).getNextStartedActivity();
		assertEquals(AlarmActivity.class.getName(), open.getComponent().getClassName());
		assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Both hooks are set before the activity is built so the player it creates is captured,
		// and the media info gives a 1000 ms source with no preparation delay.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		AlarmActivity alarmScreen = Robolectric.buildActivity(AlarmActivity.class, open).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The message joins the fired time 07:45 with the stored content; the tone is R.raw.tx.
		assertEquals("现在时间:07:45\n(小秘书)提醒您:\n生日提醒:喝水",
				shadowOf(dialog).getMessage().toString());
		assertEquals(R.raw.tx, players.get(0).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		// Pressing the positive button stops the player and finishes the alarm screen.
		assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShadowMediaPlayer.State.STOPPED, players.get(0).getState());
		assertTrue(alarmScreen.isFinishing());

		// a broadcast missing one of its five extras opens nothing
		Intent partial = new Intent(fired(alarm)).putExtra("remind_content", "");
		new AlarmReceiver().onReceive(app(), partial);
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void bootStartsLocationService() {
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		boolean registered = false;
		// The loop proves only that the manifest registers BootReceiver for BOOT_COMPLETED; its
		// onReceive is then called directly to check that it starts MyLocationService.
		for (android.content.BroadcastReceiver r : shadowOf(app()).getReceiversForIntent(boot)) {
			registered |= r instanceof BootReceiver;
		}
		assertTrue(registered);
		new BootReceiver().onReceive(app(), boot);
		assertEquals(MyLocationService.class.getName(),
				shadowOf(app()).getNextStartedService().getComponent().getClassName());
	}
}
