/*
 * Plain holder for one entry of a BingLiGroup: an id plus hospital and time, both kept as strings
 * with no parsing or format check.
 */
package com.lanlalix.jzxx.entity;

public class BingLiGroupItem {

	
	private Integer bingliId;
	private String bingliHospital;
	private String bingliTime;
	/**
	 * No-argument constructor leaves every field null until the setters fill it.
	 */
	public BingLiGroupItem(){}
	
	public BingLiGroupItem(Integer bingliId, String bingliHospital,
			String bingliTime) {
		super();
		this.bingliId = bingliId;
		this.bingliHospital = bingliHospital;
		this.bingliTime = bingliTime;
	}
	
	public Integer getBingliId() {
		return bingliId;
	}
	public void setBingliId(Integer bingliId) {
		this.bingliId = bingliId;
	}
	public String getBingliHospital() {
		return bingliHospital;
	}
	public void setBingliHospital(String bingliHospital) {
		this.bingliHospital = bingliHospital;
	}
	public String getBingliTime() {
		return bingliTime;
	}
	public void setBingliTime(String bingliTime) {
		this.bingliTime = bingliTime;
	};
	
	
	
}
