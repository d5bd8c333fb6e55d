/*
 * Adds this app's behaviour on top of the chat SDK helper. It builds the status-bar ticker for
 * background messages. Clicking a notification opens the chat, and a single-chat text message
 * whose "action" attribute is "remind" also gets alarms scheduled through AlarmManager. On a login
 * conflict or a removed account it reopens MainActivity with a flag. The contact map is cached in
 * memory, loaded lazily from the DemoHXSDKModel that createModel supplies, and cleared along with
 * closing the model's database once SDK logout succeeds.
 */
package com.lanlalix.jzxx.hx;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.chat.EMMessage.Type;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chat.OnNotificationClickListener;
import com.lanlalix.jzxx.broadcastreceiver.AlarmReceiver;
import com.lanlalix.jzxx.entity.Remind;
import com.lanlalix.jzxx.hx.activity.ChatActivity;
import com.lanlalix.jzxx.MainActivity;
import com.lanlalix.jzxx.hx.applib.controller.HXSDKHelper;
import com.lanlalix.jzxx.hx.applib.model.HXSDKModel;
import com.lanlalix.jzxx.hx.domain.User;
import com.lanlalix.jzxx.hx.receiver.VoiceCallReceiver;
import com.lanlalix.jzxx.hx.utils.CommonUtils;
import com.lanlalix.jzxx.util.DateUtil;
import com.lanlalix.jzxx.util.StringUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class DemoHXSDKHelper extends HXSDKHelper {

	/**
	 * 联系人列表
	 */
	private Map<String, User> contactList;

	@Override
	protected void initHXOptions() {
		super.initHXOptions();
	}
	@Override
	protected OnMessageNotifyListener getMessageNotifyListener() {
		// app在后台，有新消息来时，状态栏的消息提示换成自己写的
		return new OnMessageNotifyListener() {

			@Override
			public String onNewMessageNotify(EMMessage message) {
				// 设置状态栏的消息提示，可以根据message的类型做相应提示
				String ticker = CommonUtils.getMessageDigest(message,
						appContext);
				if (message.getType() == Type.TXT) {
					// Any bracketed run of two or three characters, such as "[ab]" or "[abc]",
					// becomes the "[表情]" placeholder, while "[abcd]" is left as it is.
					ticker = ticker.replaceAll("\\[.{2,3}\\]", "[表情]");
				}
				// The ticker starts with the sender's id from getFrom, not a display name.
				return message.getFrom() + ": " + ticker;
			}

			@Override
			public String onLatestMessageNotify(EMMessage message, int fromUsersNum, int messageNum) {
				return null;
			}

			@Override
			public int onSetSmallIcon(EMMessage message) {
				return 0;
			}

			@Override
			public String onSetNotificationTitle(EMMessage message) {
				return null;
			}
		};
	}

	@Override
	protected OnNotificationClickListener getNotificationClickListener() {
		return new OnNotificationClickListener() {

			@Override
			public Intent onNotificationClick(EMMessage message) {
				Log.e("DemoHXSDHelper==>", "后台消息======");
				// The chat intent is returned in every case; scheduling a remind alarm is only a
				// side effect of clicking, so in this file a remind whose notification is not
				// clicked schedules nothing.
				Intent intent = new Intent(appContext, ChatActivity.class);
				ChatType chatType = message.getChatType();
				if (chatType == ChatType.Chat) { // 单聊信息
					intent.putExtra("userId", message.getFrom());
					intent.putExtra("chatType", ChatActivity.CHATTYPE_SINGLE);
					if (message.getType() == Type.TXT) {
						String action = message.getStringAttribute("action", "");
						String alarmTime = message.getStringAttribute("alarm_time", "");
						String alarmContent = message.getStringAttribute("alarm_content", "");
						String range_type = message.getStringAttribute("range_type", "");
						String from_user_name = message.getStringAttribute("name", "");
						// remind_id defaults to "0" and is parsed with Integer.valueOf below, so
						// it has to be numeric text.
						String remind_id = message.getStringAttribute("remind_id", "0");
						Log.e("DemoHXSDHelper==>", "action="+action+"|alarmTime="+alarmTime+"|alarmContent="+alarmContent+"|range_type="+range_type);
							if (StringUtil.isNotEmpty(action) && "remind".equals(action)) {
								Remind remind = new Remind();
								remind.setDatetime_str(alarmTime);
								remind.setRange_type(range_type);
								remind.setContent(alarmContent);
								remind.setFrom_user_name(from_user_name);
								remind.setRemind_id(Integer.valueOf(remind_id));
								addAlarmNotify(remind);
							}
					}
				} else { // 群聊信息
					// message.getTo()为群聊id
					intent.putExtra(
							"groupId", message.getTo());
					intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
				}
				return intent;
			}
		};
	}

	/**
	 * Reads the remind's datetime_str by range_type: "day" is "HH:mm", "week" is "<weekdays>
	 * HH:mm" with comma-separated weekdays, "month" is "<day> HH:mm", "year" is "MM-dd HH:mm", and
	 * "once" is "<date> HH:mm". An empty or unknown range type sets no alarm.
	 */
	private void addAlarmNotify(Remind remind) {
		//设置定时提醒
		Intent intent = new Intent(appContext, AlarmReceiver.class);
		intent.putExtra("remind_id", String.valueOf(remind.getRemind_id()));
		intent.putExtra("remind_time", remind.getDatetime_str());
		intent.putExtra("remind_content", remind.getContent());
		intent.putExtra("remind_range_type", remind.getRange_type());
		intent.putExtra("from_user_name", remind.getFrom_user_name());
		// The request code is remind_id with FLAG_UPDATE_CURRENT, so a later remind with the same
		// id rewrites the extras, and setting an alarm with the equal PendingIntent replaces the
		// earlier alarm.
		PendingIntent sender = PendingIntent.getBroadcast(appContext, remind.getRemind_id(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		String timeStr = remind.getDatetime_str();
		// The PendingIntent is already built here, but an empty time returns before any alarm is
		// set.
		if (StringUtil.isEmpty(timeStr)) {
			return;
		}

		try {
			Calendar cal = Calendar.getInstance();
			AlarmManager aManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
			String rangeType = remind.getRange_type();

			if (StringUtil.isNotEmpty(rangeType)) {
				if (rangeType.equals("day")) {
					/*每天*/
					Log.e("Clock==>", "DAY");
					String[] timeStrs = timeStr.split(":");
					cal.setTime(new Date());
					cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeStrs[0]));
					cal.set(Calendar.MINUTE, Integer.parseInt(timeStrs[1]));
					cal.set(Calendar.SECOND, 0);
					cal.set(Calendar.MILLISECOND, 0);
					Calendar cal_now = Calendar.getInstance();
					cal_now.setTime(new Date());
					// With "08:30" read at 09:00, 08:30 today is already past, so the first alarm
					// is 08:30 tomorrow, repeating every 86,400,000 ms.
					if (cal.before(cal_now)) {
						cal.add(Calendar.DATE, 1);
					}
					aManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 24 * 60 * 60 * 1000, sender);
				} else if (rangeType.equals("week")) {
					/*每周*/
					Log.e("Clock==>", "WEEK");
					String[] weeks = timeStr.split(" ");
					if (weeks != null && weeks.length != 0) {
						// A time string with no space has no index 1; the resulting exception is
						// caught below and no alarm is set.
						String[] timeStrs = timeStr.split(" ")[1].split(":");
						cal.setTime(new Date());
						cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeStrs[0]));
						cal.set(Calendar.MINUTE, Integer.parseInt(timeStrs[1]));
						cal.set(Calendar.SECOND, 0);
						cal.set(Calendar.MILLISECOND, 0);
						Calendar cal_now = Calendar.getInstance();
						cal_now.setTime(new Date());
						String[] weekArr = weeks[0].split(",");
						if (weekArr != null && weekArr.length != 0) {
							String week;
							int i = 0;
							// cal still holds today's date at this point, so week is today's
							// weekday string, read once before the loop.
							week = DateUtil.getWeekDay(cal);
							for (String w : weekArr) {
								i++;
								// Each pass resets the date to today and keeps the hour and
								// minute, because a previous pass's add would otherwise build up.
								cal.set(cal_now.get(Calendar.YEAR), cal_now.get(Calendar.MONTH), cal_now.get(Calendar.DAY_OF_MONTH));
								// Each listed weekday gets its own request code, -(remind_id*8+i):
								// negative, so it meets no other remind's remind_id, and the weekly
								// alarms do not replace one another.
								PendingIntent sender_week = PendingIntent.getBroadcast(appContext, -(remind.getRemind_id() * 8 + i), intent, PendingIntent.FLAG_UPDATE_CURRENT);
								// For today's weekday, a time already past moves the first alarm a
								// week ahead.
								if (week.equals(w)) {
									if (cal.before(cal_now)) {
										cal.add(Calendar.DATE, 7);
									}
									aManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 7 * 24 * 60 * 60 * 1000, sender_week);
								} else {
									// The second characters are compared as char codes. With today
									// at '5' and a listed '2', the alarm is 7-(5-2)=4 days ahead;
									// with today at '2' and a listed '5', it is 3 days ahead. If
									// they match but the strings differ, that entry gets no alarm.
									char week_num = w.charAt(1);
									char week_num_now = week.charAt(1);
									if (week_num_now > week_num) {
										cal.add(Calendar.DATE, 7 - (week_num_now - week_num));
										aManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 7 * 24 * 60 * 60 * 1000, sender_week);
									} else if (week_num_now < week_num) {
										cal.add(Calendar.DATE, week_num - week_num_now);
										aManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 7 * 24 * 60 * 60 * 1000, sender_week);
									}
								}
							}
						}
					}
				} else if (rangeType.equals("month")) {
					/*每月*/
					Log.e("Clock==>", "MONTH");
					String[] day_of_month = timeStr.split(" ");
					if (day_of_month != null && day_of_month.length != 0) {
						// Given "15 09:00" on the 20th, the 15th of this month is past, so the
						// first alarm is on the 15th of next month.
						String[] timeStrs = day_of_month[1].split(":");
						cal.setTime(new Date());
						cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day_of_month[0]));
						cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeStrs[0]));
						cal.set(Calendar.MINUTE, Integer.parseInt(timeStrs[1]));
						cal.set(Calendar.SECOND, 0);
						cal.set(Calendar.MILLISECOND, 0);
						Calendar cal_now = Calendar.getInstance();
						cal_now.setTime(new Date());
						if (cal.before(cal_now)) {
							cal.add(Calendar.MONTH, 1);
						}
						// The repeat is a fixed 30 days; 30L keeps the product, 2,592,000,000 ms,
						// from overflowing int.
						aManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 30L * 24 * 60 * 60 * 1000, sender);
					}
				} else if (rangeType.equals("year")) {
					/*每年*/
					Log.e("Clock==>", "YEAR");
					String[] year = timeStr.split(" ");
					if (year != null && year.length != 0) {
						String[] timeStrs = year[1].split(":");
						String[] yearStrs = year[0].split("-");
						if (timeStrs != null && timeStrs.length != 0 && yearStrs != null && yearStrs.length != 0) {
							cal.setTime(new Date());
							// Calendar months start at zero, so "03-08" sets MONTH to 2 and day 8.
							cal.set(Calendar.MONTH, Integer.parseInt(yearStrs[0]) - 1);
							cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(yearStrs[1]));
							cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeStrs[0]));
							cal.set(Calendar.MINUTE, Integer.parseInt(timeStrs[1]));
							cal.set(Calendar.SECOND, 0);
							cal.set(Calendar.MILLISECOND, 0);
							Calendar cal_now = Calendar.getInstance();
							cal_now.setTime(new Date());
							if (cal.before(cal_now)) {
								cal.add(Calendar.YEAR, 1);
							}
							// 365L is needed because 365 days in ms, 31,536,000,000, exceeds int
							// range; leap years are not allowed for.
							aManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 365L * 24 * 60 * 60 * 1000, sender);
						}
					}
				} else if (rangeType.equals("once")) {
					/*一次*/
					String[] timeStrs;
					Log.e("Clock==>", "ONCE");
					timeStrs = timeStr.split(" ")[1].split(":");
					// The date part is parsed by DateUtil.strToDate; this is a one-shot set() with
					// no check against the current time.
					cal.setTime(DateUtil.strToDate(timeStr.split(" ")[0]));
					cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeStrs[0]));
					cal.set(Calendar.MINUTE, Integer.parseInt(timeStrs[1]));
					cal.set(Calendar.SECOND, 0);
					cal.set(Calendar.MILLISECOND, 0);
					aManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
				}
			}
		} catch (Exception e) {
			// Any parse or index failure lands here and only logs; weekly alarms already set by
			// earlier loop passes stay in place.
			e.printStackTrace();
			Log.e("DemoHXSDKHelper", "时间格式错误，无法设定提醒");
			return;
		}


	}

	@Override
	protected void onConnectionConflict() {
		// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-Activity
		// context; MainActivity reads the "conflict" extra.
		Intent intent = new Intent(appContext, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("conflict", true);
		appContext.startActivity(intent);
	}

	@Override
	protected void onCurrentAccountRemoved() {
		Intent intent = new Intent(appContext, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Same path as the conflict case, but with the "account_removed" extra.
		intent.putExtra("account_removed", true);
		appContext.startActivity(intent);
	}


	@Override
	protected void initListener() {
		// The base listeners are set up first, then a VoiceCallReceiver is registered for the
		// SDK's incoming voice call action, once for each call of this method.
		super.initListener();
		// 注册语音通话来电的广播接收器
		IntentFilter callFilter = new IntentFilter(EMChatManager.getInstance()
				.getIncomingVoiceCallBroadcastAction());
		appContext.registerReceiver(new VoiceCallReceiver(), callFilter);
	}

	@Override
	protected HXSDKModel createModel() {
		return new DemoHXSDKModel(appContext);
	}

	@Override
	public DemoHXSDKModel getModel() {
		// The cast holds as long as hxModel is the object returned by createModel.
		return (DemoHXSDKModel) hxModel;
	}

	/**
	 *  获取内存中好友user list
	 * @return
	 */
	public Map<String, User> getContactList() {
		// The map loads from the model only once the user has an id and nothing is cached; before
		// login this returns whatever was set, possibly null.
		if (getHXId() != null && contactList == null) {
			contactList = getModel().getContactList();
		}

		return contactList;
	}



	/**
	 * 设置好友user list到内存中
	 * 
	 * @param contactList
	 */
	public void setContactList(Map<String, User> contactList) {
		// Setting null makes the next getContactList load again from the model.
		this.contactList = contactList;
	}

	/**
	 * 退出登录,清空数据
	 */
	@Override
	public void logout(final EMCallBack emCallBack) {
		// 先调用sdk logout，在清理app中自己的数据
		super.logout(new EMCallBack() {
			
			@Override
			public void onSuccess() {
				setContactList(null);
				getModel().closeDB();
				if (emCallBack != null) {
					emCallBack.onSuccess();
				}
			}
			
			@Override
			public void onProgress(int progress, String status) {
				if (emCallBack != null) {
					emCallBack.onProgress(progress, status);
				}
			}
			
			@Override
			public void onError(int code, String message) {
				if (emCallBack != null) {
					emCallBack.onError(code, message);
				}
			}
		});
	}







}
