/*
 * Turns a weather JSON string into a Weather entity. The string is first checked with JsonCheck,
 * then parsed, and Gson maps the fields of its "weatherinfo" object onto Weather. The method
 * returns null for empty input or input that fails the check.
 */
package com.lanlalix.jzxx.util;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanlalix.jzxx.entity.Weather;

/**
 * 
 * Name: json转换工具类
 * <br>Description:
 */
public class WeatherJsonUtil {
	/**
	 * 
	 * Title: getWeatherFromJson
	 * <br>Description:获取天气json格式转成Weather实体
	 * @param strJson 天气json格式字符串
	 * @return Weather   weather实体
	 */
	public static Weather getWeatherFromJson(String strJson){
		// Returns early, before the check and without logging.
		if(strJson==null||"".equals(strJson)){
			return null;
		}
		//检查json
		Weather wh =null;
		if(JsonCheck.isGoodJson(strJson)){
			Log.i("WeatherJsonUtil", "weather json ===>"+strJson);
			JsonParser parser=new JsonParser();
			JsonElement element=parser.parse(strJson);
			//获取weatherinfo节点
			JsonObject jsonObj= element.getAsJsonObject().getAsJsonObject("weatherinfo"); 
			Gson gson  = new Gson();
			wh =gson.fromJson(jsonObj,Weather.class);
		}
		return wh;
	}
	
}
