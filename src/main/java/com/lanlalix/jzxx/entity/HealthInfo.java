/*
 * Serializable record of one health item sent from one user to another: sender and receiver ids
 * and names, a description, content, time text, a cycle count, a read flag, a send time and a
 * start-to-end date range. The two field-filling constructors differ only in whether healthId is
 * given; the one without it leaves healthId null. toString prints every field on one line.
 */
package com.lanlalix.jzxx.entity;

import java.io.Serializable;
import java.util.Date;

public class HealthInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	private Integer healthId;
	/**
	 * Its accessors are getIsRead and setIsRead, so bean introspection names the property isRead
	 * rather than read.
	 */
	private boolean isRead;
	private Date sendTime;
	private Date startDate;
	private Date endDate;
	private String acceptUser;
	private String sendUser;
	private String healthDescription;
	/**
	 * healthTime is free text, separate from the Date fields sendTime, startDate and endDate.
	 */
	private String healthTime;
	private String healthContent;
	/**
	 * Primitive int, so it reads 0 when never set and cannot express absence the way the boxed
	 * fields can.
	 */
	private int health_cycle;
	private String accept_name;
	private String send_name;
	public Integer getHealthId() {
		return healthId;
	}
	public void setHealthId(Integer healthId) {
		this.healthId = healthId;
	}
	public boolean getIsRead() {
		return isRead;
	}
	public void setIsRead(boolean isRead) {
		this.isRead = isRead;
	}
	public Date getSendTime() {
		return sendTime;
	}
	public void setSendTime(Date sendTime) {
		this.sendTime = sendTime;
	}
	public Date getStartDate() {
		return startDate;
	}
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	public Date getEndDate() {
		return endDate;
	}
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	public String getAcceptUser() {
		return acceptUser;
	}
	public void setAcceptUser(String acceptUser) {
		this.acceptUser = acceptUser;
	}
	public String getSendUser() {
		return sendUser;
	}
	public void setSendUser(String sendUser) {
		this.sendUser = sendUser;
	}
	public String getHealthDescription() {
		return healthDescription;
	}
	public void setHealthDescription(String healthDescription) {
		this.healthDescription = healthDescription;
	}
	public String getHealthTime() {
		return healthTime;
	}
	public void setHealthTime(String healthTime) {
		this.healthTime = healthTime;
	}
	public String getHealthContent() {
		return healthContent;
	}
	public void setHealthContent(String healthContent) {
		this.healthContent = healthContent;
	}
	public int getHealth_cycle() {
		return health_cycle;
	}
	/**
	 * The parameter name differs from the field, so the assignment needs no this prefix.
	 */
	public void setHealth_cycle(int healthCycle) {
		health_cycle = healthCycle;
	}
	public String getAccept_name() {
		return accept_name;
	}
	public void setAccept_name(String acceptName) {
		accept_name = acceptName;
	}
	public String getSend_name() {
		return send_name;
	}
	public void setSend_name(String sendName) {
		send_name = sendName;
	}
	/**
	 * Copies all thirteen arguments straight into the fields, with no check that startDate comes
	 * before endDate.
	 */
	public HealthInfo(Integer healthId, boolean isRead, Date sendTime,
			Date startDate, Date endDate, String acceptUser, String sendUser,
			String healthDescription, String healthTime, String healthContent,
			int healthCycle, String acceptName, String sendName) {
		super();
		this.healthId = healthId;
		this.isRead = isRead;
		this.sendTime = sendTime;
		this.startDate = startDate;
		this.endDate = endDate;
		this.acceptUser = acceptUser;
		this.sendUser = sendUser;
		this.healthDescription = healthDescription;
		this.healthTime = healthTime;
		this.healthContent = healthContent;
		health_cycle = healthCycle;
		accept_name = acceptName;
		send_name = sendName;
	}
	/**
	 * Same as the full constructor minus healthId, which stays null.
	 */
	public HealthInfo(boolean isRead, Date sendTime, Date startDate,
			Date endDate, String acceptUser, String sendUser,
			String healthDescription, String healthTime, String healthContent,
			int healthCycle, String acceptName, String sendName) {
		super();
		this.isRead = isRead;
		this.sendTime = sendTime;
		this.startDate = startDate;
		this.endDate = endDate;
		this.acceptUser = acceptUser;
		this.sendUser = sendUser;
		this.healthDescription = healthDescription;
		this.healthTime = healthTime;
		this.healthContent = healthContent;
		health_cycle = healthCycle;
		accept_name = acceptName;
		send_name = sendName;
	}
	/**
	 * No-argument constructor: objects start with nulls, false and 0.
	 */
	public HealthInfo(){}
	/**
	 * Builds the text by concatenation, so null fields print as null and the Date fields use
	 * Date.toString, which depends on the default time zone.
	 */
	@Override
	public String toString() {
		return "HealthInfo [acceptUser=" + acceptUser + ", accept_name="
				+ accept_name + ", endDate=" + endDate + ", healthContent="
				+ healthContent + ", healthDescription=" + healthDescription
				+ ", healthId=" + healthId + ", healthTime=" + healthTime
				+ ", health_cycle=" + health_cycle + ", isRead=" + isRead
				+ ", sendTime=" + sendTime + ", sendUser=" + sendUser
				+ ", send_name=" + send_name + ", startDate=" + startDate + "]";
	}
    
	
	
	
	
}
