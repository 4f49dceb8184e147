// Stand-in for the AMap location SDK, old LocationManagerProxy API (a device): one fix, a copy of
// the android.location.Location that Android's LocationManager gave, with error code 0. The device
// gives no address: the address fields are "" and the extras hold an empty "desc" and "citycode".
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

public class AMapLocation extends Location {

	private final AMapLocException exception = new AMapLocException(AMapLocException.ERROR_CODE_OK);

	AMapLocation(Location fix) {
		super(fix);
		Bundle extras = fix.getExtras() != null ? new Bundle(fix.getExtras()) : new Bundle();
		if (!extras.containsKey("desc")) {
			extras.putString("desc", getAddress());
		}
		if (!extras.containsKey("citycode")) {
			extras.putString("citycode", getCityCode());
		}
		setExtras(extras);
	}

	public AMapLocException getAMapException() {
		return exception;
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
}
