/*
 * Tests for the my-location map screen and the background location service. The service uploads
 * positions to the `backend` and keeps a local log, which the log screen lists and clears. A boot
 * receiver sets a repeating alarm whose ticks restart the service. `setPosition` fixes the
 * location the app receives, and the tests move the main looper's clock forward to reach timed
 * uploads.
 */
package com.lanlalix.jzxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.lanlalix.jzxx.broadcastreceiver.MyLocationChildBootReceiver;
import com.lanlalix.jzxx.service.MyLocationService;
import com.lanlalix.jzxx.util.ACache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class LocationTest extends AppTestBase {

	@Test
	public void myLocationMarksThePositionAndTheMarkerShowsTheAddress() throws Exception {
		login(ME, "secret1");
		// The position is set before the screen starts, so the first fix carries this address.
		setPosition(39.9, 116.4, "北京市东城区东长安街");
		MainActivity home = start(MainActivity.class);
		click(home, R.id.bottom_bar_location);
		MyLocationActivity a = start(MyLocationActivity.class, waitForStart(home));
		TextView address = (TextView) a.findViewById(R.id.text_address_msg);
		waitFor(() -> address.getText().length() > 0);
		assertEquals("您的位置：北京市东城区东长安街", address.getText().toString());
		MapView map = (MapView) a.findViewById(R.id.bmapView_main);
		List<Overlay> overlays = map.getMap().getOverlays();
		// Exactly one overlay is expected: the marker placed at the fix.
		assertEquals(1, overlays.size());
		Marker marker = (Marker) overlays.get(0);
		assertEquals(39.9, marker.getPosition().latitude, 1e-9);
		assertEquals(R.drawable.icon_gcoding, marker.getIcon().getResourceId());

		// The tap lands at the map's centre, where the test expects the marker to be hit and the
		// address dialog to open.
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, map.getWidth() / 2f,
				map.getHeight() / 2f, 0));
		// Idling runs the tap handling so the dialog exists before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("北京市东城区东长安街",
				((TextView) dialog.findViewById(R.id.maphujiao_address)).getText().toString());
		dialog.findViewById(R.id.maphujiao_cancel).performClick();
		assertTrue(!dialog.isShowing());
	}

	@Test
	public void myLocationWithoutAFixSaysSoAndKeepsTheTrackClosed() throws Exception {
		login(ME, "secret1");
		MyLocationActivity a = start(MyLocationActivity.class);
		assertEquals("数据异常,定位失败", waitForToast());
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS); // the fixes that keep failing say it once
		// Over three seconds of failing fixes, only the first failure shows a toast.
		assertEquals(1, ShadowToast.shownToastCount());
		assertTrue(((MapView) a.findViewById(R.id.bmapView_main)).getMap().getOverlays().isEmpty());
		// Without a fix the current-track button refuses and starts no screen.
		click(a, R.id.mylocation_current);
		assertEquals("定位失败,请重新定位", waitForToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void loggedOutTheContactsRowOpensOnlyTheLogin() throws Exception {
		MyLocationActivity a = start(MyLocationActivity.class);
		click(a, R.id.mylocation_lianxiren);
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The login screen is the only activity started; nothing else is queued behind it.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void trackingUploadsAtTheIntervalAndTheLogListsAndClears() throws Exception {
		login(ME, "secret1");
		setPosition(31.2, 121.5, "上海市黄浦区");
		// The upload interval is read from the cache in milliseconds, so it must be stored before
		// the service is created.
		ACache.get(app()).put("LOCATION_TIME_OUT", "60000");
		// Creating the service alone triggers the first upload.
		ServiceController<MyLocationService> service = Robolectric.buildService(MyLocationService.class).create();
		waitFor(() -> backend.locationApi.points.getOrDefault(ME, List.of()).size() == 1);
		// At 59 seconds there is still one point; one more second reaches the 60000 ms interval
		// and the second upload.
		ShadowLooper.idleMainLooper(59, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(1, backend.locationApi.points.get(ME).size());
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		waitFor(() -> backend.locationApi.points.get(ME).size() == 2);
		assertEquals(31.2, backend.locationApi.points.get(ME).get(1).lat, 1e-9);
		assertEquals("上海市黄浦区", backend.locationApi.points.get(ME).get(1).address);
		String[] log = new String[1];
		// The log is stored under "myandroid" as entries joined by "#", so two uploads split into
		// two parts.
		waitFor(() -> (log[0] = ACache.get(app()).getAsString("myandroid")) != null
				&& log[0].split("#").length == 2);
		// Destroying the service stops further uploads before the log screen reads the log.
		service.destroy();

		LocationLogActivity logScreen = start(LocationLogActivity.class, fromHome("我的坐标日志"));
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) logScreen.findViewById(R.id.contact_list);
		assertEquals(2, list.getAdapter().getCount());
		// Each log entry holds lat,lon, the address and the upload result.
		assertTrue(((String) list.getAdapter().getItem(0)).contains("31.2,121.5 上海市黄浦区 上传成功"));
		// `location_btn` clears the log; the screen then shows the no-records layout and hides the
		// list layout.
		click(logScreen, R.id.location_btn);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, logScreen.findViewById(R.id.bar_layout_nojilu).getVisibility());
		assertEquals(View.GONE, logScreen.findViewById(R.id.bar_layout_havejilu).getVisibility());
	}

	@Test
	public void serviceUploadsNothingLoggedOutOrWithTrackingOff() throws Exception {
		setPosition(31.2, 121.5, "上海市黄浦区");
		// The user exists but is not logged in, so this first service run has no one to upload
		// for.
		backend.userApi.addUser(ME, "secret1", "我");
		ServiceController<MyLocationService> service = Robolectric.buildService(MyLocationService.class).create();
		// Idling gives any upload the chance to run; the count at the end shows that none reached
		// the server.
		shadowOf(Looper.getMainLooper()).idle();
		service.destroy();

		login(ME, "secret1");
		SharedPreferences prefs = app().getSharedPreferences(Setting.DATA, 0);
		// `SERVICE_IS_OPEN` false in the `Setting.DATA` preferences turns tracking off for the
		// next run.
		prefs.edit().putBoolean(Setting.SERVICE_IS_OPEN, false).commit();
		service = Robolectric.buildService(MyLocationService.class).create();
		shadowOf(Looper.getMainLooper()).idle();
		service.destroy();

		// tracking on again: this one upload is the only one the server and the log get
		prefs.edit().putBoolean(Setting.SERVICE_IS_OPEN, true).commit();
		service = Robolectric.buildService(MyLocationService.class).create();
		waitFor(() -> ACache.get(app()).getAsString("myandroid") != null);
		service.destroy();
		assertEquals(1, backend.locationApi.points.get(ME).size());
		assertEquals(1, ACache.get(app()).getAsString("myandroid").split("#").length);
	}

	@Test
	public void bootSetsTheAlarmAndEachTickStartsTheServiceWhenItIsNotRunning() throws Exception {
		Application app = app();
		// The boot broadcast reaches the app's receivers, one of which sets the tracking alarm.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
		// The alarm wakes the device on elapsed-realtime time every 180000 ms, which is three
		// minutes, with its first trigger already due.
		assertEquals(180000, alarm.getIntervalMs());
		assertTrue(alarm.getTriggerAtMs() <= SystemClock.elapsedRealtime());
		Intent tick = shadowOf(alarm.operation).getSavedIntent();
		// Each tick is delivered to `MyLocationChildBootReceiver`.
		assertEquals(MyLocationChildBootReceiver.class.getName(), tick.getComponent().getClassName());
		shadowOf(app).clearStartedServices(); // other boot receivers may start services of their own

		// Sending the `PendingIntent` reproduces one tick; with no service running, the receiver
		// starts `MyLocationService`.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MyLocationService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		// ours running but the location SDK's service gone: ours is stopped, the next tick restarts it
		running(MyLocationService.class.getName());
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(MyLocationService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());

		// both running: nothing to do
		running(MyLocationService.class.getName(), "com.baidu.location.f");
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());
		assertNull(shadowOf(app).getNextStoppedService());
	}

}
