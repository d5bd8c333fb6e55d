/*
 * One reminder with an int id, a date-time text, a range type, the content and the sender's name.
 */
package com.lanlalix.jzxx.entity;

public class Remind {

	/**
	 * Field names follow underscore keys, and the id is an int here while the reminder list entity
	 * keeps it as a string.
	 */
	private int remind_id;
	private String datetime_str;
	private String range_type;
	private String content;
	private String from_user_name;

	public int getRemind_id() {
		return remind_id;
	}

	public void setRemind_id(int remind_id) {
		this.remind_id = remind_id;
	}

	public String getDatetime_str() {
		return datetime_str;
	}

	public void setDatetime_str(String datetime_str) {
		this.datetime_str = datetime_str;
	}

	public String getRange_type() {
		return range_type;
	}

	public void setRange_type(String range_type) {
		this.range_type = range_type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFrom_user_name() {
		return from_user_name;
	}

	public void setFrom_user_name(String from_user_name) {
		this.from_user_name = from_user_name;
	}
}
