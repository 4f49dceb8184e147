/*
 * Gives scripts a location lookup. Each start method launches a background thread that asks
 * LocationUtil for a result, either from a cell-tower record plus nearby Wi-Fi or from a
 * latitude/longitude pair. The result comes back as a Message on a Handler, which stores the
 * Location and the message code. It then posts a job to Utils.openPageHander that calls the script
 * callback with this object as its this value, so the script reads latitude, longitude, address
 * and time from the getters. jsConstructor has to run first, because util is created there and is
 * used by every lookup and by isSuccess and setTimeout.
 */
package com.welmerex.gaea.client.html.js;

import android.app.Activity;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.util.location.CellIDInfo;
import com.welmerex.gaea.client.util.location.LocationUtil;
import com.welmerex.gaea.client.util.location.WifiInfo;
import com.welmerex.gaea.client.util.location.WifiInfoManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

/**
 * LBS定位的JS接口实现类
 * 
 */
public class JSLocationValue extends ScriptableObject {
	private static final long serialVersionUID = 112312871315L;
	/**
	 * Default request timeout in milliseconds; setTimeout falls back to this value when given zero
	 * or less.
	 */
	public int timeout = 6000; // 请求超时时间
	/**
	 * Starts as an empty "network" Location, so the latitude, longitude and time getters report
	 * zeros until the first result replaces it.
	 */
	public Location loc = new Location("network");
	/**
	 * Message code taken from arg1 of the last result, returned by getMessageCode.
	 */
	private int status;
	public Function callback;
	public LocationUtil util;
	public boolean isStop = false;

	public void jsConstructor() {
		util = new LocationUtil();
	}

	/**
	 * 获取定位结果回调函数
	 * 
	 * @return
	 */
	public Function jsGet_onCallback() {
		return this.callback;
	}

	/**
	 * 设置定位结果回调函数
	 * 
	 * @param callback
	 */
	public void jsSet_onCallback(Function callback) {
		this.callback = callback;
	}

	/**
	 * 获取定位纬度
	 * 
	 * @return
	 */
	public String jsGet_latitude() {
		return String.valueOf(loc.getLatitude());
	}

	/**
	 * 获取定位经度
	 * 
	 * @return
	 */
	public String jsGet_longitude() {
		return String.valueOf(loc.getLongitude());
	}

	/**
	 * 获取定位地址
	 * 
	 * @return
	 */
	public String jsGet_location() {
		return util.address;
	}

	/**
	 * 获取定位时间
	 * 
	 * @return
	 */
	public String jsGet_locationtime() {
		long geoTime = loc.getTime();
		// Formats the fix time in the device's default time zone; the initial empty Location has
		// time 0, which renders as the 1970 epoch shifted to local time.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(geoTime);
		return sf.format(mCalendar.getTime());
	}

	public String jsGet_objName() {
		return "location";
	}

	@Override
	public String getClassName() {
		return "Location";
	}

	/**
	 * 通过基站信息进行定位
	 * 
	 * @param cellIdInfo
	 *            基站对象
	 */
	public void jsFunction_startGetLocationInfobyCellId(
			final JSCellIdInfo cellIdInfo) {
		isStop = false;

		// 获取基站信息
		final ArrayList<CellIDInfo> ci = new ArrayList<CellIDInfo>();
		ci.add(cellIdInfo.cellIdInfo);

		// 定位回调
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				loc = (Location) msg.obj;
				status = msg.arg1;
				// The script callback is invoked through openPageHander rather than here, so the
				// call happens on that handler's thread; any exception, including the one raised
				// when no callback was set, is only logged.
				Utils.openPageHander.post(new Runnable() {
					@Override
					public void run() {
						try {
							// The parent scope is expected to be the window object; its page
							// supplies the global scope used for the call.
							JSWindowValue window = (JSWindowValue) getParentScope();
							HtmlPage htmlPage = window.getWindow();
							Log.i("start to call callback location value");
							callback.call(JScript.js_context_, htmlPage.js_.glob_,
									JSLocationValue.this, new Object[] {});
						} catch (Exception e) {
							Log.e("JSLocationValue--callback() = " + e.getMessage());
						}
					}
				});
			}
		};

		// 通过基站和wifi信息调用定位接口
		new Thread() {
			@Override
			public void run() {
				// Gives the worker thread its own Looper before LocationUtil runs on it; the loop
				// itself is not started here.
				Looper.prepare();
				Activity context = AppActivityManager.getTopActivity();
				// The Wi-Fi list is handed to LocationUtil as null when no activity is on top.
				ArrayList<WifiInfo> wifis = null;
				if (context != null) {
					wifis = WifiInfoManager.getWifiInfo(context);
				}
				util.getLocationByCellId(wifis, ci, handler);
			}
		}.start();
	}

	
	/**
	 * 通过经纬度进行定位
	 * @param latitude 纬度
	 * @param longitude 经度
	 */
	public void jsFunction_startGetLocationInfo(final String latitude,
			final String longitude) {
		isStop = false;

		// 定位回调
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				loc = (Location) msg.obj;
				status = msg.arg1;
				Utils.openPageHander.post(new Runnable() {
					@Override
					public void run() {
						try {
							JSWindowValue window = (JSWindowValue) getParentScope();
							HtmlPage htmlPage = window.getWindow();
							Log.i("start to call callback location value");
							callback.call(JScript.js_context_, htmlPage.js_.glob_,
									JSLocationValue.this, new Object[] {});
						} catch (Exception e) {
							Log.e("JSLocationValue--callback() = " + e.getMessage());
						}
					}
				});
			}
		};

		// 调用定位接口
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				util.getAddressByLanLon(latitude, longitude, handler);
			}
		}.start();
	}
	
	/**
	 * 中断定位
	 */
	public void jsFunction_stopGetLocationInfo() {
		isStop = true;
	}
	
	/**
	 * 判断是否获得了地址、经纬度
	 * @return true 成功  false 失败
	 */
	public boolean jsFunction_isSuccess() {
		boolean success = false;
		// Success is judged from LocationUtil's own status, not from the status field set by the
		// handler; only 0 counts as success.
		Log.i("is success :" + util.getStatus());
		if (util.getStatus() == 0) {
			success = true;
		}
		return success;
	}

	/**
	 *  获取返回提示信息
	 * @return 提示信息
	 */
	public int jsFunction_getMessageCode() {
		return status;
	}

	/**
	 * 设置定位超时时间
	 * @param millisecond 毫秒数
	 */
	public void jsFunction_setTimeout(int millisecond) {
		// Values of zero or less are replaced by the 6000 ms default: setTimeout(0) or
		// setTimeout(-5) stores 6000, while 3000 stays 3000.
		timeout = millisecond > 0 ? millisecond : 6000;
		util.setTimeout(timeout);
	}
}
