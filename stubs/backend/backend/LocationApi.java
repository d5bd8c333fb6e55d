/*
 * Part of the backend stand-in: positions and tracks (Location), and each user's list of parents to find
 * (Parent), every parent shown with the last place its phone uploaded.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationApi {

	/** One uploaded position. */
	public static class Point {
		public final double lat;
		public final double lon;
		public final String address;
		/** Epoch milliseconds. */
		public final long time;

		Point(double lat, double lon, String address, long time) {
			this.lat = lat;
			this.lon = lon;
			this.address = address;
			this.time = time;
		}

		JSONObject json() throws Exception {
			return new JSONObject().put("lat", String.valueOf(lat)).put("lon", String.valueOf(lon))
					.put("inserted", String.valueOf(time / 1000));
		}
	}

	private final Backend b;
	/** Positions by mobile, oldest first. */
	public final Map<String, List<Point>> points = new ConcurrentHashMap<>();
	/** Parent entries (location_id, user_id, phone_number, nickname, inserted) by location_id. */
	public final Map<String, JSONObject> parents = new ConcurrentHashMap<>();

	LocationApi(Backend b) {
		this.b = b;
		b.route("Location.add", this::upload);
		b.route("Location.getMyList", this::track);
		b.route("Parent.getList", this::parentList);
		b.route("Parent.add", this::addParent);
		b.route("Parent.update", this::updateParent);
		b.route("Parent.delete", this::deleteParent);
	}

	/** Stores a position of the mobile taken at the time (epoch ms). */
	public Point add(String mobile, double lat, double lon, String address, long time) {
		Point p = new Point(lat, lon, address, time);
		List<Point> list = points.computeIfAbsent(mobile, k -> new CopyOnWriteArrayList<>());
		list.add(p);
		list.sort((x, y) -> Long.compare(x.time, y.time));
		return p;
	}

	/** The latest position of the mobile at or before the time, or null. */
	public Point last(String mobile, long until) {
		Point last = null;
		for (Point p : points.getOrDefault(mobile, List.of())) {
			if (p.time <= until) {
				last = p;
			}
		}
		return last;
	}

	private Object upload(Backend.Request r) throws Exception {
		if (b.user(r.get("mobile")) == null) {
			return Backend.reply(0, "用户不存在");
		}
		add(r.get("mobile"), Double.parseDouble(r.get("lat")), Double.parseDouble(r.get("lon")), r.get("address"),
				System.currentTimeMillis());
		return Backend.reply(1, "上传成功");
	}

	/** Points of mobile between timestamp_start and timestamp_end (ms); a contact's (contact_id given) only if it tracks. */
	private Object track(Backend.Request r) throws Exception {
		JSONObject u = b.user(r.get("mobile"));
		if (u == null) {
			return Backend.reply(0, "用户不存在");
		}
		if (r.params.containsKey("contact_id") && Backend.tracked(u).equals("n")) {
			return Backend.reply(0, "对方关闭跟踪，无法查看位置");
		}
		long start = Long.parseLong(r.get("timestamp_start"));
		long end = Long.parseLong(r.get("timestamp_end"));
		Point last = last(r.get("mobile"), end);
		if (last == null) {
			return Backend.reply(0, "暂无位置数据");
		}
		JSONArray data = new JSONArray();
		for (Point p : points.get(r.get("mobile"))) {
			if (p.time >= start && p.time <= end) {
				data.put(p.json());
			}
		}
		return Backend.reply(1, "").put("last", last.json()).put("data", data)
				.put("count", String.valueOf(data.length()));
	}

	private Object parentList(Backend.Request r) throws Exception {
		if (b.userById(r.get("user_id")) == null) {
			return Backend.reply(0, "用户不存在");
		}
		List<JSONObject> mine = new ArrayList<>();
		for (JSONObject p : parents.values()) {
			if (p.getString("user_id").equals(r.get("user_id"))) {
				mine.add(p);
			}
		}
		mine.sort((x, y) -> Integer.compare(x.optInt("location_id"), y.optInt("location_id")));
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		JSONArray data = new JSONArray();
		for (JSONObject p : mine) {
			String phone = p.getString("phone_number");
			JSONObject u = b.user(phone);
			Point last = Backend.tracked(u).equals("y") ? last(phone, Long.MAX_VALUE) : null;
			data.put(new JSONObject().put("location_id", p.getString("location_id"))
					.put("phone_number", phone).put("nickname", p.getString("nickname"))
					.put("latitude", String.valueOf(last == null ? 0.0 : last.lat))
					.put("longitude", String.valueOf(last == null ? 0.0 : last.lon))
					.put("address", last == null ? "" : last.address)
					.put("date", f.format(new Date(last == null ? p.getLong("inserted") : last.time))));
		}
		return Backend.reply(1, "").put("data", data);
	}

	private Object addParent(Backend.Request r) throws Exception {
		if (b.userById(r.get("user_id")) == null) {
			return Backend.reply(0, "用户不存在");
		}
		if (b.user(r.get("phone_number")) == null) {
			return Backend.reply(0, "该号码还没有注册");
		}
		String id = String.valueOf(b.nextId());
		parents.put(id, new JSONObject().put("location_id", id).put("user_id", r.get("user_id"))
				.put("phone_number", r.get("phone_number")).put("nickname", r.get("nickname"))
				.put("inserted", System.currentTimeMillis()));
		return Backend.reply(1, "添加成功");
	}

	private Object updateParent(Backend.Request r) throws Exception {
		JSONObject p = parents.get(r.get("location_id"));
		if (p == null) {
			return Backend.reply(0, "记录不存在");
		}
		if (b.user(r.get("phone_number")) == null) {
			return Backend.reply(0, "该号码还没有注册");
		}
		p.put("phone_number", r.get("phone_number")).put("nickname", r.get("nickname"));
		return Backend.reply(1, "修改成功");
	}

	private Object deleteParent(Backend.Request r) {
		return parents.remove(r.get("location_id")) != null ? Backend.reply(1, "删除成功")
				: Backend.reply(0, "记录不存在");
	}
}
