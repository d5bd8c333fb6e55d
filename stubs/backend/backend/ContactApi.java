/*
 * Part of the backend stand-in: contacts, contact groups, contact phones and addresses, contact requests,
 * emergency contacts and the invite text (api.php?a=getOptions).
 * A contact belongs to its owner (mobile). Adding a registered user (insert by number or addFromSearch)
 * makes a request: the contact has rel "n" until that user accepts it (acceptConfirm), then both users
 * have each other with rel "y". The owner's login record keeps isContactCount (requests not yet accepted)
 * and emergency_arr (emergency contacts, as Contact&a=getMyEmergency gives them).
 * Replies: {"status":..,"info":..} plus
 *   Contact.getAll (rel / emergency:     data [{contact_id, emergency y/n, group_title, contact_user_id (0: not
 *   only those with that value)          registered), contact_mobile, rel, is_tracked, fullname, avatar_fullpath}]
 *   Contact.search                       data [{user_id, member_id, mobile, fullname, sex, avatar_url}]
 *   Contact.insert / addFromSearch       inserted_contact_id
 *   Contact.isAdded                      contact_id, rel ("" when not a contact), register_user_id (0: none)
 *   Contact.getOne                       data {contact_id, user_id, contact_user_id, contact_member_id, is_user,
 *                                        contact_group_id, emergency, is_top, group_title, member_id, fullname,
 *                                        sex, avatar_url, register_phone_number, rel, is_tracked,
 *                                        phones [{member_phone_id, title, number}],
 *                                        address [{member_address_id, title, address}]}
 *   Contact.getUserByRel                 data [{user_id, mobile, fullname, avatar_url}]: rel n, users asking me;
 *                                        rel y, users I am confirmed with
 *   ContactGroup.getAllByUser            data [{contact_group_id, title}]
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContactApi {

	private final Backend b;
	/** Contacts by contact_id: owner, fullname, mobile, contact_user_id, contact_group_id, rel, emergency, sex,
	 *  avatar_url, phones[], address[]. */
	public final Map<String, JSONObject> contacts = new LinkedHashMap<>();
	/** Groups by contact_group_id: owner, title. */
	public final Map<String, JSONObject> groups = new LinkedHashMap<>();
	/** Options of api.php?a=getOptions. */
	public final Map<String, String> options = new LinkedHashMap<>();

	ContactApi(Backend b) {
		this.b = b;
		options.put("SMS_REG_NEW", "我在用家庭小秘书，邀请你一起用，下载地址：https://m.app.example/jzxx2/index.php?c=Version&a=download");
		b.route("api.getOptions", r -> new JSONObject(options));
		b.route("Contact.getAll", this::getAll);
		b.route("Contact.search", this::search);
		b.route("Contact.insert", r -> add(r.get("mobile"), r.get("phone_number"), r.get("fullname")));
		b.route("Contact.addFromSearch", this::addFromSearch);
		b.route("Contact.isAdded", this::isAdded);
		b.route("Contact.getOne", this::getOne);
		b.route("Contact.updateOne", this::updateOne);
		b.route("Contact.delete", this::delete);
		b.route("Contact.updateAvatar", this::updateAvatar);
		b.route("Contact.getUserByRel", this::getUserByRel);
		b.route("Contact.acceptConfirm", this::acceptConfirm);
		b.route("Contact.saveEmergency", this::saveEmergency);
		b.route("ContactGroup.getAllByUser", this::groups);
		b.route("ContactGroup.insert", this::insertGroup);
		b.route("ContactGroup.update", this::updateGroup);
		b.route("ContactGroup.delete", this::deleteGroup);
		b.route("ContactPhone.addOne", r -> addItem(r, "phones", "member_phone_id", "number", r.get("phone_title"), r.get("phone_number")));
		b.route("ContactPhone.deleteOne", r -> deleteItem(r, "phones", "member_phone_id"));
		b.route("ContactAddress.addOne", r -> addItem(r, "address", "member_address_id", "address", r.get("address_title"), r.get("address")));
		b.route("ContactAddress.deleteOne", r -> deleteItem(r, "address", "member_address_id"));
	}

	/** Owner's contact by id, or null. */
	public synchronized JSONObject contact(String owner, String contactId) {
		JSONObject c = contacts.get(contactId);
		return c != null && c.optString("owner").equals(owner) ? c : null;
	}

	/** Owner's contact with that mobile, or null. */
	public synchronized JSONObject contactByMobile(String owner, String mobile) {
		for (JSONObject c : contacts.values()) {
			if (c.optString("owner").equals(owner) && c.optString("mobile").equals(mobile)) {
				return c;
			}
		}
		return null;
	}

	/** Adds a contact as Contact&a=insert does; returns the reply. */
	public synchronized JSONObject add(String owner, String mobile, String fullname) throws Exception {
		JSONObject me = b.user(owner);
		if (me == null) {
			return Backend.reply(0, "请先登录");
		}
		if (mobile.isEmpty() || mobile.equals(owner)) {
			return Backend.reply(0, "号码不正确");
		}
		if (contactByMobile(owner, mobile) != null) {
			return Backend.reply(0, "该联系人已经添加");
		}
		JSONObject user = b.user(mobile);
		String id = String.valueOf(b.nextId());
		JSONObject c = new JSONObject();
		c.put("contact_id", id);
		c.put("owner", owner);
		c.put("fullname", fullname.isEmpty() && user != null ? user.optString("fullname") : fullname);
		c.put("mobile", mobile);
		c.put("contact_user_id", user == null ? "0" : user.getString("user_id"));
		c.put("contact_group_id", "0");
		c.put("rel", "n");
		c.put("emergency", "n");
		c.put("sex", user == null ? "" : user.optString("sex"));
		c.put("avatar_url", "");
		JSONObject phone = new JSONObject().put("member_phone_id", b.nextId()).put("title", "手机").put("number", mobile);
		c.put("phones", new JSONArray().put(phone));
		c.put("address", new JSONArray());
		contacts.put(id, c);
		if (user != null) {
			count(user, 1);
		}
		return Backend.reply(1, "添加成功").put("inserted_contact_id", id);
	}

	private Object addFromSearch(Backend.Request r) throws Exception {
		JSONObject user = b.userById(r.get("contact_user_id"));
		if (user == null) {
			return Backend.reply(0, "用户不存在");
		}
		return add(r.get("mobile"), user.getString("mobile"), "");
	}

	private synchronized Object getAll(Backend.Request r) throws Exception {
		JSONArray data = new JSONArray();
		for (JSONObject c : contacts.values()) {
			if (c.getString("owner").equals(r.get("mobile")) && (r.get("rel").isEmpty() || c.getString("rel").equals(r.get("rel")))
					&& (r.get("emergency").isEmpty() || c.getString("emergency").equals(r.get("emergency")))) {
				JSONObject user = b.user(c.getString("mobile"));
				data.put(new JSONObject().put("contact_id", c.getString("contact_id"))
						.put("emergency", c.getString("emergency"))
						.put("group_title", groupTitle(c))
						.put("contact_user_id", c.getString("contact_user_id"))
						.put("contact_mobile", c.getString("mobile"))
						.put("rel", c.getString("rel"))
						.put("is_tracked", Backend.tracked(user))
						.put("fullname", c.getString("fullname"))
						.put("avatar_fullpath", avatar(c)));
			}
		}
		return data.length() == 0 ? Backend.reply(0, "暂无联系人") : Backend.reply(1, "").put("data", data);
	}

	private Object search(Backend.Request r) throws Exception {
		String keyword = r.get("keyword");
		JSONArray data = new JSONArray();
		for (JSONObject u : b.users.values()) {
			String mobile = u.getString("mobile");
			if (!mobile.equals(r.get("mobile")) && !keyword.isEmpty()
					&& (mobile.contains(keyword) || u.optString("fullname").contains(keyword))) {
				data.put(new JSONObject().put("user_id", u.getString("user_id"))
						.put("member_id", u.getString("member_id"))
						.put("mobile", mobile)
						.put("fullname", u.optString("fullname"))
						.put("sex", u.optString("sex"))
						.put("avatar_url", u.optString("avatar_url")));
			}
		}
		return data.length() == 0 ? Backend.reply(0, "没有查询到用户") : Backend.reply(1, "").put("data", data);
	}

	private synchronized Object isAdded(Backend.Request r) throws Exception {
		if (b.user(r.get("mobile")) == null) {
			return Backend.reply(0, "请先登录");
		}
		JSONObject c = contactByMobile(r.get("mobile"), r.get("phone_number"));
		JSONObject user = b.user(r.get("phone_number"));
		return Backend.reply(1, c == null ? "未添加" : "已添加")
				.put("contact_id", c == null ? "" : c.getString("contact_id"))
				.put("rel", c == null ? "" : c.getString("rel"))
				.put("register_user_id", user == null ? "0" : user.getString("user_id"));
	}

	private synchronized Object getOne(Backend.Request r) throws Exception {
		JSONObject c = contact(r.get("mobile"), r.get("contact_id"));
		if (c == null) {
			return Backend.reply(0, "联系人不存在");
		}
		JSONObject me = b.user(r.get("mobile"));
		JSONObject user = b.user(c.getString("mobile"));
		JSONObject d = new JSONObject();
		d.put("contact_id", c.getString("contact_id"));
		d.put("user_id", me.getString("user_id"));
		d.put("member_id", me.getString("member_id"));
		d.put("contact_user_id", c.getString("contact_user_id"));
		d.put("contact_member_id", user == null ? "0" : user.getString("member_id"));
		d.put("is_user", user == null ? "n" : "y");
		d.put("contact_group_id", c.getString("contact_group_id"));
		d.put("group_title", groupTitle(c));
		d.put("emergency", c.getString("emergency"));
		d.put("is_top", "n");
		d.put("fullname", c.getString("fullname"));
		d.put("sex", c.getString("sex"));
		d.put("avatar_url", avatar(c));
		d.put("register_phone_number", c.getString("mobile"));
		d.put("rel", c.getString("rel"));
		d.put("is_tracked", Backend.tracked(user));
		d.put("phones", c.getJSONArray("phones"));
		d.put("address", c.getJSONArray("address"));
		return Backend.reply(1, "").put("data", d);
	}

	private synchronized Object updateOne(Backend.Request r) throws Exception {
		JSONObject c = contact(r.get("mobile"), r.get("contact_id"));
		if (c == null) {
			return Backend.reply(0, "联系人不存在");
		}
		String group = r.get("contact_group_id");
		if (!group.equals("0") && group(r.get("mobile"), group) == null) {
			return Backend.reply(0, "分组不存在");
		}
		c.put("contact_group_id", group);
		if (!r.get("fullname").isEmpty()) {
			c.put("fullname", r.get("fullname"));
		}
		if (!r.get("sex").isEmpty()) {
			c.put("sex", r.get("sex"));
		}
		syncEmergency(r.get("mobile"));
		return Backend.reply(1, "修改成功");
	}

	private synchronized Object delete(Backend.Request r) throws Exception {
		JSONObject c = contact(r.get("mobile"), r.get("contact_id"));
		if (c == null) {
			return Backend.reply(0, "联系人不存在");
		}
		contacts.remove(c.getString("contact_id"));
		JSONObject user = b.user(c.getString("mobile"));
		if (user != null && c.getString("rel").equals("n")) {
			count(user, -1);
		}
		syncEmergency(r.get("mobile"));
		return Backend.reply(1, "删除成功");
	}

	private synchronized Object updateAvatar(Backend.Request r) throws Exception {
		JSONObject c = contact(r.get("mobile"), r.get("contact_id"));
		if (c == null || r.fileBytes == null) {
			return Backend.reply(0, c == null ? "联系人不存在" : "没有上传图片");
		}
		String path = "/jzxx2/upload/contact/" + c.getString("contact_id") + ".jpg";
		b.files.put(path, r.fileBytes);
		c.put("avatar_url", "https://img.example" + path);
		syncEmergency(r.get("mobile"));
		return Backend.reply(1, "头像已更新");
	}

	private synchronized Object getUserByRel(Backend.Request r) throws Exception {
		JSONObject me = b.user(r.get("mobile"));
		JSONArray data = new JSONArray();
		for (JSONObject c : contacts.values()) {
			JSONObject user = b.user(c.getString("owner"));
			if (me != null && user != null && c.getString("mobile").equals(r.get("mobile")) && c.getString("rel").equals(r.get("rel"))) {
				data.put(new JSONObject().put("user_id", user.getString("user_id"))
						.put("mobile", user.getString("mobile"))
						.put("fullname", user.optString("fullname"))
						.put("avatar_url", user.optString("avatar_url")));
			}
		}
		return data.length() == 0 ? Backend.reply(0, "暂无数据") : Backend.reply(1, "").put("data", data);
	}

	private synchronized Object acceptConfirm(Backend.Request r) throws Exception {
		JSONObject me = b.user(r.get("mobile"));
		JSONObject asker = b.userById(r.get("user_id"));
		JSONObject c = asker == null ? null : contactByMobile(asker.getString("mobile"), r.get("mobile"));
		if (me == null || c == null || !c.getString("rel").equals("n")) {
			return Backend.reply(0, "没有该联系人请求");
		}
		c.put("rel", "y");
		count(me, -1);
		JSONObject mine = contactByMobile(r.get("mobile"), asker.getString("mobile"));
		if (mine == null) {
			String id = add(r.get("mobile"), asker.getString("mobile"), "").getString("inserted_contact_id");
			mine = contacts.get(id);
			count(asker, -1);
		} else if (mine.getString("rel").equals("n")) {
			count(asker, -1);
		}
		mine.put("rel", "y");
		return Backend.reply(1, "已同意");
	}

	private synchronized Object saveEmergency(Backend.Request r) throws Exception {
		String owner = r.get("mobile");
		if (b.user(owner) == null) {
			return Backend.reply(0, "请先登录");
		}
		List<String> ids = new ArrayList<>();
		for (String id : r.get("contact_id").split(",")) {
			if (!id.isEmpty()) {
				if (contact(owner, id) == null) {
					return Backend.reply(0, "联系人不存在");
				}
				ids.add(id);
			}
		}
		for (JSONObject c : contacts.values()) {
			if (c.getString("owner").equals(owner)) {
				c.put("emergency", ids.contains(c.getString("contact_id")) ? "y" : "n");
			}
		}
		syncEmergency(owner);
		return Backend.reply(1, "监护人设置成功");
	}

	private synchronized Object groups(Backend.Request r) throws Exception {
		JSONArray data = new JSONArray();
		for (Map.Entry<String, JSONObject> g : groups.entrySet()) {
			if (g.getValue().getString("owner").equals(r.get("mobile"))) {
				data.put(new JSONObject().put("contact_group_id", g.getKey()).put("title", g.getValue().getString("title")));
			}
		}
		return Backend.reply(1, "").put("data", data);
	}

	private synchronized Object insertGroup(Backend.Request r) throws Exception {
		if (b.user(r.get("mobile")) == null || r.get("title").trim().isEmpty()) {
			return Backend.reply(0, "组名不能为空");
		}
		addGroup(r.get("mobile"), r.get("title"));
		return Backend.reply(1, "保存成功");
	}

	/** Adds a group of the owner; returns its contact_group_id. */
	public synchronized String addGroup(String owner, String title) throws Exception {
		String id = String.valueOf(b.nextId());
		groups.put(id, new JSONObject().put("owner", owner).put("title", title));
		return id;
	}

	private synchronized Object updateGroup(Backend.Request r) throws Exception {
		JSONObject g = group(r.get("mobile"), r.get("contact_group_id"));
		if (g == null || r.get("title").trim().isEmpty()) {
			return Backend.reply(0, g == null ? "分组不存在" : "组名不能为空");
		}
		g.put("title", r.get("title"));
		return Backend.reply(1, "更新成功");
	}

	private synchronized Object deleteGroup(Backend.Request r) throws Exception {
		if (group(r.get("mobile"), r.get("contact_group_id")) == null) {
			return Backend.reply(0, "分组不存在");
		}
		groups.remove(r.get("contact_group_id"));
		for (JSONObject c : contacts.values()) {
			if (c.getString("contact_group_id").equals(r.get("contact_group_id"))) {
				c.put("contact_group_id", "0");
			}
		}
		syncEmergency(r.get("mobile"));
		return Backend.reply(1, "删除成功");
	}

	private synchronized Object addItem(Backend.Request r, String list, String idField, String valueField, String title, String value)
			throws Exception {
		JSONObject c = contact(r.get("mobile"), r.get("contact_id"));
		if (c == null || value.trim().isEmpty()) {
			return Backend.reply(0, c == null ? "联系人不存在" : "内容不能为空");
		}
		c.getJSONArray(list).put(new JSONObject().put(idField, b.nextId()).put("title", title).put(valueField, value));
		return Backend.reply(1, "添加成功");
	}

	private synchronized Object deleteItem(Backend.Request r, String list, String idField) throws Exception {
		JSONObject c = contact(r.get("mobile"), r.get("contact_id"));
		if (c == null || !Backend.remove(c.getJSONArray(list), idField, r.get(idField))) {
			return Backend.reply(0, c == null ? "联系人不存在" : "该项不存在");
		}
		return Backend.reply(1, "删除成功");
	}

	/** Rewrites the owner's emergency_arr (login record, Contact&a=getMyEmergency) from the contacts. */
	private void syncEmergency(String owner) throws Exception {
		JSONObject me = b.user(owner);
		if (me == null) {
			return;
		}
		JSONArray arr = new JSONArray();
		for (JSONObject c : contacts.values()) {
			if (c.getString("owner").equals(owner) && c.getString("emergency").equals("y")) {
				arr.put(new JSONObject().put("contact_id", c.getString("contact_id"))
						.put("contact_user_id", c.getString("contact_user_id"))
						.put("contact_group_id", c.getString("contact_group_id"))
						.put("avatar_url", avatar(c))
						.put("fullname", c.getString("fullname"))
						.put("sex", c.getString("sex")));
			}
		}
		me.put("emergency_arr", arr);
	}

	/** Changes the user's isContactCount (requests not yet accepted) by delta. */
	private static void count(JSONObject user, int delta) throws Exception {
		int n = Integer.parseInt(user.optString("isContactCount", "0")) + delta;
		user.put("isContactCount", String.valueOf(Math.max(n, 0)));
	}

	private JSONObject group(String owner, String groupId) {
		JSONObject g = groups.get(groupId);
		return g != null && g.optString("owner").equals(owner) ? g : null;
	}

	private String groupTitle(JSONObject c) throws Exception {
		JSONObject g = groups.get(c.getString("contact_group_id"));
		return g == null ? "" : g.getString("title");
	}

	/** The contact's own avatar, else the registered user's. */
	private String avatar(JSONObject c) throws Exception {
		JSONObject user = b.user(c.getString("mobile"));
		return !c.getString("avatar_url").isEmpty() || user == null ? c.getString("avatar_url") : user.optString("avatar_url");
	}
}
