// Stand-in for the map SDK (com.baidu.mapapi.map): a pop-up window over the map (only its click
// listener type is used).
package com.baidu.mapapi.map;

public final class InfoWindow {

	public interface OnInfoWindowClickListener {
	}
}
