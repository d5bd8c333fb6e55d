/*
 * Runs by hand from main: it fetches the JSON for one city code over HTTP, parses it with
 * getWeatherFromJson and prints the city, temperature range, weather and image fields.
 */
package com.lanlalix.jzxx.util;

import com.lanlalix.jzxx.entity.Weather;

import java.io.IOException;

public class WeatherJsonUtilTest {
	public static void main(String[] args) throws IOException {
		//获取天气json
		String json = HttpRequest.sendGetRequest("http://www.weather.com.cn/data/cityinfo/101090402.html", null);
		// The println calls below assume this result is not null, which holds only when the
		// response is non-empty and passes the JSON check.
		Weather wh = WeatherJsonUtil.getWeatherFromJson(json);
		System.out.println("城市=>"+ wh.getCity());
		System.out.println("温度=>"+ wh.getTemp1()+"~"+wh.getTemp2());
		System.out.println("天气情况=>"+ wh.getWeather());
		System.out.println("图片=>"+wh.getImg1());
	}
}
