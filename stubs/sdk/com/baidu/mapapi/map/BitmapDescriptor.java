// Stand-in for the map SDK (com.baidu.mapapi.map): a marker icon, from a drawable resource or a
// bitmap drawn from a View.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

	private final int resourceId;
	private final Bitmap bitmap;

	BitmapDescriptor(int resourceId, Bitmap bitmap) {
		this.resourceId = resourceId;
		this.bitmap = bitmap;
	}

	/** The drawable resource it was made from, or 0. */
	public int getResourceId() {
		return resourceId;
	}

	/** The bitmap drawn from a View, or null. */
	public Bitmap getBitmap() {
		return bitmap;
	}
}
