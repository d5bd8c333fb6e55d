package com.lanlalix.jzxx.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 后台定位服务
 */
public class MyLocationService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
