package com.lanlalix.jzxx.util;

import com.lanlalix.jzxx.entity.BingLiGroup;
import com.lanlalix.jzxx.entity.BingLiGroupItem;
import com.lanlalix.jzxx.entity.ContactInfoData;
import com.lanlalix.jzxx.entity.DianZiBingLi;
import com.lanlalix.jzxx.entity.HealthIndex;
import com.lanlalix.jzxx.entity.HealthInfo;
import com.lanlalix.jzxx.entity.MemberAddress;
import com.lanlalix.jzxx.entity.MemberPhone;
import com.lanlalix.jzxx.entity.Message;
import com.lanlalix.jzxx.entity.Parent;
import com.lanlalix.jzxx.entity.VersionInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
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

	/** 应答的 JSON 对象；status 不为 1 时为 null */
	private static JSONObject okReply(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		return "1".equals(obj.optString("status")) ? obj : null;
	}

	/** 被邀请的号码是否已注册（exsits 为 "true"/"false"） */
	public static String exsitsFromJson(String json) {
		try {
			return new JSONObject(json).optString("exsits");
		} catch (Exception e) {
			return "";
		}
	}

	/** 检查更新的应答：status 为 1 时有新版本（version_name、description），否则为 null */
	public static VersionInfo versionInfoFromJson(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			if (obj.getInt("status") != 1) {
				return null;
			}
			VersionInfo info = new VersionInfo();
			info.setVersionName(obj.getString("version_name"));
			info.setDescription(obj.getString("description"));
			return info;
		} catch (Exception e) {
			return null;
		}
	}

	/** 积分查询的应答：status 为 1 时返回 jifen，否则为 null */
	public static Integer getJiFenFromJson(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			return obj.getInt("status") == 1 ? Integer.valueOf(obj.getInt("jifen")) : null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 联系人详情（Contact&a=getOne）：data 中为联系人信息，phones/address 为其电话和地址列表。
	 * 解析失败时为 null
	 */
	public static ContactInfoData getContactDatafromJson(String json) {
		try {
			JSONObject d = new JSONObject(json).getJSONObject("data");
			ContactInfoData c = new ContactInfoData();
			c.setContact_id(d.optString("contact_id"));
			c.setIs_user(d.optString("is_user"));
			c.setContact_group_id(d.optString("contact_group_id"));
			c.setEmergency(d.optString("emergency"));
			c.setGroup_title(d.optString("group_title"));
			c.setFullname(d.optString("fullname"));
			c.setSex(d.optString("sex"));
			c.setAvatar_url(d.optString("avatar_url"));
			c.setRegister_phone_number(d.optString("register_phone_number"));
			c.setRel(d.optString("rel"));
			c.setIs_tracked(d.optString("is_tracked"));
			List<MemberPhone> phones = new ArrayList<MemberPhone>();
			JSONArray pa = d.optJSONArray("phones");
			for (int i = 0; pa != null && i < pa.length(); i++) {
				JSONObject p = pa.getJSONObject(i);
				MemberPhone phone = new MemberPhone();
				phone.setPhoneId(p.getInt("member_phone_id"));
				phone.setTitle(p.optString("title"));
				phone.setNumber(p.optString("number"));
				phones.add(phone);
			}
			c.setPhones(phones);
			List<MemberAddress> address = new ArrayList<MemberAddress>();
			JSONArray aa = d.optJSONArray("address");
			for (int i = 0; aa != null && i < aa.length(); i++) {
				JSONObject a = aa.getJSONObject(i);
				MemberAddress addr = new MemberAddress();
				addr.setAddressId(a.getInt("member_address_id"));
				addr.setTitle(a.optString("title"));
				addr.setAddress(a.optString("address"));
				address.add(addr);
			}
			c.setAddress(address);
			return c;
		} catch (Exception e) {
			return null;
		}
	}

	/** 健康指数：data 中的指数；没有指数（status 不为 1）或解析失败时为 null */
	public static HealthIndex healthIndexJson(String json) {
		try {
			JSONObject obj = okReply(json);
			if (obj == null) {
				return null;
			}
			JSONObject d = obj.getJSONObject("data");
			HealthIndex index = new HealthIndex(d.getString("index_mobile"), d.getInt("index_age"),
					d.getDouble("index_height"), d.getDouble("index_weight"), d.getDouble("index_xueya_lower"),
					d.getDouble("index_xueya_high"), d.getInt("index_maibo"), d.getDouble("index_recorder"),
					d.getDouble("index_percent"));
			index.setIndexId(d.getInt("index_id"));
			return index;
		} catch (Exception e) {
			return null;
		}
	}

	/** 健康便签是否发送成功 */
	public static boolean healthInfoaddFromJson(String json) {
		return resultFromJson(json);
	}

	/** 健康便签列表（data）；status 不为 1 或解析失败时为 null */
	public static List<HealthInfo> healthInfoFromJson(String json) {
		try {
			JSONObject obj = okReply(json);
			if (obj == null) {
				return null;
			}
			SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
			JSONArray arr = obj.getJSONArray("data");
			List<HealthInfo> list = new ArrayList<HealthInfo>();
			for (int i = 0; i < arr.length(); i++) {
				JSONObject o = arr.getJSONObject(i);
				HealthInfo info = new HealthInfo();
				info.setHealthId(o.getInt("health_id"));
				info.setIsRead("1".equals(o.getString("is_read")));
				info.setSendTime(time.parse(o.getString("send_time")));
				info.setStartDate(day.parse(o.getString("start_date")));
				info.setEndDate(day.parse(o.getString("end_date")));
				info.setSendUser(o.getString("send_user"));
				info.setAcceptUser(o.getString("accept_user"));
				info.setSend_name(o.getString("send_name"));
				info.setAccept_name(o.getString("accept_name"));
				info.setHealthContent(o.getString("health_content"));
				info.setHealthDescription(o.getString("health_desc"));
				info.setHealthTime(o.getString("health_time"));
				info.setHealth_cycle(o.getInt("health_cycle"));
				list.add(info);
			}
			return list;
		} catch (Exception e) {
			return null;
		}
	}

	/** 电子病历：按人分组（data），每组带病历条目 items；没有病历（status 不为 1）或解析失败时为 null */
	public static List<BingLiGroup> dianZiBingLiFromJson(String json) {
		try {
			JSONObject obj = okReply(json);
			if (obj == null) {
				return null;
			}
			JSONArray arr = obj.getJSONArray("data");
			List<BingLiGroup> groups = new ArrayList<BingLiGroup>();
			for (int i = 0; i < arr.length(); i++) {
				JSONObject g = arr.getJSONObject(i);
				JSONArray records = g.getJSONArray("items");
				List<BingLiGroupItem> items = new ArrayList<BingLiGroupItem>();
				for (int j = 0; j < records.length(); j++) {
					JSONObject r = records.getJSONObject(j);
					items.add(new BingLiGroupItem(r.getInt("bingli_id"), r.getString("bingli_hospital"),
							r.getString("bingli_time")));
				}
				groups.add(new BingLiGroup(g.getInt("bingli_id"), g.getString("bingli_name"),
						g.getString("bingli_mobile"), items, items.size()));
			}
			return groups;
		} catch (Exception e) {
			return null;
		}
	}

	/** 一条电子病历（data）；status 不为 1 或解析失败时为 null */
	public static DianZiBingLi DianZiBingLiDetailFromJson(String json) {
		try {
			JSONObject obj = okReply(json);
			if (obj == null) {
				return null;
			}
			JSONObject d = obj.getJSONObject("data");
			return new DianZiBingLi(d.getString("bingli_name"), d.getString("bingli_age"),
					d.getString("bingli_mobile"), d.getString("bingli_hospital"), d.getString("bingli_time"),
					d.getString("bingli_departments"), d.getString("bingli_doctor"),
					d.getString("bingli_description"), d.getString("bingli_user_id"));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 亲人列表应答：data 中每项 location_id、nickname、phone_number 和最近位置 latitude、longitude（无位置时 "0.0"）、
	 * address、date。status 不为 1 或解析失败时为 null
	 */
	public static List<Parent> parentFromJson(String json) {
		try {
			JSONObject o = okReply(json);
			if (o == null) {
				return null;
			}
			List<Parent> list = new ArrayList<Parent>();
			JSONArray data = o.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject p = data.getJSONObject(i);
				Parent parent = new Parent();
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

	/**
	 * 好友请求、好友列表应答：data 中每项 msg_id、send_mobile、send_name、receive_mobile、receive_name、
	 * inserted（秒）、status（0 等待确认）。status 不为 1 或解析失败时为 null
	 */
	public static List<Message> getMessageFromJson(String json) {
		try {
			JSONObject o = okReply(json);
			if (o == null) {
				return null;
			}
			List<Message> list = new ArrayList<Message>();
			JSONArray data = o.optJSONArray("data");
			for (int i = 0; data != null && i < data.length(); i++) {
				JSONObject m = data.getJSONObject(i);
				Message msg = new Message(m.optString("send_mobile"), m.optString("receive_mobile"),
						m.optString("send_name"), m.optString("receive_name"),
						new Date(m.optLong("inserted") * 1000), m.optInt("status"));
				msg.setMsgId(m.optInt("msg_id"));
				list.add(msg);
			}
			return list;
		} catch (Exception e) {
			return null;
		}
	}
}
