package com.lanlalix.jzxx.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	/** "yyyy-MM-dd HH:mm:ss" 转为日期，格式不对时返回 null */
	public static Date StringToDate(String str) {
		return parse(str, "yyyy-MM-dd HH:mm:ss");
	}

	/** "yyyy-MM-dd" 转为日期，格式不对时返回 null */
	public static Date strToDate(String str) {
		return parse(str, "yyyy-MM-dd");
	}

	/** 秒级时间戳转为 "yyyy-MM-dd HH:mm:ss" */
	public static String longstrToDate(String seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(seconds) * 1000L));
	}

	/** "yyyy-MM-dd" 加减天数后的日期，如 getNextDay("2014-03-01", "-1") 为 "2014-02-28" */
	public static String getNextDay(String date, String days) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		cal.setTime(parse(date, "yyyy-MM-dd"));
		cal.add(Calendar.DATE, Integer.parseInt(days));
		return format.format(cal.getTime());
	}

	/** 星期几："w1"（周一）到 "w7"（周日） */
	public static String getWeekDay(Calendar cal) {
		int day = cal.get(Calendar.DAY_OF_WEEK) - 1;
		return "w" + (day == 0 ? 7 : day);
	}

	private static Date parse(String str, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(str);
		} catch (ParseException e) {
			return null;
		}
	}
}
