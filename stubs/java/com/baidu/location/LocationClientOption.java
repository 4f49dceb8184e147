// Stand-in for the Baidu location SDK (a device): the settings of a LocationClient. Hight_Accuracy
// uses Android's GPS and network providers, Battery_Saving only the network provider; the scan span
// (ms) is the minimum time between updates asked of Android's LocationManager.
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy, Battery_Saving
	}

	private LocationMode locationMode = LocationMode.Hight_Accuracy;
	private int scanSpan;

	public void setLocationMode(LocationMode mode) {
		this.locationMode = mode;
	}

	public LocationMode getLocationMode() {
		return locationMode;
	}

	/** Ignored: the fixes are the device's own coordinates, unconverted. */
	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public int getScanSpan() {
		return scanSpan;
	}

	/** Ignored: the device gives no address, so fixes have none (hasAddr() is false). */
	public void setIsNeedAddress(boolean needAddress) {
	}

	/** Ignored: fixes carry no direction. */
	public void setNeedDeviceDirect(boolean needDeviceDirect) {
	}
}
