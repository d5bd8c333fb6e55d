package com.lanlalix.jzxx.util;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

public class JsonCheck {

	/** 是否为格式正确的 JSON */
	public static boolean isGoodJson(String json) {
		try {
			JsonParser.parseString(json);
			return true;
		} catch (JsonParseException e) {
			return false;
		}
	}
}
