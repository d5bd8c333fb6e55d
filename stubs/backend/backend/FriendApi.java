/*
 * Part of the backend stand-in: friend requests and friends (Setting.FRIEDNBASE, c=Friend&a=index, and
 * Setting.MESSAGEACTION, c=Message&a=index, both choosing the job by the "action" parameter).
 * A request is a message from send_mobile to receive_mobile (status 0 waiting, 1 confirmed); confirming it
 * makes both users friends. List replies: {"status":1,"info":..,"data":[{msg_id, send_mobile, send_name,
 * receive_mobile, receive_name, inserted (epoch seconds), status}]}; in the friends list send_* is the
 * asking user, receive_* the friend and msg_id the friendship's id (friend_id of updateMessage).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class FriendApi {

	private final Backend b;
	/** Friend requests, oldest first. */
	public final List<JSONObject> messages = new ArrayList<>();
	/** Friendships: friend_id, mobile_a, name_a, mobile_b, name_b, inserted. */
	public final List<JSONObject> friends = new ArrayList<>();

	FriendApi(Backend b) {
		this.b = b;
		b.route("Friend.index", this::friend);
		b.route("Message.index", r -> "myFriend".equals(r.get("action")) ? myFriend(r.get("send_mobile")) : null);
	}

	private synchronized Object friend(Backend.Request r) throws Exception {
		switch (r.get("action")) {
		case "sendMessage":
			return send(r);
		case "getReceiveMessage":
			return list("receive_mobile", r.get("send_mobile"));
		case "getSendMessage":
			return list("send_mobile", r.get("send_mobile"));
		case "responseFriendAsk":
			return confirm(r.get("msg_id"));
		case "updateMessage":
			return remove(friends, "friend_id", r.get("friend_id"), "好友已删除", "好友不存在");
		case "delMessage":
			return remove(messages, "msg_id", r.get("msg_id"), "消息已删除", "消息不存在");
		default:
			return null;
		}
	}

	/** Makes the two users friends (names: their fullname); returns the friendship's id. */
	public synchronized int makeFriends(String mobileA, String mobileB) throws Exception {
		JSONObject f = friendship(mobileA, mobileB);
		if (f == null) {
			f = addFriendship(mobileA, name(mobileA), mobileB, name(mobileB));
		}
		return f.getInt("friend_id");
	}

	public synchronized boolean areFriends(String mobileA, String mobileB) {
		return friendship(mobileA, mobileB) != null;
	}

	private Object send(Backend.Request r) throws Exception {
		String from = r.get("send_mobile");
		String to = r.get("receive_mobile");
		if (from.equals(to)) {
			return Backend.reply(0, "不能添加自己为好友");
		}
		if (friendship(from, to) != null) {
			return Backend.reply(0, "你们已经是好友了");
		}
		JSONObject m = new JSONObject();
		m.put("msg_id", b.nextId());
		m.put("send_mobile", from);
		m.put("send_name", r.get("send_name"));
		m.put("receive_mobile", to);
		m.put("receive_name", r.get("receive_name"));
		m.put("inserted", String.valueOf(System.currentTimeMillis() / 1000));
		m.put("status", 0);
		messages.add(m);
		return Backend.reply(1, "好友请求已发送").put("exsits", String.valueOf(b.user(to) != null));
	}

	private Object list(String field, String mobile) throws Exception {
		JSONArray data = new JSONArray();
		for (JSONObject m : messages) {
			if (m.getString(field).equals(mobile)) {
				data.put(m);
			}
		}
		return Backend.reply(1, "").put("data", data);
	}

	private synchronized Object myFriend(String mobile) throws Exception {
		JSONArray data = new JSONArray();
		for (JSONObject f : friends) {
			boolean a = f.getString("mobile_a").equals(mobile);
			if (a || f.getString("mobile_b").equals(mobile)) {
				JSONObject m = new JSONObject();
				m.put("msg_id", f.getInt("friend_id"));
				m.put("send_mobile", mobile);
				m.put("send_name", f.getString(a ? "name_a" : "name_b"));
				m.put("receive_mobile", f.getString(a ? "mobile_b" : "mobile_a"));
				m.put("receive_name", f.getString(a ? "name_b" : "name_a"));
				m.put("inserted", f.getString("inserted"));
				m.put("status", 1);
				data.put(m);
			}
		}
		return Backend.reply(1, "").put("data", data);
	}

	private Object confirm(String msgId) throws Exception {
		JSONObject m = find(messages, "msg_id", msgId);
		if (m == null) {
			return Backend.reply(0, "好友请求不存在");
		}
		if (m.getInt("status") != 0) {
			return Backend.reply(0, "已经确认过了");
		}
		m.put("status", 1);
		String from = m.getString("send_mobile");
		String to = m.getString("receive_mobile");
		if (friendship(from, to) == null) {
			addFriendship(from, m.getString("send_name"), to, m.getString("receive_name"));
		}
		return Backend.reply(1, "已添加为好友");
	}

	private Object remove(List<JSONObject> list, String idField, String id, String ok, String missing) {
		JSONObject o = find(list, idField, id);
		if (o == null) {
			return Backend.reply(0, missing);
		}
		list.remove(o);
		return Backend.reply(1, ok);
	}

	private JSONObject addFriendship(String mobileA, String nameA, String mobileB, String nameB) throws Exception {
		JSONObject f = new JSONObject();
		f.put("friend_id", b.nextId());
		f.put("mobile_a", mobileA);
		f.put("name_a", nameA);
		f.put("mobile_b", mobileB);
		f.put("name_b", nameB);
		f.put("inserted", String.valueOf(System.currentTimeMillis() / 1000));
		friends.add(f);
		return f;
	}

	private JSONObject friendship(String mobileA, String mobileB) {
		for (JSONObject f : friends) {
			String a = f.optString("mobile_a");
			String c = f.optString("mobile_b");
			if (a.equals(mobileA) && c.equals(mobileB) || a.equals(mobileB) && c.equals(mobileA)) {
				return f;
			}
		}
		return null;
	}

	private static JSONObject find(List<JSONObject> list, String idField, String id) {
		for (JSONObject o : list) {
			if (o.optString(idField).equals(id)) {
				return o;
			}
		}
		return null;
	}

	private String name(String mobile) {
		JSONObject u = b.user(mobile);
		return u == null ? mobile : u.optString("fullname", mobile);
	}
}
