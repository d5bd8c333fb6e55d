package com.lanlalix.jzxx.hx.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 语音通话来电的广播接收器。本应用不提供语音通话，来电只记日志。
 */
public class VoiceCallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("VoiceCallReceiver", "来电: " + intent.getStringExtra("from"));
	}
}
