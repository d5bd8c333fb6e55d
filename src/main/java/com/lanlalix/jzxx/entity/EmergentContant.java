/*
 * Serializable record of one emergency contact: its ids, avatar address, full name and sex, all
 * kept as strings.
 */
package com.lanlalix.jzxx.entity;

import java.io.Serializable;

public class EmergentContant implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The ids are strings as received; contact_id is the value kept in Setting.list for chosen
	 * contacts.
	 */
	private String contact_id;
	private String contact_user_id;
	private String contact_group_id;
	private String avatar_url;
	private String fullname;
	private String sex;

	public String getContact_id() {
		return contact_id;
	}

	public void setContact_id(String contact_id) {
		this.contact_id = contact_id;
	}

	public void setContact_user_id(String contact_user_id) {
		this.contact_user_id = contact_user_id;
	}

	public void setContact_group_id(String contact_group_id) {
		this.contact_group_id = contact_group_id;
	}

	public String getAvatar_url() {
		return avatar_url;
	}

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}
}
