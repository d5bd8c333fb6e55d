/*
 * Part of the backend stand-in: health index (HealthIndex.*), health notes sent between users (HealthInfo.*)
 * and electronic medical records kept per person (BingLi.*). State lives in memory.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HealthApi {

	private final Backend b;
	/** Health index by mobile. */
	public final Map<String, JSONObject> indexes = new ConcurrentHashMap<>();
	/** Health notes by id; "send_deleted"/"accept_deleted" mark a side's delete. */
	public final Map<Integer, JSONObject> notes = new ConcurrentHashMap<>();
	/** Medical-record persons by id: owner user_id, name, mobile. */
	public final Map<Integer, JSONObject> persons = new ConcurrentHashMap<>();
	/** Medical records by id, each with the person_id it belongs to. */
	public final Map<Integer, JSONObject> records = new ConcurrentHashMap<>();

	HealthApi(Backend b) {
		this.b = b;
		b.route("HealthIndex.view", this::viewIndex);
		b.route("HealthIndex.save", this::saveIndex);
		b.route("HealthInfo.save", this::saveNote);
		b.route("HealthInfo.getUnread", r -> notes(r, "accept_user", "accept_deleted"));
		b.route("HealthInfo.getSend", r -> notes(r, "send_user", "send_deleted"));
		b.route("HealthInfo.read", this::readNote);
		b.route("HealthInfo.delete", this::deleteNote);
		b.route("BingLi.getList", this::bingLiList);
		b.route("BingLi.user", this::addPerson);
		b.route("BingLi.add", this::addRecord);
		b.route("BingLi.view", this::viewRecord);
		b.route("BingLi.update", this::updateRecord);
		b.route("BingLi.delete", this::deletePerson);
	}

	// ---- health index ----

	private Object viewIndex(Backend.Request r) throws Exception {
		JSONObject index = indexes.get(r.get("index_mobile"));
		if (index == null) {
			return Backend.reply(0, "您还没有健康指数，请添加");
		}
		JSONObject data = new JSONObject(index.toString());
		data.put("index_percent", percent(index.getDouble("index_recorder"), r.get("index_mobile")));
		return Backend.reply(1, "健康指数").put("data", data);
	}

	private Object saveIndex(Backend.Request r) throws Exception {
		String mobile = r.get("index_mobile");
		if (b.user(mobile) == null) {
			return Backend.reply(0, "用户不存在");
		}
		JSONObject old = indexes.get(mobile);
		boolean update = "update".equals(r.get("index_flag"));
		if (update && (old == null || !r.get("index_id").equals(old.getString("index_id")))) {
			return Backend.reply(0, "没有找到要修改的健康指数");
		}
		if (!update && old != null) {
			return Backend.reply(0, "健康指数已存在");
		}
		JSONObject index = new JSONObject();
		try {
			index.put("index_age", Integer.parseInt(r.get("index_age").trim()));
			index.put("index_height", Double.parseDouble(r.get("index_height").trim()));
			index.put("index_weight", Double.parseDouble(r.get("index_weight").trim()));
			index.put("index_xueya_lower", Double.parseDouble(r.get("index_xueya_lower").trim()));
			index.put("index_xueya_high", Double.parseDouble(r.get("index_xueya_high").trim()));
			index.put("index_maibo", Integer.parseInt(r.get("index_maibo").trim()));
		} catch (NumberFormatException e) {
			return Backend.reply(0, "请填写正确的数字");
		}
		index.put("index_id", update ? old.getString("index_id") : String.valueOf(b.nextId()));
		index.put("index_mobile", mobile);
		index.put("index_recorder", score(index));
		indexes.put(mobile, index);
		return Backend.reply(1, update ? "健康指数修改成功" : "健康指数添加成功");
	}

	/**
	 * 0..100: 25 points each for BMI (18.5-24), low pressure (8-12 kPa), high pressure (12-18.7 kPa) and
	 * pulse (60-100/min), less in proportion to how far a value lies outside its range.
	 */
	static double score(JSONObject i) throws Exception {
		double m = i.getDouble("index_height") / 100;
		double bmi = m > 0 ? i.getDouble("index_weight") / (m * m) : 0;
		double s = part(bmi, 18.5, 24) + part(i.getDouble("index_xueya_lower"), 8, 12)
				+ part(i.getDouble("index_xueya_high"), 12, 18.7) + part(i.getInt("index_maibo"), 60, 100);
		return Math.round(s * 10) / 10.0;
	}

	private static double part(double v, double low, double high) {
		double off = v < low ? (low - v) / low : v > high ? (v - high) / high : 0;
		return Math.max(0, 25 * (1 - 2 * off));
	}

	/** Share of the other users' indexes with a lower score, in percent. */
	private double percent(double score, String mobile) throws Exception {
		int others = 0;
		int lower = 0;
		for (JSONObject i : indexes.values()) {
			if (!i.getString("index_mobile").equals(mobile)) {
				others++;
				if (i.getDouble("index_recorder") < score) {
					lower++;
				}
			}
		}
		return others == 0 ? 0 : Math.round(lower * 1000.0 / others) / 10.0;
	}

	// ---- health notes ----

	private Object saveNote(Backend.Request r) throws Exception {
		if (!b.friendApi.areFriends(r.get("send_user"), r.get("accept_user"))) {
			return Backend.reply(0, "对方不是您的好友");
		}
		if (r.get("health_content").trim().isEmpty()) {
			return Backend.reply(0, "内容不能为空");
		}
		int cycle;
		Date start;
		Date end;
		try {
			cycle = Integer.parseInt(r.get("health_cycle"));
			start = new SimpleDateFormat("yyyy-M-d").parse(r.get("start_date"));
			end = new SimpleDateFormat("yyyy-M-d").parse(r.get("end_date"));
			new SimpleDateFormat("H:mm:ss").parse(r.get("health_time"));
		} catch (NumberFormatException | ParseException e) {
			return Backend.reply(0, "时间或周期格式不正确");
		}
		if (cycle < 0 || cycle > 3 || start.after(end)) {
			return Backend.reply(0, "时间或周期不正确");
		}
		int id = b.nextId();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		JSONObject n = new JSONObject();
		n.put("health_id", id);
		n.put("is_read", "0");
		n.put("send_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		n.put("start_date", day.format(start));
		n.put("end_date", day.format(end));
		for (String k : new String[] { "send_user", "accept_user", "send_name", "accept_name", "health_content",
				"health_desc", "health_time" }) {
			n.put(k, r.get(k));
		}
		n.put("health_cycle", cycle);
		n.put("send_deleted", false);
		n.put("accept_deleted", false);
		notes.put(id, n);
		return Backend.reply(1, "发送成功");
	}

	/** The notes where field is the phone_number and that side has not deleted them, newest first. */
	private Object notes(Backend.Request r, String field, String deleted) throws Exception {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject n : notes.values()) {
			if (n.getString(field).equals(r.get("phone_number")) && !n.getBoolean(deleted)) {
				list.add(n);
			}
		}
		list.sort((x, y) -> Integer.compare(y.optInt("health_id"), x.optInt("health_id")));
		return Backend.reply(1, "").put("data", Backend.array(list));
	}

	private Object readNote(Backend.Request r) throws Exception {
		JSONObject n = note(r.get("healthInfoId"));
		if (n == null) {
			return Backend.reply(0, "便签不存在");
		}
		n.put("is_read", "1");
		return Backend.reply(1, "已读");
	}

	/** flag "true": the sender deletes it from the sent list; "false": the receiver from the received list. */
	private Object deleteNote(Backend.Request r) throws Exception {
		JSONObject n = note(r.get("healthid"));
		if (n == null) {
			return Backend.reply(0, "便签不存在");
		}
		n.put("true".equals(r.get("flag")) ? "send_deleted" : "accept_deleted", true);
		if (n.getBoolean("send_deleted") && n.getBoolean("accept_deleted")) {
			notes.remove(n.getInt("health_id"));
		}
		return Backend.reply(1, "删除成功");
	}

	private JSONObject note(String id) {
		return notes.get(id(id));
	}

	private static int id(String s) {
		return s.matches("\\d{1,9}") ? Integer.parseInt(s) : -1;
	}

	// ---- medical records ----

	/** The owner's persons, each with its records (id, hospital, time); status 0 when there are none. */
	private Object bingLiList(Backend.Request r) throws Exception {
		JSONArray groups = new JSONArray();
		for (JSONObject p : sorted(persons)) {
			if (p.getString("user_id").equals(r.get("user_id"))) {
				JSONArray items = new JSONArray();
				for (JSONObject rec : sorted(records)) {
					if (rec.getInt("person_id") == p.getInt("bingli_id")) {
						items.put(new JSONObject().put("bingli_id", rec.getInt("bingli_id"))
								.put("bingli_hospital", rec.getString("bingli_hospital"))
								.put("bingli_time", rec.getString("bingli_time")));
					}
				}
				groups.put(new JSONObject(p.toString()).put("items", items));
			}
		}
		if (groups.length() == 0) {
			return Backend.reply(0, "您还没有任何电子病历");
		}
		return Backend.reply(1, "").put("data", groups);
	}

	private static List<JSONObject> sorted(Map<Integer, JSONObject> map) {
		List<JSONObject> list = new ArrayList<>(map.values());
		list.sort((x, y) -> Integer.compare(x.optInt("bingli_id"), y.optInt("bingli_id")));
		return list;
	}

	private JSONObject person(String userId, String mobile) throws Exception {
		for (JSONObject p : persons.values()) {
			if (p.getString("user_id").equals(userId) && p.getString("bingli_mobile").equals(mobile)) {
				return p;
			}
		}
		return null;
	}

	private JSONObject newPerson(String userId, String mobile, String name) throws Exception {
		int id = b.nextId();
		JSONObject p = new JSONObject().put("bingli_id", id).put("user_id", userId).put("bingli_mobile", mobile)
				.put("bingli_name", name);
		persons.put(id, p);
		return p;
	}

	private Object addPerson(Backend.Request r) throws Exception {
		String userId = r.get("bingli_user_id");
		JSONObject owner = b.userById(userId);
		if (owner == null || !b.friendApi.areFriends(owner.getString("mobile"), r.get("bingli_mobile"))) {
			return Backend.reply(0, "对方不是您的好友");
		}
		if (person(userId, r.get("bingli_mobile")) != null) {
			return Backend.reply(0, "该好友已在病历列表中");
		}
		newPerson(userId, r.get("bingli_mobile"), r.get("bingli_name"));
		return Backend.reply(1, "添加成功");
	}

	private static final String[] FIELDS = { "bingli_name", "bingli_age", "bingli_mobile", "bingli_hospital",
			"bingli_time", "bingli_departments", "bingli_doctor", "bingli_description" };

	/** The record goes to the owner's person with the same mobile, made when there is none yet. */
	private Object addRecord(Backend.Request r) throws Exception {
		String userId = r.get("bingli_user_id");
		if (b.userById(userId) == null) {
			return Backend.reply(0, "用户不存在");
		}
		if (!r.get("bingli_age").matches("\\d+")) {
			return Backend.reply(0, "年龄不正确");
		}
		JSONObject p = person(userId, r.get("bingli_mobile"));
		if (p == null) {
			p = newPerson(userId, r.get("bingli_mobile"), r.get("bingli_name"));
		}
		int id = b.nextId();
		JSONObject rec = new JSONObject().put("bingli_id", id).put("person_id", p.getInt("bingli_id"))
				.put("bingli_user_id", userId);
		for (String k : FIELDS) {
			rec.put(k, r.get(k));
		}
		records.put(id, rec);
		return Backend.reply(1, "病历保存成功");
	}

	private JSONObject record(String id) {
		return records.get(id(id));
	}

	private Object viewRecord(Backend.Request r) throws Exception {
		JSONObject rec = record(r.get("bingli_id"));
		if (rec == null) {
			return Backend.reply(0, "病历不存在");
		}
		return Backend.reply(1, "").put("data", rec);
	}

	private Object updateRecord(Backend.Request r) throws Exception {
		JSONObject rec = record(r.get("bingli_id"));
		if (rec == null) {
			return Backend.reply(0, "病历不存在");
		}
		if (!r.get("bingli_age").matches("\\d+")) {
			return Backend.reply(0, "年龄不正确");
		}
		for (String k : FIELDS) {
			rec.put(k, r.get(k));
		}
		return Backend.reply(1, "更新成功");
	}

	/** Deletes a person (bingli_id of the group) with all its records. */
	private Object deletePerson(Backend.Request r) throws Exception {
		JSONObject p = persons.remove(id(r.get("bingli_id")));
		if (p == null) {
			return Backend.reply(0, "病历不存在");
		}
		records.values().removeIf(rec -> rec.optInt("person_id") == p.optInt("bingli_id"));
		return Backend.reply(1, "删除成功");
	}
}
