/*
 * Serializable saved address of a member: a numeric id, a title, the address text, and longitude
 * and latitude as strings.
 */
package com.lanlalix.jzxx.entity;

import java.io.Serializable;

public class MemberAddress implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The id is an int, unlike the string ids in most other entities here.
	 */
	private int addressId;
	private String title;
	private String address;
	private String longitude;
	private String latitude;

	public int getAddressId() {
		return addressId;
	}

	public void setAddressId(int addressId) {
		this.addressId = addressId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
}
