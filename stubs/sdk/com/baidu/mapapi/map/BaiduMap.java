// Stand-in for the map SDK (com.baidu.mapapi.map): the map model behind a MapView. It keeps the
// overlays (readable through getOverlays) and the map status it is given.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private MapStatus mapStatus = new MapStatus(null, 12f);
	private OnMarkerClickListener markerClickListener;

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void clear() {
		overlays.clear();
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay();
		overlays.add(overlay);
		return overlay;
	}

	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = update.applyTo(mapStatus);
	}

	public void animateMapStatus(MapStatusUpdate update) {
		// The new status holds at once here with no animation, whereas the Baidu SDK moves the map
		// there over a short animation.
		mapStatus = update.applyTo(mapStatus);
	}

	public List<Overlay> getOverlays() {
		return new ArrayList<Overlay>(overlays);
	}

	/** A tap at (dx, dy) pixels from the view centre: the topmost marker within 24dp of it is clicked. */
	void tap(float dx, float dy, float density) {
		if (markerClickListener == null) {
			return;
		}
		double[] centre = project(mapStatus.target, mapStatus.zoom, density);
		Marker hit = null;
		for (Overlay overlay : overlays) {
			if (!(overlay instanceof Marker)) {
				continue;
			}
			Marker marker = (Marker) overlay;
			double[] p = project(marker.getPosition(), mapStatus.zoom, density);
			if (Math.hypot(p[0] - centre[0] - dx, p[1] - centre[1] - dy) <= 24 * density
					&& (hit == null || marker.getZIndex() >= hit.getZIndex())) {
				hit = marker;
			}
		}
		if (hit != null) {
			markerClickListener.onMarkerClick(hit);
		}
	}

	/** Mercator pixel position of a point at a zoom level (256dp tiles). */
	private static double[] project(LatLng point, float zoom, float density) {
		double size = 256 * density * Math.pow(2, zoom);
		if (point == null) {
			return new double[] { size / 2, size / 2 };
		}
		double sin = Math.sin(Math.toRadians(point.latitude));
		double x = (point.longitude + 180) / 360 * size;
		double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
		return new double[] { x, y };
	}
}
