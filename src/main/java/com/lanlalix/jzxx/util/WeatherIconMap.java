/*
 * Maps weather image file names such as "d7.gif" or "n7.gif" to drawable resource IDs. The table
 * is built once in the static initializer and is then only read by getIconIdByImgName. Day ("d")
 * and night ("n") names with the same number share one day drawable, so codes 0 to 30 give 62 keys
 * over 31 drawables. Names that are not in the table fall back to weather_d0.
 */
package com.lanlalix.jzxx.util;

import com.lanlalix.jzxx.R;

import java.util.HashMap;

/**
 * 
 * Name:获取天气图标文件ID
 * <br>Description:
 */
public class WeatherIconMap {
	/**
	 * Keys are exact file names, so a lookup matches only the whole string and is case-sensitive:
	 * "D7.gif" or "d7" will not match.
	 */
	static HashMap<String, Integer> iconMap;
	static {
		iconMap = new HashMap<String, Integer>();
		iconMap.put("d0.gif", R.drawable.weather_d0);
		// Each night key reuses the day drawable with the same number, so for example "n5.gif" and
		// "d5.gif" return the same ID.
		iconMap.put("n0.gif", R.drawable.weather_d0);
		iconMap.put("d1.gif", R.drawable.weather_d1);
		iconMap.put("n1.gif", R.drawable.weather_d1);
		iconMap.put("d2.gif", R.drawable.weather_d2);
		iconMap.put("n2.gif", R.drawable.weather_d2);
		iconMap.put("d3.gif", R.drawable.weather_d3);
		iconMap.put("n3.gif", R.drawable.weather_d3);
		iconMap.put("d4.gif", R.drawable.weather_d4);
		iconMap.put("n4.gif", R.drawable.weather_d4);
		iconMap.put("d5.gif", R.drawable.weather_d5);
		iconMap.put("n5.gif", R.drawable.weather_d5);
		iconMap.put("d6.gif", R.drawable.weather_d6);
		iconMap.put("n6.gif", R.drawable.weather_d6);
		iconMap.put("d7.gif", R.drawable.weather_d7);
		iconMap.put("n7.gif", R.drawable.weather_d7);
		iconMap.put("d8.gif", R.drawable.weather_d8);
		iconMap.put("n8.gif", R.drawable.weather_d8);
		iconMap.put("d9.gif", R.drawable.weather_d9);
		iconMap.put("n9.gif", R.drawable.weather_d9);
		iconMap.put("d10.gif", R.drawable.weather_d10);
		iconMap.put("n10.gif", R.drawable.weather_d10);
		iconMap.put("d11.gif", R.drawable.weather_d11);
		iconMap.put("n11.gif", R.drawable.weather_d11);
		iconMap.put("d12.gif", R.drawable.weather_d12);
		iconMap.put("n12.gif", R.drawable.weather_d12);
		iconMap.put("d13.gif", R.drawable.weather_d13);
		iconMap.put("n13.gif", R.drawable.weather_d13);
		iconMap.put("d14.gif", R.drawable.weather_d14);
		iconMap.put("n14.gif", R.drawable.weather_d14);
		iconMap.put("d15.gif", R.drawable.weather_d15);
		iconMap.put("n15.gif", R.drawable.weather_d15);
		iconMap.put("d16.gif", R.drawable.weather_d16);
		iconMap.put("n16.gif", R.drawable.weather_d16);
		iconMap.put("d17.gif", R.drawable.weather_d17);
		iconMap.put("n17.gif", R.drawable.weather_d17);
		iconMap.put("d18.gif", R.drawable.weather_d18);
		iconMap.put("n18.gif", R.drawable.weather_d18);
		iconMap.put("d19.gif", R.drawable.weather_d19);
		iconMap.put("n19.gif", R.drawable.weather_d19);
		iconMap.put("d20.gif", R.drawable.weather_d20);
		iconMap.put("n20.gif", R.drawable.weather_d20);
		iconMap.put("d21.gif", R.drawable.weather_d21);
		iconMap.put("n21.gif", R.drawable.weather_d21);
		iconMap.put("d22.gif", R.drawable.weather_d22);
		iconMap.put("n22.gif", R.drawable.weather_d22);
		iconMap.put("d23.gif", R.drawable.weather_d23);
		iconMap.put("n23.gif", R.drawable.weather_d23);
		iconMap.put("d24.gif", R.drawable.weather_d24);
		iconMap.put("n24.gif", R.drawable.weather_d24);
		iconMap.put("d25.gif", R.drawable.weather_d25);
		iconMap.put("n25.gif", R.drawable.weather_d25);
		iconMap.put("d26.gif", R.drawable.weather_d26);
		iconMap.put("n26.gif", R.drawable.weather_d26);
		iconMap.put("d27.gif", R.drawable.weather_d27);
		iconMap.put("n27.gif", R.drawable.weather_d27);
		iconMap.put("d28.gif", R.drawable.weather_d28);
		iconMap.put("n28.gif", R.drawable.weather_d28);
		iconMap.put("d29.gif", R.drawable.weather_d29);
		iconMap.put("n29.gif", R.drawable.weather_d29);
		iconMap.put("d30.gif", R.drawable.weather_d30);
		iconMap.put("n30.gif", R.drawable.weather_d30);
	}
	/**
	 * 
	 * @param imgName
	 * @return int	int类型的文件id
	 */
	public static int getIconIdByImgName(String imgName) {
		// HashMap accepts a null key in get, and no null key is stored, so a null imgName also
		// returns null here.
		Integer index = iconMap.get(imgName);
		if (index == null) {
			// Null, unknown or out-of-range names such as "d31.gif" get the same ID as "d0.gif",
			// so callers cannot tell a missing name from code 0.
			return R.drawable.weather_d0;
		}
		// Unboxing cannot meet null here because the null case has already returned.
		return index;
	}
}
