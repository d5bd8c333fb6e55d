/*
 * Serializable pair of a contact group's id and its title, which the group list displays.
 */
package com.lanlalix.jzxx.entity;

import java.io.Serializable;

/**
 * 联系人分组
 */
public class ContactGroup implements Serializable {
	/**
	 * A fixed serialVersionUID keeps saved or passed instances readable while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String groupId;
	private String title;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
