// Stand-in for the AMap location SDK, old LocationManagerProxy API (a device): receives the fixes
// of a LocationManagerProxy as AMapLocations; it is also an Android LocationListener.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
