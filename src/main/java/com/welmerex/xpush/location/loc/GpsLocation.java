package com.welmerex.xpush.location.loc;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.welmerex.xpush.location.model.LocInfo;
import com.welmerex.xpush.location.util.LogUtil;

import java.util.List;
import java.util.Locale;

/**
 * One GPS fix. The handler gets what=200 with a LocInfo, or what=201 when no fix comes within the
 * timeout.
 */
public class GpsLocation {
	public static final int MSG_SUCCESS = 200;
	public static final int MSG_FAIL = 201;

	private final Context context;
	private final Handler handler;
	private final int timeout;
	private final Handler timer = new Handler(Looper.getMainLooper());
	private LocationManager locationManager;
	private boolean done = false;

	private final LocationListener listener = new LocationListener() {
		public void onLocationChanged(Location location) {
			onFix(location);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	private final Runnable onTimeout = new Runnable() {
		public void run() {
			if (finish()) {
				LogUtil.debugMessage("GpsLocation: 定位超时");
				handler.sendEmptyMessage(MSG_FAIL);
			}
		}
	};

	/**
	 * @param timeout milliseconds to wait for a fix
	 */
	public GpsLocation(Context context, Handler handler, int timeout) {
		this.context = context;
		this.handler = handler;
		this.timeout = timeout;
	}

	public void startPosition() {
		done = false;
		try {
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, listener, Looper.getMainLooper());
			timer.postDelayed(onTimeout, timeout);
		} catch (Exception e) {
			LogUtil.debugMessage("GpsLocation: 定位失败 " + e.getMessage());
			finish();
			handler.sendEmptyMessage(MSG_FAIL);
		}
	}

	public void stopUpdateLocation() {
		finish();
	}

	/**
	 * Stops listening; false when it was stopped already.
	 */
	private synchronized boolean finish() {
		if (done) {
			return false;
		}
		done = true;
		timer.removeCallbacks(onTimeout);
		if (locationManager != null) {
			try {
				locationManager.removeUpdates(listener);
			} catch (Exception e) {
			}
		}
		return true;
	}

	private void onFix(final Location location) {
		if (location == null || !finish()) {
			return;
		}
		// the address lookup may use the network, so it runs off the main thread
		new Thread() {
			public void run() {
				LocInfo info = new LocInfo();
				info.latitude = location.getLatitude();
				info.longitude = location.getLongitude();
				info.time = location.getTime();
				info.address = String.format(Locale.US, "%.6f,%.6f", info.latitude, info.longitude);
				try {
					if (Geocoder.isPresent()) {
						List<Address> list = new Geocoder(context, Locale.CHINA).getFromLocation(info.latitude, info.longitude, 1);
						if (list != null && !list.isEmpty()) {
							Address a = list.get(0);
							StringBuilder sb = new StringBuilder();
							for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
								sb.append(a.getAddressLine(i));
							}
							if (sb.length() > 0) {
								info.address = sb.toString();
							}
						}
					}
				} catch (Exception e) {
					LogUtil.debugMessage("GpsLocation: 地址解析失败 " + e.getMessage());
				}
				handler.obtainMessage(MSG_SUCCESS, info).sendToTarget();
			}
		}.start();
	}
}
