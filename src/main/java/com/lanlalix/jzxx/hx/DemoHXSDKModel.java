/*
 * Chat SDK model that reads the friend list from the local database and closes that database.
 */
package com.lanlalix.jzxx.hx;

import android.content.Context;

import com.lanlalix.jzxx.hx.applib.model.HXSDKModel;
import com.lanlalix.jzxx.hx.db.DbOpenHelper;
import com.lanlalix.jzxx.hx.db.UserDao;
import com.lanlalix.jzxx.hx.domain.User;

import java.util.Map;

public class DemoHXSDKModel extends HXSDKModel {

	public DemoHXSDKModel(Context context) {
		super(context);
	}

	/**
	 * 从数据库读取好友列表
	 */
	public Map<String, User> getContactList() {
		// A new UserDao is made on each call using the context kept by HXSDKModel, so every call
		// reads the database again.
		UserDao dao = new UserDao(context);
		return dao.getContactList();
	}

	public void closeDB() {
		DbOpenHelper.closeDB();
	}
}
