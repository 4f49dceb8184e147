// Stand-in for the Baidu location SDK (a device): the settings of a LocationClient. Hight_Accuracy
// uses Android's GPS and network providers, Battery_Saving only the network provider; the scan span
// (ms) is the minimum time between updates asked of Android's LocationManager.
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy, Battery_Saving
	}

	private LocationMode locationMode = LocationMode.Hight_Accuracy;
	private String coorType = "gcj02";
	private int scanSpan;
	private boolean needAddress;
	private boolean needDeviceDirect;

	public void setLocationMode(LocationMode mode) {
		this.locationMode = mode;
	}

	public LocationMode getLocationMode() {
		return locationMode;
	}

	/** Kept only: the fixes are the device's own coordinates, unconverted. */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public String getCoorType() {
		return coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public int getScanSpan() {
		return scanSpan;
	}

	/** Kept only: the device gives no address, so fixes have none (hasAddr() is false). */
	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public boolean isNeedAddress() {
		return needAddress;
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
		this.needDeviceDirect = needDeviceDirect;
	}

	public boolean isNeedDeviceDirect() {
		return needDeviceDirect;
	}
}
