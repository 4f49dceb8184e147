// Stand-in for the AMap location SDK, old LocationManagerProxy API (a device): reports the fixes that
// Android's LocationManager gives. requestLocationData("lbs", ...) uses the network provider, plus
// the GPS provider when setGpsEnable(true); it hands the latest known fix (if any) to the listener
// and then every update. Callbacks run on the main looper, so a Robolectric run sets the position
// through ShadowLocationManager.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {

	private static LocationManagerProxy instance;

	private final LocationManager locationManager;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, LocationListener> requests = new HashMap<AMapLocationListener, LocationListener>();
	private boolean gpsEnable = true;

	private LocationManagerProxy(Context context) {
		this.locationManager = (LocationManager) context.getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized LocationManagerProxy getInstance(Context context) {
		if (instance == null) {
			instance = new LocationManagerProxy(context);
		}
		return instance;
	}

	public void setGpsEnable(boolean enable) {
		this.gpsEnable = enable;
	}

	/**
	 * @param provider "lbs" (network, plus GPS when enabled) or an Android provider name
	 * @param minTime minimum time between updates, ms
	 * @param minDistance minimum distance between updates, m
	 */
	public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		if (listener == null) {
			return;
		}
		removeUpdates(listener);
		final LocationListener deviceListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				if (requests.get(listener) == this) {
					listener.onLocationChanged(new AMapLocation(location));
				}
			}

			@Override
			public void onProviderEnabled(String p) {
				listener.onProviderEnabled(p);
			}

			@Override
			public void onProviderDisabled(String p) {
				listener.onProviderDisabled(p);
			}

			@Override
			public void onStatusChanged(String p, int status, Bundle extras) {
				listener.onStatusChanged(p, status, extras);
			}
		};
		requests.put(listener, deviceListener);
		List<String> providers = providers(provider);
		Location best = null;
		for (String p : providers) {
			try {
				locationManager.requestLocationUpdates(p, minTime, minDistance, deviceListener, Looper.getMainLooper());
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
		if (best != null) {
			final Location last = best;
			mainHandler.post(new Runnable() {
				public void run() {
					deviceListener.onLocationChanged(last);
				}
			});
		}
	}

	private List<String> providers(String provider) {
		List<String> all = locationManager.getAllProviders();
		List<String> used = new ArrayList<String>();
		if ("lbs".equals(provider)) {
			if (gpsEnable && all.contains(LocationManager.GPS_PROVIDER)) {
				used.add(LocationManager.GPS_PROVIDER);
			}
			if (all.contains(LocationManager.NETWORK_PROVIDER)) {
				used.add(LocationManager.NETWORK_PROVIDER);
			}
		} else if (all.contains(provider)) {
			used.add(provider);
		}
		return used;
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener deviceListener = requests.remove(listener);
		if (deviceListener != null) {
			locationManager.removeUpdates(deviceListener);
		}
	}

	/** Stops every request; the next getInstance makes a new proxy. */
	public void destroy() {
		for (LocationListener l : new ArrayList<LocationListener>(requests.values())) {
			locationManager.removeUpdates(l);
		}
		requests.clear();
		synchronized (LocationManagerProxy.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}
}
