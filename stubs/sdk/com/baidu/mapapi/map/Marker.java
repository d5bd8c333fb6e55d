// Stand-in for the map SDK (com.baidu.mapapi.map): an icon placed at a point on the map.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

	private final LatLng position;
	private final BitmapDescriptor icon;

	Marker(LatLng position, BitmapDescriptor icon, int zIndex) {
		super(zIndex);
		this.position = position;
		this.icon = icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	/** Data the app hangs on the marker; nothing reads it back, so the stand-in keeps none. */
	public void setExtraInfo(Bundle extraInfo) {
	}
}
