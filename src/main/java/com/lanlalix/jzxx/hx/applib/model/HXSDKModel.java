package com.lanlalix.jzxx.hx.applib.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 环信帮助类的数据层：保存当前登录的环信账号和密码
 */
public abstract class HXSDKModel {

	private static final String PREFS_NAME = "hx_sdk";
	private static final String KEY_USERNAME = "username";
	private static final String KEY_PASSWORD = "password";

	protected Context context;

	public HXSDKModel(Context context) {
		this.context = context;
	}

	private SharedPreferences getPreferences() {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public void saveHXId(String hxId) {
		getPreferences().edit().putString(KEY_USERNAME, hxId).commit();
	}

	public String getHXId() {
		return getPreferences().getString(KEY_USERNAME, null);
	}

	public void savePassword(String pwd) {
		getPreferences().edit().putString(KEY_PASSWORD, pwd).commit();
	}
}
