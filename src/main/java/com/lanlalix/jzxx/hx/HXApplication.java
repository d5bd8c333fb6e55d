/*
 * Application class that keeps a static reference to itself and creates and initialises the chat
 * SDK helper when the process starts. The contact, user name, password and logout methods all hand
 * their work to that one helper.
 */
package com.lanlalix.jzxx.hx;

import android.app.Application;

import com.easemob.EMCallBack;
import com.lanlalix.jzxx.hx.domain.User;

import java.util.Map;

public class HXApplication extends Application {

	private static HXApplication instance;
	// 当前用户的nickname
	public static String currentUserNick = "";
	private DemoHXSDKHelper hxSDKHelper;

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance() returns null until this line has run.
		instance = this;
		hxSDKHelper = new DemoHXSDKHelper();
		hxSDKHelper.onInit(this);
	}

	public static HXApplication getInstance() {
		return instance;
	}

	/**
	 * 设置好友user list到内存中
	 */
	public void setContactList(Map<String, User> contactList) {
		// The helper exists only after onCreate, so these delegating methods must not be called
		// earlier.
		hxSDKHelper.setContactList(contactList);
	}

	/**
	 * 设置当前登录的环信用户名
	 */
	public void setUserName(String username) {
		hxSDKHelper.setHXId(username);
	}

	/**
	 * 设置环信密码
	 */
	public void setPassword(String pwd) {
		hxSDKHelper.setPassword(pwd);
	}

	/**
	 * 退出登录,清空数据
	 */
	public void logout(final EMCallBack emCallBack) {
		hxSDKHelper.logout(emCallBack);
	}
}
