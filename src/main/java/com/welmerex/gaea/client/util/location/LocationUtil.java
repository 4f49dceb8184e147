package com.welmerex.gaea.client.util.location;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welmerex.gaea.client.base.ExmobiApp;
import com.welmerex.gaea.client.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Locates the device for the page scripts and turns a position into an address. Each lookup ends
 * with one message to the caller's handler: obj the Location, arg1 the status (getStatus).
 */
public class LocationUtil {

	/** A position (and, where the geocoder knows it, an address) was found. */
	public static final int STATUS_OK = 0;
	/** No position could be found. */
	public static final int STATUS_FAIL = 1;
	/** No position came within the timeout. */
	public static final int STATUS_TIMEOUT = 2;

	/** The address of the last lookup, "" when unknown. */
	public String address = "";

	private int status = STATUS_FAIL;

	private int timeout = 6000;

	public int getStatus() {
		return status;
	}

	public void setTimeout(int millisecond) {
		timeout = millisecond > 0 ? millisecond : 6000;
	}

	/**
	 * The provider that best fits coarse, low-power use among the enabled ones, or null.
	 */
	public static String getBestProvider(LocationManager locationManager) {
		if (locationManager == null) {
			return null;
		}
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		return locationManager.getBestProvider(criteria, true);
	}

	/**
	 * Locates the device from its cells and access points. A CDMA cell carries its base station
	 * position, which is used as is; otherwise the system's network location (which works from
	 * the same cells and access points) is asked for a fix, waiting up to the timeout.
	 */
	public void getLocationByCellId(ArrayList<WifiInfo> wifis, ArrayList<CellIDInfo> cells, Handler handler) {
		Location loc = new Location(LocationManager.NETWORK_PROVIDER);
		status = STATUS_FAIL;
		address = "";
		if (cells != null) {
			for (CellIDInfo cell : cells) {
				if (cell != null && (cell.cdmaLatitude != 0 || cell.cdmaLongitude != 0)) {
					loc.setLatitude(cell.cdmaLatitude);
					loc.setLongitude(cell.cdmaLongitude);
					loc.setTime(System.currentTimeMillis());
					status = STATUS_OK;
					break;
				}
			}
		}
		if (status != STATUS_OK) {
			Log.debugLocMessage("LocationUtil: cells=" + (cells == null ? 0 : cells.size()) + " wifis="
					+ (wifis == null ? 0 : wifis.size()));
			Location fix = requestFix();
			if (fix != null) {
				loc = fix;
				status = STATUS_OK;
			}
		}
		if (status == STATUS_OK) {
			address = lookupAddress(loc.getLatitude(), loc.getLongitude());
		}
		sendResult(handler, loc);
	}

	/**
	 * Finds the address of the given latitude and longitude (decimal degrees as text).
	 */
	public void getAddressByLanLon(String latitude, String longitude, Handler handler) {
		Location loc = new Location(LocationManager.NETWORK_PROVIDER);
		address = "";
		status = STATUS_FAIL;
		try {
			loc.setLatitude(Double.parseDouble(latitude));
			loc.setLongitude(Double.parseDouble(longitude));
			loc.setTime(System.currentTimeMillis());
			address = lookupAddress(loc.getLatitude(), loc.getLongitude());
			if (address.length() > 0) {
				status = STATUS_OK;
			}
		} catch (Exception e) {
			Log.e("LocationUtil.getAddressByLanLon: " + e.getMessage());
		}
		sendResult(handler, loc);
	}

	private void sendResult(Handler handler, Location loc) {
		if (handler == null) {
			return;
		}
		Message msg = handler.obtainMessage();
		msg.obj = loc;
		msg.arg1 = status;
		handler.sendMessage(msg);
	}

	/**
	 * Asks the network provider (or the best enabled one) for one fix and waits up to timeout.
	 * Falls back to the provider's last known fix.
	 */
	private Location requestFix() {
		Context context = ExmobiApp.getInstance();
		final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return null;
		}
		String provider = LocationManager.NETWORK_PROVIDER;
		if (!lm.isProviderEnabled(provider)) {
			provider = getBestProvider(lm);
		}
		if (provider == null) {
			return null;
		}
		final Location[] result = new Location[1];
		final CountDownLatch latch = new CountDownLatch(1);
		LocationListener listener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				result[0] = location;
				latch.countDown();
			}

			@Override
			public void onStatusChanged(String p, int s, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String p) {
			}

			@Override
			public void onProviderDisabled(String p) {
			}
		};
		try {
			lm.requestLocationUpdates(provider, 0, 0f, listener, Looper.getMainLooper());
			if (!latch.await(timeout, TimeUnit.MILLISECONDS)) {
				status = STATUS_TIMEOUT;
			}
		} catch (SecurityException e) {
			Log.e("LocationUtil.requestFix: " + e.getMessage());
		} catch (InterruptedException e) {
			Log.e("LocationUtil.requestFix interrupted");
		} finally {
			try {
				lm.removeUpdates(listener);
			} catch (SecurityException e) {
			}
		}
		if (result[0] == null) {
			try {
				result[0] = lm.getLastKnownLocation(provider);
			} catch (SecurityException e) {
			}
		}
		return result[0];
	}

	private String lookupAddress(double latitude, double longitude) {
		try {
			Geocoder geocoder = new Geocoder(ExmobiApp.getInstance(), Locale.CHINA);
			List<Address> list = geocoder.getFromLocation(latitude, longitude, 1);
			if (list != null && list.size() > 0) {
				Address a = list.get(0);
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
					if (a.getAddressLine(i) != null) {
						sb.append(a.getAddressLine(i));
					}
				}
				return sb.toString();
			}
		} catch (Exception e) {
			Log.e("LocationUtil.lookupAddress: " + e.getMessage());
		}
		return "";
	}
}
