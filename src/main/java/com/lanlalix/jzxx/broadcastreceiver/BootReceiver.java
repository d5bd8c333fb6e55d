package com.lanlalix.jzxx.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanlalix.jzxx.service.MyLocationService;

/**
 * Starts MyLocationService every time it receives a broadcast, without checking whether it is
 * already running.
 */
public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("BootReceiver","=======>开机创建定时时钟2");
		Intent m_intent_baidulocation = new Intent(context, MyLocationService.class);
		context.startService(m_intent_baidulocation);
	}
}
