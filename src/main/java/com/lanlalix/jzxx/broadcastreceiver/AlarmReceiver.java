package com.lanlalix.jzxx.broadcastreceiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanlalix.jzxx.AlarmActivity;
import com.lanlalix.jzxx.util.StringUtil;

import java.util.Calendar;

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
		// Months and years differ in length, so a fixed repeat interval drifts from the chosen day: a
		// monthly or yearly alarm is set again for its next day each time it rings (same request code,
		// so it replaces the repeating one).
		if (remind_range_type.equals("month") || remind_range_type.equals("year")) {
			PendingIntent again = PendingIntent.getBroadcast(context, Integer.parseInt(remind_id), intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP,
					nextTime(remind_range_type.equals("month"), remind_time), again);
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

	/** The next time after now of a monthly ("dd HH:mm") or yearly ("MM-dd HH:mm") remind; a short month takes its last day. */
	static long nextTime(boolean monthly, String remind_time) {
		String[] date = remind_time.split(" ")[0].split("-");
		String[] hm = remind_time.split(" ")[1].split(":");
		Calendar now = Calendar.getInstance();
		Calendar cal = (Calendar) now.clone();
		for (int ahead = 0; !cal.after(now); ahead++) {
			cal.setTimeInMillis(now.getTimeInMillis());
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.add(monthly ? Calendar.MONTH : Calendar.YEAR, ahead);
			if (!monthly) {
				cal.set(Calendar.MONTH, Integer.parseInt(date[0]) - 1);
			}
			cal.set(Calendar.DAY_OF_MONTH, Math.min(Integer.parseInt(date[date.length - 1]), cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
			cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
			cal.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
		}
		return cal.getTimeInMillis();
	}
}
