package com.lanlalix.jzxx.hx.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanlalix.jzxx.hx.applib.controller.HXSDKHelper;

/**
 * 每个环信账号一个数据库：<账号>_chat.db
 */
public class DbOpenHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;
	private static DbOpenHelper instance;

	private static final String USERNAME_TABLE_CREATE = "CREATE TABLE "
			+ UserDao.TABLE_NAME + " ("
			+ UserDao.COLUMN_NAME_ID + " TEXT PRIMARY KEY, "
			+ UserDao.COLUMN_NAME_NICK + " TEXT, "
			+ UserDao.COLUMN_NAME_HEADER + " TEXT);";

	private final Context appContext;

	private DbOpenHelper(Context context, String name) {
		super(context, name, null, DATABASE_VERSION);
		appContext = context;
	}

	public static synchronized DbOpenHelper getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		String name = HXSDKHelper.getInstance().getHXId() + "_chat.db";
		if (instance == null || instance.appContext != appContext
				|| !name.equals(instance.getDatabaseName())) {
			if (instance != null) {
				instance.close();
			}
			instance = new DbOpenHelper(appContext, name);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(USERNAME_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public static synchronized void closeDB() {
		if (instance != null) {
			instance.close();
			instance = null;
		}
	}
}
