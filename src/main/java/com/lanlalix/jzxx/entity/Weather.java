/*
 * Read-only weather holder with city, two temperatures, conditions and an image name. Gson sets
 * the fields directly by name, so there are no setters and renaming a field stops it from being
 * filled.
 */
package com.lanlalix.jzxx.entity;

/**
 * 天气信息（天气接口 weatherinfo 节点，由 Gson 按字段名填充）
 */
public class Weather {

	private String city;
	private String temp1;
	private String temp2;
	private String weather;
	private String img1;

	public String getCity() {
		return city;
	}

	public String getTemp1() {
		return temp1;
	}

	public String getTemp2() {
		return temp2;
	}

	public String getWeather() {
		return weather;
	}

	public String getImg1() {
		return img1;
	}
}
