/*
 * Tests of the message screen's three tabs: friends, received requests and sent requests. Requests
 * are posted straight to the server in the same form the add-friend screen uses. Each tab's list
 * is reached by reflection on the activity's private fields. Rows are addressed past the list's
 * header views, and the empty-state view `ll_three` marks a tab with no rows.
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

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MyMessageTest extends AppTestBase {

	static final String A = "13800000001", B = "13800000002", C = "13800000003";

	/** A friend request from one mobile to another, as FriendAddActivity posts it. */
	static void request(String from, String fromName, String to, String toName) throws Exception {
		// Posting with action "sendMessage" to `FRIEDNBASE` stores a pending request from `from`
		// to `to`.
		post(Setting.FRIEDNBASE, "receive_mobile", to, "receive_name", toName, "send_mobile", from, "send_name", fromName,
				"action", "sendMessage");
	}

	/** B's friend C (王五) and a request from A (张三) to B. */
	void friendAndRequest() throws Exception {
		backend.userApi.addUser(A, "secret1", "张三");
		backend.userApi.addUser(C, "secret3", "王五");
		backend.friendApi.makeFriends(B, C);
		request(A, "张三", B, "李四");
	}

	/** Checks a tab's radio button; returns that tab's list (myFriendListView, myreceiveListView, mysendListView). */
	static ListView tab(MyMessageActivity a, int button, String listField) throws Exception {
		a.findViewById(button).performClick();
		// Reflection ties this helper to the activity's field names; renaming a field there breaks
		// every caller.
		java.lang.reflect.Field f = MyMessageActivity.class.getDeclaredField(listField);
		f.setAccessible(true);
		return (ListView) f.get(a);
	}

	static void waitForRows(ListView l) {
		// An adapter that is set on a visible list means rows are shown instead of the empty view.
		waitFor(() -> l.getAdapter() != null && l.getVisibility() == View.VISIBLE);
	}

	static void waitForEmpty(MyMessageActivity a) {
		waitFor(() -> a.findViewById(R.id.ll_three).getVisibility() == View.VISIBLE);
	}

	/** Row i (0 = first item, after the list's header) as the list's adapter draws it. */
	static View row(ListView l, int i) {
		// The header count is added so that i = 0 is the first data row.
		return l.getAdapter().getView(i + l.getHeaderViewsCount(), null, l);
	}

	static void longPressAndChoose(ListView l, int i) {
		int pos = i + l.getHeaderViewsCount();
		// The long-click listener is called directly, with the header-adjusted position and no
		// view.
		l.getOnItemLongClickListener().onItemLongClick(l, null, pos, pos);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Item 0 of the long-press dialog is delete, as the following toast shows.
		dialog.clickOnItem(0);
	}

	@Test
	public void confirmingReceivedRequestsFillsTheEmptyFriendTabAndPullShowsNewFriend() throws Exception {
		backend.userApi.addUser(A, "secret1", "张三");
		backend.userApi.addUser(C, "secret3", "王五");
		request(A, "张三", B, "李四");
		request(C, "王五", B, "李四");
		login(B, "secret2");
		Intent open = fromHome("我的消息");
		MyMessageActivity a = start(MyMessageActivity.class, open);
		ListView friends = tab(a, R.id.btn1, "myFriendListView");
		// B starts with no friends, so the friends tab loads empty.
		waitForEmpty(a);

		ListView received = tab(a, R.id.btn2, "myreceiveListView");
		waitForRows(received);
		View row = row(received, 0);
		assertEquals("收到【张三】好友请求", text(row, R.id.healthContent));
		assertEquals("等待确认...", text(row, R.id.sendor));
		// `sure_img` confirms the request, which makes A and B friends on the server.
		row.findViewById(R.id.sure_img).performClick();
		assertEquals("已添加为好友", waitForToast());
		assertTrue(backend.friendApi.areFriends(A, B));
		waitFor(() -> text(row(received, 0), R.id.sendor).equals("已经确认"));

		// the tab that loaded empty shows its list once it has rows
		tab(a, R.id.btn3, "mysendListView");
		// B sent no requests, so the sent tab shows the empty view.
		waitForEmpty(a);
		tab(a, R.id.btn1, "myFriendListView");
		waitForRows(friends);
		assertEquals("张三(" + A + ")", text(row(friends, 0), R.id.healthContent));

		ShadowToast.reset();
		tab(a, R.id.btn2, "myreceiveListView");
		row(received, 1).findViewById(R.id.sure_img).performClick();
		assertEquals("已添加为好友", waitForToast());
		waitFor(() -> text(row(received, 1), R.id.sendor).equals("已经确认"));
		tab(a, R.id.btn1, "myFriendListView");
		pull(friends);
		// Header and footer views are subtracted, so the count is the number of friends only: two
		// after both confirmations.
		waitFor(() -> friends.getAdapter().getCount() - friends.getHeaderViewsCount() - friends.getFooterViewsCount() == 2);
		assertEquals("王五(" + C + ")", text(row(friends, 1), R.id.healthContent));
	}

	@Test
	public void longPressDeletesFromTheListOfItsOwnTab() throws Exception {
		friendAndRequest();
		// B sends to a fourth mobile, so the sent tab has a row too.
		request(B, "李四", "13800000004", "赵六");
		login(B, "secret2");
		MyMessageActivity a = start(MyMessageActivity.class);
		ListView friends = tab(a, R.id.btn1, "myFriendListView");
		waitForRows(friends);
		ListView received = tab(a, R.id.btn2, "myreceiveListView");
		waitForRows(received);
		waitForRows(tab(a, R.id.btn3, "mysendListView"));

		tab(a, R.id.btn2, "myreceiveListView");
		longPressAndChoose(received, 0);
		assertEquals("删除成功", waitForToast());
		// Deleting the received request removes it from the server, leaving only B's sent request.
		assertEquals(1, backend.friendApi.messages.size());
		assertEquals(B, backend.friendApi.messages.get(0).getString("send_mobile"));
		waitForEmpty(a);

		ShadowToast.reset();
		tab(a, R.id.btn1, "myFriendListView");
		longPressAndChoose(friends, 0);
		assertEquals("删除成功", waitForToast());
		// Deleting from the friends tab ends the friendship with C.
		assertFalse(backend.friendApi.areFriends(B, C));
		waitForEmpty(a);
	}

	@Test
	public void unreachableServerShowsNetworkError() throws Exception {
		login(B, "secret2");
		// The test expects the screen's requests to fail once this property is set.
		System.setProperty("https.proxyPort", "1");
		start(MyMessageActivity.class);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.internet_error), waitForToast());
	}

	@Test
	public void bottomBarWithoutLoginOpensOnlyTheLoginScreen() throws Exception {
		MyMessageActivity a = start(MyMessageActivity.class);
		a.findViewById(R.id.bottom_bar_location).performClick();
		// Without a login, the bottom bar opens only the login screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
