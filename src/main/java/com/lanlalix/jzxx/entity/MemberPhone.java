/*
 * Serializable phone entry of a member: an int id, a title and the number, shown as a row by
 * MemberAdapter.
 */
package com.lanlalix.jzxx.entity;

import java.io.Serializable;

public class MemberPhone implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * MemberAdapter displays title and number; the id is not shown.
	 */
	private int phoneId;
	private String title;
	private String number;

	public int getPhoneId() {
		return phoneId;
	}

	public void setPhoneId(int phoneId) {
		this.phoneId = phoneId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
}
