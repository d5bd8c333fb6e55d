// Stand-in for the location SDK (com.baidu.location): one position report of a LocationClient.
package com.baidu.location;

/**
 * The type codes here are 1, 2 and 3, whereas the Baidu SDK uses 61 for GPS, 161 for network and
 * 65 for cached fixes.
 */
public class BDLocation {

	/** Fix from the GPS provider. */
	public static final int TypeGpsLocation = 1;
	/** Fix from the network provider. */
	public static final int TypeNetWorkLocation = 2;
	/** Fix kept from before (a type the caller accepts; the stand-in reports no such fix). */
	public static final int TypeCacheLocation = 3;
	/** No position could be had. */
	static final int TypeNone = 0;

	private final int locType;
	private final double latitude;
	private final double longitude;
	private final String addrStr;

	BDLocation(int locType, double latitude, double longitude, String addrStr) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** The address, "" when none was found, null when the option did not ask for one. */
	public String getAddrStr() {
		return addrStr;
	}
}
