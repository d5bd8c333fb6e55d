/*
 * Serializable record of one message between two mobile numbers, with the display names of sender
 * and receiver, a date and a numeric status. The constructor takes everything but msgId, which
 * stays null until setMsgId is called.
 */
package com.lanlalix.jzxx.entity;

import java.io.Serializable;
import java.util.Date;

public class Message implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer msgId;
	/**
	 * Sender and receiver are identified by mobile number strings, not by ids.
	 */
	private String msgSendMobile;
	private String msgReceiveMobile;
	private String msgSendName;
	private String msgReceiveName;
	/**
	 * The Date object is stored by reference, so later changes to it by the caller show through
	 * getMsgDate.
	 */
	private Date msgDate;
	/**
	 * Boxed Integer; the meaning of each status number is not defined in this class.
	 */
	private Integer msgStatus;

	public Message() {
	}

	public Message(String msgSendMobile, String msgReceiveMobile,
			String msgSendName, String msgReceiveName, Date msgDate,
			Integer msgStatus) {
		this.msgSendMobile = msgSendMobile;
		this.msgReceiveMobile = msgReceiveMobile;
		this.msgSendName = msgSendName;
		this.msgReceiveName = msgReceiveName;
		this.msgDate = msgDate;
		this.msgStatus = msgStatus;
	}

	public Integer getMsgId() {
		return msgId;
	}

	public void setMsgId(Integer msgId) {
		this.msgId = msgId;
	}

	public String getMsgSendMobile() {
		return msgSendMobile;
	}

	public void setMsgSendMobile(String msgSendMobile) {
		this.msgSendMobile = msgSendMobile;
	}

	public String getMsgReceiveMobile() {
		return msgReceiveMobile;
	}

	public void setMsgReceiveMobile(String msgReceiveMobile) {
		this.msgReceiveMobile = msgReceiveMobile;
	}

	public String getMsgSendName() {
		return msgSendName;
	}

	public void setMsgSendName(String msgSendName) {
		this.msgSendName = msgSendName;
	}

	public String getMsgReceiveName() {
		return msgReceiveName;
	}

	public void setMsgReceiveName(String msgReceiveName) {
		this.msgReceiveName = msgReceiveName;
	}

	public Date getMsgDate() {
		return msgDate;
	}

	public void setMsgDate(Date msgDate) {
		this.msgDate = msgDate;
	}

	public Integer getMsgStatus() {
		return msgStatus;
	}

	public void setMsgStatus(Integer msgStatus) {
		this.msgStatus = msgStatus;
	}

}
