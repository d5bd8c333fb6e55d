package com.lanlalix.jzxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanlalix.jzxx.entity.Message;
import com.lanlalix.jzxx.util.HttpRequest;
import com.lanlalix.jzxx.util.JsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class FriendRequestTest extends AppTestBase {

	private static List<Message> get(String url, String... kv) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			params.put(kv[i], kv[i + 1]);
		}
		return JsonUtil.getMessageFromJson(HttpRequest.sendGetRequest(url, params));
	}

	@Test
	public void requestFromFriendAddIsReceivedAndConfirmMakesFriends() throws Exception {
		backend.userApi.addUser("13800000002", "secret2", "李四");
		login("13800000001", "secret1");
		FriendAddActivity add = start(FriendAddActivity.class);
		type(add, R.id.phone_number, "13800000002");
		type(add, R.id.nickname, "老李");
		click(add, R.id.addparentnumber_btn);
		waitFor(() -> !backend.friendApi.messages.isEmpty());

		List<Message> received = get(Setting.FRIEDNBASE, "send_mobile", "13800000002", "action", "getReceiveMessage");
		assertEquals(1, received.size());
		Message m = received.get(0);
		assertEquals("13800000001", m.getMsgSendMobile());
		assertEquals("老李", m.getMsgReceiveName());
		assertEquals(0, (int) m.getMsgStatus());
		assertEquals(1, get(Setting.FRIEDNBASE, "send_mobile", "13800000001", "action", "getSendMessage").size());

		get(Setting.FRIEDNBASE, "msg_id", m.getMsgId() + "", "action", "responseFriendAsk");
		assertTrue(backend.friendApi.areFriends("13800000001", "13800000002"));
		List<Message> friends = get(Setting.MESSAGEACTION, "send_mobile", "13800000002", "action", "myFriend");
		assertEquals("13800000001", friends.get(0).getMsgReceiveMobile());
	}
}
