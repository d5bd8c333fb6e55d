/*
 * Holds one phone number with its verification code and its inserted and expiry times, all as
 * plain strings, so no expiry check happens in this class.
 */
package com.lanlalix.jzxx.entity;

public class VerifyCode {
    
	private String phoneNnumber;
	private String verifyCode;
	private String inserted;
	/**
	 * Text, not a date; comparing it with the current time needs parsing first.
	 */
	private String expireTime;
	public String getPhoneNnumber() {
		return phoneNnumber;
	}
	public void setPhoneNnumber(String phoneNnumber) {
		this.phoneNnumber = phoneNnumber;
	}
	public String getVerifyCode() {
		return verifyCode;
	}
	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}
	public String getInserted() {
		return inserted;
	}
	public void setInserted(String inserted) {
		this.inserted = inserted;
	}
	public String getExpireTime() {
		return expireTime;
	}
	public void setExpireTime(String expireTime) {
		this.expireTime = expireTime;
	}
}
