/*
 * Covers the contact screens against the test backend: the contact list with its request banner,
 * search and add, adding from the phone book, the detail screen's actions, and accepting requests.
 * Device stands in for the system contacts provider so a picked phone-book entry resolves to one
 * name and number. The later tests use hold and untilReplyPosted, which stall every HTTP request
 * through a replaced default ProxySelector, to make reloads overlap or to tap a list while a reply
 * is queued but not yet handled. Pending requests are modelled as a contact owned by the other
 * user with rel not "y".
 */
package com.lanlalix.jzxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;

import backend.Backend;

import com.lanlalix.jzxx.hx.activity.ChatActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/** Contacts: list, search and add, phone-book add, detail, requests. */
public class ContactTest extends AppTestBase {

	/**
	 * Package-visible so ContactInviteTest can reuse the same mobiles.
	 */
	static final String LI = "13800000002";
	static final String WANG = "13800000003";

	/** The device's providers: a phone book with one contact (赵六, +86 139 0000 0003) and MediaStore's file scan. */
	public static class Device extends Provider {
		/**
		 * Whatever method is called, the Bundle carries one media file URI under EXTRA_STREAM.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/1"));
			return out;
		}

		public Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
			// Phone lookups are matched by URI prefix, so a query with an appended id or selection
			// still gets the one number; every other URI, including the picked contact, gets the
			// single contact row with HAS_PHONE_NUMBER "1".
			if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
				MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
				// The number has a country prefix and spaces; the phone-book test expects the app
				// to reduce it to eleven digits, "13900000003".
				c.addRow(new Object[] { "+86 139 0000 0003" });
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts._ID,
					ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER });
			c.addRow(new Object[] { 1, "赵六", "1" });
			return c;
		}
	}

	/** owner's contact with that mobile (adding it when missing). */
	JSONObject contact(String owner, String mobile, String name) throws Exception {
		// Looking first makes the helper idempotent: a second call for the same owner and mobile
		// returns the same JSON object instead of adding a duplicate.
		if (backend.contactApi.contactByMobile(owner, mobile) == null) {
			backend.contactApi.add(owner, mobile, name);
		}
		return backend.contactApi.contactByMobile(owner, mobile);
	}

	static Intent detail(JSONObject c) throws Exception {
		// Builds the intent the contact list sends for an existing contact, key "3" plus its id,
		// as homeFindPerson asserts.
		return new Intent().putExtra("key", "3").putExtra("contactId", c.getString("contact_id"));
	}

	@Test
	public void homeFindPersonListsContactsWithRequestBannerAndOpensDetail() throws Exception {
		login(ME, "secret1");
		backend.userApi.addUser(LI, "secret2", "李四");
		// LI owning a contact for ME creates a pending request toward ME, which is what makes the
		// request banner visible.
		contact(LI, ME, "");
		JSONObject wang = contact(ME, "13900000003", "王五");
		wang.put("contact_group_id", backend.contactApi.addGroup(ME, "家人"));
		relogin(ME, "secret1");

		MainActivity home = start(MainActivity.class);
		click(home, R.id.bottom_bar_findperson);
		ContactActivity list = start(ContactActivity.class, waitForStart(home));
		ListView lv = (ListView) list.findViewById(R.id.contact_list);
		// LI's request belongs to LI, not ME, so only ME's own contact is listed and the count is
		// 1.
		waitFor(() -> lv.getAdapter().getCount() == 1);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("王五", text(row, R.id.contact_user_name));
		assertEquals("家人", text(row, R.id.contact_grounp_name));
		assertEquals(View.VISIBLE, list.findViewById(R.id.top_tips_layout).getVisibility());

		shadowOf(lv).performItemClick(0);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(ContactDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("3", next.getStringExtra("key"));
		assertEquals(wang.getString("contact_id"), next.getStringExtra("contactId"));
		click(list, R.id.top_tips_layout);
		assertEquals(ContactHistoryActivity.class.getName(), waitForStart(list).getComponent().getClassName());
	}

	@Test
	public void searchRefusesEmptyAndShortDigitsThenAddsFoundUserAsRequest() throws Exception {
		login(ME, "secret1");
		backend.userApi.addUser(LI, "secret2", "李四");
		ContactAddActivity add = start(ContactAddActivity.class);
		// An empty search is refused before any request.
		click(add, R.id.search_btn);
		assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
		// Two digits are refused: a numeric search needs at least three.
		type(add, R.id.etSearch, "13");
		click(add, R.id.search_btn);
		assertEquals("如果数字搜索至少>=3位", ShadowToast.getTextOfLatestToast());

		// A name search is not held to the digit rule.
		type(add, R.id.etSearch, "李四");
		click(add, R.id.search_btn);
		ListView lv = (ListView) add.findViewById(R.id.contact_list);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		shadowOf(lv).performItemClick(0);
		Intent next = shadowOf(add).getNextStartedActivity();
		// Key "2" marks a registered user who is not yet a contact, so the detail shows the add
		// button and hides the SMS invite.
		assertEquals("2", next.getStringExtra("key"));
		assertEquals(LI, next.getStringExtra("phonenumber"));

		ContactDetailActivity detail = start(ContactDetailActivity.class, next);
		View addBtn = detail.findViewById(R.id.contact_detail_add_btn);
		waitFor(() -> addBtn.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, detail.findViewById(R.id.contact_detail_sendtousermsg).getVisibility());
		// Cleared so waitForToast sees the add result rather than the earlier validation toasts.
		ShadowToast.reset();
		click(detail, R.id.contact_detail_add_btn);
		confirmDialog();
		assertEquals("添加成功", waitForToast());
		// Adding only creates a request with rel "n" and raises LI's pending count on the backend
		// to 1.
		assertEquals("n", backend.contactApi.contactByMobile(ME, LI).getString("rel"));
		assertEquals("1", backend.user(LI).getString("isContactCount"));
	}

	@Test
	public void phoneBookContactIsInvitedWithServerTextAndAddedByNumber() throws Exception {
		login(ME, "secret1");
		// Registers Device under the contacts authority so the pick result below resolves through
		// it.
		Robolectric.setupContentProvider(Device.class, ContactsContract.AUTHORITY);
		ContactAddActivity add = start(ContactAddActivity.class);
		click(add, R.id.contact_add_txl);
		Intent pick = shadowOf(add).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Returning RESULT_OK with a contact URI ending in id 1 stands for the user choosing that
		// phone-book entry.
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "1")));
		Intent next = shadowOf(add).getNextStartedActivity();
		// Key "1" marks a phone-book contact; the number arrives already stripped of prefix and
		// spaces.
		assertEquals("1", next.getStringExtra("key"));
		assertEquals("赵六", next.getStringExtra("fullname"));
		assertEquals("13900000003", next.getStringExtra("phonenumber"));

		ContactDetailActivity detail = start(ContactDetailActivity.class, next);
		View invite = detail.findViewById(R.id.contact_detail_sendtousermsg);
		waitFor(() -> invite.getVisibility() == View.VISIBLE);
		click(detail, R.id.contact_detail_sendtousermsg);
		Intent sms = waitForStart(detail);
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("smsto:13900000003", sms.getDataString());
		// The SMS body is the server option SMS_REG_NEW, not a fixed text.
		assertEquals(backend.contactApi.options.get("SMS_REG_NEW"), sms.getStringExtra("sms_body"));

		click(detail, R.id.contact_detail_add_btn);
		confirmDialog();
		assertEquals("添加成功", waitForToast());
		JSONObject c = backend.contactApi.contactByMobile(ME, "13900000003");
		assertEquals("赵六", c.getString("fullname"));
		// contact_user_id "0" shows the contact was stored by number alone, with no registered
		// user behind it.
		assertEquals("0", c.getString("contact_user_id"));
	}

	@Test
	public void detailShowsContactAndStartsCallChatAndTrack() throws Exception {
		login(ME, "secret1");
		backend.userApi.addUser(LI, "secret2", "李四").put("is_tracked", "y");
		JSONObject li = contact(ME, LI, "李四");
		li.put("rel", "y").put("emergency", "y").put("contact_group_id", backend.contactApi.addGroup(ME, "朋友"));
		// The address is appended to the contact object the backend holds, so the detail load
		// returns it.
		li.getJSONArray("address").put(new JSONObject().put("member_address_id", 7).put("title", "家庭地址").put("address", "北京市"));

		ContactDetailActivity d = start(ContactDetailActivity.class, detail(li));
		waitFor(() -> "李四".equals(text(d, R.id.contact_detail_title)));
		assertEquals("朋友", text(d, R.id.contact_detail_group_title));
		assertEquals(LI, text(d, R.id.contact_detail_fullname));
		ListView addresses = (ListView) d.findViewById(R.id.contact_detail_addresslist);
		View row = addresses.getAdapter().getView(0, null, addresses);
		assertEquals("北京市", text(row, R.id.contact_detail_item_titlevalue));

		ListView phones = (ListView) d.findViewById(R.id.contact_detail_phonelist);
		// Tapping the first phone row opens the dialer with LI's number filled in; ACTION_DIAL
		// does not place the call.
		shadowOf(phones).performItemClick(0);
		Intent call = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:" + LI, call.getDataString());
		click(d, R.id.contact_detail_sendmsg);
		Intent chat = shadowOf(d).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(LI, chat.getStringExtra("userId"));
		click(d, R.id.contact_detail_lookcation);
		Intent track = shadowOf(d).getNextStartedActivity();
		assertEquals(MyLxrLocusActivity.class.getName(), track.getComponent().getClassName());
		// The track screen receives the contact id as an int extra, while the detail screen got it
		// as a string.
		assertEquals(li.getInt("contact_id"), track.getIntExtra("contactId", 0));
		assertEquals(View.VISIBLE, d.findViewById(R.id.del_contact_btn).getVisibility());
	}

	@Test
	public void acceptingRequestConfirmsItForBothUsers() throws Exception {
		login(ME, "secret1");
		backend.userApi.addUser(LI, "secret2", "李四");
		contact(LI, ME, "");
		relogin(ME, "secret1");

		ContactHistoryActivity h = start(ContactHistoryActivity.class);
		ListView lv = (ListView) h.findViewById(R.id.contact_list);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("李四", text(row, R.id.contact_user_name));
		// performClick returning true proves the agree button has a listener.
		assertTrue(row.findViewById(R.id.contact_hostory_agree_btn).performClick());
		assertEquals("恭喜,成功同意!", waitForToast());
		// Accepting finishes the request screen and sets rel "y" on both users' contacts.
		assertTrue(h.isFinishing());
		assertEquals("y", backend.contactApi.contactByMobile(LI, ME).getString("rel"));
		assertEquals("y", backend.contactApi.contactByMobile(ME, LI).getString("rel"));
		// ME's pending request count drops back to 0 once accepted.
		assertEquals("0", backend.user(ME).getString("isContactCount"));

		ContactHistoryActivity again = start(ContactHistoryActivity.class);
		ListView lv2 = (ListView) again.findViewById(R.id.contact_list);
		waitFor(() -> lv2.getAdapter() != null && lv2.getAdapter().getCount() == 1);
		View confirmed = lv2.getAdapter().getView(0, null, lv2);
		// Reopened, the request shows as confirmed and the agree button is gone.
		assertEquals("已经确认", text(confirmed, R.id.contact_hostory_hv_agree_tv));
		assertEquals(View.GONE, confirmed.findViewById(R.id.contact_hostory_agree_btn).getVisibility());
	}

	/** Holds every request until the returned latch is counted down; held gets the threads that made them. */
	static CountDownLatch hold(Set<Thread> held) {
		// The default selector is consulted for each new connection, so blocking inside select
		// stalls every request on its own thread until go is counted down; afterwards it delegates
		// to the previous selector so requests go on normally.
		CountDownLatch go = new CountDownLatch(1);
		ProxySelector p = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				// Recorded before waiting so a test can count how many requests are in flight.
				held.add(Thread.currentThread());
				try {
					go.await();
				} catch (InterruptedException e) {
					// select cannot throw checked exceptions, so an interrupt is rethrown
					// unchecked.
					throw new RuntimeException(e);
				}
				return p.select(uri);
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
				p.connectFailed(uri, address, e);
			}
		});
		return go;
	}

	/** Lets the held requests go and returns as soon as a reply is posted to the main thread, before it is handled. */
	static void untilReplyPosted(CountDownLatch go) throws Exception {
		// Draining the main looper first means any message queued afterwards is the reply.
		shadowOf(Looper.getMainLooper()).idle();
		go.countDown();
		long end = System.currentTimeMillis() + 10000;
		// Polls until a message is queued on the main looper without running it, failing after ten
		// seconds; the caller then acts between the reply's arrival and its handling.
		while (shadowOf(Looper.getMainLooper()).isIdle()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(5);
		}
	}

	static int rows(Activity a, int list) {
		ListView lv = (ListView) a.findViewById(list);
		// Returns -1 when no adapter is set yet, so a list not yet loaded is not taken for an
		// empty one.
		return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount();
	}

	@Test
	public void screensResumedTwiceQuicklyListEachContactOnce() throws Exception {
		login(ME, "secret1");
		backend.userApi.addUser(LI, "secret2", "李四");
		backend.userApi.addUser(WANG, "secret3", "王五");
		contact(LI, ME, "");
		contact(WANG, ME, "").put("rel", "y");
		contact(ME, LI, "李四");
		contact(ME, WANG, "王五");
		ActivityController<ContactActivity> list = Robolectric.buildActivity(ContactActivity.class).setup();
		ActivityController<ContactHistoryActivity> history = Robolectric.buildActivity(ContactHistoryActivity.class).setup();
		waitFor(() -> rows(list.get(), R.id.contact_list) == 2 && rows(history.get(), R.id.contact_list) == 2);

		Set<Thread> held = ConcurrentHashMap.newKeySet();
		CountDownLatch go = hold(held);
		// Each resume starts a reload, so two resumes per screen give the four requests waited for
		// below, all held until released.
		list.pause().resume().pause().resume();
		history.pause().resume().pause().resume();
		waitFor(() -> held.size() == 4);
		// Releasing them together lets the replies race; joining each thread waits for its request
		// to end before the main looper runs the replies.
		go.countDown();
		for (Thread t : held) {
			t.join();
		}
		shadowOf(Looper.getMainLooper()).idle();
		// Each screen must still show two rows, not four, so overlapping reloads may not append
		// duplicates.
		assertEquals(2, rows(list.get(), R.id.contact_list));
		assertEquals(2, rows(history.get(), R.id.contact_list));
	}

	@Test
	public void rowTappedAsTheReloadArrivesIsTheRowShown() throws Exception {
		login(ME, "secret1");
		backend.userApi.addUser(LI, "secret2", "李四");
		backend.userApi.addUser(WANG, "secret3", "王五");
		JSONObject li = contact(ME, LI, "李四").put("rel", "y");
		ActivityController<MessageActivity> messages = Robolectric.buildActivity(MessageActivity.class).setup();
		ContactAddActivity add = start(ContactAddActivity.class);
		type(add, R.id.etSearch, "李四");
		click(add, R.id.search_btn);
		waitFor(() -> rows(messages.get(), R.id.message_list) == 1 && rows(add, R.id.contact_list) == 1);

		// Removing LI on the backend and adding WANG means the reload returns a different first
		// row.
		backend.contactApi.contacts.remove(li.getString("contact_id"));
		contact(ME, WANG, "王五").put("rel", "y");
		CountDownLatch go = hold(ConcurrentHashMap.newKeySet());
		messages.pause().resume();
		// The reply is queued but unhandled, so the tap below hits the list as still displayed,
		// which shows LI.
		untilReplyPosted(go);
		shadowOf((ListView) messages.get().findViewById(R.id.message_list)).performItemClick(0);
		// The chat targets LI, the row the user saw, not the row in the pending reply.
		assertEquals(LI, shadowOf(messages.get()).getNextStartedActivity().getStringExtra("userId"));

		type(add, R.id.etSearch, "王五");
		go = hold(ConcurrentHashMap.newKeySet());
		click(add, R.id.search_btn);
		untilReplyPosted(go);
		shadowOf((ListView) add.findViewById(R.id.contact_list)).performItemClick(0);
		// Same for search: the WANG reply is pending, so the tap still opens LI.
		assertEquals(LI, shadowOf(add).getNextStartedActivity().getStringExtra("phonenumber"));
	}

	@Test
	public void requestRowReusedForAConfirmedUserHidesTheAgreeButton() throws Exception {
		login(ME, "secret1");
		backend.userApi.addUser(LI, "secret2", "李四");
		backend.userApi.addUser(WANG, "secret3", "王五");
		contact(LI, ME, "");
		contact(WANG, ME, "").put("rel", "y");
		ContactHistoryActivity h = start(ContactHistoryActivity.class);
		ListView lv = (ListView) h.findViewById(R.id.contact_list);
		waitFor(() -> rows(h, R.id.contact_list) == 2);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals(View.VISIBLE, row.findViewById(R.id.contact_hostory_agree_btn).getVisibility());
		// Row 0's view is reused for confirmed WANG, which must hide the agree button; reused back
		// for row 0, it must hide the confirmed label, so each bind sets both views.
		row = lv.getAdapter().getView(1, row, lv);
		assertEquals("王五", text(row, R.id.contact_user_name));
		assertEquals(View.GONE, row.findViewById(R.id.contact_hostory_agree_btn).getVisibility());
		row = lv.getAdapter().getView(0, row, lv);
		assertEquals(View.GONE, row.findViewById(R.id.contact_hostory_hv_agree_tv).getVisibility());
	}

	@Test
	public void groupsTheServerRefusesCloseTheLoadingDialogWithAMessage() throws Exception {
		login(ME, "secret1");
		// Routes the group list call to a reply with code 0, the server's refusal.
		backend.route("ContactGroup.getAllByUser", r -> Backend.reply(0, "请先登录"));
		start(ContactGroupActivity.class);
		// The refusal shows the network-error toast and closes the loading dialog.
		assertEquals("网络异常,加载数据失败!", waitForToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
