// Stand-in for the Tencent location SDK (a device): one fix, made from the android.location.Location
// that Android's LocationManager gave. The device gives no address, so the address fields are "".
package com.tencent.map.geolocation;

import android.location.Location;
import android.location.LocationManager;

public class TencentLocation {

	public static final int ERROR_OK = 0;
	public static final String PROVIDER_GPS = "gps";
	public static final String PROVIDER_NETWORK = "network";

	private final double latitude;
	private final double longitude;
	private final float accuracy;
	private final long time;
	private final String provider;

	TencentLocation(Location fix) {
		this.latitude = fix.getLatitude();
		this.longitude = fix.getLongitude();
		this.accuracy = fix.hasAccuracy() ? fix.getAccuracy() : 0f;
		this.time = fix.getTime();
		this.provider = LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? PROVIDER_GPS : PROVIDER_NETWORK;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Accuracy radius in metres. */
	public float getAccuracy() {
		return accuracy;
	}

	/** The fix time, ms since the epoch. */
	public long getTime() {
		return time;
	}

	public String getProvider() {
		return provider;
	}

	public String getAddress() {
		return "";
	}

	public String getProvince() {
		return "";
	}

	public String getCity() {
		return "";
	}

	public String getCityCode() {
		return "";
	}

	public String getDistrict() {
		return "";
	}

	public String getStreet() {
		return "";
	}

	@Override
	public String toString() {
		return "TencentLocation[" + provider + " " + latitude + "," + longitude + " acc=" + accuracy + " t=" + time + "]";
	}
}
