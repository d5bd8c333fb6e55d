/*
 * Drives the contact screens against the backend's contact data and checks the stored JSON after
 * each action. Most tests call setUpContact, which logs in and creates a confirmed, registered
 * contact with one extra phone and one address, then open ContactEditActivity through edit, which
 * waits for the contact to load. The li field holds the same JSONObject the backend stores, so
 * assertions on it see what the app's saves and deletes did on the server. Picker screens are
 * started from the Intent the edit screen issued, and their results are passed back with
 * receiveResult to complete the round trip between activities.
 */
package com.lanlalix.jzxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.lanlalix.jzxx.entity.ContactGroup;

import backend.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Contacts: edit (group, sex, avatar, phones, addresses, delete), adding a phone/address, groups. */
public class ContactEditTest extends AppTestBase {

	/**
	 * Same mobile the contact-list tests use for this contact.
	 */
	static final String LI = ContactTest.LI;

	/**
	 * The backend's own record for the contact, so the app's saves show up in it.
	 */
	JSONObject li;

	/** Logs in and gives the user contact 李四 (registered, confirmed) with one extra phone and one address. */
	void setUpContact() throws Exception {
		login(ME, "secret1");
		backend.userApi.addUser(LI, "secret2", "李四");
		backend.contactApi.add(ME, LI, "李四");
		// put returns the object it was called on, so li is the stored record itself, now marked
		// confirmed.
		li = backend.contactApi.contactByMobile(ME, LI).put("rel", "y");
		// After this the phones array holds the number the contact was added with, then this one
		// with id 501.
		li.getJSONArray("phones").put(new JSONObject().put("member_phone_id", 501).put("title", "家庭电话").put("number", "01088886666"));
		li.getJSONArray("address").put(new JSONObject().put("member_address_id", 601).put("title", "家庭地址").put("address", "北京市"));
	}

	ActivityController<ContactEditActivity> edit() throws Exception {
		ActivityController<ContactEditActivity> c = Robolectric.buildActivity(ContactEditActivity.class,
				new Intent().putExtra("contactId", li.getString("contact_id"))).setup();
		// The name field filling in shows that the load has finished.
		waitFor(() -> "李四".equals(text(c.get(), R.id.my_account_name)));
		return c;
	}

	@Test
	public void editSavesGroupPickedInGroupScreenAndSex() throws Exception {
		setUpContact();
		backend.contactApi.addGroup(ME, "家人");
		// addGroup returns the new group's id, which is later compared with the contact's
		// contact_group_id.
		String friends = backend.contactApi.addGroup(ME, "朋友");
		ActivityController<ContactEditActivity> c = edit();
		ContactEditActivity e = c.get();
		click(e, R.id.group_btn);
		Intent pick = shadowOf(e).getNextStartedActivity();
		ContactGroupActivity groups = start(ContactGroupActivity.class, pick);
		ListView lv = (ListView) groups.findViewById(R.id.contact_group_list);
		waitFor(() -> lv.getAdapter().getCount() == 2);
		// Position 1 is the second group added.
		shadowOf(lv).performItemClick(1);
		assertTrue(groups.isFinishing());
		// The edit screen is paused and stopped before the result arrives and restarted
		// afterwards, as when it returns from another activity, so the chosen group must survive
		// the restart.
		c.pause().stop();
		shadowOf(e).receiveResult(pick, shadowOf(groups).getResultCode(), shadowOf(groups).getResultIntent());
		c.restart().resume();
		Spinner spinner = (Spinner) e.findViewById(R.id.group_spinner);
		waitFor(() -> spinner.getSelectedItem() != null && "朋友".equals(spinner.getSelectedItem().toString()));

		click(e, R.id.btn_girl);
		click(e, R.id.back_btn);
		// Back saves before it finishes the screen, so waiting for the finish also waits for the
		// save.
		waitFor(e::isFinishing);
		assertEquals(friends, li.getString("contact_group_id"));
		assertEquals("f", li.getString("sex"));
	}

	@Test
	public void backKeepsUnchangedGroupAndSavesSexWhenThereAreNoGroups() throws Exception {
		setUpContact();
		ContactEditActivity e = edit().get();
		click(e, R.id.btn_girl);
		click(e, R.id.back_btn);
		waitFor(e::isFinishing);
		assertEquals("f", li.getString("sex"));
		// With no groups the contact keeps group id 0.
		assertEquals("0", li.getString("contact_group_id"));

		backend.contactApi.addGroup(ME, "家人");
		String friends = backend.contactApi.addGroup(ME, "朋友");
		// Set directly on the record, so the next load finds the contact in that group.
		li.put("contact_group_id", friends);
		ContactEditActivity again = edit().get();
		Spinner spinner = (Spinner) again.findViewById(R.id.group_spinner);
		waitFor(() -> spinner.getSelectedItem() != null && "朋友".equals(spinner.getSelectedItem().toString()));
		click(again, R.id.back_btn);
		// With nothing changed, back finishes the screen at once, without waiting for a save.
		assertTrue(again.isFinishing());
		assertEquals(friends, li.getString("contact_group_id"));
	}

	@Test
	public void avatarFromCameraIsCroppedAndUploaded() throws Exception {
		setUpContact();
		// Registers the test's device provider under the MediaStore authority, so the app's
		// MediaStore calls reach it.
		Robolectric.setupContentProvider(ContactTest.Device.class, MediaStore.AUTHORITY);
		ContactEditActivity e = edit().get();
		click(e, R.id.user_avatar);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.user_camera).performClick());
		Intent camera = shadowOf(e).getNextStartedActivity();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		assertTrue(camera.hasExtra(MediaStore.EXTRA_OUTPUT));
		// The camera returns an empty Intent; the photo is expected at the EXTRA_OUTPUT location
		// instead.
		shadowOf(e).receiveResult(camera, Activity.RESULT_OK, new Intent());
		Intent crop = shadowOf(e).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// A 16 by 16 bitmap returned as the crop's data extra.
		Bitmap photo = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		shadowOf(e).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertEquals("头像已更新", waitForToast());
		String url = li.getString("avatar_url");
		// Uploaded files are keyed by the path from /jzxx2/ onward, so the URL is cut there before
		// the lookup.
		assertTrue(backend.files.containsKey(url.substring(url.indexOf("/jzxx2/"))));
	}

	@Test
	public void longPressDeletesPhoneAndAddressThenContactIsDeleted() throws Exception {
		setUpContact();
		ContactEditActivity e = edit().get();
		ListView phones = (ListView) e.findViewById(R.id.my_account_number_list);
		// Long-pressing row 0 opens the popup that holds the delete action.
		assertTrue(longPress(phones));
		// the phone added by number comes first; delete it
		assertTrue(popup().findViewById(R.id.phone_delete).performClick());
		// The popup closes on the click, before the delete's toast appears.
		assertFalse(shadowOf(app()).getLatestPopupWindow().isShowing());
		assertEquals("删除成功", waitForToast());
		assertEquals(1, li.getJSONArray("phones").length());
		assertEquals(501, li.getJSONArray("phones").getJSONObject(0).getInt("member_phone_id"));

		ShadowToast.reset();
		ListView addresses = (ListView) e.findViewById(R.id.my_account_address_list);
		// Waits for the phone list to reload, so its rows match the server before the next long
		// press.
		waitFor(() -> phones.getAdapter().getCount() == 1);
		assertTrue(longPress(addresses));
		assertTrue(popup().findViewById(R.id.address_delete).performClick());
		assertEquals("删除成功", waitForToast());
		assertEquals(0, li.getJSONArray("address").length());

		click(e, R.id.del_contact_btn);
		confirmDialog();
		Intent next = waitForStart(e);
		assertEquals(ContactActivity.class.getName(), next.getComponent().getClassName());
		// The backend no longer has the contact.
		assertNull(backend.contactApi.contactByMobile(ME, LI));
	}

	@Test
	public void refusedOrFailedPhoneAndAddressDeletesCloseTheirProgressAndSaySo() throws Exception {
		setUpContact();
		ContactEditActivity e = edit().get();
		ListView phones = (ListView) e.findViewById(R.id.my_account_number_list);
		ListView addresses = (ListView) e.findViewById(R.id.my_account_address_list);
		// the server no longer has the items, so it refuses to delete them
		li.put("phones", new JSONArray()).put("address", new JSONArray());
		assertTrue(longPress(phones));
		assertTrue(popup().findViewById(R.id.phone_delete).performClick());
		// Taken right after the click: the progress dialog the delete shows.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertEquals("该项不存在", waitForToast());
		assertFalse(progress.isShowing());
		ShadowToast.reset();
		assertTrue(longPress(addresses));
		assertTrue(popup().findViewById(R.id.address_delete).performClick());
		Dialog addressProgress = ShadowDialog.getLatestDialog();
		assertEquals("该项不存在", waitForToast());
		assertFalse(addressProgress.isShowing());

		// With the backend stopped the requests fail; only the appearance of a toast and the
		// closing of the progress dialog are checked, not the toast's text.
		backend.stop();
		ShadowToast.reset();
		assertTrue(longPress(phones));
		assertTrue(popup().findViewById(R.id.phone_delete).performClick());
		Dialog failed = ShadowDialog.getLatestDialog();
		waitForToast();
		assertFalse(failed.isShowing());
		ShadowToast.reset();
		assertTrue(longPress(addresses));
		assertTrue(popup().findViewById(R.id.address_delete).performClick());
		Dialog addressFailed = ShadowDialog.getLatestDialog();
		waitForToast();
		assertFalse(addressFailed.isShowing());
	}

	@Test
	public void detailInvitesUnregisteredContactAtThePickedNumberWithTheFetchedText() throws Exception {
		login(ME, "secret1");
		backend.contactApi.add(ME, "13900000003", "赵六");
		// an unregistered contact has no registered number
		backend.route("Contact.getOne", r -> Backend.reply(1, "")
				.put("data", new JSONObject().put("fullname", "赵六").put("rel", "n").put("is_user", "n")));
		ContactDetailActivity d = start(ContactDetailActivity.class, new Intent().putExtra("key", "1")
				.putExtra("fullname", "赵六").putExtra("phonenumber", "13900000003"));
		// The invite button becomes visible after the detail reply has loaded.
		waitFor(() -> d.findViewById(R.id.contact_detail_sendtousermsg).getVisibility() == View.VISIBLE);
		click(d, R.id.contact_detail_sendtousermsg);
		Intent sms = waitForStart(d);
		assertEquals("smsto:13900000003", sms.getDataString());
		// The SMS body is the text the backend serves as option SMS_REG_NEW, not the built-in
		// invite text.
		assertEquals(backend.contactApi.options.get("SMS_REG_NEW"), sms.getStringExtra("sms_body"));
	}

	@Test
	public void addsPhoneAndAddressWithChosenTypeAndEditReloadsButNotEmpty() throws Exception {
		setUpContact();
		ContactEditActivity e = edit().get();
		click(e, R.id.btn_girl);
		click(e, R.id.add_new_number);
		Intent addNum = shadowOf(e).getNextStartedActivity();
		ContactAddNumActivity num = start(ContactAddNumActivity.class, addNum);
		click(num, R.id.add_new_number_sure);
		// An empty number brings up a CustomDialog and adds nothing.
		assertEquals("请输入电话号码", dialogMessage());
		assertEquals(2, li.getJSONArray("phones").length());
		((Spinner) num.findViewById(R.id.Spinner01)).setSelection(1);
		// Spinner position 1 picks the second phone type, which is saved as the phone's title.
		type(num, R.id.new_number_edit, "13700000007");
		click(num, R.id.add_new_number_sure);
		assertEquals("添加成功", waitForToast());
		assertTrue(num.isFinishing());
		// The new phone is appended at index 2, after the two from setUpContact.
		JSONObject phone = li.getJSONArray("phones").getJSONObject(2);
		assertEquals("工作手机", phone.getString("title"));
		assertEquals("13700000007", phone.getString("number"));
		// Passes the add screen's result back so the edit screen reloads its phone list.
		shadowOf(e).receiveResult(addNum, shadowOf(num).getResultCode(), shadowOf(num).getResultIntent());
		ListView phones = (ListView) e.findViewById(R.id.my_account_number_list);
		waitFor(() -> phones.getAdapter().getCount() == 3);

		ShadowToast.reset();
		click(e, R.id.add_new_address);
		ContactAddressActivity addr = start(ContactAddressActivity.class, shadowOf(e).getNextStartedActivity());
		click(addr, R.id.add_new_address_sure);
		// An empty address is reported by a toast rather than a dialog, and the screen stays open.
		assertEquals("你没有输入地址哦", waitForToast());
		assertFalse(addr.isFinishing());
		assertEquals(1, li.getJSONArray("address").length());
		ShadowToast.reset();
		((Spinner) addr.findViewById(R.id.Spinner01)).setSelection(1);
		type(addr, R.id.new_address_edit, "上海市");
		click(addr, R.id.add_new_address_sure);
		assertEquals("添加成功", waitForToast());
		// Appended after the one address from setUpContact.
		JSONObject a = li.getJSONArray("address").getJSONObject(1);
		assertEquals("办公地址", a.getString("title"));
		assertEquals("上海市", a.getString("address"));
		// the sex tapped before the reload is still the one saved
		click(e, R.id.back_btn);
		waitFor(e::isFinishing);
		assertEquals("f", li.getString("sex"));
	}

	@Test
	public void groupsAreAddedRenamedDeletedAndPicked() throws Exception {
		login(ME, "secret1");
		backend.contactApi.addGroup(ME, "家人");
		ContactGroupActivity g = start(ContactGroupActivity.class);
		ListView lv = (ListView) g.findViewById(R.id.contact_group_list);
		waitFor(() -> lv.getAdapter().getCount() == 1);

		// The add button opens a popup that holds the name field and the OK button.
		click(g, R.id.add_group_btn);
		View add = popup();
		((EditText) add.findViewById(R.id.popupwindow_demo01_ETUername)).setText("同事");
		assertTrue(add.findViewById(R.id.contact_group_add_ok_btn).performClick());
		assertEquals("保存成功!", waitForToast());
		waitFor(() -> lv.getAdapter().getCount() == 2);

		assertTrue(longPress(lv));
		assertTrue(popup().findViewById(R.id.group_update).performClick());
		View update = popup();
		((EditText) update.findViewById(R.id.popupwindow_demo01_ETUername)).setText("亲人");
		assertTrue(update.findViewById(R.id.contact_group_add_ok_btn).performClick());
		// Clearing after the click still works because the update's toast only comes with the
		// reply, which waitForToast then catches.
		ShadowToast.reset();
		assertEquals("更新成功!", waitForToast());
		// The renamed group is expected at list position 0.
		waitFor(() -> "亲人".equals(((ContactGroup) lv.getAdapter().getItem(0)).getTitle()));
		assertFalse(g.isFinishing());

		assertTrue(longPress(lv));
		assertTrue(popup().findViewById(R.id.group_delete).performClick());
		confirmDialog();
		// Same order as above: the delete's toast arrives after the reset.
		ShadowToast.reset();
		assertEquals("删除成功!", waitForToast());
		waitFor(() -> lv.getAdapter().getCount() == 1);
		// Only one group remains on the server.
		assertEquals(1, backend.contactApi.groups.size());

		shadowOf(lv).performItemClick(0);
		// Picking a group finishes the screen with result code 1 and the group's title as an
		// extra.
		assertEquals(1, shadowOf(g).getResultCode());
		assertEquals("同事", shadowOf(g).getResultIntent().getStringExtra("title"));
		assertTrue(g.isFinishing());
	}
}
