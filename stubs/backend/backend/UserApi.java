/*
 * Part of the backend stand-in: accounts (login, logout, registration, passwords) and SMS codes.
 * Codes are not sent anywhere: each is kept and printed as "SMS <mobile> <code>".
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserApi {

	private final Backend b;
	private final SecureRandom random = new SecureRandom();
	/** Last code sent, by mobile + " " + type. */
	public final Map<String, String> codes = new ConcurrentHashMap<>();

	UserApi(Backend b) {
		this.b = b;
		b.route("User.login", this::login);
		b.route("User.logout", r -> Backend.reply(b.user(r.get("mobile")) != null ? 1 : 0, "退出"));
		b.route("User.validateMobile", r -> Backend.reply(b.user(r.get("mobile")) == null ? 1 : 0,
				b.user(r.get("mobile")) == null ? "号码可用" : "号码已注册"));
		b.route("Sms.send", this::send);
		b.route("Sms.chk", this::check);
		b.route("User.register", this::register);
		b.route("User.resetPassword", this::resetPassword);
		b.route("User.changePassword", this::changePassword);
	}

	/** Creates a user as registration does; returns its record. */
	public JSONObject addUser(String mobile, String password, String fullname) throws Exception {
		String now = String.valueOf(System.currentTimeMillis() / 1000);
		JSONObject u = new JSONObject();
		int id = b.nextId();
		u.put("user_id", String.valueOf(id));
		u.put("member_id", String.valueOf(id));
		u.put("mobile", mobile);
		u.put("password", password);
		u.put("fullname", fullname);
		u.put("sex", "m");
		u.put("email", "");
		u.put("last_login_time", now);
		u.put("last_login_ip", "127.0.0.1");
		u.put("enabled", "1");
		u.put("inserted", now);
		u.put("updated", now);
		u.put("is_tracked", "1");
		u.put("isContactCount", "0");
		u.put("avatar_savepath", "");
		u.put("avatar_url", "");
		u.put("address", new JSONArray());
		u.put("phones", new JSONArray());
		u.put("emergency_arr", new JSONArray());
		b.users.put(mobile, u);
		return u;
	}

	private Object login(Backend.Request r) throws Exception {
		JSONObject u = b.user(r.get("mobile"));
		if (u == null || !u.getString("password").equals(r.get("password"))) {
			return Backend.reply(0, "手机号码或密码错误");
		}
		u.put("last_login_time", String.valueOf(System.currentTimeMillis() / 1000));
		List<LocationApi.Point> track = b.locationApi.points.getOrDefault(r.get("mobile"), List.of());
		u.put("location_first_timestamp", track.isEmpty() ? "0" : String.valueOf(track.get(0).time / 1000));
		u.put("location_last_timestamp", track.isEmpty() ? "0" : String.valueOf(track.get(track.size() - 1).time / 1000));
		return Backend.reply(1, "登录成功").put("record", u);
	}

	private Object send(Backend.Request r) throws Exception {
		String mobile = r.get("mobile");
		if (mobile.length() != 11) {
			return Backend.reply(2, "手机号码不正确").put("msg", "手机号码不正确");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(mobile + " " + r.get("type"), code);
		System.out.println("SMS " + mobile + " " + code);
		return Backend.reply(1, "短信已发送");
	}

	private Object check(Backend.Request r) throws Exception {
		String mobile = r.get("mobile");
		String code = codes.get(mobile + " " + r.get("type"));
		if (code == null || !code.equals(r.get("verify_code"))) {
			return Backend.reply(0, "验证码不正确");
		}
		return Backend.reply(1, "验证通过").put("md5_sign", sign(mobile, r.get("type"), code));
	}

	/** True when verify_code is the last code for the mobile and type and md5_sign is the one Sms.chk gave. */
	private boolean signed(Backend.Request r, String type) {
		String code = codes.get(r.get("mobile") + " " + type);
		return code != null && code.equals(r.get("verify_code"))
				&& sign(r.get("mobile"), type, code).equals(r.get("md5_sign"));
	}

	private Object register(Backend.Request r) throws Exception {
		if (b.user(r.get("mobile")) != null) {
			return Backend.reply(0, "该号码已注册");
		}
		if (!signed(r, "user_register")) {
			return Backend.reply(0, "验证码不正确");
		}
		addUser(r.get("mobile"), r.get("password"), r.get("fullname"));
		codes.remove(r.get("mobile") + " user_register");
		return Backend.reply(1, "注册成功");
	}

	private Object resetPassword(Backend.Request r) throws Exception {
		JSONObject u = b.user(r.get("mobile"));
		if (u == null || !signed(r, "user_lostpwd")) {
			return Backend.reply(0, "验证码不正确");
		}
		u.put("password", r.get("new_password"));
		codes.remove(r.get("mobile") + " user_lostpwd");
		return Backend.reply(1, "密码已重置");
	}

	private Object changePassword(Backend.Request r) throws Exception {
		JSONObject u = b.user(r.get("mobile"));
		if (u == null || !u.getString("password").equals(r.get("old_password"))) {
			return Backend.reply(0, "原密码不正确");
		}
		u.put("password", r.get("new_password"));
		return Backend.reply(1, "密码修改成功");
	}

	private static String sign(String mobile, String type, String code) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest((mobile + type + code).getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
