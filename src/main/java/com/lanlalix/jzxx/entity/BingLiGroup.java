/*
 * Holds a named group with a phone number and a list of BingLiGroupItem entries, and reports its
 * size as the current number of items rather than a count kept apart.
 */
package com.lanlalix.jzxx.entity;

import java.util.List;

public class BingLiGroup {
	
	private Integer bingliId;
	private String bingliName;
	
	private String phoneNumber;
	
	public BingLiGroup(){}

	private List<BingLiGroupItem> items;
	
	private int size;
	
	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public BingLiGroup(Integer bingliId, String bingliName, String phoneNumber,
			List<BingLiGroupItem> items, int size) {
		super();
		this.bingliId = bingliId;
		this.bingliName = bingliName;
		this.phoneNumber = phoneNumber;
		this.items = items;
		this.size = size;
	}

	public String getBingliName() {
		return bingliName;
	}

	public void setBingliName(String bingliName) {
		this.bingliName = bingliName;
	}

	public List<BingLiGroupItem> getItems() {
		return items;
	}

	public void setItems(List<BingLiGroupItem> items) {
		this.items = items;
	}

	/**
	 * Counts the list on every call, so the result follows later changes to items; a null list
	 * gives 0.
	 */
	public int getSize() {
		return items==null?0:items.size();
	}

	/**
	 * The argument is ignored; the field is recomputed from items instead.
	 */
	public void setSize(int size) {
		this.size = items==null?0:items.size();;
	}

	public Integer getBingliId() {
		return bingliId;
	}

	public void setBingliId(Integer bingliId) {
		this.bingliId = bingliId;
	}
	
}
