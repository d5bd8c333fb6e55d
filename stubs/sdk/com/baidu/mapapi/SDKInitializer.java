// Stand-in for the map SDK (com.baidu.mapapi): its start-up call. The stand-in map needs no set-up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
