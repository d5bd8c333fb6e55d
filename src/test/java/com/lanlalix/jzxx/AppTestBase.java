/*
 * Gives each Robolectric test a freshly started Backend, a process-wide ProxySelector that routes
 * the app's connections through it, and a cleared login and chat state. After the test it puts the
 * previous selector back and stops the backend. Subclasses drive screens with start, type and
 * click and wait with the waitFor family, which idles the main looper while the app's worker
 * threads talk to the backend. login and relogin go through the real LoginActivity, so later
 * screens see a logged-in user. The static otherPhone flag links post to the selector, so a post
 * must finish before the next one starts.
 */
package com.lanlalix.jzxx;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.baidu.location.LocationClient;
import com.easemob.chat.ChatHub;
import com.lanlalix.jzxx.util.HttpRequest;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** Starts a fresh backend stand-in for each test and points the app's HTTP at it; helpers the tests share. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Mobile most tests log in as; login builds its display name from the digits at index 7
	 * onward.
	 */
	static final String ME = "13800000001";

	/**
	 * Replaced before every test, so users and contacts added in one test never reach the next.
	 */
	protected Backend backend;

	/**
	 * The selector in force before startBackend replaced it; the replacement delegates to it, and
	 * stopBackend reinstalls it.
	 */
	private ProxySelector proxies;

	/** Set while a test posts on behalf of another user's phone. */
	private static boolean otherPhone;

	@Before
	public void startBackend() throws Exception {
		backend = Backend.start(0);
		// as Android does at the app's target SDK, a request the app makes on the main thread fails;
		// the app's hosts answer HTTPS alone: a plain request to them reaches nothing
		proxies = ProxySelector.getDefault();
		// Installed as the JVM default, so connections opened from any thread, including the app's
		// workers, consult this selector first.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				// The main-thread check is skipped while post runs, because post is called
				// directly from the test, which runs on the main looper's thread.
				if (!otherPhone && Thread.currentThread() == Looper.getMainLooper().getThread()) {
					throw new NetworkOnMainThreadException();
				}
				// Only plain http to a host ending in .example is diverted; https to those hosts
				// and every other URI fall through to the saved selector.
				if ("http".equals(uri.getScheme()) && uri.getHost().endsWith(".example")) {
					return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
				}
				return proxies.select(uri);
			}

			// Failures are passed on so the saved selector still sees them.
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
				proxies.connectFailed(uri, address, e);
			}
		});
		backend.useAsProxy();
		// Setting.USER is static, so without this it would carry the previous test's login into
		// the next one.
		Setting.USER = null;
		// Chat state is static as well and is cleared for the same reason.
		ChatHub.reset();
	}

	@After
	public void stopBackend() {
		// Restored before the backend stops, so no later connection goes through a selector tied
		// to this test's backend.
		ProxySelector.setDefault(proxies);
		backend.stop();
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	protected <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent());
	}

	protected <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() runs create, start, postCreate, resume and visible, so the returned activity is
		// already on screen and may already have sent requests.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Runs the main looper until the condition holds (worker threads reach the backend meanwhile). */
	protected static void waitFor(BooleanSupplier condition) {
		// The deadline is measured in wall time, because the backend and the worker threads run on
		// the real clock, not Robolectric's.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling first runs whatever the workers posted back to the main thread, so the
			// condition sees their results.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The condition is checked before the deadline, so a condition that is already true
			// never times out.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				// A short real sleep lets the worker threads make progress between idles.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for the next Toast and returns its text. */
	protected static String waitForToast() {
		// Reads the latest toast, so a toast left from earlier steps would satisfy this at once;
		// callers reset ShadowToast first when one may still be there.
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits until the activity starts another one and returns its Intent. */
	protected static Intent waitForStart(Activity a) {
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the Intent it returns, so each call uses up one started
		// activity; the array carries it out of the lambda.
		waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		// performClick returns false when the view has no click listener, so a missing handler
		// fails here.
		assertTrue(v.performClick());
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Registers a user at the backend and logs in through LoginActivity. */
	protected void login(String mobile, String password) throws Exception {
		// Example: a mobile ending in 0001 is registered as 用户0001.
		backend.userApi.addUser(mobile, password, "用户" + mobile.substring(7));
		relogin(mobile, password);
	}

	/** Logs in through LoginActivity as a user the backend already has (the cached record gets its current state). */
	protected void relogin(String mobile, String password) {
		LoginActivity a = start(LoginActivity.class);
		// Empties the queue filled during setup, so the waitForStart below sees only the Intent
		// the login click leads to.
		while (shadowOf(a).getNextStartedActivity() != null) {
			// drop the Intents earlier screens started
		}
		type(a, R.id.phone_edit, mobile);
		type(a, R.id.password_edit, password);
		click(a, R.id.login_btn);
		// Returns once the login leads to another screen; a login that never succeeds fails here
		// by timeout.
		waitForStart(a);
		// Clears the login's toast so a later waitForToast reports only the test's own.
		ShadowToast.reset();
	}

	/** Clicks the home screen's entry with this title and returns the Intent it starts. */
	protected Intent fromHome(String title) {
		MainActivity home = start(MainActivity.class);
		GridView grid = (GridView) home.findViewById(R.id.gridview);
		// Each adapter item is compared with the title by equals, so the grid's items must be the
		// title strings themselves.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (title.equals(grid.getAdapter().getItem(i))) {
				shadowOf(grid).performItemClick(i);
				// Waits because the click may start its activity only after background work.
				return waitForStart(home);
			}
		}
		throw new AssertionError("no entry " + title);
	}

	/** Posts a form to the backend as another user's app would. */
	protected static String post(String url, String... pairs) throws Exception {
		// pairs alternate name and value and must have even length; pairs[0] is a name and
		// pairs[1] its value.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i < pairs.length; i += 2) {
			params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		}
		// Lets the selector accept this request from the main thread; finally clears the flag even
		// when the request throws.
		otherPhone = true;
		try {
			return HttpRequest.sendPostRequest(url, params);
		} finally {
			otherPhone = false;
		}
	}

	/** The device position (GPS) and the address the Geocoder gives for it. */
	protected static void setPosition(double lat, double lon, String address) {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(lon);
		loc.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
		Address a = new Address(Locale.CHINA);
		a.setAddressLine(0, address);
		// Every later lookup through the app's geocoder answers with this one address, whatever
		// coordinates it is given.
		shadowOf(LocationClient.getGeocoder(app())).setFromLocation(Collections.singletonList(a));
	}

	/** Makes ActivityManager report these services as running. */
	protected static void running(String... classNames) {
		List<ActivityManager.RunningServiceInfo> list = new ArrayList<ActivityManager.RunningServiceInfo>();
		for (String name : classNames) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			// Each name becomes a component in the app's package.
			info.service = new ComponentName(app(), name);
			list.add(info);
		}
		// The list replaces any list set before, so each call gives the full set of running
		// services.
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(list);
	}

	protected static List<ScheduledAlarm> alarms() {
		// Alarms the app has scheduled through AlarmManager and not cancelled.
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/** The content of the latest PopupWindow. */
	protected static View popup() {
		// Fails with a NullPointerException if no PopupWindow has been shown yet.
		return shadowOf(app()).getLatestPopupWindow().getContentView();
	}

	/** Long-presses the list's first row; returns whether the press was taken. */
	protected static boolean longPress(ListView lv) {
		// Robolectric does not lay out list rows by itself; populateItems creates them, so
		// getChildAt(0) is a real row view.
		shadowOf(lv).populateItems();
		// Calls the long-click listener directly with position 0 and id 0, so a list without that
		// listener fails here.
		return lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
	}

	/** Pulls the list down past its header and lets go (pull to refresh). */
	protected static void pull(ListView l) {
		// Touch sequence at x 0: down at y 0, moves to y 150 and then y 300, and up at y 300, with
		// event times from 0 to 30 ms.
		l.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		l.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, 150, 0));
		l.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 0, 300, 0));
		l.onTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 0, 300, 0));
	}

	/** Clicks OK on the latest AlertDialog. */
	protected static void positive() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idled so whatever the button's handler posts has run before the caller checks its
		// effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for a CustomDialog and returns its message. */
	protected static String dialogMessage() {
		// Waits past any other dialog that is still the latest one, such as a progress dialog,
		// until a CustomDialog is the latest.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
	}

	/** Clicks OK on the latest CustomDialog. */
	protected static void confirmDialog() {
		// Unlike positive, this does not idle the looper; callers wait for the result themselves.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick());
	}

	/** The SMS text the app offers to a number that has no account. */
	protected static String inviteText() {
		// Composed as the send_msg_words string resource, a newline, then
		// Setting.APP_DOWNLOAD_URL.
		return app().getString(R.string.send_msg_words) + "\n" + Setting.APP_DOWNLOAD_URL;
	}

	/** A device content provider that answers queries only. */
	public abstract static class Provider extends ContentProvider {
		public boolean onCreate() {
			// Returning true reports the provider as loaded.
			return true;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
