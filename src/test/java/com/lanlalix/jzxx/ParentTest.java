/*
 * Robolectric tests for the relatives screens: adding a number by hand or from the phone book,
 * listing relatives with their last known place, opening the map, editing and deleting. Each test
 * logs in through the shared base class and seeds the fake backend's user, friend and location
 * APIs. It then drives the activities by view id and checks two things: the toasts, dialogs and
 * list rows shown, and the JSON records the backend kept. Screens are chained by taking the intent
 * one activity started and starting the next activity from it.
 */
package com.lanlalix.jzxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ParentTest extends AppTestBase {

	/**
	 * MUM is what the phone-book number "+86 138 0000 0002" must turn into in the phone field, so
	 * comparing against it checks that the country code and spaces are dropped; DAD is only a
	 * target number for the edit test.
	 */
	static final String MUM = "13800000002";
	static final String DAD = "13800000003";

	/** The phone book: one contact (id 5, 王芳) with the number "+86 138 0000 0002". */
	public static class PhoneBook extends Provider {
		/**
		 * Answers two kinds of query: a path under /data/phones gets a one-column number cursor,
		 * and any other URI gets the single contact row with id 5.
		 */
		public Cursor query(Uri uri, String[] p, String sel, String[] args, String sort) {
			if (uri.getPath().startsWith("/data/phones")) {
				MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
				// The selection must equal this exact string, so a selection with other spacing or
				// a "?" argument gets an empty cursor and the picked contact ends up with no
				// number.
				if ((ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = 5").equals(sel)) {
					c.addRow(new Object[] { "+86 138 0000 0002" });
				}
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts._ID,
					ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER });
			c.addRow(new Object[] { 5, "王芳", "1" });
			return c;
		}
	}

	/**
	 * Toasts are reset first, so the return value is the toast from this add alone, or null when
	 * none was shown; the invite case relies on that null.
	 */
	private static String addParent(ParentNumberAddActivity a, String phone, String nickname) {
		ShadowToast.reset();
		type(a, R.id.phone_number, phone);
		type(a, R.id.nickname, nickname);
		click(a, R.id.addparentnumber_btn);
		return ShadowToast.getLatestToast() != null ? ShadowToast.getTextOfLatestToast() : null;
	}

	@Test
	public void addAPhoneBookNumber() throws Exception {
		login(ME, "secret1");
		backend.userApi.addUser(MUM, "secret2", "王芳");
		ParentNumberAddActivity a = start(ParentNumberAddActivity.class, fromHome("添加亲人号码"));

		// The provider is registered before the pick button is pressed, and the returned contact
		// URI ends in 5, the only id PhoneBook answers for.
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		click(a, R.id.select_person_btn);
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "5")));
		assertEquals(MUM, ((EditText) a.findViewById(R.id.phone_number)).getText().toString());
		assertEquals("王芳", ((EditText) a.findViewById(R.id.nickname)).getText().toString());
		click(a, R.id.addparentnumber_btn);
		assertEquals("添加成功", waitForToast());
		// A successful add is expected to raise the static isUpdated flag on
		// ParentLocationActivity.
		assertTrue(ParentLocationActivity.isUpdated);
		// The backend holds exactly one relative after this add, so the first value is the new
		// record.
		JSONObject added = backend.locationApi.parents.values().iterator().next();
		assertEquals(MUM, added.getString("phone_number"));
		assertEquals("王芳", added.getString("nickname"));
		assertEquals(backend.user(ME).getString("user_id"), added.getString("user_id"));
	}

	@Test
	public void addRefusesBadInputAndOffersAnInviteForAnUnknownNumber() throws Exception {
		login(ME, "secret1");
		ParentNumberAddActivity a = start(ParentNumberAddActivity.class);
		// Three local refusals follow: a ten-digit number, a space inside the number, and a
		// nickname of a single space; the check below confirms none of them reached the backend.
		assertEquals("填写的手机号码不正确", addParent(a, "1380000000", "妈妈"));
		assertEquals("手机号码不能有空格哦", addParent(a, "138 0000000", "妈妈"));
		assertEquals("昵称不能有空格哦", addParent(a, MUM, " "));
		assertTrue(backend.locationApi.parents.isEmpty());

		// 13900000009 belongs to no user, so the add shows no toast but an invite dialog;
		// accepting it starts an SMS to that number with the invite text, and still nothing is
		// stored.
		assertNull(addParent(a, "13900000009", "妈妈"));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		positive();
		Intent sms = waitForStart(a);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13900000009", sms.getDataString());
		assertEquals(inviteText(), sms.getStringExtra("sms_body"));
		assertTrue(backend.locationApi.parents.isEmpty());
	}

	@Test
	public void findPersonListsAddsAFriendEditsDeletesAndOpensTheMap() throws Exception {
		login(ME, "secret1");
		backend.userApi.addUser(MUM, "secret2", "王芳");
		backend.userApi.addUser(DAD, "secret3", "李明");
		backend.friendApi.makeFriends(ME, MUM);
		backend.locationApi.add(MUM, 32.05, 118.78, "南京市玄武区", System.currentTimeMillis());
		// Built with a controller rather than start so that the test can later pause and resume
		// the same screen.
		org.robolectric.android.controller.ActivityController<ParentLocationActivity> screen = Robolectric
				.buildActivity(ParentLocationActivity.class, fromHome("查找亲人")).setup();
		ParentLocationActivity a = screen.get();
		ListView list = (ListView) a.findViewById(R.id.parent_list);
		waitFor(() -> list.getAdapter() != null);
		// Being a friend does not put MUM on the list; she only appears after being picked from
		// the add dialog.
		assertEquals(0, list.getAdapter().getCount());

		click(a, R.id.addparent_btn);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog friends = ShadowAlertDialog.getLatestAlertDialog();
		// Friend dialog items read as name followed by the phone in parentheses.
		assertEquals("王芳(" + MUM + ")", friends.getListView().getAdapter().getItem(0));
		shadowOf(friends).clickOnItem(0);
		assertEquals("添加成功", waitForToast());
		waitFor(() -> list.getAdapter().getCount() == 1);
		// Idling the main looper lets the ListView lay out its rows; without it getChildAt(0) can
		// return null.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View row = list.getChildAt(0);
		assertEquals("王芳", text(row, R.id.parent_item_name));
		assertEquals("南京市玄武区", text(row, R.id.parent_item_address));

		// Clicking a row starts the map screen, which is then started by hand from the captured
		// intent.
		shadowOf(list).performItemClick(0);
		Intent map = shadowOf(a).getNextStartedActivity();
		ParentLocationDetailActivity detail = start(ParentLocationDetailActivity.class, map);
		assertEquals("亲人的位置：南京市玄武区",
				text(detail, R.id.text_address_msg));
		// The first overlay on the map is expected to be a Marker at the stored coordinates,
		// matched to within 1e-9.
		Marker marker = (Marker) ((MapView) detail.findViewById(R.id.bmapView)).getMap().getOverlays().get(0);
		assertEquals(32.05, marker.getPosition().latitude, 1e-9);
		assertEquals(118.78, marker.getPosition().longitude, 1e-9);

		row.findViewById(R.id.parent_location_edit).performClick();
		ParentUpdateActivity edit = start(ParentUpdateActivity.class, shadowOf(a).getNextStartedActivity());
		assertEquals(MUM, ((EditText) edit.findViewById(R.id.phone_number)).getText().toString());
		type(edit, R.id.phone_number, DAD);
		type(edit, R.id.nickname, "爸爸");
		click(edit, R.id.update_btn);
		waitFor(edit::isFinishing);
		// The success toast carries two spaces on each side, and the match is exact.
		assertEquals("  修改成功  ", ShadowToast.getTextOfLatestToast());
		JSONObject saved = backend.locationApi.parents.values().iterator().next();
		assertEquals(DAD, saved.getString("phone_number"));
		assertEquals("爸爸", saved.getString("nickname"));
		screen.pause().resume(); // back from the edit screen
		waitFor(() -> "爸爸".equals(((com.lanlalix.jzxx.entity.Parent) list.getAdapter().getItem(0)).getName()));
		// DAD has no stored location, so after the number change the reloaded entry reports
		// latitude as the string "0.0".
		assertEquals("0.0", ((com.lanlalix.jzxx.entity.Parent) list.getAdapter().getItem(0)).getLatitude());

		ShadowToast.reset();
		// A fresh row from the adapter is used because the list was reloaded; its delete button
		// acts on position 0, and positive() confirms the prompt.
		list.getAdapter().getView(0, null, list).findViewById(R.id.parent_location_delele).performClick();
		positive();
		assertEquals("删除成功！", waitForToast());
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(backend.locationApi.parents.isEmpty());
	}

	@Test
	public void aFirstLoadWithoutDataGivesWayToTheListOnceAParentIsAdded() throws Exception {
		ParentLocationActivity a = start(ParentLocationActivity.class); // logged out: the server gives no list
		waitFor(() -> a.findViewById(R.id.no_data_layout).getVisibility() == View.VISIBLE);
		click(a, R.id.bottom_bar_location); // logged out, a tab opens only the login screen
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Only the login screen was started; no second intent is queued.
		assertNull(shadowOf(a).getNextStartedActivity());
		// Logging in and adding a friend on the same activity instance must swap the no-data
		// layout for the list.
		login(ME, "secret1");
		backend.userApi.addUser(MUM, "secret2", "王芳");
		backend.friendApi.makeFriends(ME, MUM);
		click(a, R.id.addparent_btn);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ListView list = (ListView) a.findViewById(R.id.parent_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals(View.VISIBLE, a.findViewById(R.id.parent_list_layout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.no_data_layout).getVisibility());
	}

	@Test
	public void aParentWithoutAPlaceOpensNoMapAndAnEditToAnUnknownNumberFails() throws Exception {
		login(ME, "secret1");
		backend.userApi.addUser(MUM, "secret2", "王芳");
		ParentNumberAddActivity add = start(ParentNumberAddActivity.class);
		// This relative is added without any location record, unlike in the list test.
		addParent(add, MUM, "妈妈");
		waitFor(() -> !backend.locationApi.parents.isEmpty());
		ParentLocationActivity a = start(ParentLocationActivity.class);
		ListView list = (ListView) a.findViewById(R.id.parent_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ShadowToast.reset();
		shadowOf(list).performItemClick(0);
		// With no location, an item click only shows a toast and starts no map screen.
		assertEquals("没有位置信息，无法显示地图", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		list.getChildAt(0).findViewById(R.id.parent_location_edit).performClick();
		ParentUpdateActivity edit = start(ParentUpdateActivity.class, shadowOf(a).getNextStartedActivity());
		// Changing to a number with no user must fail: the edit screen stays open and the stored
		// record keeps MUM.
		type(edit, R.id.phone_number, "13900000009");
		ShadowToast.reset();
		click(edit, R.id.update_btn);
		assertEquals("  修改失败  ", waitForToast());
		assertFalse(edit.isFinishing());
		assertEquals(MUM, backend.locationApi.parents.values().iterator().next().getString("phone_number"));
	}
}
