// Stand-in for the Tencent location SDK (a device): receives the fixes of a TencentLocationManager.
package com.tencent.map.geolocation;

public interface TencentLocationListener {
	void onLocationChanged(TencentLocation location, int error, String reason);

	void onStatusUpdate(String name, int status, String desc);
}
