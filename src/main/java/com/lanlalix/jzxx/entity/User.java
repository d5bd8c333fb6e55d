/*
 * Basic user record with an int id, phone number, nickname and sex; only the id can be read back.
 */
package com.lanlalix.jzxx.entity;

public class User {

	private int userId;
	private String phoneNum;
	private String nickName;
	private String sex;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}
}
