// Stand-in for the location SDK (com.baidu.location): the settings of a LocationClient.
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	int scanSpan;
	boolean isNeedAddress;

	/** The stand-in has one way to locate (LocationManager), so the mode is taken and not kept. */
	public void setLocationMode(LocationMode mode) {
	}

	/** Coordinate system asked for; the stand-in reports the device's coordinates as given. */
	public void setCoorType(String coorType) {
	}

	/** Milliseconds between reports; 0 gives one report per start. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}
}
