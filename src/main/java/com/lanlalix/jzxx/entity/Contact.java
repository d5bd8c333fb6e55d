/*
 * Serializable holder linking a user to a Member, a ContactGroup and flags for emergency and
 * active state, plus flat text fields for group title, mobile, relation and tracking. The
 * constructor fills only the linked objects, ids, flags and message count; the text fields are set
 * through setters.
 */
package com.lanlalix.jzxx.entity;

import java.io.Serializable;

public class Contact implements Serializable {
	private static final long serialVersionUID = 1L;

	private String group_title;
	private String mobile;
	/**
	 * Starts as an empty string, so getRel returns non-null unless setRel is given null.
	 */
	private String rel ="";
	private String is_tracked;

	private Integer contactId;
	private Integer userId;
	/**
	 * Serializing a Contact also serializes this Member and the group, so both referenced objects
	 * must be serializable for it to succeed.
	 */
	private Member member;

	private ContactGroup group;

	/**
	 * Accessors are isEmergency and setEmergency, so bean introspection sees a property named
	 * emergency; the same pattern gives actived for isActived.
	 */
	private boolean isEmergency;

	private boolean isActived;

	/**
	 * Boxed, so it stays null when the no-argument constructor is used.
	 */
	private Integer msgCounts;

	public Contact() {
	}

	public Contact(Integer contactId, Integer userId, Member member,
			ContactGroup group, boolean isEmergency, boolean isActived,
			Integer msgCounts) {
		this.contactId = contactId;
		this.userId = userId;
		this.member = member;
		this.group = group;
		this.isEmergency = isEmergency;
		this.isActived = isActived;
		this.msgCounts = msgCounts;
	}

	
	
	
	public String getGroup_title() {
		return group_title;
	}

	public void setGroup_title(String group_title) {
		this.group_title = group_title;
	}

	public String getRel() {
		return rel;
	}




	public String getIs_tracked() {
		return is_tracked;
	}

	public void setIs_tracked(String is_tracked) {
		this.is_tracked = is_tracked;
	}

	public void setRel(String rel) {
		this.rel = rel;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public Integer getContactId() {
		return contactId;
	}

	public void setContactId(Integer contactId) {
		this.contactId = contactId;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public Member getMember() {
		return member;
	}

	public void setMember(Member member) {
		this.member = member;
	}

	public ContactGroup getGroup() {
		return group;
	}

	public void setGroup(ContactGroup group) {
		this.group = group;
	}

	public boolean isEmergency() {
		return isEmergency;
	}

	public void setEmergency(boolean isEmergency) {
		this.isEmergency = isEmergency;
	}

	public boolean isActived() {
		return isActived;
	}

	public void setActived(boolean isActived) {
		this.isActived = isActived;
	}

	public Integer getMsgCounts() {
		return msgCounts;
	}

	public void setMsgCounts(Integer msgCounts) {
		this.msgCounts = msgCounts;
	}

}
