package com.lanlalix.jzxx.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanlalix.jzxx.service.MyLocationService;
import com.lanlalix.jzxx.util.AppAndServiceUtil;

/**
 * Runs on each tick of the repeating alarm that MyLocationBootReceiver sets.
 */
public class MyLocationChildBootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("MyLocationChildBootReceiver","=======>于定时启动检查百度定位服务是否启动,没有运行则启动");
		// Both branches start MyLocationService when it is not running. They differ only when it
		// is running: then it is stopped if com.baidu.location.f is not running.
		Boolean isRunning = AppAndServiceUtil.isServiceRunning(context, "com.baidu.location.f");
		if(isRunning){
			// Services are matched by class-name strings, so renaming or moving MyLocationService
			// needs these strings updated too.
			Boolean isServiceRunning = AppAndServiceUtil.isServiceRunning(context, "com.lanlalix.jzxx.service.MyLocationService");
			if(!isServiceRunning){
				Intent serviceIntent = new Intent();
				serviceIntent.setClass(context, MyLocationService.class);	
				context.startService(serviceIntent);
			}
		}else{
			Boolean isServiceRunning = AppAndServiceUtil.isServiceRunning(context, "com.lanlalix.jzxx.service.MyLocationService");
			if(!isServiceRunning){
				Intent serviceIntent = new Intent();
				serviceIntent.setClass(context, MyLocationService.class);	
				context.startService(serviceIntent);
			}else{
				// Baidu location service died while ours still runs: stop ours so the next tick restarts it
				Log.e("MyLocationChildBootReceiver","=======>百度定位服务已停止,关闭定位MyLocationService间接启动中...");
				Intent serviceIntent = new Intent();
				serviceIntent.setClass(context, MyLocationService.class);	
				context.stopService(serviceIntent);
			}
		}
	}
}
