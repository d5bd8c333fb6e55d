package com.lanlalix.jzxx;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import backend.Backend;

import com.easemob.chat.ChatHub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Starts a fresh backend stand-in for each test and points the app's HTTP at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected Backend backend;

	@Before
	public void startBackend() throws Exception {
		backend = Backend.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(backend.port()));
		Setting.USER = null;
		ChatHub.reset();
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	protected <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent());
	}

	protected <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		return c.get();
	}

	/** Runs the main looper until the condition holds (worker threads reach the backend meanwhile). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for the next Toast and returns its text. */
	protected static String waitForToast() {
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits until the activity starts another one and returns its Intent. */
	protected static Intent waitForStart(Activity a) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertTrue(v.performClick());
	}

	/** Registers a user at the backend and logs in through LoginActivity; returns the login screen. */
	protected LoginActivity login(String mobile, String password) throws Exception {
		backend.userApi.addUser(mobile, password, "用户" + mobile.substring(7));
		LoginActivity a = start(LoginActivity.class);
		type(a, R.id.phone_edit, mobile);
		type(a, R.id.password_edit, password);
		click(a, R.id.login_btn);
		waitForStart(a);
		ShadowToast.reset();
		return a;
	}
}
