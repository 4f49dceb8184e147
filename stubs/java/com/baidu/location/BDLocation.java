// Stand-in for the Baidu location SDK (a device): one fix, made from an android.location.Location
// of the GPS provider (TypeGpsLocation) or of another provider (TypeNetWorkLocation). The device
// gives no address, so the address fields are null.
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {

	public static final int TypeGpsLocation = 61;
	public static final int TypeOffLineLocation = 66;
	public static final int TypeNetWorkLocation = 161;

	private final double latitude;
	private final double longitude;
	private final float radius;
	private final boolean hasRadius;
	private final float speed;
	private final int satelliteNumber;
	private final String time;
	private final int locType;

	BDLocation(Location fix) {
		this.latitude = fix.getLatitude();
		this.longitude = fix.getLongitude();
		this.hasRadius = fix.hasAccuracy();
		this.radius = fix.hasAccuracy() ? fix.getAccuracy() : 0f;
		this.speed = fix.hasSpeed() ? fix.getSpeed() * 3.6f : 0f;
		this.satelliteNumber = fix.getExtras() != null ? fix.getExtras().getInt("satellites", 0) : 0;
		this.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(fix.getTime()));
		this.locType = LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public boolean hasRadius() {
		return hasRadius;
	}

	/** Accuracy radius in metres. */
	public float getRadius() {
		return radius;
	}

	/** Speed in km/h. */
	public float getSpeed() {
		return speed;
	}

	public int getSatelliteNumber() {
		return satelliteNumber;
	}

	/** The fix time as "yyyy-MM-dd HH:mm:ss". */
	public String getTime() {
		return time;
	}

	public int getLocType() {
		return locType;
	}

	public boolean hasAddr() {
		return false;
	}

	public String getAddrStr() {
		return null;
	}

	public String getProvince() {
		return null;
	}

	public String getCity() {
		return null;
	}

	public String getCityCode() {
		return null;
	}

	public String getDistrict() {
		return null;
	}

	public String getStreet() {
		return null;
	}

	public String getStreetNumber() {
		return null;
	}
}
