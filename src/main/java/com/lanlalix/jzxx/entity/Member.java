/*
 * Serializable profile of a member: id, full name, a one-character sex code, avatar storage parts
 * (path, file name, extension) and two avatar URLs. The constructor fills the id, name, sex and
 * storage parts; the URLs are only set through their setters.
 */
package com.lanlalix.jzxx.entity;

import java.io.Serializable;

public class Member implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer memberId;
	private String fullname;
	/**
	 * Defaults to 'm' for the no-argument constructor; the full constructor overwrites it with its
	 * argument.
	 */
	private char sex = 'm';
	/**
	 * Path, file name and extension are kept apart here; nothing in this class joins them into one
	 * name or URL.
	 */
	private String avatarSavePath;
	private String avatarFilename;
	private String avatarExtension;
	/**
	 * Neither URL is touched by the constructor, so both stay null until their setters run.
	 */
	private String avatar_url;
	private String avatar_large_blur_url;

	public Member() {
	}

	public Member(Integer memberId, String fullname, char sex,
			String avatarSavePath, String avatarFilename, String avatarExtension) {
		this.memberId = memberId;
		this.fullname = fullname;
		this.sex = sex;
		this.avatarSavePath = avatarSavePath;
		this.avatarFilename = avatarFilename;
		this.avatarExtension = avatarExtension;
	}

	public Integer getMemberId() {
		return memberId;
	}

	public void setMemberId(Integer memberId) {
		this.memberId = memberId;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public char getSex() {
		return sex;
	}

	public void setSex(char sex) {
		this.sex = sex;
	}

	public String getAvatarSavePath() {
		return avatarSavePath;
	}

	public void setAvatarSavePath(String avatarSavePath) {
		this.avatarSavePath = avatarSavePath;
	}

	public String getAvatarFilename() {
		return avatarFilename;
	}

	public void setAvatarFilename(String avatarFilename) {
		this.avatarFilename = avatarFilename;
	}

	public String getAvatarExtension() {
		return avatarExtension;
	}

	public void setAvatarExtension(String avatarExtension) {
		this.avatarExtension = avatarExtension;
	}

	public String getAvatar_url() {
		return avatar_url;
	}

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}

	public String getAvatar_large_blur_url() {
		return avatar_large_blur_url;
	}

	public void setAvatar_large_blur_url(String avatar_large_blur_url) {
		this.avatar_large_blur_url = avatar_large_blur_url;
	}

}
