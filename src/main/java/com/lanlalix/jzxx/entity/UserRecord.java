/*
 * Serializable bundle of what is known about one user: the UserEntity, its Member, lists of
 * emergent contacts, addresses and phones, a contact count kept as text, and first and last
 * location timestamps as strings. It has only the default constructor, so every field starts null
 * and is filled by setters.
 */
package com.lanlalix.jzxx.entity;

import java.io.Serializable;
import java.util.List;

public class UserRecord implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Timestamps are text, so ordering or comparing them depends on their string format.
	 */
	private String location_first_timestamp;
	private String location_last_timestamp;
	/**
	 * A count stored as a String; it has to be parsed before any arithmetic.
	 */
	private String isContactCount;
	/**
	 * Lists are held by reference, and the getters hand back the same list.
	 */
	private List<EmergentContant> listEmergentContants;
	private List<MemberAddress> listaddr;
	private List<MemberPhone> listphone;
	
	private UserEntity user;
	private Member member;
	
	
	
	
	public String getLocation_first_timestamp() {
		return location_first_timestamp;
	}

	public void setLocation_first_timestamp(String location_first_timestamp) {
		this.location_first_timestamp = location_first_timestamp;
	}

	public String getLocation_last_timestamp() {
		return location_last_timestamp;
	}

	public void setLocation_last_timestamp(String location_last_timestamp) {
		this.location_last_timestamp = location_last_timestamp;
	}

	public String getIsContactCount() {
		return isContactCount;
	}

	public void setIsContactCount(String isContactCount) {
		this.isContactCount = isContactCount;
	}

	public List<EmergentContant> getListEmergentContants() {
		return listEmergentContants;
	}

	public void setListEmergentContants(List<EmergentContant> listEmergentContants) {
		this.listEmergentContants = listEmergentContants;
	}

	public UserEntity getUser() {
		return user;
	}

	public void setUser(UserEntity user) {
		this.user = user;
	}

	public Member getMember() {
		return member;
	}

	public void setMember(Member member) {
		this.member = member;
	}

	public List<MemberAddress> getListaddr() {
		return listaddr;
	}

	public void setListaddr(List<MemberAddress> listaddr) {
		this.listaddr = listaddr;
	}

	public List<MemberPhone> getListphone() {
		return listphone;
	}

	public void setListphone(List<MemberPhone> listphone) {
		this.listphone = listphone;
	}


}
