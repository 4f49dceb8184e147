/*
 * Runs a one-shot position lookup across up to three location SDKs (Baidu, AMap, Tencent), each
 * chosen by a public flag, and reports one WqLocation or a timeout to the listener given at
 * construction. Callers set the flags, the timeout and the GPS preference, then call init, then
 * start; init builds the provider clients with the opengps value current at that moment, so
 * setOpenGps must come before init. Every provider callback writes the shared wqlocation field and
 * bumps the shared updatetimes counter. Once a fix is accurate enough, or two callbacks have
 * arrived from any providers, the callback stops all providers and the timer. The synchronized
 * finish() lets only the first of these callbacks, or the timer, notify the listener.
 */
package com.wellavan.lightapp.loc;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.telephony.CellLocation;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.welmerex.gaea.client.util.Log;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class WqLocationClient
{
	private Context context;
	
	private Timer calltimer;
	/**
	 * Set just before onTimeOut is called, so TimerCallback's catch block does not report a second
	 * timeout when the listener itself throws.
	 */
	private boolean timeoutcalled = false;
	/**
	 * Milliseconds, as passed to Timer.schedule; zero or a negative value means no timer is
	 * scheduled at all.
	 */
	private int timeout = 0;
	/**
	 * Only read when init builds the clients: it picks Baidu's accuracy mode and AMap's GPS
	 * switch.
	 */
	private boolean opengps = false;
	
	//百度
	private WqBdLocationListener bdlistener = null;
	private LocationClient bdclient = null;
	
	//高德
	private LocationManagerProxy mLocationManagerProxy;
	private WqGdLocationListener gdlistener = null;
	
	//腾讯
	private TencentLocationManager txLocationManager; 
	private WqTxLocationListener txlistener = null;
	
	public boolean useBd = true;
	public boolean useGd = true;
	public boolean useTX = true;
	
	/**
	 * True until start runs; finish flips it back to true exactly once, so it tells whether a
	 * result may still be delivered.
	 */
	private boolean stoped = true;
	private WqLocationListener wqlistener = null;
	
	/**
	 * Latest fix from any provider; it stays null if only failures arrive, and that null is then
	 * what the listener receives.
	 */
	private WqLocation wqlocation = null;
	
	/**
	 * Counts callbacks from all providers together, successes and failures alike; the second one
	 * ends the run whatever its accuracy.
	 */
	private int updatetimes = 0;
	
	public WqLocationClient(WqLocationListener listener)
	{
		// Asks the platform to refresh the cell location before any provider is started.
		CellLocation.requestLocationUpdate();
		wqlistener = listener;
		updatetimes = 0;
	}

	public void setTimeout(int tout)
	{
		this.timeout = tout;
	}
	
	public void setOpenGps(boolean ogps)
	{
		this.opengps = ogps;
	}
	
	public void setGdOnly()
	{
		this.useBd = false;
		this.useGd = true;
		this.useTX = false;
	}
	
	public void setBdOnly()
	{
		this.useBd = true;
		this.useGd = false;
		this.useTX = false;
	}
	
	public void setTxOnly()
	{
		this.useBd = false;
		this.useGd = false;
		this.useTX = true;
	}
	
	/**
	 * Leaves useTX unchanged, so Tencent stays enabled if it already was.
	 */
	public void setGdAndBd()
	{
		this.useBd = true;
		this.useGd = true;
	}
	
	public void setAll()
	{
		this.useBd = true;
		this.useGd = true;
		this.useTX = true;
	}
	
	/**
	 * Must run before start, because startBd, startGd and startTx use the clients created here; it
	 * also resets the per-run state.
	 */
	public void init(Context context)
	{
		if(this.useBd)
		{
			initBdListener(context);	
		}
		if(this.useGd)
		{			
			initGdListener(context);
		}
		if(this.useTX)
		{
			initTxListener(context);
		}
		this.context = context;
		
		updatetimes = 0;
		wqlocation = null;
		stoped = true;
	}
	
	private void initTxListener(Context context)
	{
		this.txLocationManager = TencentLocationManager.getInstance(context); 
		this.txlistener = new WqTxLocationListener(); 
		// GCJ-02 coordinates, matching the "gcj02" type set on the Baidu option, so results from
		// either provider share one coordinate system.
		this.txLocationManager.setCoordinateType(TencentLocationManager.COORDINATE_TYPE_GCJ02);  
	}
	
	/**
	 * 启动定位
	 */
	public void start()
	{
		if(this.useBd)
		{
			startBd();	
		}
		if(this.useGd)
		{			
			startGd();
		}	
		if(this.useTX)
		{
			startTx();
		}
		
		if(timeout>0)
		{
			// A timer still pending from an earlier start is kept with its original deadline
			// rather than being rescheduled.
			if(calltimer == null)
			{
				calltimer = new Timer();
				calltimer.schedule(new TimerCallback(), timeout);
			}
		}
		
		updatetimes = 0;
		wqlocation = null;
		stoped = false;
	}
	
	/**
	 * Setting stoped makes finish return false, so callbacks that arrive late deliver nothing to
	 * the listener.
	 */
	public void stop()
	{
		if(this.useBd)
		{
			stopBd();
		}
		
		if(this.useGd)
		{
			stopGd();
		}
		
		if(this.useTX)
		{
			stopTX();
		}
		
		stoped = true;
		stopTimer();
	}
	
	private void startTx()
	{
		// Updates every 3000 ms, at the request level that includes place names, with cached fixes
		// disallowed.
		TencentLocationRequest request = TencentLocationRequest.create().setInterval(3000)
				.setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_NAME).setAllowCache(false);
        this.txLocationManager.requestLocationUpdates(request, this.txlistener);
	}
	
	private void stopTX()
	{
		if(this.txLocationManager != null && this.txlistener !=null)
		{
			this.txLocationManager.removeUpdates(this.txlistener);
		}   
	}
	
	/**
     * 初始化高德定位数据监听器
     */
	private void initGdListener(Context context)
	{	
		this.gdlistener = new WqGdLocationListener();
		mLocationManagerProxy = LocationManagerProxy.getInstance(context);
		mLocationManagerProxy.setGpsEnable(opengps);
	}
	
	/**
     * 开始高德定位
     */
	public void startGd()
	{
		// Network-based "lbs" provider, at most every 3000 ms and only after 10 m of movement.
		mLocationManagerProxy.requestLocationData("lbs", 3000, 10, this.gdlistener);
	}
	
	/**
     * 停止高德定位
     */
	private void stopGd()
	{
		if(this.gdlistener != null && mLocationManagerProxy != null)
		{
			mLocationManagerProxy.removeUpdates(this.gdlistener);
		}
	}
	
	
	/**
	 * 定位器销毁
	 */
	public void destroy()
	{
		if(mLocationManagerProxy !=null)
		{
			mLocationManagerProxy.destroy();
			mLocationManagerProxy = null;
		}
		
		if(bdclient!=null)
		{
			bdclient.stop();
			bdclient.unRegisterLocationListener(this.bdlistener);
			bdclient = null;
		}
	}
	
	/**
	 * 初始化百度定位数据监听器
	 */
	private void initBdListener(Context context)
	{
		// The application context is used so the Baidu client does not hold on to the caller's
		// context.
		bdclient = new LocationClient(context.getApplicationContext());//声明LocationClient类
		this.bdlistener = new WqBdLocationListener();
		
		LocationClientOption option = new LocationClientOption();  
		if(this.opengps)
		{
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);   
		}
		else
		{
			option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving); 
		}    
		option.setCoorType("gcj02");
		// A 2000 ms scan span makes Baidu call back repeatedly, which the updatetimes rule depends
		// on.
		option.setScanSpan(2000);//定位间隔
		option.setIsNeedAddress(true); 
		bdclient.setLocOption(option);	
	}
	
	/**
	 * 开始百度定位
	 */
	public void startBd()
	{
		bdclient.registerLocationListener(this.bdlistener); 
		bdclient.start();	
	}
	
	/**
	 * 停止百度定位
	 */
	private void stopBd()
	{
		if(bdclient != null)
		{
			bdclient.stop();	
		}
	}
	
	/**
	 * Runs on the Timer thread; if finish returns false, a provider has already delivered a result
	 * and nothing more is done.
	 */
	protected void onTimer()
	{
		timeoutcalled = false;
		if(!finish())
		{
			return;
		}
		stopTimer();
		stopBd();
		
		stopGd();
		
		stopTX();
		if(wqlistener !=null)
		{
			timeoutcalled = true;
			wqlistener.onTimeOut();
		}
	}
	
	/**
	 * Ends the run for the first caller only, a provider's callback or the timer, so the listener
	 * never gets both a location and a timeout.
	 */
	private synchronized boolean finish()
	{
		if(stoped)
		{
			return false;
		}
		stoped = true;
		return true;
	}
	
	private void stopTimer()
	{
		if(calltimer !=null)
		{
			calltimer.cancel();
			calltimer = null;
		}
	}
	
	private class TimerCallback extends TimerTask
	{
		public TimerCallback() 
		{
			
		}

		@Override
		public void run() 
		{
			try
			{
				Log.debugLocMessage("WqLocation:定位定时器超时");
				onTimer();
			}
			catch(Exception e)
			{
				Log.debugLocMessage("WqLocation:定位定时器超时回调失败:"+e.toString());
				// Fallback path: if onTimer threw before reaching the listener, the timeout is
				// still reported, but not a second time when onTimeOut itself was what threw.
				if(wqlistener!=null && !timeoutcalled)
				{
					wqlistener.onTimeOut();
				}
			}
		}
	 
	}
	
	/*****
	 * 百度定位消息监听器
	 *
	 */
	public class WqBdLocationListener implements BDLocationListener
	{
		@Override
		public void onReceiveLocation(BDLocation location)
		{
			// A null location returns early and is not counted in updatetimes.
			if (location == null) 
			{
				Log.debugLocMessage("WqLocation:百度定位失败");  
	            return;     
	        } 

			// Only GPS, network and offline fix types count as successes; every other type goes to
			// the failure branch below.
			if(location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation ||location.getLocType() == BDLocation.TypeOffLineLocation)
	    	{		
				Log.debugLocMessage("WqLocation:百度定位成功");
				wqlocation = new WqLocation();
				wqlocation.setLatitude(location.getLatitude());
				wqlocation.setLongitude(location.getLongitude());
				wqlocation.setLocTime(location.getTime());
				
				if(location.hasAddr())
				{
					wqlocation.setAddress(location.getAddrStr());
				}
				
				if(location.hasRadius())
				{
					wqlocation.setRadius(location.getRadius());
				}
				
				if(location.getLocType()==BDLocation.TypeGpsLocation)
				{
					wqlocation.locsource = WqLocation.LOC_SOURCE_BAIDU_GPS;
				}
				else
				{
					wqlocation.locsource = WqLocation.LOC_SOURCE_BAIDU_NET;
				}
				
				wqlocation.loctype = WqLocation.BAIDU_GCJ;
				wqlocation.province = location.getProvince()==null?"":location.getProvince();
				
				wqlocation.city= location.getCity()==null?"":location.getCity();
				
				wqlocation.citycode = location.getCityCode()==null?"":location.getCityCode();
				
				wqlocation.district = location.getDistrict()==null?"":location.getDistrict();
				
				wqlocation.street = (location.getStreet()==null?"":location.getStreet()) + (location.getStreetNumber()==null?"":location.getStreetNumber());
				
				updatetimes++;
				Log.debugLocMessage("WqLocation:baidu="+wqlocation.toString());
				// Since && binds tighter than ||, this reads (0 < radius <= 300) || updatetimes >=
				// 2: a first fix with radius 45 ends the run at once, while a first fix with
				// radius 500 waits, and any second callback ends it.
				if(wqlocation.getRadius()>0 && wqlocation.getRadius() <=300 || updatetimes >= 2)
				{
					// All providers and the timer are stopped before finish, so no further
					// callback can overwrite wqlocation after delivery.
					stopTimer();
					
					stopGd();
					
					stopBd();
					
					stopTX();
					if(finish())
					{
						wqlistener.OnReceivedLocation(wqlocation);
					}
				}
			}
			else
	        {
	        	Log.debugLocMessage("WqLocation:百度定位失败："+location.getLocType());  
	        	// A failure still counts, so the second callback delivers whatever wqlocation
	        	// holds: an earlier fix from another provider, or null.
	        	updatetimes++;
				if(updatetimes>=2)
				{
					stopTimer();
					stopGd();
					stopBd();
					stopTX();
					if(finish())
					{
						wqlistener.OnReceivedLocation(wqlocation);
					}
				}
	        }
	    }
	}
	
	/********
	 * 高德定位消息监听器
	 */
	private class WqGdLocationListener implements AMapLocationListener
	{

		/**
		 * Only the AMapLocation overload below handles results; these platform Location callbacks
		 * do nothing.
		 */
		@Override
		public void onLocationChanged(Location location)
		{

		}

		@Override
		public void onProviderDisabled(String provider)
		{

		}

		@Override
		public void onProviderEnabled(String provider)
		{

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{

		}

		@Override
		public void onLocationChanged(AMapLocation amapLocation)
		{
			// An error code of 0 marks a successful AMap fix.
			if(amapLocation!=null && amapLocation.getAMapException().getErrorCode() == 0)
			{
				Log.debugLocMessage("WqLocation:gaode="+amapLocation.toString());
				
				// A fix older than 300000 ms (five minutes) is treated as stale and is not counted
				// in updatetimes.
				if((System.currentTimeMillis()-amapLocation.getTime())>300000)
				{
					Log.debugLocMessage("WqLocation:高德定位无效");
					
					Date dt = new Date();
					
					dt.setTime(amapLocation.getTime());
					Log.i("高德时间："+dt.toLocaleString() );
					dt.setTime(System.currentTimeMillis());
					Log.i("当前时间："+dt.toLocaleString() );
					
					// When Baidu was not enabled, the stale AMap result switches the run over to
					// Baidu: AMap stops, the counter resets, and Baidu is built with the context
					// saved by init.
					if(!useBd)
					{
						useBd = true;
						stopGd();
						updatetimes=0;
						initBdListener(context);	
						startBd();
					}
				}
				else
				{
					Log.debugLocMessage("WqLocation:高德定位成功");
					wqlocation = new WqLocation();
					wqlocation.setLatitude(amapLocation.getLatitude());
					wqlocation.setLongitude(amapLocation.getLongitude());
					
					// Turns AMap's epoch-millisecond time into "yyyy-MM-dd HH:mm:ss" text in GMT+8
					// for setLocTime.
					SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	
					sf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
					wqlocation.setLocTime(sf.format(amapLocation.getTime()));
					wqlocation.setAddress(amapLocation.getAddress());
					
					if(amapLocation.hasAccuracy())
					{
						wqlocation.setRadius(amapLocation.getAccuracy());
					}
					
					if(amapLocation.getProvider().equalsIgnoreCase("gps"))
					{
						wqlocation.locsource = WqLocation.LOC_SOURCE_GAODE_GPS;
					}
					else
					{
						wqlocation.locsource = WqLocation.LOC_SOURCE_GAODE_NET;
					}
					wqlocation.province = amapLocation.getProvince()==null?"":amapLocation.getProvince();
					
					wqlocation.city= amapLocation.getCity()==null?"":amapLocation.getCity();
					
					wqlocation.citycode = amapLocation.getCityCode()==null?"":amapLocation.getCityCode();
					
					wqlocation.district = amapLocation.getDistrict()==null?"":amapLocation.getDistrict();
					
					// Only the street name is kept here; the Baidu path appends the street number
					// as well.
					wqlocation.street = amapLocation.getStreet()==null?"":amapLocation.getStreet();
					
					wqlocation.loctype = WqLocation.GAODE_GCJ;
					
					updatetimes++;
					if(wqlocation.getRadius()>0 && wqlocation.getRadius() <=300 || updatetimes >= 2)
					{
						
						stopTimer();
						stopBd();
						stopGd();
						stopTX();
						if(finish())
						{
							wqlistener.OnReceivedLocation(wqlocation);
						}
					}
					
				}
			}
			else
	        {
	        	Log.debugLocMessage("WqLocation:高德定位失败");
	        	updatetimes++;
				if(updatetimes>=2)
				{
					stopTimer();
					stopBd();
					stopGd();
					stopTX();
					if(finish())
					{
						wqlistener.OnReceivedLocation(wqlocation);
					}
				}
	        }
		}		
	}
		
	/********
	 * 腾讯定位消息监听器
	 */
	public class WqTxLocationListener implements TencentLocationListener
	{
		@Override
		public void onLocationChanged(TencentLocation location, int error, String reason) 
		{
			//进行定位结果的处理
			if(error == TencentLocation.ERROR_OK)
	        {
				Log.debugLocMessage("WqLocation:腾讯定位成功");
				Log.debugLocMessage("WqLocation:tengxun="+location.toString());
				
				wqlocation = new WqLocation();
				wqlocation.setLatitude(location.getLatitude());
				wqlocation.setLongitude(location.getLongitude());
				
				SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	
				sf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
				wqlocation.setLocTime(sf.format(location.getTime()));
			
				wqlocation.setAddress(location.getAddress());
				
				// Tencent's accuracy is always applied, unlike the other paths, which check for it
				// first.
				wqlocation.setRadius(location.getAccuracy());
				
				if(location.getProvider().equalsIgnoreCase(TencentLocation.PROVIDER_GPS))
				{
					wqlocation.locsource = WqLocation.LOC_SOURCE_GAODE_GPS;
				}
				else
				{
					wqlocation.locsource = WqLocation.LOC_SOURCE_GAODE_NET;
				}
				wqlocation.province = location.getProvince()==null?"":location.getProvince();
				
				wqlocation.city= location.getCity()==null?"":location.getCity();
				
				wqlocation.citycode = location.getCityCode()==null?"":location.getCityCode();
				
				wqlocation.district = location.getDistrict()==null?"":location.getDistrict();
				
				wqlocation.street = location.getStreet()==null?"":location.getStreet();
				
				wqlocation.loctype = WqLocation.GAODE_GCJ;
				
				updatetimes++;
				
				Log.debugLocMessage("WqLocation:tengxun="+wqlocation.toString());
				if(wqlocation.getRadius()>0 && wqlocation.getRadius() <=300 || updatetimes >= 2)
				{
					stopTimer();
					
					stopBd();
					
					stopGd();
					
					stopTX();
					if(finish())
					{
						wqlistener.OnReceivedLocation(wqlocation);
					}
				}
	        }
	        else 
	        {
	        	Log.debugLocMessage("WqLocation:腾讯定位失败");
				updatetimes++;
				if(updatetimes>=2)
				{
					stopTimer();
					stopBd();
					stopGd();
					stopTX();
					if(finish())
					{
						wqlistener.OnReceivedLocation(wqlocation);
					}
				}
	        }
		}

		/**
		 * Status updates are ignored; only onLocationChanged affects the run.
		 */
		@Override
		public void onStatusUpdate(String arg0, int arg1, String arg2) 
		{
			
		}
	}
	
	public void onResume()
    {
    }

}
