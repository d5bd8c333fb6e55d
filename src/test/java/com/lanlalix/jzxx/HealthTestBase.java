package com.lanlalix.jzxx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.GridView;

import com.lanlalix.jzxx.util.HttpRequest;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Helpers of the health tests: a logged-in user with a friend, picker fields, dialogs. */
public abstract class HealthTestBase extends AppTestBase {

	static final String ME = "13800000001";
	static final String FRIEND = "13800000002";

	/** Logs in ME and makes FRIEND (李四) a confirmed friend. */
	protected void loginWithFriend() throws Exception {
		login(ME, "secret1");
		backend.userApi.addUser(FRIEND, "secret2", "李四");
		befriend(ME, FRIEND);
	}

	protected void befriend(String a, String b) throws Exception {
		backend.friendApi.makeFriends(a, b);
	}

	/** Clicks the home screen's entry with this title and returns the Intent it starts. */
	protected Intent fromHome(String title) {
		MainActivity home = start(MainActivity.class);
		GridView grid = (GridView) home.findViewById(R.id.gridview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (title.equals(grid.getAdapter().getItem(i))) {
				shadowOf(grid).performItemClick(i);
				return shadowOf(home).getNextStartedActivity();
			}
		}
		throw new AssertionError("no entry " + title);
	}

	/** Lifts a finger from a field whose picker opens on ACTION_UP. */
	protected static void touch(Activity a, int id) {
		a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Sets the date in the picker that the field opens and confirms it. */
	protected static void pickDate(Activity a, int id, int year, int month, int day) {
		touch(a, id);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(year, month, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for a new AlertDialog and picks its item at index. */
	protected static void pick(int index) {
		AlertDialog[] d = new AlertDialog[1];
		waitFor(() -> (d[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && d[0].isShowing());
		ShadowAlertDialog.reset();
		shadowOf(d[0]).clickOnItem(index);
	}

	/** Posts a form to the backend as another user's app would. */
	protected static String post(String url, String... pairs) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i < pairs.length; i += 2) {
			params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		}
		return HttpRequest.sendPostRequest(url, params);
	}
}
