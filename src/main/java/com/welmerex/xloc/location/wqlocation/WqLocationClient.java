/*
 * Runs one location request across up to three provider SDKs (Baidu, AMap, Tencent) and reports
 * one result or a timeout to a WqLocationListener. Choose providers with the use flags or set*
 * methods, then call setTimeout and setOpenGps, then init(ctx), then start(). opengps is read in
 * init, and start uses the clients init created. Every provider callback writes a new WqLocation
 * into the shared wqlocation field and increments the shared updatetimes counter. A fix with
 * radius in (0, REQUIRE_ACCU], or the second callback overall, makes most paths stop all providers
 * and report. finish() lets only one callback or the timer reach the listener per run.
 */
package com.welmerex.xloc.location.wqlocation;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.CellLocation;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.xloc.location.LocLog;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class WqLocationClient{
	
	/**
	 * A fix whose radius is above zero and at most this value ends the run on its own. For
	 * example, radius 80 qualifies, while 200 waits for another callback.
	 */
	public static int REQUIRE_ACCU = 150;
	
	private Context context = null;
	private Timer calltimer = null;	//定位超时定时器
	/**
	 * onTimer sets this just before calling onTimeOut, so TimerCallback's catch block does not
	 * report a second timeout.
	 */
	private boolean timeoutcalled = false;
	private int timeout = 0;	//定位超时时间
	private boolean opengps = false;	//是否需要打开gps定位
	
	private LocationManagerProxy mLocationManagerProxy = null;	//高德定位客户端
	private WqGdLocationListener gdlistener = null;	//高德定位监听器
	
	private LocationClient bdclient = null;	//百度定位客户端
	private WqBdLocationListener bdlistener = null;	//百度定位监听器
	
	private TencentLocationManager  txLocationManager = null;	//腾讯定位客户端
	private WqTxLocationListener txlistener = null;	//腾讯定位监听器
		
	public boolean useBd = true;	//使用百度定位
	public boolean useGd = true;	//使用高德定位
	public boolean useTX = true;	//使用腾讯定位
	
	private boolean stoped = true;	//定位是否结束
	private WqLocationListener wqlistener = null;	//定位结果通知
	
	private WqLocation wqlocation = null;
	/**
	 * Counts callbacks from all enabled providers together, failures included; init and start
	 * reset it to 0.
	 */
	private int updatetimes = 0;
	
	public WqLocationClient(WqLocationListener listener)
	{
        CellLocation.requestLocationUpdate();
		wqlistener = listener;
		updatetimes = 0;
	}
	
	//定位超时定时器触发后的回调，用于释放定位资源
	private class TimerCallback extends TimerTask {
		public void run() {
			try {
				// Gives the Timer's background thread a Looper before onTimer calls into the
				// provider SDKs.
				Looper.prepare();
				onTimer();
			} catch (Exception e) {
				LocLog.debugMessage("\u5b9a\u4f4d\u5b9a\u65f6\u5668\u8d85\u65f6\u56de\u8c03\u5931\u8d25:" + e.toString());
				// If onTimer throws, the listener still gets onTimeOut, unless onTimer already
				// delivered it.
				if(wqlistener != null && !timeoutcalled){
					wqlistener.onTimeOut();
				}
			}
		}
	}

	public void setTimeout(int tout) {
		timeout = tout;
	}

	public void setOpenGps(boolean ogps) {
		opengps = ogps;
	}
	
	public void setGdOnly(){
		useBd = false;
		useGd = true;
		useTX = false;
	}
	
	public void setBdOnly(){
		useBd = true;
		useGd = false;
		useTX = false;
	}
	
	public void setTxOnly(){
		useBd = false;
		useGd = false;
		useTX = true;
	}
	
	/**
	 * Enables Baidu and AMap but leaves useTX as it was.
	 */
	public void setGdAndBd(){
		useBd = true;
		useGd = true;
	}
	
	public void setAll(){
		useBd = true;
		useGd = true;
		useTX = true;
	}
	
	/**
	 * Do not change the use flags between init and start, because start and stop call into the
	 * clients created here for each enabled flag.
	 */
	public void init(Context ctx)
	{
		if(useBd){
			initBdListener(ctx);
		}
		
		if(useGd){
			initGdListener(ctx);
		}
		
		if(useTX){
			initTxListener(ctx);
		}
		
		context = ctx;
		updatetimes = 0;
		wqlocation = null;
		stoped = true;
	}
	
	private void initTxListener(Context ctx){
		txLocationManager = TencentLocationManager.getInstance(ctx);
		txlistener = new WqTxLocationListener();
		txLocationManager.setCoordinateType(1);	//GCJ02坐标
	}
	
	public void start()
	{	
		if(useBd){
			startBd();
		}
		
		if(useGd){
			startGd();
		}
		
		if(useTX){
			startTx();
		}
		
		// At most one timer is armed per run. stopTimer nulls calltimer, so the next start arms a
		// fresh one. With timeout 0 no timer is armed, and only provider callbacks can end the
		// run.
		if(timeout > 0 && calltimer == null){
			calltimer = new Timer();
			calltimer.schedule(new TimerCallback(), timeout);
		}
		updatetimes = 0;
		wqlocation = null;
		// stoped is cleared last, so finish() returns false until this point.
		stoped = false;

	}
	
	public void stop()
	{
		if(useBd){
			stopBd();
		}
		
		if(useGd){
			stopGd();
		}
		
		if(useTX){
			stopTX();
		}
		
		stoped = true;
		stopTimer();
	}
	
	private void startTx(){
		// Asks Tencent for updates every 3000 ms at request level 1, with cached results
		// disallowed.
		TencentLocationRequest request = TencentLocationRequest.create().setInterval(3000).
				setRequestLevel(1).setAllowCache(false);
		txLocationManager.requestLocationUpdates(request, txlistener);
	}
	
	private void stopTX(){
		if(txLocationManager!=null && txlistener!=null){
			txLocationManager.removeUpdates(txlistener);
		}
	}
	
	
	private void initGdListener(Context ctx) {
		gdlistener = new WqGdLocationListener();
		mLocationManagerProxy = LocationManagerProxy.getInstance(ctx);
		mLocationManagerProxy.setGpsEnable(opengps);
	}

	public void startGd() {
		// Requests AMap data from the "lbs" provider with a minimum time of 3000 ms and a minimum
		// distance of 10.
		mLocationManagerProxy.requestLocationData("lbs", 3000, 10, gdlistener);
	}

	private void stopGd() {
		if(gdlistener != null && mLocationManagerProxy != null){
			mLocationManagerProxy.removeUpdates(gdlistener);
		}
	}
	
	/**
	 * Releases the AMap and Baidu clients for good, so another init is needed before start. The
	 * Tencent manager is only detached, by stopTX.
	 */
	public void destroy(){
		
		if(mLocationManagerProxy != null){
			mLocationManagerProxy.destroy();
			mLocationManagerProxy = null;
		}
		
		if(bdclient != null){
			bdclient.stop();
			bdclient.unRegisterLocationListener(bdlistener);
			bdclient = null;
		}
	}
	
	private void initBdListener(Context ctx) {

		bdclient = new LocationClient(ctx.getApplicationContext());
		bdlistener = new WqBdLocationListener();
		LocationClientOption option = new LocationClientOption();
		if(opengps){
			// The mode depends on opengps, which is why setOpenGps must be called before init.
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);	// 设置定位模式
		}else{
			option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);	// 设置定位模式
		}
		option.setCoorType("gcj02");	// 设置坐标类型
		// The 2000 ms scan span produces repeated callbacks, which is what lets updatetimes reach
		// 2.
		option.setScanSpan(2000);	//间隔2s
		option.setIsNeedAddress(true);
		bdclient.setLocOption(option);
	}
		 	
	public void startBd()
	{	
		bdclient.registerLocationListener(bdlistener);	//注册监听函数
		bdclient.start();
	}
	
	private void stopBd()
	{	
		if(bdclient != null){
			bdclient.stop();
		}	
	}	
    
	protected void onTimer() {		
		// Cleared first so that if a later step throws, the catch block in TimerCallback still
		// reports the timeout. If a provider already ended the run, finish() returns false and the
		// timer does nothing.
		timeoutcalled = false;
		if(!finish()){
			return;
		}
		stopTimer();
		stopBd();
		stopGd();
		stopTX();
		if(wqlistener != null){
			timeoutcalled = true;
			wqlistener.onTimeOut();
		}
	}
	
	/**
	 * Ends the run for the first caller only, a provider's callback or the timer, so the listener
	 * never gets both a location and a timeout.
	 */
	private synchronized boolean finish(){
		if(stoped){
			return false;
		}
		stoped = true;
		return true;
	}
	
	//停止定位超时定时器
	private void stopTimer(){
		if(calltimer != null){
			calltimer.cancel();
			calltimer = null;
		}
	}
	
	private class WqGdLocationListener implements AMapLocationListener{

		@Override
		public void onLocationChanged(Location arg0) {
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

		@Override
		public void onLocationChanged(AMapLocation aLoc) {
			// A null fix or a nonzero AMap error code falls to the failure branch below.
			if (aLoc != null && aLoc.getAMapException().getErrorCode() == 0) {
				LocLog.debugMessage("WqLocation:gaode=" + aLoc.toString());
				// Fixes older than 300000 ms are discarded. On the second callback overall, the
				// listener receives null, and this path skips the stop calls the other paths make.
				if(System.currentTimeMillis()-aLoc.getTime()>300000){
					LocLog.debugMessage("WqLocation:\u9ad8\u5fb7\u5b9a\u4f4d\u65e0\u6548");
					Date dt = new Date();
					dt.setTime(aLoc.getTime());
					dt.setTime(System.currentTimeMillis());
					
					updatetimes++;
					if( updatetimes >= 2 && finish()){
					    wqlistener.OnReceivedLocation(null);
					}
					return;
				}else{
					LocLog.debugMessage("WqLocation:\u9ad8\u5fb7\u5b9a\u4f4d\u6210\u529f");
					wqlocation = new WqLocation();
					wqlocation.setLatitude(aLoc.getLatitude());	//获取纬度
					wqlocation.setLongitude(aLoc.getLongitude());	//获取经度
					
					SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					sf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
					// Formats the time as yyyy-MM-dd HH:mm:ss in GMT+8. For example, a time of 0
					// ms becomes "1970-01-01 08:00:00".
					wqlocation.setLocTime(sf.format(aLoc.getTime()));
					wqlocation.setAddress(aLoc.getAddress());
					if(aLoc.hasAccuracy()){
						wqlocation.setRadius(aLoc.getAccuracy());
					}
					
					if(aLoc.getProvider().equalsIgnoreCase("gps")){
						wqlocation.locsource =WqLocation.LOC_SOURCE_GAODE_GPS;
					}else{
						wqlocation.locsource =WqLocation.LOC_SOURCE_GAODE_NET;
					}
					
					wqlocation.province = (aLoc.getProvince() == null?"":aLoc.getProvince());
					wqlocation.city = (aLoc.getCity() == null?"":aLoc.getCity());
					wqlocation.citycode = (aLoc.getCityCode() == null?"":aLoc.getCityCode());
					wqlocation.district = (aLoc.getDistrict() == null?"":aLoc.getDistrict());
					wqlocation.street = (aLoc.getStreet() == null?"":aLoc.getStreet());			
					wqlocation.loctype = WqLocation.GAODE_GCJ;
					updatetimes++;
					// Ends the run on a precise fix, for example accuracy 30 on the first
					// callback, or on any second callback. Otherwise the fix stays in wqlocation
					// for a later failure path to report.
					if((wqlocation.getRadius() > 0 && wqlocation.getRadius() <= REQUIRE_ACCU) || updatetimes >= 2){
						// Providers are stopped before finish(), so even a callback that loses the
						// finish() race still halts them.
						stopTimer();
						stopBd();
						stopGd();
						stopTX();
						if(finish()){
						    wqlistener.OnReceivedLocation(wqlocation);
						}
					}
				}
			} else {
				// 定位失败
				LocLog.debugMessage("WqLocation:\u9ad8\u5fb7\u5b9a\u4f4d\u5931\u8d25");
				updatetimes++;
				if(updatetimes >= 2){
					stopTimer();
					stopBd();
					stopGd();
					stopTX();
					if(finish()){
					    // Reports the last good fix from any provider, or null if none arrived.
					    wqlistener.OnReceivedLocation(wqlocation);
					}
				}
			}
		}
		
	}
	
	public class WqBdLocationListener implements BDLocationListener{

		@Override
		public void onReceiveLocation(BDLocation bdlocation) {
			// A null Baidu result is only logged and does not count toward updatetimes.
			if (bdlocation == null){	// 获取定位结果
				LocLog.debugMessage("WqLocation:\u767e\u5ea6\u5b9a\u4f4d\u5931\u8d25");
				return;
			}
			
		    // Accepts GPS, network and type code 66; any other type counts as a failure.
		    if(bdlocation.getLocType() == BDLocation.TypeGpsLocation|| 
		    		bdlocation.getLocType() == BDLocation.TypeNetWorkLocation ||
		    		bdlocation.getLocType() == 66){
		    	
			    Log.debugLocMessage("WqLocation:\u767e\u5ea6\u5b9a\u4f4d\u6210\u529f");
			    wqlocation = new WqLocation();
			    
			    wqlocation.setLatitude(bdlocation.getLatitude());	//获取纬度
			    wqlocation.setLongitude(bdlocation.getLongitude());	//获取经度
			    // The Baidu time string is kept as the SDK returns it, while the AMap and Tencent
			    // paths format theirs in GMT+8.
			    wqlocation.setLocTime(bdlocation.getTime());
			    if(bdlocation.hasAddr()){
			        wqlocation.setAddress(bdlocation.getAddrStr());	//获取详细地址
			    }
			    if(bdlocation.hasRadius()){
				    wqlocation.setRadius(bdlocation.getRadius());	//获取定位精度
			    }
			    
			    if(bdlocation.getLocType() == BDLocation.TypeGpsLocation){
			    	wqlocation.locsource = WqLocation.LOC_SOURCE_BAIDU_GPS;
			    }else{
			    	wqlocation.locsource = WqLocation.LOC_SOURCE_BAIDU_NET;
			    }
			    
				wqlocation.loctype = WqLocation.BAIDU_GCJ;
				wqlocation.province = (bdlocation.getProvince() == null?"":bdlocation.getProvince());
				wqlocation.city = (bdlocation.getCity() == null?"":bdlocation.getCity());
				wqlocation.citycode = (bdlocation.getCityCode() == null?"":bdlocation.getCityCode());
				wqlocation.district = (bdlocation.getDistrict() == null?"":bdlocation.getDistrict());
				// The street number is appended straight after the street name, with no separator.
				wqlocation.street = (bdlocation.getStreet() == null?"":bdlocation.getStreet())+(bdlocation.getStreetNumber() == null?"":bdlocation.getStreetNumber());			
				updatetimes++;
				LocLog.debugMessage("WqLocation:baidu=" + wqlocation.toString());
				
				if((wqlocation.getRadius() > 0 && wqlocation.getRadius() <= REQUIRE_ACCU )|| updatetimes >= 2){
					stopTimer();
					stopGd();
					stopBd();
					stopTX();
					if(finish()){
					    wqlistener.OnReceivedLocation(wqlocation);
					}
				}
			}else{
				LocLog.debugMessage("WqLocation:\u767e\u5ea6\u5b9a\u4f4d\u5931\u8d25\uff1a"+bdlocation.getLocType());
				updatetimes++;
				if(updatetimes >= 2){
					stopTimer();
					stopGd();
					stopBd();
					stopTX();
					if(finish()){
					    // As in the AMap failure path, this reports whatever fix is held in
					    // wqlocation, possibly from another provider, or null.
					    wqlistener.OnReceivedLocation(wqlocation);
					}
				}
			}
			
		}
	}
	
	
	public class WqTxLocationListener implements TencentLocationListener{

		@Override
		public void onLocationChanged(TencentLocation location, int error,
		        String reason) {
			if (error == TencentLocation.ERROR_OK) {
				LocLog.debugMessage("WqLocation:\u817e\u8baf\u5b9a\u4f4d\u6210\u529f");
				// 定位成功
				wqlocation = new WqLocation();
				
				wqlocation.setLatitude(location.getLatitude());	//获取纬度
				wqlocation.setLongitude(location.getLongitude());	//获取经度
				
				SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				sf.setTimeZone(TimeZone.getTimeZone("GMT+8"));				
				wqlocation.setLocTime(sf.format(location.getTime()));
				wqlocation.setAddress(location.getAddress());
				// Accuracy is set without checking it first. A value of 0 leaves hasRadius false
				// and cannot trigger the early finish.
				wqlocation.setRadius(location.getAccuracy());
				
				if(location.getProvider().equalsIgnoreCase("gps")){
					wqlocation.locsource =WqLocation.LOC_SOURCE_GAODE_GPS;
				}else{
					wqlocation.locsource =WqLocation.LOC_SOURCE_GAODE_NET;
				}
				
				wqlocation.province = (location.getProvince() == null?"":location.getProvince());
				wqlocation.city = (location.getCity() == null?"":location.getCity());
				wqlocation.citycode = (location.getCityCode() == null?"":location.getCityCode());
				wqlocation.district = (location.getDistrict() == null?"":location.getDistrict());
				wqlocation.street = (location.getStreet() == null?"":location.getStreet());			
				wqlocation.loctype = WqLocation.GAODE_GCJ;
				updatetimes++;
				LocLog.debugMessage("WqLocation:tengxun=" + wqlocation.toString());
				// The same end rule as the AMap and Baidu listeners: a radius in (0, REQUIRE_ACCU]
				// or the second callback overall.
				if((wqlocation.getRadius() > 0 && wqlocation.getRadius() <= REQUIRE_ACCU) || updatetimes >= 2){
					stopTimer();
					stopBd();
					stopGd();
					stopTX();
					if(finish()){
					    wqlistener.OnReceivedLocation(wqlocation);
					}
				}
			} else {
				LocLog.debugMessage("WqLocation:\u817e\u8baf\u5b9a\u4f4d\u5931\u8d25");
				// 定位失败
				updatetimes++;
				if(updatetimes >= 2){
					stopTimer();
					stopBd();
					stopGd();
					stopTX();
					if(finish()){
					    wqlistener.OnReceivedLocation(wqlocation);
					}
				}
			}
		}

		@Override
		public void onStatusUpdate(String arg0, int arg1, String arg2) {
		}
	    
	}

}
