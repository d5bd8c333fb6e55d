/*
 * Serializable record of one set of body measures tied to a mobile number: age, height, weight,
 * the two indexXueya readings, indexMaibo, indexRecorder and indexPercent. Every value is boxed,
 * so any of them can be null, meaning not set.
 */
package com.lanlalix.jzxx.entity;

import java.io.Serializable;

public class HealthIndex implements Serializable {

	/**
	 * Not set by either constructor; only setIndexId assigns it.
	 */
	private Integer indexId;
	private String indexMobile;
	private Integer indexAge;
	/**
	 * Boxed Double: using a null value in arithmetic unboxes it and throws NullPointerException.
	 */
	private Double indexHeight;
	private Double indexWeight;
	private Double indexXueyaLower;
	private Double indexXueyaHigh;
	/**
	 * indexAge and indexMaibo are Integer while the other measures are Double, so whole-number and
	 * fractional values are kept in different types.
	 */
	private Integer indexMaibo;
	private Double indexRecorder;
	private Double indexPercent;
	/**
	 * No-argument constructor leaves all fields null.
	 */
	public HealthIndex(){}
	/**
	 * Fills every field except indexId, which stays null until setIndexId is called.
	 */
	public HealthIndex(String indexMobile, Integer indexAge,
			Double indexHeight, Double indexWeight, Double indexXueyaLower,
			Double indexXueyaHigh, Integer indexMaibo, Double indexRecorder,
			Double indexPercent) {
		super();
		this.indexMobile = indexMobile;
		this.indexAge = indexAge;
		this.indexHeight = indexHeight;
		this.indexWeight = indexWeight;
		this.indexXueyaLower = indexXueyaLower;
		this.indexXueyaHigh = indexXueyaHigh;
		this.indexMaibo = indexMaibo;
		this.indexRecorder = indexRecorder;
		this.indexPercent = indexPercent;
	}
	public Integer getIndexId() {
		return indexId;
	}
	public void setIndexId(Integer indexId) {
		this.indexId = indexId;
	}
	public String getIndexMobile() {
		return indexMobile;
	}
	public void setIndexMobile(String indexMobile) {
		this.indexMobile = indexMobile;
	}
	public Integer getIndexAge() {
		return indexAge;
	}
	public void setIndexAge(Integer indexAge) {
		this.indexAge = indexAge;
	}
	public Double getIndexHeight() {
		return indexHeight;
	}
	public void setIndexHeight(Double indexHeight) {
		this.indexHeight = indexHeight;
	}
	public Double getIndexWeight() {
		return indexWeight;
	}
	public void setIndexWeight(Double indexWeight) {
		this.indexWeight = indexWeight;
	}
	public Double getIndexXueyaLower() {
		return indexXueyaLower;
	}
	public void setIndexXueyaLower(Double indexXueyaLower) {
		this.indexXueyaLower = indexXueyaLower;
	}
	public Double getIndexXueyaHigh() {
		return indexXueyaHigh;
	}
	public void setIndexXueyaHigh(Double indexXueyaHigh) {
		this.indexXueyaHigh = indexXueyaHigh;
	}
	public Integer getIndexMaibo() {
		return indexMaibo;
	}
	public void setIndexMaibo(Integer indexMaibo) {
		this.indexMaibo = indexMaibo;
	}
	public Double getIndexRecorder() {
		return indexRecorder;
	}
	public void setIndexRecorder(Double indexRecorder) {
		this.indexRecorder = indexRecorder;
	}
	public Double getIndexPercent() {
		return indexPercent;
	}
	public void setIndexPercent(Double indexPercent) {
		this.indexPercent = indexPercent;
	}
	
	
	
}
