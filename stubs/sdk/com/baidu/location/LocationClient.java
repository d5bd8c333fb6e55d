// Stand-in for the location SDK (com.baidu.location): while started it reports, at once and then
// every scan span, the device position Android's LocationManager gives (GPS, else network) as a
// BDLocation, with the address android.location.Geocoder finds for it. Reports run on the main
// looper through a Handler.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static Geocoder geocoder;
	private static Context geocoderContext;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable scan = new Runnable() {
		public void run() {
			report();
			// Any positive span repeats here, whereas the Baidu SDK treats a span under 1000 ms as
			// a single fix.
			if (started && option.scanSpan > 0) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	/** The one Geocoder all clients of this application ask for addresses. */
	public static synchronized Geocoder getGeocoder(Context context) {
		Context app = context.getApplicationContext();
		if (geocoder == null || geocoderContext != app) {
			geocoder = new Geocoder(app);
			geocoderContext = app;
		}
		return geocoder;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(scan);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
	}

	private void report() {
		BDLocation location = locate();
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}

	private BDLocation locate() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		int type = BDLocation.TypeGpsLocation;
		// Only the last known fix is read and no update is requested, so a device with no stored
		// fix reports TypeNone here, whereas the Baidu SDK actively locates.
		Location fix = lastKnown(manager, LocationManager.GPS_PROVIDER);
		if (fix == null) {
			type = BDLocation.TypeNetWorkLocation;
			fix = lastKnown(manager, LocationManager.NETWORK_PROVIDER);
		}
		if (fix == null) {
			return new BDLocation(BDLocation.TypeNone, 0, 0, null);
		}
		String address = option.isNeedAddress ? address(fix.getLatitude(), fix.getLongitude()) : null;
		// The coordinates are Android's WGS-84 values as given, whereas the Baidu SDK converts
		// them to the coordinate type set in the option.
		return new BDLocation(type, fix.getLatitude(), fix.getLongitude(), address);
	}

	private static Location lastKnown(LocationManager manager, String provider) {
		try {
			return manager == null ? null : manager.getLastKnownLocation(provider);
		} catch (RuntimeException e) {
			// provider missing or no permission: no fix from it
			return null;
		}
	}

	private String address(double latitude, double longitude) {
		try {
			List<Address> found = getGeocoder(context).getFromLocation(latitude, longitude, 1);
			if (found == null || found.isEmpty()) {
				return "";
			}
			Address a = found.get(0);
			if (a.getMaxAddressLineIndex() >= 0) {
				return a.getAddressLine(0);
			}
			StringBuilder sb = new StringBuilder();
			for (String part : new String[] { a.getAdminArea(), a.getLocality(), a.getSubLocality(),
					a.getThoroughfare(), a.getFeatureName() }) {
				if (part != null) {
					sb.append(part);
				}
			}
			return sb.toString();
		} catch (Exception e) {
			// no geocoder answer: no address
			return "";
		}
	}
}
