/*
 * Holds the message text of one advert; it cannot be changed once created.
 */
package com.lanlalix.jzxx.adv;

/**
 * 一条广告：标题栏显示的文字
 */
public class Adv {

	private String message;

	public Adv(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
