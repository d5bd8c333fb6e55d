/*
 * Serializable, flat record of one contact as text fields: ids, flags, group title, name, sex and
 * avatar link, with the contact's phone and address lists attached. Every scalar, ids and flags
 * included, is a String, so callers parse or compare values themselves; nothing here converts or
 * validates them. Several fields are declared after their accessors, which Java allows, so their
 * position does not affect the getters and setters.
 */
package com.lanlalix.jzxx.entity;

import java.io.Serializable;
import java.util.List;

public class ContactInfoData implements Serializable {
	private static final long serialVersionUID = 1L;

	private String is_tracked;
	public String getIs_tracked() {
		return is_tracked;
	}
	public void setIs_tracked(String is_tracked) {
		this.is_tracked = is_tracked;
	}
	public String getRel() {
		return rel;
	}

	public void setRel(String rel) {
		this.rel = rel;
	}

	private String rel;
	private String register_phone_number;

	public String getRegister_phone_number() {
		return register_phone_number;
	}

	public void setRegister_phone_number(String register_phone_number) {
		this.register_phone_number = register_phone_number;
	}

	/**
	 * Ids are stored as strings, so an absent id is null and a present one is whatever text was
	 * set, not a parsed number.
	 */
	private String contact_id;
	private String user_id;
	private String contact_user_id;
	private String contact_member_id;
	/**
	 * Flag fields such as is_user, emergency and is_top hold text; the values they may take are
	 * not fixed in this class.
	 */
	private String is_user;
	private String contact_group_id;
	private String emergency;
	private String is_top;
	private String group_title;
	private String member_id;
	private String fullname;
	private String sex;
	private String avatar_url;

	public String getContact_id() {
		return contact_id;
	}
	public void setContact_id(String contact_id) {
		this.contact_id = contact_id;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getContact_user_id() {
		return contact_user_id;
	}
	public void setContact_user_id(String contact_user_id) {
		this.contact_user_id = contact_user_id;
	}
	public String getContact_member_id() {
		return contact_member_id;
	}
	public void setContact_member_id(String contact_member_id) {
		this.contact_member_id = contact_member_id;
	}
	public String getIs_user() {
		return is_user;
	}
	public void setIs_user(String is_user) {
		this.is_user = is_user;
	}
	public String getContact_group_id() {
		return contact_group_id;
	}
	public void setContact_group_id(String contact_group_id) {
		this.contact_group_id = contact_group_id;
	}
	public String getEmergency() {
		return emergency;
	}
	public void setEmergency(String emergency) {
		this.emergency = emergency;
	}
	public String getIs_top() {
		return is_top;
	}
	public void setIs_top(String is_top) {
		this.is_top = is_top;
	}
	public String getGroup_title() {
		return group_title;
	}
	public void setGroup_title(String group_title) {
		this.group_title = group_title;
	}
	public String getMember_id() {
		return member_id;
	}
	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}
	public String getFullname() {
		return fullname;
	}
	public void setFullname(String fullname) {
		this.fullname = fullname;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getAvatar_url() {
		return avatar_url;
	}
	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}
	public List<MemberPhone> getPhones() {
		return phones;
	}
	public void setPhones(List<MemberPhone> phones) {
		this.phones = phones;
	}
	public List<MemberAddress> getAddress() {
		return address;
	}
	public void setAddress(List<MemberAddress> address) {
		this.address = address;
	}
	/**
	 * Both lists start null and are replaced whole by their setters; the getters return the stored
	 * list itself, so changes made through it show in this object.
	 */
	private List<MemberPhone> phones;
	private List<MemberAddress> address;
}
