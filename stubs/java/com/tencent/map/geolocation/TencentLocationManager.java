// Stand-in for the Tencent location SDK (a device): reports the fixes that Android's LocationManager
// gives (GPS and network providers), at most one per request interval. When the request allows the
// cache, the latest known fix (if any) is handed over at once. Callbacks run on the main looper, so
// a Robolectric run sets the position through ShadowLocationManager. Coordinates are the device's own.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TencentLocationManager {

	public static final int COORDINATE_TYPE_GCJ02 = 1;

	private static TencentLocationManager instance;

	private final LocationManager locationManager;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Map<TencentLocationListener, LocationListener> requests = new HashMap<TencentLocationListener, LocationListener>();

	private TencentLocationManager(Context context) {
		this.locationManager = (LocationManager) context.getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized TencentLocationManager getInstance(Context context) {
		if (instance == null) {
			instance = new TencentLocationManager(context);
		}
		return instance;
	}

	/** Ignored: the fixes are the device's own coordinates. */
	public void setCoordinateType(int type) {
	}

	public void requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
		if (listener == null) {
			return;
		}
		removeUpdates(listener);
		final LocationListener deviceListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				if (requests.get(listener) == this) {
					listener.onLocationChanged(new TencentLocation(location), TencentLocation.ERROR_OK, "");
				}
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
		};
		requests.put(listener, deviceListener);
		List<String> all = locationManager.getAllProviders();
		Location best = null;
		for (String p : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (!all.contains(p)) {
				continue;
			}
			try {
				locationManager.requestLocationUpdates(p, request.getInterval(), 0f, deviceListener, Looper.getMainLooper());
				Location l = locationManager.getLastKnownLocation(p);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			} catch (SecurityException e) {
				// no location permission: this provider gives no fixes
			} catch (IllegalArgumentException e) {
				// provider not present on this device
			}
		}
		if (best != null && request.isAllowCache()) {
			final Location last = best;
			mainHandler.post(new Runnable() {
				public void run() {
					deviceListener.onLocationChanged(last);
				}
			});
		}
	}

	public void removeUpdates(TencentLocationListener listener) {
		LocationListener deviceListener = requests.remove(listener);
		if (deviceListener != null) {
			locationManager.removeUpdates(deviceListener);
		}
	}
}
