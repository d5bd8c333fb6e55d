/*
 * Serializable location entry for one relative. Latitude and longitude stay strings here and are
 * parsed only when shown on the map.
 */
package com.lanlalix.jzxx.entity;

import java.io.Serializable;

/**
 * 亲人定位条目：编号、昵称、手机号，最近的地址、纬度、经度和时间（都是文本）。
 */
public class Parent implements Serializable {

	private static final long serialVersionUID = 1L;

	private String locationId;
	private String name;
	private String phone;
	private String address;
	/**
	 * These coordinates are decimal strings; the map screen parses them with Double.valueOf, which
	 * fails on an empty or non-numeric value.
	 */
	private String latitude;
	private String longitude;
	private String date;

	public String getLocationId() {
		return locationId;
	}

	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
