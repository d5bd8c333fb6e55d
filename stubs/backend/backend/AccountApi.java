/*
 * Part of the backend stand-in: my account (avatar, name and sex, phones, addresses, emergency contacts),
 * the tracking switch, feedback, points and the app's versions (check and download).
 * Everything changed here lands in the user's record, so the next login reply carries it.
 */
package backend;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AccountApi {

	private final Backend b;
	/** Feedback received: {mobile, contents, inserted}. */
	public final List<JSONObject> feedback = new CopyOnWriteArrayList<>();
	/** Newest published version: {version_code, version_name, description}, and its package. */
	private JSONObject latest;
	private byte[] latestApk;

	AccountApi(Backend b) {
		this.b = b;
		b.route("Contact.getMyEmergency", this::getMyEmergency);
		b.route("User.updateAvatar", this::updateAvatar);
		b.route("User.displayAvatar", r -> b.files.get(avatarPath(r.get("mobile"))));
		b.route("User.updateFullnameSex", this::updateFullnameSex);
		b.route("User.addPhone", this::addPhone);
		b.route("User.deletePhone", r -> delete(r, "phones", "member_phone_id"));
		b.route("User.addAddress", this::addAddress);
		b.route("User.deleteAddress", r -> delete(r, "address", "member_address_id"));
		b.route("User.setTracked", this::setTracked);
		b.route("User.getJiFen", this::getJiFen);
		b.route("Feedback.add", this::addFeedback);
		b.route("Version.check", this::checkVersion);
		b.route("Version.download", r -> latestApk);
	}

	/** Publishes a new version of the app: the check reports it to older versions, the download serves apk. */
	public void publish(int code, String name, String description, byte[] apk) throws Exception {
		latest = new JSONObject().put("version_code", code).put("version_name", name).put("description", description);
		latestApk = apk;
	}

	private static String avatarPath(String mobile) {
		return "/jzxx2/upload/avatar/" + mobile + ".jpg";
	}

	private Object getMyEmergency(Backend.Request r) throws Exception {
		JSONObject u = b.user(r.get("mobile"));
		if (u == null) {
			return Backend.reply(0, "用户不存在");
		}
		return Backend.reply(1, "").put("emergency_arr", u.getJSONArray("emergency_arr"));
	}

	private Object updateAvatar(Backend.Request r) throws Exception {
		JSONObject u = b.user(r.get("mobile"));
		if (u == null || r.fileBytes == null || r.fileBytes.length == 0) {
			return Backend.reply(0, "头像上传失败");
		}
		String path = avatarPath(r.get("mobile"));
		b.files.put(path, r.fileBytes);
		u.put("avatar_savepath", path.substring(1, path.lastIndexOf('/') + 1));
		u.put("avatar_url", "https://img.example" + path);
		return Backend.reply(1, "头像修改成功");
	}

	private Object updateFullnameSex(Backend.Request r) throws Exception {
		JSONObject u = b.user(r.get("mobile"));
		if (u == null) {
			return Backend.reply(0, "用户不存在");
		}
		if (!"m".equals(r.get("sex")) && !"f".equals(r.get("sex"))) {
			return Backend.reply(0, "性别不正确");
		}
		u.put("fullname", r.get("fullname"));
		u.put("sex", r.get("sex"));
		return Backend.reply(1, "修改成功");
	}

	private Object addPhone(Backend.Request r) throws Exception {
		JSONObject u = b.user(r.get("mobile"));
		if (u == null || r.get("phone_number").isEmpty()) {
			return Backend.reply(0, u == null ? "用户不存在" : "电话号码不能为空");
		}
		int id = b.nextId();
		u.getJSONArray("phones").put(new JSONObject().put("member_phone_id", id)
				.put("title", r.get("title")).put("number", r.get("phone_number")));
		return Backend.reply(1, "添加成功").put("inserted_id", id);
	}

	private Object addAddress(Backend.Request r) throws Exception {
		JSONObject u = b.user(r.get("mobile"));
		if (u == null || r.get("address").isEmpty()) {
			return Backend.reply(0, u == null ? "用户不存在" : "地址不能为空");
		}
		int id = b.nextId();
		u.getJSONArray("address").put(new JSONObject().put("member_address_id", id).put("title", r.get("title"))
				.put("address", r.get("address")).put("longitude", r.get("lon")).put("latitude", r.get("lat")));
		return Backend.reply(1, "添加成功").put("inserted_id", id);
	}

	/** Removes the item whose idField is the request's idField from the user's list. */
	private Object delete(Backend.Request r, String list, String idField) throws Exception {
		JSONObject u = b.user(r.get("mobile"));
		return u != null && Backend.remove(u.getJSONArray(list), idField, r.get(idField)) ? Backend.reply(1, "删除成功")
				: Backend.reply(0, "记录不存在");
	}

	private Object setTracked(Backend.Request r) throws Exception {
		JSONObject u = b.user(r.get("mobile"));
		String t = r.get("is_tracked");
		if (u == null || !("y".equals(t) || "n".equals(t))) {
			return Backend.reply(0, u == null ? "用户不存在" : "参数错误");
		}
		u.put("is_tracked", "y".equals(t) ? "1" : "0");
		return Backend.reply(1, "y".equals(t) ? "位置服务已开启" : "位置服务已关闭");
	}

	private Object getJiFen(Backend.Request r) throws Exception {
		JSONObject u = b.userById(r.get("user_id"));
		return u == null ? Backend.reply(0, "用户不存在") : Backend.reply(1, "").put("jifen", u.optInt("jifen", 0));
	}

	private Object addFeedback(Backend.Request r) throws Exception {
		if (r.get("contents").trim().isEmpty()) {
			return Backend.reply(0, "反馈内容不能为空");
		}
		feedback.add(new JSONObject().put("mobile", r.get("mobile")).put("contents", r.get("contents"))
				.put("inserted", String.valueOf(System.currentTimeMillis() / 1000)));
		return Backend.reply(1, "感谢您的反馈");
	}

	private Object checkVersion(Backend.Request r) throws Exception {
		int current;
		try {
			current = Integer.parseInt(r.get("versioncode"));
		} catch (NumberFormatException e) {
			return Backend.reply(0, "版本号不正确");
		}
		if (latest == null || latest.getInt("version_code") <= current) {
			return Backend.reply(0, "当前已经是最新版本了");
		}
		JSONObject o = Backend.reply(1, "发现新版本");
		for (String k : new String[] { "version_code", "version_name", "description" }) {
			o.put(k, latest.get(k));
		}
		return o;
	}
}
