/*
 * Tests of the track screens: `MyLocusActivity` for the user's own track and `MyLxrLocusActivity`
 * for a contact's. Points are seeded in the `backend` with timestamps. A screen draws them as a
 * polyline followed by a marker at the last point, and a day picked in a calendar dialog plus a
 * slot in a pop-up choose which points are shown. The remaining tests cover empty replies, an
 * unreachable server, and a contact who has turned tracking off.
 */
package com.lanlalix.jzxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import backend.Backend;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.squareup.timessquare.CalendarPickerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LocusTest extends AppTestBase {

	/**
	 * Three distinct mobiles; `FRIEND` here is not the same number as `HealthTestBase.FRIEND`.
	 */
	static final String KIN = "13800000002";
	static final String DAD = "13800000003";
	static final String FRIEND = "13800000004";

	/**
	 * Returns a time `daysAgo` days before now at hour:30 local time; `at(1, 9)` is yesterday at
	 * 9:30. Seconds and milliseconds are carried over from now.
	 */
	private static long at(int daysAgo, int hour) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -daysAgo);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 30);
		return c.getTimeInMillis();
	}

	private static List<Overlay> overlays(Activity a) {
		return ((MapView) a.findViewById(R.id.bmapView_main)).getMap().getOverlays();
	}

	/** Picks the day in the calendar dialog, then the slot in the slot pop-up. */
	private static void pick(Activity a, long day, int slot) {
		// The `guijishijian` button opens the calendar dialog.
		click(a, R.id.guijishijian);
		((CalendarPickerView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).selectDate(new Date(day));
		// Confirming the date opens the slot pop-up, so the test waits for it before choosing.
		positive();
		waitFor(() -> shadowOf(app()).getLatestPopupWindow() != null);
		popup().findViewById(slot).performClick();
	}

	@Test
	public void myTrackDrawsTodaysSlotAndAPickedDaysSlot() throws Exception {
		login(ME, "secret1");
		long now = System.currentTimeMillis();
		// Two points fall just before now, for today's view, and two fall yesterday morning, for
		// the picked day.
		backend.locationApi.add(ME, 30.0, 120.0, "甲", now - 20);
		backend.locationApi.add(ME, 30.1, 120.1, "乙", now - 10);
		backend.locationApi.add(ME, 31.0, 121.0, "丙", at(1, 9));
		backend.locationApi.add(ME, 31.1, 121.1, "丁", at(1, 10));
		// The fix gives the home map a marker, and the current-track button then opens the track
		// screen.
		setPosition(30.1, 120.1, "乙");
		MyLocationActivity home = start(MyLocationActivity.class);
		waitFor(() -> !overlays(home).isEmpty());
		click(home, R.id.mylocation_current);
		MyLocusActivity a = start(MyLocusActivity.class, waitForStart(home));

		// Two overlays are expected: the polyline first, then the marker at the last point.
		waitFor(() -> overlays(a).size() == 2);
		Polyline line = (Polyline) overlays(a).get(0);
		assertEquals(3, line.getPoints().size()); // the slot's points, then the last one again
		assertEquals(30.0, line.getPoints().get(0).latitude, 1e-9);
		Marker last = (Marker) overlays(a).get(1);
		assertEquals(30.1, last.getPosition().latitude, 1e-9);
		// The last-point marker uses a bitmap icon rather than a drawable resource.
		assertTrue(last.getIcon().getBitmap() != null);
		Calendar c = Calendar.getInstance();
		// The label starts with today's date in the 年月日 form without padding, then a comma and the
		// slot name.
		assertTrue(text(a, R.id.guijishijiantex)
				.startsWith(c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DATE) + "日,"));

		// Picking yesterday's early slot selects the 9:30 and 10:30 points.
		pick(a, at(1, 12), R.id.locuspopwin_early);
		// The test waits until the polyline's first point changes to 31.0, which means the picked
		// day has been drawn.
		waitFor(() -> ((Polyline) overlays(a).get(0)).getPoints().get(0).latitude == 31.0);
		assertEquals(3, ((Polyline) overlays(a).get(0)).getPoints().size());
		assertEquals(31.1, ((Marker) overlays(a).get(1)).getPosition().latitude, 1e-9);
		assertTrue(text(a, R.id.guijishijiantex).endsWith(",上午"));
	}

	@Test
	public void aDayWithoutPointsShowsTheLastPlaceAndSaysSo() throws Exception {
		login(ME, "secret1");
		backend.locationApi.add(ME, 31.0, 121.0, "丙", at(3, 9));
		MyLocusActivity a = start(MyLocusActivity.class);
		// Only a point from three days ago exists, so a day two days ago has no points.
		pick(a, at(2, 12), R.id.locuspopwin_allday);
		waitFor(() -> overlays(a).size() == 1 && overlays(a).get(0) instanceof Marker);
		Marker marker = (Marker) overlays(a).get(0);
		// With no points for the day, the last known place is shown with the `icon_enmax` marker,
		// along with a dialog.
		assertEquals(R.drawable.icon_enmax, marker.getIcon().getResourceId());
		assertEquals(31.0, marker.getPosition().latitude, 1e-9);
		assertEquals("暂无位置数据", dialogMessage());
	}

	@Test
	public void noPlaceAtAllIsToldByTheServer() throws Exception {
		login(ME, "secret1");
		MyLocusActivity a = start(MyLocusActivity.class);
		// With no points at all, the server's message is shown as a toast and nothing is drawn.
		assertEquals("暂无位置数据", waitForToast());
		assertTrue(overlays(a).isEmpty());
	}

	@Test
	public void aReplyWithoutALastPointStillDrawsItsPointsOrSaysThereAreNone() throws Exception {
		login(ME, "secret1");
		JSONArray points = new JSONArray().put(new JSONObject().put("lat", "30.0").put("lon", "120.0"))
				.put(new JSONObject().put("lat", "30.1").put("lon", "120.1"));
		// This reply has points but no last point, so the polyline holds just the two points, with
		// none appended.
		backend.route("Location.getMyList", r -> Backend.reply(1, "").put("data", points));
		MyLocusActivity a = start(MyLocusActivity.class);
		waitFor(() -> overlays(a).size() == 2);
		assertEquals(2, ((Polyline) overlays(a).get(0)).getPoints().size());

		// A reply with neither points nor a last point makes the contact screen say there is no
		// data.
		backend.route("Location.getMyList", r -> Backend.reply(1, ""));
		start(MyLxrLocusActivity.class, new Intent().putExtra("mobile", KIN).putExtra("contactId", 1));
		assertEquals("暂无位置数据", dialogMessage());
	}

	@Test
	public void aTrackThatCannotLoadSaysSo() throws Exception {
		login(ME, "secret1");
		// With the backend stopped, every request fails; both screens show the network error and
		// close their progress dialog.
		backend.stop();
		start(MyLocusActivity.class);
		assertEquals(app().getString(R.string.internet_error), waitForToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		ShadowToast.reset();
		start(MyLxrLocusActivity.class, new Intent().putExtra("mobile", KIN).putExtra("contactId", 1));
		assertEquals(app().getString(R.string.internet_error), waitForToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aContactsTrackFromTheEmergencyContactsOnlyWhileTheContactTracks() throws Exception {
		login(ME, "secret1");
		backend.userApi.addUser(KIN, "secret2", "王芳");
		backend.userApi.addUser(DAD, "secret3", "李明");
		backend.userApi.addUser(FRIEND, "secret4", "张三");
		// All three become contacts, but only `KIN` and `DAD` are marked emergency, so the list
		// shows two rows.
		for (String mobile : new String[] { KIN, DAD, FRIEND }) {
			backend.contactApi.add(ME, mobile, "");
		}
		backend.contactApi.contactByMobile(ME, KIN).put("emergency", "y");
		backend.contactApi.contactByMobile(ME, DAD).put("emergency", "y");
		// `DAD` has tracking turned off, so his row is refused locally before any screen opens.
		backend.user(DAD).put("is_tracked", "n");
		backend.locationApi.add(KIN, 32.0, 118.0, "南京", System.currentTimeMillis() - 20);
		setPosition(32.0, 118.0, "南京");
		MyLocationActivity home = start(MyLocationActivity.class);
		click(home, R.id.mylocation_lianxiren);
		MyCurrentLocationActivity list = start(MyCurrentLocationActivity.class, waitForStart(home));
		ListView contacts = (ListView) list.findViewById(R.id.contact_list);
		waitFor(() -> contacts.getAdapter().getCount() == 2);
		// Idling lets the rows finish binding before they are clicked.
		shadowOf(android.os.Looper.getMainLooper()).idle();

		shadowOf(contacts).performItemClick(1); // 李明: tracking off
		assertEquals("对方关闭跟踪，无法查看位置", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(list).getNextStartedActivity());
		// Row 0 is `KIN`, who tracks, so the contact track screen opens for her mobile.
		shadowOf(contacts).performItemClick(0);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(KIN, intent.getStringExtra("mobile"));
		MyLxrLocusActivity a = start(MyLxrLocusActivity.class, intent);
		assertEquals("联系人的轨迹", text(a, R.id.tianqi_title));
		waitFor(() -> overlays(a).size() == 2);
		assertEquals(32.0, ((Polyline) overlays(a).get(0)).getPoints().get(0).latitude, 1e-9);

		// the server refuses the track too once the contact turns tracking off (the contact detail opens it directly)
		backend.user(KIN).put("is_tracked", "n");
		ShadowToast.reset();
		// The same intent is reused, so the refusal comes from the server reply, not from the
		// list.
		start(MyLxrLocusActivity.class, intent);
		assertEquals("对方关闭跟踪，无法查看位置", waitForToast());
	}
}
