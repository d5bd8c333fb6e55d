package com.lanlalix.jzxx.util;

/**
 * 数字判断
 */
public class NumberUtil {

	/** 是否全是数字（至少一位） */
	public static boolean isNumberic(String str) {
		return str != null && str.matches("[0-9]+");
	}
}
