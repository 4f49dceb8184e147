// Stand-in for the Baidu location SDK (a device): reports the fixes that Android's LocationManager
// gives. start() hands the latest known fix of the providers in use (if any) to the listeners and
// asks the LocationManager for updates (at most one per scan span); each update is handed on. All
// callbacks run on the main looper, so a Robolectric run sets the position through
// ShadowLocationManager (setLastKnownLocation / simulateLocation).
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final LocationManager locationManager;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final LocationListener deviceListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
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

	public LocationClient(Context context) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option != null ? option : new LocationClientOption();
		if (started) {
			locationManager.removeUpdates(deviceListener);
			requestUpdates();
		}
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		requestUpdates();
		requestLocation();
	}

	public void stop() {
		if (!started) {
			return;
		}
		started = false;
		mainHandler.removeCallbacksAndMessages(null);
		locationManager.removeUpdates(deviceListener);
	}

	public boolean isStarted() {
		return started;
	}

	/** Hands the latest known fix of the providers in use to the listeners, if there is one. */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		final Location last = lastKnown();
		if (last != null) {
			mainHandler.post(new Runnable() {
				public void run() {
					deliver(last);
				}
			});
		}
		return 0;
	}

	private List<String> providers() {
		List<String> used = new ArrayList<String>();
		List<String> all = locationManager.getAllProviders();
		if (option.getLocationMode() == LocationClientOption.LocationMode.Hight_Accuracy
				&& all.contains(LocationManager.GPS_PROVIDER)) {
			used.add(LocationManager.GPS_PROVIDER);
		}
		if (all.contains(LocationManager.NETWORK_PROVIDER)) {
			used.add(LocationManager.NETWORK_PROVIDER);
		}
		return used;
	}

	private void requestUpdates() {
		long minTime = Math.max(0, option.getScanSpan());
		for (String provider : providers()) {
			try {
				locationManager.requestLocationUpdates(provider, minTime, 0f, deviceListener, Looper.getMainLooper());
			} catch (SecurityException e) {
				// no location permission: this provider gives no fixes
			} catch (IllegalArgumentException e) {
				// provider not present on this device
			}
		}
	}

	private Location lastKnown() {
		Location best = null;
		for (String provider : providers()) {
			try {
				Location l = locationManager.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			} catch (SecurityException e) {
				// no location permission: no fix from this provider
			} catch (IllegalArgumentException e) {
				// provider not present on this device
			}
		}
		return best;
	}

	private void deliver(Location fix) {
		if (!started || fix == null) {
			return;
		}
		BDLocation location = new BDLocation(fix);
		for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
			l.onReceiveLocation(location);
		}
	}
}
