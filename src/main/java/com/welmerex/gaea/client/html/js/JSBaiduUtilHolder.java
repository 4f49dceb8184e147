/*
 * Runs one Baidu location request for page scripts and reports the result through a script
 * callback. StartPosition resets the result fields, starts or re-polls the SDK client, and arms a
 * one-shot timeout. callBackFun runs at most once per start, whether the listener or the timer
 * calls it first. It reads the last fix, converts gcj02 coordinates, stops the client, and then
 * invokes onCallback in the page's script engine. The getters return the stored values afterwards.
 */
package com.welmerex.gaea.client.html.js;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.xloc.model.MarToWgs84;

import java.util.Timer;
import java.util.TimerTask;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public class JSBaiduUtilHolder {
	// 定位用变量
	private LocationClient mLocationClient = null;
	/**
	 * Holds the last fix the listener received. stopUpdateLocation clears it, so callBackFun must
	 * read it before stopping.
	 */
	private BDLocation bdlocation;
	private MyLocationListenner myListener = new MyLocationListenner();
	private double baiduLatitude = 0;// 纬度
	private double baiduLongitude = 0;// 经度
	private String baiduAddress = "";// 详细地址
	private String baiduTime_ = "";// 定位时间
	/**
	 * The listener and TimerCallback can both reach callBackFun, so this flag lets only the first
	 * call through. StartPosition resets it.
	 */
	private boolean isCallbackDone = false;
	protected int statusCode;// 定位结果类型码，-1表示未开始
	public boolean isSuccess;// 是否获取到位置

	protected boolean isOpenGps = false;// 当前获取方式: true:高精度 ; false:低功耗
	protected String coorType = "gcj02";// 前使用坐标类型: gcj02 : 国测局加密经纬度坐标; bd09:
										// 百度加密经纬度坐标; bd0911:百度加密墨卡托坐标
	// 超时计时器
	protected int millisecond = 3000;
	/**
	 * This is a one-shot timeout. It is created only when null, so calling StartPosition again
	 * while a run is pending keeps the earlier deadline and does not pick up a new setTimeout
	 * value.
	 */
	private Timer timer;
	private Context context_;
	/**
	 * Only a Function or a String of script is acted on. Any other type is ignored.
	 */
	public Object onCallback;// 定位完毕的回调函数
	/**
	 * Its parent scope must be a JSWindowValue. JSBaiduUtilValue sets it together with onCallback.
	 */
	public Scriptable thisObj;

	public void StartPosition() {
		Log.debugLocMessage("BAIDU:start to baiduPosition");
		// Reset first, so a failed run reports 0, empty strings and status -1 rather than the
		// previous result.
		baiduLatitude = 0;
		baiduLongitude = 0;
		baiduTime_ = "";
		baiduAddress = "";
		isSuccess = false;
		statusCode = -1;
		isCallbackDone = false;
		if (mLocationClient == null) {
			// The context comes from the current page. stopUpdateLocation clears it, so each new
			// client reads it again.
			if (context_ == null) {
				context_ = Utils.getPageButAlertPage().context;
			}
			// Without a context nothing starts and no timer is armed, so no callback will fire.
			if (context_ == null) {
				return;
			}
			mLocationClient = new LocationClient(context_.getApplicationContext());
			mLocationClient.registerLocationListener(myListener);
		}
		LocationClientOption option = new LocationClientOption();
		if(isOpenGps){ 
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		}else{
			option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
		}
		option.setIsNeedAddress(true);
		option.setCoorType(coorType);
		// The client keeps requesting every 1000 ms until stopUpdateLocation. The run ends at the
		// first type-161 fix or at the timeout.
		option.setScanSpan(1000);// 设置发起定位请求的间隔时间为1000ms
		mLocationClient.setLocOption(option);
		// A client that is already running only needs a new request. Otherwise it is started.
		if (mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
		} else {
			mLocationClient.start();
		}
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new TimerCallback(), millisecond);
		}
	}

	public void callBackFun() {
		// 防止回调函数执行多次
		synchronized (this) {
			if (isCallbackDone) {
				Log.debugLocMessage("BAIDU:have called  baidu callback");
				return;
			}
			isCallbackDone = true;
		}
		Log.debugLocMessage("BAIDU:start to execute baidu callback");
		// isGetLocation also copies the SDK type code into statusCode.
		isSuccess = isGetLocation();
		if (isSuccess) { // 定位成功
			baiduLatitude = bdlocation.getLatitude();
			baiduLongitude = bdlocation.getLongitude();
			// 坐标转换为wgs纠偏后的经纬度
			if (coorType.equals("gcj02")) {
				double[] res = MarToWgs84.convert2(baiduLongitude, baiduLatitude, context_);
				if (res != null && res.length == 2) {
					baiduLatitude = res[1];
					baiduLongitude = res[0];
				}
			}

			baiduAddress = bdlocation.getAddrStr();
			if (baiduAddress == null) {
				baiduAddress = "";
			}
			baiduTime_ = bdlocation.getTime();
		}
		// 停止获取数据
		stopUpdateLocation();
		// 回调函数
		try {
			// Any exception here, including a null thisObj or a parent scope that is not a window,
			// is only logged, and no callback runs.
			JSWindowValue windowValue = (JSWindowValue) thisObj.getParentScope();
			HtmlPage windowView = windowValue.getWindow();
			// 回调
			if (onCallback != null) {
				if (onCallback instanceof Function) {
					if ((windowView != null) && windowView.js_ != null) {
						Function function = (Function) onCallback;
						// The callback gets no arguments. Scripts read the result through the
						// getters.
						windowView.js_.callJSFunction(function, new Object[] {});
					}
				} else if (onCallback instanceof String) {
					if ((windowView != null) && windowView.js_ != null) {
						String fn = String.valueOf((String) onCallback);
						windowView.js_.parseScript(fn, false);
					}
				}
			}
		} catch (Exception e) {
			Log.debugLocMessage("BAIDU:JSBaiduHolder.callBackFun() = " + e.getMessage());
		}
	}
	
	public boolean isGetLocation(){
		boolean isScucess = false;
		// With no fix received, the run counts as failed and statusCode keeps the -1 set by
		// StartPosition.
		if(bdlocation!=null){
			statusCode =  bdlocation.getLocType();
			// 61:GPS定位 65:缓存定位 161:网络定位
			if (statusCode == 61
					|| statusCode == 65
					|| statusCode == 161) {
				isScucess = true;
			}
		}
		return isScucess;
	}

	/**
	 * 停止获取位置
	 */
	public void stopUpdateLocation() {
		if (mLocationClient != null) {
			mLocationClient.stop();
			mLocationClient.unRegisterLocationListener(myListener);
		}
		if (bdlocation != null) {
			bdlocation = null;
		}
		stopTimer();
		// The client and context are dropped, so the next StartPosition builds a new client and
		// registers the listener again.
		mLocationClient = null;
		context_ = null;
	}
	private void stopTimer(){
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
	}

	public double getLatitude() {
		return baiduLatitude;
	}

	public double getLongitude() {
		return baiduLongitude;
	}

	public String getBaiduTime() {
		return baiduTime_;
	}

	public String getBaiduAddress() {
		return baiduAddress;
	}

	public void setTimeout(int millisecond) {
		this.millisecond = millisecond;
	}

	/**
	 * Every non-null fix is stored, but only type 161 calls callBackFun at once. Type 61 and 65
	 * fixes wait for the timer, and isGetLocation then counts them as success.
	 */
	private class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				bdlocation = null;
			} else {
				bdlocation = location;
				StringBuffer sb = new StringBuffer(256);
				sb.append("time : ");
				sb.append(location.getTime());
				sb.append("\nerror code : ");
				sb.append(location.getLocType());
				sb.append("\nlatitude : ");
				sb.append(location.getLatitude());
				sb.append("\nlontitude : ");
				sb.append(location.getLongitude());
				sb.append("\nradius : ");
				sb.append(location.getRadius());
				if (location.getLocType() == 61) {
					sb.append("\nspeed : ");
					sb.append(location.getSpeed());
					sb.append("\nsatellite : ");
					sb.append(location.getSatelliteNumber());
				} else if (location.getLocType() == 161) {
					sb.append("\naddr : ");
					sb.append(location.getAddrStr());
					Log.debugLocMessage("BAIDU:百度定位正常回调");
					callBackFun();
				}
				Log.debugLocMessage("BAIDU:" + sb.toString());
			}
		}
	}
	// 超时回调
	private class TimerCallback extends TimerTask {

		public TimerCallback() {
		}

		@Override
		public void run() {
			// Catching here stops an exception from ending the Timer's thread.
			try {
				Log.debugLocMessage("BAIDU:百度定位超时回调");
				callBackFun();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
