/*
 * Part of the backend stand-in: reminders (c=Remind). add stores a reminder from from_mobile to to_mobile with the
 * sender's name and avatar (avatar path relative to https://img.example/jzxx2/) and replies inserted_id; getList
 * gives the reminders whose from_mobile / to_mobile equal the ones sent (each sent one must match), newest first:
 * {"status":1,"info":..,"data":[{remind_id, from_mobile, from_fullname, from_avatar, to_mobile, to_fullname,
 * to_avatar, loop_type, msg_type, content, datetime_str, sms}]}.
 */
package backend;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RemindApi {

	private static final List<String> LOOP_TYPES = Arrays.asList("once", "day", "week", "month", "year");
	private static final String IMG = "https://img.example/jzxx2/";

	private final Backend b;
	/** Reminders, oldest first. */
	public final List<JSONObject> reminds = new ArrayList<>();

	RemindApi(Backend b) {
		this.b = b;
		b.route("Remind.add", r -> add(r.get("from_mobile"), r.get("to_mobile"), r.get("loop_type"), r.get("msg_type"),
				r.get("content"), r.get("datetime_str"), r.get("sms")));
		b.route("Remind.getList", r -> list(r.get("from_mobile"), r.get("to_mobile")));
	}

	/** Stores a reminder as Remind&a=add does; returns the reply. */
	public synchronized JSONObject add(String from, String to, String loopType, String msgType, String content,
			String datetime, String sms) throws Exception {
		JSONObject sender = b.user(from);
		if (sender == null) {
			return Backend.reply(0, "用户不存在");
		}
		if (!LOOP_TYPES.contains(loopType) || datetime.trim().isEmpty() || content.trim().isEmpty()) {
			return Backend.reply(0, "提醒内容或时间不正确");
		}
		JSONObject receiver = b.user(to);
		JSONObject rd = new JSONObject();
		rd.put("remind_id", String.valueOf(b.nextId()));
		rd.put("from_mobile", from);
		rd.put("from_fullname", sender.getString("fullname"));
		rd.put("from_avatar", avatar(sender));
		rd.put("to_mobile", to);
		rd.put("to_fullname", receiver == null ? to : receiver.getString("fullname"));
		rd.put("to_avatar", avatar(receiver));
		rd.put("loop_type", loopType);
		rd.put("msg_type", msgType.isEmpty() ? "text" : msgType);
		rd.put("content", content);
		rd.put("datetime_str", datetime);
		rd.put("sms", "y".equals(sms) ? "y" : "n");
		reminds.add(rd);
		return Backend.reply(1, "提醒设置成功").put("inserted_id", rd.getString("remind_id"));
	}

	private synchronized Object list(String from, String to) throws Exception {
		if (from.isEmpty() && to.isEmpty()) {
			return Backend.reply(0, "缺少手机号码");
		}
		List<JSONObject> found = new ArrayList<>();
		for (int i = reminds.size() - 1; i >= 0; i--) {
			JSONObject rd = reminds.get(i);
			if ((from.isEmpty() || from.equals(rd.getString("from_mobile")))
					&& (to.isEmpty() || to.equals(rd.getString("to_mobile")))) {
				found.add(rd);
			}
		}
		return Backend.reply(1, found.isEmpty() ? "暂无提醒" : "").put("data", Backend.array(found));
	}

	private static String avatar(JSONObject user) {
		String url = user == null ? "" : user.optString("avatar_url");
		return url.startsWith(IMG) ? url.substring(IMG.length()) : "";
	}
}
