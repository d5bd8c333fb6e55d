/*
 * Version name and description of the release available on the server.
 */
package com.lanlalix.jzxx.entity;

/**
 * 服务器上的新版本信息
 */
public class VersionInfo {

	private String versionName;
	private String description;

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
