package com.lanlalix.jzxx.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanlalix.jzxx.AlarmActivity;
import com.lanlalix.jzxx.util.StringUtil;

public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String remind_id =  intent.getStringExtra("remind_id");
		String remind_time =  intent.getStringExtra("remind_time");
		String remind_content =  intent.getStringExtra("remind_content");
		String remind_range_type =  intent.getStringExtra("remind_range_type");
		String from_user_name =  intent.getStringExtra("from_user_name");
		// All five extras must be non-empty. Otherwise the broadcast is dropped silently and no
		// alarm screen opens.
		if(StringUtil.isEmpty(remind_id) || StringUtil.isEmpty(remind_time) || StringUtil.isEmpty(remind_content) || StringUtil.isEmpty(remind_range_type) || StringUtil.isEmpty(from_user_name)){
			return;
		}
		Intent i = new Intent(context, AlarmActivity.class);
		i.putExtra("remind_id", remind_id);
		i.putExtra("remind_time", remind_time);
		i.putExtra("remind_content", remind_content);
		i.putExtra("remind_range_type", remind_range_type);
		i.putExtra("from_user_name", from_user_name);
		// Needed because a receiver's context is not an Activity, and starting an activity from it
		// requires a new task.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
}
