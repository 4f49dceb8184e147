/*
 * Requests a location fix from the AMap location service and runs a page script callback once,
 * either when a fix with an extras bundle arrives or when a timer expires. StartPosition clears
 * the stored results, resolves a context, starts updates to myListener and schedules
 * TimerCallback. Whichever of the listener or the timer reaches callBackFun first copies the fix
 * into the result fields, stops updates and the timer, then invokes onCallback. The isCallbackDone
 * flag, checked under the object lock, makes the later caller return early. The getters expose the
 * values copied at callback time, which stay 0.0 and empty when no fix succeeded.
 */
package com.welmerex.gaea.client.html.js;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public class JSAMapUtilHolder {

	
	/**
	 * Latest accepted fix from the listener; written under the object lock, and cleared by
	 * stopUpdateLocation.
	 */
	private AMapLocation amapLocation;
	private Context context_;
	private LocationManagerProxy mAMapLocationManager;
	private MyLocationListenner myListener = new MyLocationListenner();//高德定位监听
	
	private double amapLatitude = 0.0;	// 纬度
	private double amapLongitude = 0.0;	// 经度
	private String amapAddress = "";	// 位置描述信息
	private String amapTime_ = "";
	/**
	 * Lets only the first caller, listener or timer, copy results and run the script;
	 * StartPosition resets it.
	 */
	private boolean isCallbackDone = false;	// 是否回调
	/**
	 * Shared by the listener and callBackFun; the pattern gives year-month-day and 24-hour time to
	 * the second.
	 */
	private SimpleDateFormat sf=null;
	
	/**
	 * Either a Rhino Function, called with no arguments, or a String, parsed as script; any other
	 * type is ignored.
	 */
	public Object onCallback; 	               //回调对象
	/**
	 * Its parent scope must be a JSWindowValue, since callBackFun gets the page from it.
	 */
	public Scriptable 	thisObj ;
	

	public  boolean isSuccess ;
	protected boolean isOpenGps;//是否打开GPS：true 代表打开GPS，false 代表不打开GPS
	
	private Timer timer;
	/**
	 * Read only when a new Timer is created, so a change takes effect on the next start after a
	 * stop.
	 */
	protected int millisecond = 3000;//等待的时长，单位是毫秒，超时后进行回调
	
	
	public JSAMapUtilHolder(){
		sf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}
	
	/**
	 * 开始获取位置信息方法
	 */
	public void StartPosition()
	{
		Log.debugLocMessage("GAODE:start to amapPosition");
		// Results of the previous run are cleared, so the getters never show stale values while
		// this request is pending.
		amapLatitude = 0.0;
		amapLongitude = 0.0;
		amapTime_ = "";
		amapAddress = "";
		isSuccess = false;//默认定位失败
		isCallbackDone = false;
		
		// A held context is reused; stopUpdateLocation clears it, so each run after a stop looks
		// it up again from the current page.
		if (context_ == null) {
			context_ = Utils.getPageButAlertPage().context;
		}
		
		if(context_!=null){//获取位置信息之前需要先获取上下文
			if( mAMapLocationManager == null ){
				mAMapLocationManager = LocationManagerProxy.getInstance(context_);
			}
			
			mAMapLocationManager.setGpsEnable(isOpenGps);// false 禁用GPS定位
			
	   		// Asks for repeated updates from the "lbs" provider, with 5000 and 10 as the minimum
	   		// time and distance arguments.
	   		mAMapLocationManager.requestLocationData(
	   				"lbs", 5000, 10,myListener);
			// A timer still pending from an earlier call is kept, so calling StartPosition twice
			// without a stop keeps the first deadline.
			if (timer==null){
				timer = new Timer();
		        timer.schedule(new TimerCallback(), millisecond);//设置定时任务，超时后执行回调
			}
			
		}else{
			Log.debugLocMessage("GAODE:amap start context is null");	
		}
	
	}
	/**
	 * 执行回调方法
	 */
	public void callBackFun()
	{
	   	// The listener writes amapLocation and isSuccess under this same lock, so checking and
	   	// setting the flag and copying the fix happen as one step.
	   	synchronized (this) {
	   	if (isCallbackDone)
		{
			Log.debugLocMessage("GAODE:have called  amap callback");	
			return ;
		}
		isCallbackDone = true;
		Log.debugLocMessage("GAODE:start to execute amap callback");
		
		// On a timeout without a fix, the fields keep the zeros and empty strings set by
		// StartPosition.
		if( isSuccess==true ){//定位成功才取值
			amapLatitude = amapLocation.getLatitude();
			amapLongitude = amapLocation.getLongitude();			
			amapAddress = amapLocation.getExtras().getString("desc");//位置描述信息
			if( amapAddress==null ){
				amapAddress = "";
			}
			amapTime_ = sf.format(new Date(amapLocation.getTime()));//记录获取时间
		}
		// Removing the listener and timer inside the lock ensures neither can start a second
		// callback.
		stopUpdateLocation();//停止定位服务		
	   	}
		
	 	// The script runs outside the lock; any exception here, including a null thisObj, is only
	 	// logged.
	 	try
	 	{//去执行回调函数
	 		JSWindowValue window = (JSWindowValue) thisObj.getParentScope();
	 		HtmlPage page_ = window.getWindow();
	 		
	       if (onCallback != null){
	           if (onCallback instanceof Function){
	               if ((page_ != null) && (page_.js_ != null)){
	            	   
	           		page_.js_.callJSFunction((Function) onCallback, new Object[0]);
	           		
	               }
	           }else if (onCallback instanceof String){
	        	   
	               if ((page_ != null) && (page_.js_ != null)){
	            		  page_.js_.parseScript(String.valueOf(onCallback), false);
	            	   }
	           }
	       }
	    }
	 	catch (Exception e){
	 		Log.debugLocMessage("GAODE:JSAMapHolder.callBackFun() = " + e.getMessage());	
	    }
	   
	}
	/**
	 * 地图定位监听类
	 */
	private class MyLocationListenner implements AMapLocationListener {

		@Override
		public void onLocationChanged(AMapLocation location) {
		   	// Only fixes whose AMap error code is 0 are stored; any other result clears
		   	// amapLocation.
		   	if (location != null && location.getAMapException().getErrorCode() == 0) {
		   		synchronized (JSAMapUtilHolder.this) {
		   			amapLocation = location;
		   		}
		   		
	   			StringBuffer sb = new StringBuffer(256);
	   			sb.append("time : ");
	   			String loctime = sf.format(new Date(location.getTime()));
	   			sb.append(loctime);
	   			
	   			sb.append("\nlatitude : ");
	   			sb.append(location.getLatitude());			
	   			
	   			sb.append("\nlontitude : ");
	   			sb.append(location.getLongitude());
	   			
	   			sb.append("\nradius : ");
	   			sb.append(location.getAccuracy());//定位精准度
	   			   			
	   			// A fix counts as a success only when it carries an extras bundle; otherwise it is
	   			// stored but no callback runs, and the timer ends the run.
	   			Bundle locBundle = location.getExtras();//获取位置描述信息
				if (locBundle != null) {
					String cityCode = locBundle.getString("citycode");
					String desc = locBundle.getString("desc");
					
					sb.append("\ncitycode : ");
		   			sb.append(cityCode);
		   			
		   		    sb.append("\ndesc : ");
					sb.append(desc);
					
					synchronized (JSAMapUtilHolder.this) {
						isSuccess = true;//定位结果正常
					}
					Log.debugLocMessage("GAODE:高德定位正常回调");	
					// Runs the callback on the listener's thread; a later duplicate returns early
					// because isCallbackDone is already set.
					callBackFun();//去执行回调函数		
				}
				Log.debugLocMessage("GAODE:"+sb.toString());	
		   	} else {
		   		  synchronized (JSAMapUtilHolder.this) {
		   			  amapLocation = null;
		   		  }
		   	
		   	}
		}

		@Override
		public void onLocationChanged(Location location) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
		
	}
	
	/**
	 * 停止定位
	 */
	public void stopUpdateLocation(){
		// Also reached from the script's stopPosition; after that stop, neither listener nor timer
		// remains, so no callback runs for that request.
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(myListener);
		}
		if (amapLocation != null) {
			
			amapLocation = null;
		}
		stopTimer();
		// Dropping the manager and context makes StartPosition fetch both again next time.
		mAMapLocationManager = null;
		context_ = null;
		
	}
	
	/**
	 * 关闭定时器
	 */
	private void stopTimer(){
		// A cancelled Timer cannot be rescheduled, so the field is nulled and StartPosition
		// creates a fresh one.
		if (timer!=null){
			timer.cancel();
			timer=null;
		}
	}
	
	/**
	 * 定时器任务类
	 */
	private class TimerCallback extends TimerTask {

		@Override
		public void run() {
			try {
				Log.debugLocMessage("GAODE:高德定位超时回调");
				// Runs on the Timer thread; if the listener already called back, callBackFun
				// returns early.
				callBackFun();//去执行回调函数
			
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public  double getLatitude()
	{
		return amapLatitude;
	}
    public  double getLongitude()
    {
    	return amapLongitude;
    }
    public String getAMapTime(){
    	return this .amapTime_;
    }
    public String getAMapAddress(){
    	return this.amapAddress;
    }
    /**
     * 设置超时时长，不设置，默认是3s
     * @param millisecond 定位超时的时长，单位毫秒
     */
    public void setTimeout(int millisecond){
    	this.millisecond = millisecond;
    }
}
