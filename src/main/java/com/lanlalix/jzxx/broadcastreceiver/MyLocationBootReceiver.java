package com.lanlalix.jzxx.broadcastreceiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

public class MyLocationBootReceiver extends BroadcastReceiver {
	
	/**
	 * 1000*60*3 ms = 180000 ms, which is three minutes.
	 */
	private static final int PERIOD = 1000*60*3;
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("MyLocationBootReceiver","=======>开机创建定时时钟");
		Intent i = new Intent(context, MyLocationChildBootReceiver.class);
		AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// Same intent, request code 0 and no flags, so each new setRepeating call replaces the
		// earlier alarm instead of adding another.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
		// Fires right away, then every PERIOD, waking the device.
		mgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), PERIOD, pi);
	}
}
