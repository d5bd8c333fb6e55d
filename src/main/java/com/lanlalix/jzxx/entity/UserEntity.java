/*
 * Serializable account record with fields named after the server's keys. Every value is a string,
 * including ids, times, the login address and the status flags, and several fields can be set but
 * have no getter.
 */
package com.lanlalix.jzxx.entity;

import java.io.Serializable;

public class UserEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * user_id, mobile and email can be read back; the other fields are only set here.
	 */
	private String user_id;
	private String mobile;
	private String password;
	private String member_id;
	private String email;
	/**
	 * Login time and address are kept as the raw strings received.
	 */
	private String last_login_time;
	private String last_login_ip;
	private String enabled;
	private String inserted;
	private String updated;
	private String tracked;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setLast_login_time(String last_login_time) {
		this.last_login_time = last_login_time;
	}

	public void setLast_login_ip(String last_login_ip) {
		this.last_login_ip = last_login_ip;
	}

	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}

	public void setInserted(String inserted) {
		this.inserted = inserted;
	}

	public void setUpdated(String updated) {
		this.updated = updated;
	}

	public void setTracked(String tracked) {
		this.tracked = tracked;
	}
}
