/*
 * One reminder in the list as the server returns it: content and time, sender and receiver avatar,
 * name and mobile, loop type, message type, id and an sms field. All values are strings.
 */
package com.lanlalix.jzxx.entity;

/**
 * 提醒列表中的一条提醒（服务器返回的字段）
 */
public class Remindentity {

	/**
	 * Field names match the server's keys; some fields can only be set, with no getter in this
	 * class.
	 */
	private String content;
	private String datetime_str;
	private String from_avatar;
	private String from_fullname;
	private String from_mobile;
	private String loop_type;
	private String msg_type;
	/**
	 * The id is a string here, unlike the int remind_id in Remind.
	 */
	private String remind_id;
	private String sms;
	private String to_avatar;
	private String to_fullname;
	private String to_mobile;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDatetime_str() {
		return datetime_str;
	}

	public void setDatetime_str(String datetime_str) {
		this.datetime_str = datetime_str;
	}

	public String getFrom_avatar() {
		return from_avatar;
	}

	public void setFrom_avatar(String from_avatar) {
		this.from_avatar = from_avatar;
	}

	public void setFrom_fullname(String from_fullname) {
		this.from_fullname = from_fullname;
	}

	public void setFrom_mobile(String from_mobile) {
		this.from_mobile = from_mobile;
	}

	public String getLoop_type() {
		return loop_type;
	}

	public void setLoop_type(String loop_type) {
		this.loop_type = loop_type;
	}

	public void setMsg_type(String msg_type) {
		this.msg_type = msg_type;
	}

	public void setRemind_id(String remind_id) {
		this.remind_id = remind_id;
	}

	public String getSms() {
		return sms;
	}

	public void setSms(String sms) {
		this.sms = sms;
	}

	public void setTo_avatar(String to_avatar) {
		this.to_avatar = to_avatar;
	}

	public String getTo_fullname() {
		return to_fullname;
	}

	public void setTo_fullname(String to_fullname) {
		this.to_fullname = to_fullname;
	}

	public void setTo_mobile(String to_mobile) {
		this.to_mobile = to_mobile;
	}
}
