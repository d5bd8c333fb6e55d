package com.lanlalix.jzxx.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.io.IOException;

public class JsonCheck {

	/** 是否为格式正确的 JSON（严格解析：不带引号的词不算） */
	public static boolean isGoodJson(String json) {
		try {
			new Gson().getAdapter(JsonElement.class).fromJson(json);
			return true;
		} catch (IOException | JsonParseException e) {
			return false;
		}
	}
}
