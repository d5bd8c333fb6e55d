/*
 * Drives the invitation and emergency-contact screens through Robolectric against the test
 * backend. Adding a friend records an invite message on the backend and then offers an SMS; the
 * home recommend screen goes straight to SMS. The emergency-contact picker lists only confirmed
 * contacts, saves the choice and feeds the account home list. Each test logs in, seeds backend
 * state directly, then drives views by id and checks toasts, dialogs and started intents.
 */
package com.lanlalix.jzxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Contacts: inviting a friend, recommending the app by SMS, emergency contacts. */
public class ContactInviteTest extends AppTestBase {

	@Test
	public void inviteFriendIsRecordedAndOffersSmsWithInviteText() throws Exception {
		login(ME, "secret1");
		FriendAddActivity f = start(FriendAddActivity.class);
		// Ten digits, one short of a mobile number, so the phone check fails before the nickname
		// is looked at.
		type(f, R.id.phone_number, "1390000000");
		type(f, R.id.nickname, "老王");
		click(f, R.id.addparentnumber_btn);
		assertEquals("填写的手机号码不正确", ShadowToast.getTextOfLatestToast());
		type(f, R.id.phone_number, "13900000009");
		// With a valid eleven-digit number, an empty nickname is refused by the nickname check;
		// its toast speaks of spaces, so blank names fall under the same rule.
		type(f, R.id.nickname, "");
		click(f, R.id.addparentnumber_btn);
		assertEquals("昵称不能有空格哦", ShadowToast.getTextOfLatestToast());
		// Neither refused attempt may reach the backend, which shows both checks run on the device
		// before any request.
		assertEquals(0, backend.friendApi.messages.size());

		type(f, R.id.nickname, "老王");
		click(f, R.id.addparentnumber_btn);
		// The dialog appears only after the backend reply, so waiting for it also guarantees the
		// message at index 0 has been recorded.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		JSONObject m = backend.friendApi.messages.get(0);
		assertEquals(ME, m.getString("send_mobile"));
		// The sender name comes from the logged-in account as the backend created it, not from
		// anything typed on this screen.
		assertEquals("用户0001", m.getString("send_name"));
		assertEquals("13900000009", m.getString("receive_mobile"));
		assertEquals("老王", m.getString("receive_name"));
		// Confirming the dialog is what starts the SMS intent; the invite was already recorded
		// before the dialog showed.
		positive();
		Intent sms = waitForStart(f);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13900000009", sms.getDataString());
		assertEquals(inviteText(), sms.getStringExtra("sms_body"));
	}

	@Test
	public void homeRecommendOpensSmsForElevenDigitsAndRefusesShorter() throws Exception {
		login(ME, "secret1");
		SendToFriendActivity s = start(SendToFriendActivity.class, fromHome("推荐给好友"));
		// Seven digits are refused, and nothing is started, which getNextStartedActivity returning
		// null confirms.
		type(s, R.id.phone_number, "1390000");
		click(s, R.id.addparentnumber_btn);
		assertEquals("填写的手机号码不正确", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(s).getNextStartedActivity());

		type(s, R.id.phone_number, "13900000009");
		click(s, R.id.addparentnumber_btn);
		// Read at once, unlike the friend-add path, because this screen contacts no backend before
		// opening the SMS composer.
		Intent sms = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13900000009", sms.getDataString());
		assertEquals(inviteText(), sms.getStringExtra("sms_body"));
	}

	@Test
	public void emergencyContactsAreChosenAmongConfirmedSavedAndShownOnAccountHome() throws Exception {
		// Setting.list is static and outlives a test, so it is cleared to keep earlier contacts
		// out of this picker.
		Setting.list.clear();
		login(ME, "secret1");
		backend.userApi.addUser(ContactTest.LI, "secret2", "李四");
		backend.userApi.addUser("13800000003", "secret3", "王五");
		backend.contactApi.add(ME, ContactTest.LI, "李四");
		backend.contactApi.add(ME, "13800000003", "王五");
		// Only LI is marked confirmed with rel "y"; the other contact is left as added, so the
		// picker lists one row.
		JSONObject li = backend.contactApi.contactByMobile(ME, ContactTest.LI).put("rel", "y");

		SetEmergentContactActivity s = start(SetEmergentContactActivity.class);
		ListView lv = (ListView) s.findViewById(R.id.contact_list);
		waitFor(() -> lv.getAdapter() != null);
		assertEquals(1, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("李四", text(row, R.id.contact_user_name));
		// performClick returns true only when a click listener is attached, so this also proves
		// the row's emergency toggle is wired.
		assertTrue(row.findViewById(R.id.conact_item_emergency).performClick());
		click(s, R.id.add_emergent);
		Intent next = waitForStart(s);
		assertEquals("监护人设置成功", ShadowToast.getTextOfLatestToast());
		// The backend keeps this very JSON object, so the saved flag is visible on li itself.
		assertEquals("y", li.getString("emergency"));

		// The intent the picker started is reused to open the account home, so it starts the way
		// the app navigates there.
		MycountActivity account = start(MycountActivity.class, next);
		ListView shown = (ListView) account.findViewById(R.id.contacts_list);
		waitFor(() -> shown.getAdapter() != null && shown.getAdapter().getCount() == 1);
		View item = shown.getAdapter().getView(0, null, shown);
		assertEquals("李四", text(item, R.id.contact_user_name));
	}

	@Test
	public void emergencyRowsShowTheirOwnGroupAndAFailedSaveSaysSo() throws Exception {
		Setting.list.clear();
		login(ME, "secret1");
		backend.userApi.addUser(ContactTest.LI, "secret2", "李四");
		backend.contactApi.add(ME, ContactTest.LI, "李四");
		backend.contactApi.add(ME, ContactTest.WANG, "王五");
		// The group id returned by addGroup is attached so row 0 has a group name to show; WANG is
		// left without one.
		backend.contactApi.contactByMobile(ME, ContactTest.LI).put("rel", "y")
				.put("contact_group_id", backend.contactApi.addGroup(ME, "家人"));
		backend.contactApi.contactByMobile(ME, ContactTest.WANG).put("rel", "y");

		SetEmergentContactActivity s = start(SetEmergentContactActivity.class);
		ListView lv = (ListView) s.findViewById(R.id.contact_list);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("家人", text(row, R.id.contact_grounp_name));
		// Passing the previous row as the recycled view checks that a contact with no group gets
		// an empty label rather than keeping the previous row's group.
		row = lv.getAdapter().getView(1, row, lv);
		assertEquals("王五", text(row, R.id.contact_user_name));
		assertEquals("", text(row, R.id.contact_grounp_name));

		// Stopping the backend makes the save request fail, to check the error path closes the
		// loading dialog and keeps the screen open.
		backend.stop();
		click(s, R.id.add_emergent);
		assertEquals(app().getString(R.string.internet_error), waitForToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(s.isFinishing());
	}
}
