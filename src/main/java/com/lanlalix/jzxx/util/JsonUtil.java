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

	/**
	 * 亲人列表应答：data 中每项 location_id、nickname、phone_number 和最近位置 latitude、longitude（无位置时 "0.0"）、
	 * address、date。status 不为 1 或解析失败时为 null
	 */
	public static java.util.List<com.lanlalix.jzxx.entity.Parent> parentFromJson(String json) {
		try {
			JSONObject o = new JSONObject(json);
			if (!"1".equals(o.optString("status"))) {
				return null;
			}
			java.util.List<com.lanlalix.jzxx.entity.Parent> list = new java.util.ArrayList<com.lanlalix.jzxx.entity.Parent>();
			org.json.JSONArray data = o.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject p = data.getJSONObject(i);
				com.lanlalix.jzxx.entity.Parent parent = new com.lanlalix.jzxx.entity.Parent();
				parent.setLocationId(p.getString("location_id"));
				parent.setName(p.getString("nickname"));
				parent.setPhone(p.getString("phone_number"));
				parent.setLatitude(p.getString("latitude"));
				parent.setLongitude(p.getString("longitude"));
				parent.setAddress(p.getString("address"));
				parent.setDate(p.getString("date"));
				list.add(parent);
			}
			return list;
		} catch (Exception e) {
			return null;
		}
	}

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
