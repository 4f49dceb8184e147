/*
 * Runs one GPS fix request for a script. StartPosition arms a timeout on Utils.openPageHander and
 * registers a listener for the "gps" provider. The first result (a fix, a disabled provider, an
 * out-of-service status, a fix judged simulated, or the timeout) ends in executeonCallback. That
 * method acts only while the shared JSGpsValue.openGps flag is true: it clears the flag, cancels
 * the timeout and updates, then runs the onchange_ script or onCallback in the page's global
 * scope. The script reads isSuccess and the geo getters to learn the outcome.
 */
package com.welmerex.gaea.client.html.js;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.util.location.LocationUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public class JSGpsHolder {

	/**
	 * Reset at each StartPosition. They are filled by displayLocationInfo on a fix, and the
	 * coordinates and time also by getLastKnownLocation.
	 */
	private double geoLatitude = 0.0;
	private double geoLongitude = 0.0;
	private float geoAccuracy = 0.0F;
	private String geoTime_ = "";
	private String geoAddresses = "";
	private LocationManager locationManager;
	private String locationProvider;
	private final Context context_;

	/**
	 * Script source text. When non-empty it is evaluated instead of calling onCallback.
	 */
	public String onchange_ = "";
	public Function onCallback;
	/**
	 * Timeout in milliseconds. Zero or less, including the default -1, means 180000 ms (three
	 * minutes).
	 */
	public int millisecond = -1;

	/**
	 * Its parent scope must be a JSWindowValue. Otherwise the cast in executeonCallback throws,
	 * the exception is logged, and no script runs.
	 */
	public Scriptable thisObj;

	public boolean isSuccess;

	/**
	 * Set when updates are requested and read by the one-second check in onLocationChanged.
	 */
	private long startTime = 0;

	/**
	 * Posted on Utils.openPageHander as the timeout. It is removed when a fix arrives in
	 * displayLocationInfo or when the request ends in executeonCallback.
	 */
	private final Runnable failureOper = new Runnable() {
		
		
		public void run() {
			isSuccess = false;
			Log.debugLocMessage("GPS:sorry timeout when call gps function");
			executeonCallback();
		}
	};

	private final LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location newloc) {
			// A fix arriving less than 1000 ms after the request is treated as simulated. For
			// example, a request at time t with a fix at t+400 ms ends with isSuccess false, while
			// a fix at t+1500 ms is accepted.
			if (System.currentTimeMillis() - startTime < 1000) {// 1秒内即取到定位，视为模拟位置
				Log.debugLocMessage("GPS:手机模拟位置，停止GPS定位 ");
				stopUpdateLocation();
				isSuccess = false;
				executeonCallback();
			}else {
				// Kept in the field so getLastKnownLocation can copy its coordinates and time
				// later.
				location = newloc;
				stopUpdateLocation();
				Log.debugLocMessage("GPS:获取最新定位信息  " + newloc.getLatitude()+ "&&" + newloc.getLongitude());
				displayLocationInfo(location);
			}
		}

		public void onProviderDisabled(String provider) {
			Log.debugLocMessage("GPS:停止GPS定位 ");
			stopUpdateLocation();
			isSuccess = false;
			executeonCallback();
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
			// Only these two statuses end the request; AVAILABLE is ignored.
			if (status == LocationProvider.OUT_OF_SERVICE
					|| status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
				Log.debugLocMessage("GPS:状态无效，停止GPS定位 ");
				stopUpdateLocation();
				isSuccess = false;
				executeonCallback();
			}
		}
	};

	/**
	 * Minimum interval in milliseconds passed to requestLocationUpdates; the minimum distance is
	 * always 0.
	 */
	public long freshtime = 6000L;
	private Location location;
	private Location lastLocation;

	public JSGpsHolder() {
		// The location manager is fetched only when a top activity exists. StartPosition and
		// openGPSSetting dereference locationManager without a check, so the holder must be built
		// while an activity is on top.
		this.context_ = AppActivityManager.getTopActivity();
		if (null != context_)
			this.locationManager = (LocationManager) context_.getSystemService(Context.LOCATION_SERVICE);
		this.locationProvider = LocationUtil.getBestProvider(locationManager);
		
		if(locationManager != null && locationProvider != null)
			this.lastLocation = locationManager.getLastKnownLocation(locationProvider);
	}

	/**
	 * 启动GPS定位，并设置超时回调
	 */
	public void StartPosition() {
		
		Log.debugLocMessage("GPS:start to GPSPosition");
		// When the GPS provider is off, no listener is registered. The timeout runnable is posted
		// with a 1000 ms delay, so the script still gets its callback asynchronously with
		// isSuccess false.
		if (!locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Log.debugLocMessage("GPS:GPS设置没有打开");
			new Thread() {
				@Override
				public void run() {
					Utils.openPageHander.postDelayed(failureOper, 1000L);
				}
			}.start();
			return;
		}
		
		new Thread() {
			@Override
			public void run() {
				// Handler.postDelayed may be called from any thread; failureOper then runs on the
				// handler's own looper thread.
				if (millisecond <= 0) // 默认最大等待三分钟
					Utils.openPageHander.postDelayed(failureOper, 180000L);
				else
					Utils.openPageHander.postDelayed(failureOper, millisecond);
			}
		}.start();

		// Clears the previous run's results before new updates are requested.
		geoLatitude = 0.0;
		geoLongitude = 0.0;
		geoAccuracy = 0.0F;
		geoTime_ = "";
		geoAddresses = "";
		if (this.locationProvider == null)
			this.locationProvider = LocationUtil.getBestProvider(locationManager);

		if(locationProvider != null && locationManager != null)
			lastLocation = locationManager.getLastKnownLocation(locationProvider);
		startUpdateLocation();
	}

	/**
	 * Updates are always requested from "gps", whatever locationProvider holds. If the request
	 * throws, for example for lack of permission, the exception is only logged and the pending
	 * timeout alone ends the request.
	 */
	public void startUpdateLocation() {
		if (locationProvider == null)
			locationProvider = LocationManager.GPS_PROVIDER;
		if (locationManager != null) {
			try {
				startTime = System.currentTimeMillis();
				locationManager.requestLocationUpdates("gps", freshtime, 0.0f,locationListener);
			} catch (Exception e) {
				Log.debugLocMessage("GPS:startUpdateLocation异常" + e.getMessage());
			}
		}
	}

	public void stopUpdateLocation() {
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
		// Clearing the provider makes the next StartPosition pick the best provider again.
		locationProvider = null;
	}

	public double getLatitude() {
		return geoLatitude;
	}

	public double getLongitude() {
		return geoLongitude;
	}
	public String getGeoTime() {
		return geoTime_;
	}
	public String getGeoAddresses() {
		return geoAddresses;
	}

	private void executeonCallback() {
		Log.debugLocMessage("GPS:start to execute gpsholder callback");
		// The first call that sees the flag true clears it. Later calls in the same request, such
		// as a timeout racing a fix, only log.
		if(JSGpsValue.openGps){
			JSGpsValue.openGps = false;
			Utils.openPageHander.removeCallbacks(failureOper);
			stopUpdateLocation();
			try {
				JSWindowValue window = (JSWindowValue) thisObj.getParentScope();
				final HtmlPage htmlPage = window.getWindow();
				// The onchange_ text is evaluated with the source name "JSGpsHolder---onCallback".
				// Otherwise onCallback runs with the global scope as scope and thisObj as this.
				if (!"".equals(onchange_) && htmlPage != null) {
					JScript.js_context_.evaluateString(htmlPage.js_.glob_,
							onchange_, "JSGpsHolder---onCallback", 1, null);
				}
				else {
					if (onCallback != null && htmlPage != null) {
						onCallback.call(JScript.js_context_, htmlPage.js_.glob_,
								thisObj, new Object[] {});
					}
				}
			} catch (Exception e) {
				Log.debugLocMessage("GPS:JSGpsHolder.executeonCallback() = "
						+ e.getMessage());
			}
			Log.debugLocMessage("GPS:___________________executeonCallback");
		}
	}

	private void displayLocationInfo(Location location) {
		if(location != null) {
			try{
				// The timeout is cancelled before the fields are filled, so it cannot fire while
				// this fix is being reported.
				Utils.openPageHander.removeCallbacks(failureOper);
				geoLatitude = location.getLatitude();
				geoLongitude = location.getLongitude();
				geoAccuracy = location.getAccuracy();
				long geoTime = location.getTime();
				// The fix time is formatted in the default time zone, for example 1500000000000 ms
				// gives "2017-07-14 02:40:00" in UTC.
				SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Calendar mCalendar = Calendar.getInstance();
				mCalendar.setTimeInMillis(geoTime);
				geoTime_ = sf.format(mCalendar.getTime());
				isSuccess = true;
				executeonCallback();
			}catch (Exception e) {}
		}
	}
	
	/**
	 * Returns "" when no last-known location was captured. Otherwise it returns lastLocation's
	 * toString and, when this holder has received a fix, copies that fix's coordinates and time
	 * into the geo fields.
	 */
	public String getLastKnownLocation(){
		String str = "";
		if(lastLocation != null) {
			long time = 0;
			if(location != null){
				geoLatitude = location.getLatitude();
				geoLongitude = location.getLongitude();
				time = location.getTime();
			}
			
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Calendar mCalendar = Calendar.getInstance();
			mCalendar.setTimeInMillis(time);
			geoTime_ = sf.format(mCalendar.getTime());
			
			Log.debugLocMessage("GPS:get last known location =" + lastLocation.toString());
			str = lastLocation.toString();
		}
		return str;
	}
	
	public String getLocationtime(){
		return geoTime_;
	}
	
	/**
	 * Takes effect only for a StartPosition call made afterwards, since the timeout is posted
	 * there.
	 */
	public void setTimeout(int millisecond) {
		this.millisecond = millisecond;
	}
	
	/**
	 * 位置服务未开启时提示用户进入设置界面
	 * */
	public boolean openGPSSetting() {
		// Returns true at once when GPS or network location is enabled. Otherwise it shows the
		// dialog and returns false immediately, without waiting for the user's choice.
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			return true;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context_)
				.setTitle("提示")
				.setMessage("位置功能没有设置，现在进行设置?")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Opens the system location source settings with request code 0.
								Intent intent = new Intent(
										android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								((Activity) context_).startActivityForResult(
										intent, 0);
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
					}
				});
		builder.show();
		return false;
	}

}
