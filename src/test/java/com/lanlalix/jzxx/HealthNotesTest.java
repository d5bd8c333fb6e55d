/*
 * Robolectric tests of the health-note screens, run against the `backend` object. One group drives
 * the send form (`HealthInfoAddActivity`) through its pickers and dialogs, then reads the note
 * that the backend stored. Another group seeds notes by posting them directly, bypassing the form.
 * It then opens the note list (`HealthNotesActivity`) and follows a received note into its alarm,
 * its detail screen, a pull refresh and deletion. Dates are always computed relative to today, so
 * the assertions hold whenever the tests run.
 */
package com.lanlalix.jzxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.lanlalix.jzxx.entity.HealthInfo;
import com.lanlalix.jzxx.widget.XListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;

public class HealthNotesTest extends HealthTestBase {

	/** The date days from today, as the date pickers write it. */
	private static String day(int days) {
		// Month and day are not zero-padded, which is the form the app stores and the alarm
		// assertion below compares against.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("yyyy-M-d").format(c.getTime());
	}

	private static void pickDate(HealthInfoAddActivity a, int id, int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		// `Calendar.MONTH` is zero-based, which is what `DatePickerDialog.updateDate` expects, so
		// it is passed on without adding one.
		pickDate(a, id, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	/** A note from one user to another, as the sender's app posts it. */
	private static void sendNote(String from, String to, String content) throws Exception {
		// The start date is tomorrow, so the note is never refused as past. The time 8:30:00 is
		// what the alarm test expects to see as 8:30. The sender name is 李四 only when `FRIEND`
		// sends.
		post(Setting.HEALTHINFOSAVEACTION, "send_user", from, "accept_user", to, "health_content", content,
				"health_desc", "每天八杯", "health_time", "8:30:00", "start_date", day(1), "end_date", day(30),
				"health_cycle", "0", "accept_name", "收件人", "send_name", from.equals(FRIEND) ? "李四" : "我");
	}

	/**
	 * A round trip through Java serialization gives an independent `HealthInfo`. Later changes
	 * made to the list's own item object do not reach this snapshot.
	 */
	private static HealthInfo copy(HealthInfo info) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new ObjectOutputStream(out).writeObject(info);
		return (HealthInfo) new ObjectInputStream(new ByteArrayInputStream(out.toByteArray())).readObject();
	}

	/** Lays the screen out at phone size and returns the height of the list's pull header. */
	private static int headerHeight(Activity a, XListView lv) {
		Start.layOut(a);
		// Child 0 is taken to be the pull header, since the list's header view is laid out before
		// any note row.
		return lv.getChildAt(0).getHeight();
	}

	private static ListAdapter rows(XListView lv) {
		// `XListView` wraps the row adapter in a `HeaderViewListAdapter` for its header.
		// Unwrapping it gives positions that start at the first note. The result is null until
		// data has loaded, which the `waitFor` predicates rely on.
		return lv.getAdapter() == null ? null : ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void sendsNoteToAChosenFriendAndRefusesEmptyContent() throws Exception {
		loginWithFriend();
		backend.userApi.addUser("13800000003", "secret3", "王五");
		backend.friendApi.makeFriends(ME, "13800000003");
		HealthNotesActivity notes = start(HealthNotesActivity.class, fromHome("健康便签"));
		click(notes, R.id.sendhealthInfo);
		HealthInfoAddActivity a = start(HealthInfoAddActivity.class, waitForStart(notes));
		// With every field empty, sending is refused with a toast and no request is made.
		click(a, R.id.send_btn);
		assertEquals("有没有填写的信息哟！请检查!", ShadowToast.getTextOfLatestToast());
		// The reset keeps later toast checks from matching this toast.
		ShadowToast.reset();
		type(a, R.id.health_content, "记得吃药");
		touch(a, R.id.health_acceptuser);
		pick(0);
		assertEquals("李四(13800000002)", text(a, R.id.health_acceptuser));
		// a second lookup, cancelled, lists the friends in another order: the note still goes to 李四
		Collections.reverse(backend.friendApi.friends);
		touch(a, R.id.health_acceptuser);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		touch(a, R.id.health_notifytime);
		TimePickerDialog t = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Hour 8 and minute 5 become the stored "8:05:00": the hour is unpadded, the minute is
		// padded and seconds are appended.
		t.updateTime(8, 5);
		t.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the callbacks that the time dialog posted, so the field holds the new time
		// before the next step.
		shadowOf(Looper.getMainLooper()).idle();
		// A start one day ahead and an end ten days ahead keep the start in the future and before
		// the end.
		pickDate(a, R.id.health_startdate, 1);
		pickDate(a, R.id.health_enddate, 10);
		touch(a, R.id.health_cycle);
		// Item 1 of the cycle list is stored as `health_cycle` 1, as asserted below.
		pick(1);
		click(a, R.id.send_btn);
		assertEquals("发送成功!", waitForToast());
		// Only one note exists, so the first stored value is that note.
		JSONObject note = backend.healthApi.notes.values().iterator().next();
		assertEquals(FRIEND, note.getString("accept_user"));
		assertEquals("李四", note.getString("accept_name"));
		assertEquals("8:05:00", note.getString("health_time"));
		assertEquals(1, note.getInt("health_cycle"));
	}

	@Test
	public void refusesPastTimeAndStartAfterEndAndOffersInviteWithoutFriends() throws Exception {
		login(ME, "secret1");
		HealthInfoAddActivity a = start(HealthInfoAddActivity.class);
		touch(a, R.id.health_acceptuser);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// With no friends, the recipient lookup offers an invite dialog instead of a list.
		assertEquals("您还没有好友，现在就去邀请？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		type(a, R.id.health_content, "记得吃药");
		// The fields are typed directly, bypassing the pickers, so dates can be set that the
		// pickers would not produce.
		type(a, R.id.health_acceptuser, "李四(13800000002)");
		type(a, R.id.health_notifytime, "8:00:00");
		type(a, R.id.health_cycle, "每天");
		// A start of yesterday trips the past-time check first.
		type(a, R.id.health_startdate, day(-1));
		type(a, R.id.health_enddate, day(3));
		click(a, R.id.send_btn);
		assertEquals("时间已经过时啦，请重新设置", ShadowToast.getTextOfLatestToast());
		// A start five days ahead is after the end three days ahead, so only the start-after-end
		// check fails.
		type(a, R.id.health_startdate, day(5));
		click(a, R.id.send_btn);
		assertEquals("开始时间不能大于结束时间哟!", ShadowToast.getTextOfLatestToast());
		assertTrue(backend.healthApi.notes.isEmpty());
	}

	@Test
	public void receivedNoteOpensMarkedReadRingsItsAlarmAndDeletes() throws Exception {
		loginWithFriend();
		// `FRIEND` sends to `ME`, so the note appears in `ME`'s received list.
		sendNote(FRIEND, ME, "多喝水");
		HealthNotesActivity a = start(HealthNotesActivity.class, fromHome("健康便签"));
		XListView lv = (XListView) a.findViewById(R.id.healthInfo_ListView);
		waitFor(() -> rows(lv) != null && rows(lv).getCount() == 1);
		// The sender is shown as name plus mobile.
		assertEquals("李四(13800000002)", text(rows(lv).getView(0, null, lv), R.id.sendor));
		// the pull header takes no height at rest
		assertEquals(0, headerHeight(a, lv));

		// the unread note gets a daily alarm at its start date and time, which shows its text
		assertEquals(1, alarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().get(0);
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		// The trigger comes from the note's start date and health time: tomorrow plus 8:30 formats
		// as `day(1) + " 8:30"`.
		assertEquals(day(1) + " 8:30", new SimpleDateFormat("yyyy-M-d H:mm").format(alarm.getTriggerAtMs()));
		// Starting `AlarmActivity` with the intent the alarm's `PendingIntent` holds reproduces
		// what happens when the alarm fires.
		start(AlarmActivity.class, shadowOf(alarm.operation).getSavedIntent());
		String shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(shown, shown.contains("(李四)提醒您:\n多喝水"));

		// Android parcels the extras at startActivity, before the list marks its row read
		HealthInfo asSent = copy((HealthInfo) rows(lv).getItem(0));
		// Position 1 is the first note, because position 0 is the list header.
		shadowOf(lv).performItemClick(1);
		Intent open = shadowOf(a).getNextStartedActivity();
		// The started intent's extra is replaced with the snapshot taken before the click.
		HealthNotesDetailActivity detail = start(HealthNotesDetailActivity.class, open.putExtra("healthinfo", asSent));
		waitFor(() -> "多喝水".equals(text(detail, R.id.detail_content)));
		assertEquals("接收云问候详细信息", text(detail, R.id.health_detail_title));
		// Opening the detail screen sets `is_read` to "1" on the server.
		assertEquals("1", backend.healthApi.notes.values().iterator().next().optString("is_read"));

		ListAdapter before = rows(lv);
		pull(lv);
		// A pull reload installs a new adapter, so waiting on a different adapter instance ensures
		// the row read is the refreshed one.
		waitFor(() -> rows(lv) != before && rows(lv).getCount() == 1 && ((HealthInfo) rows(lv).getItem(0)).getIsRead());
		// After the reload the alarm count stays at one.
		assertEquals(1, alarms().size());
		assertEquals(0, headerHeight(a, lv));

		// the long press is taken, so no click opens the note behind the dialog
		assertTrue(lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 0));
		// Item 1 of the long-press dialog deletes the note.
		pick(1);
		assertEquals("删除成功!", waitForToast());
		// `ll_three` is the empty-state view, shown once the only note is gone.
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_three).getVisibility());
		JSONObject kept = backend.healthApi.notes.values().iterator().next();
		// Deletion only flags the receiver's side; the sender's copy stays on the server.
		assertTrue(kept.getBoolean("accept_deleted"));
		assertFalse(kept.getBoolean("send_deleted"));
	}

	@Test
	public void sentTabListsMyNotesAndRefreshShowsNewOnes() throws Exception {
		loginWithFriend();
		sendNote(ME, FRIEND, "早点睡");
		HealthNotesActivity a = start(HealthNotesActivity.class);
		XListView lv = (XListView) a.findViewById(R.id.healthInfo_ListView);
		// `ME` has received nothing, so the received tab loads empty first.
		waitFor(() -> a.findViewById(R.id.ll_three).getVisibility() == View.VISIBLE);

		// `radiobtn2` switches the list to the notes `ME` has sent.
		a.findViewById(R.id.radiobtn2).performClick();
		waitFor(() -> rows(lv) != null && rows(lv).getCount() == 1);
		// Sent rows show the recipient's `accept_name` plus mobile.
		assertEquals("收件人(13800000002)", text(rows(lv).getView(0, null, lv), R.id.sendor));
		// A note posted after loading appears only after a pull refresh.
		sendNote(ME, FRIEND, "少熬夜");
		pull(lv);
		waitFor(() -> rows(lv).getCount() == 2);
		// Sent notes schedule no alarm on the sender's side.
		assertTrue(alarms().isEmpty());
	}
}
