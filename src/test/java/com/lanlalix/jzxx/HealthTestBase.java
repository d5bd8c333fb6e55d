/*
 * Login setup and UI helpers shared by the health tests. The dialog helpers act on the latest
 * dialog that Robolectric recorded, so each must be called right after the action that opens its
 * dialog.
 */
package com.lanlalix.jzxx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Helpers of the health tests: a logged-in user with a friend, picker fields, dialogs. */
public abstract class HealthTestBase extends AppTestBase {

	static final String FRIEND = "13800000002";

	/** Logs in ME and makes FRIEND (李四) a confirmed friend. */
	protected void loginWithFriend() throws Exception {
		login(ME, "secret1");
		backend.userApi.addUser(FRIEND, "secret2", "李四");
		backend.friendApi.makeFriends(ME, FRIEND);
	}

	/** Lifts a finger from a field whose picker opens on ACTION_UP. */
	protected static void touch(Activity a, int id) {
		// A lone `ACTION_UP` at (1,1), with no `ACTION_DOWN` before it, is enough for fields whose
		// touch listener reacts only to the up event.
		a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Sets the date in the picker that the field opens and confirms it. */
	protected static void pickDate(Activity a, int id, int year, int month, int day) {
		touch(a, id);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(year, month, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the date-set callback, so the field text is updated before the caller
		// continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for a new AlertDialog and picks its item at index. */
	protected static void pick(int index) {
		AlertDialog[] d = new AlertDialog[1];
		// The one-element array lets the lambda hand back the dialog it saw. `isShowing` skips a
		// dialog that was already dismissed.
		waitFor(() -> (d[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && d[0].isShowing());
		// The reset makes the next `pick` wait for a newly shown dialog instead of reusing this
		// one.
		ShadowAlertDialog.reset();
		shadowOf(d[0]).clickOnItem(index);
	}
}
