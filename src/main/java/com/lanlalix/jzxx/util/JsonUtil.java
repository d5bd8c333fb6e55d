package com.lanlalix.jzxx.util;

import org.json.JSONObject;

/**
 * 解析服务器应答。应答的公共字段：status（1 成功）、info（提示信息）
 */
public class JsonUtil {

	/** 应答中的提示信息，没有或解析失败时为空串 */
	public static String massageFromJson(String json) {
		try {
			return new JSONObject(json).optString("info");
		} catch (Exception e) {
			return "";
		}
	}

	/** status 为 1 时成功 */
	public static boolean resultFromJson(String json) {
		try {
			return "1".equals(new JSONObject(json).optString("status"));
		} catch (Exception e) {
			return false;
		}
	}

	/** 被邀请的号码是否已注册（exsits 为 "true"/"false"） */
	public static String exsitsFromJson(String json) {
		try {
			return new JSONObject(json).optString("exsits");
		} catch (Exception e) {
			return "";
		}
	}

	// -- 4 account and settings --

	// -- 5 contacts --

	// -- 6 reminders --

	// -- 7 health --

	// -- 8 location --

	// -- 9 messages --

	/**
	 * 好友请求、好友列表应答：data 中每项 msg_id、send_mobile、send_name、receive_mobile、receive_name、
	 * inserted（秒）、status（0 等待确认）。status 不为 1 或解析失败时为 null
	 */
	public static java.util.List<com.lanlalix.jzxx.entity.Message> getMessageFromJson(String json) {
		try {
			JSONObject o = new JSONObject(json);
			if (!"1".equals(o.optString("status"))) {
				return null;
			}
			java.util.List<com.lanlalix.jzxx.entity.Message> list = new java.util.ArrayList<com.lanlalix.jzxx.entity.Message>();
			org.json.JSONArray data = o.optJSONArray("data");
			for (int i = 0; data != null && i < data.length(); i++) {
				JSONObject m = data.getJSONObject(i);
				com.lanlalix.jzxx.entity.Message msg = new com.lanlalix.jzxx.entity.Message(m.optString("send_mobile"), m.optString("receive_mobile"),
						m.optString("send_name"), m.optString("receive_name"),
						new java.util.Date(m.optLong("inserted") * 1000), m.optInt("status"));
				msg.setMsgId(m.optInt("msg_id"));
				list.add(msg);
			}
			return list;
		} catch (Exception e) {
			return null;
		}
	}

	// -- 10 weather and helpers --
}
