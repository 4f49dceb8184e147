/*
 * Hosts a map screen inside the page engine. onCreate builds the page through an
 * HtmlPageViewAdapter, and initGmapView sets up the map of a GmapView supplied through
 * setGmapView, optionally starting periodic location updates. MyLocationListenner receives each
 * fix, converts it to map coordinates, stores it in locData and draws it, moving the camera only
 * on the first fix. Lifecycle callbacks are passed on to the map view, the page and the location
 * client, and onDestroy stops the client before the adapter is cleaned. Key, activity-result and
 * configuration events go to the page adapter.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.welmerex.custom.login.util.CusloginUtil;
import com.welmerex.gaea.client.base.engine.app.AppResponder;
import com.welmerex.gaea.client.base.engine.app.HtmlPageAppResponder;
import com.welmerex.gaea.client.base.engine.cache.Cache;
import com.welmerex.gaea.client.base.engine.system.SystemEventComponentFactory;
import com.welmerex.gaea.client.base.engine.system.TouchEventComponent;
import com.welmerex.gaea.client.base.engine.view.HtmlPageViewAdapter;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.GmapView;

public class GMapActivity extends Activity{
	
	private GmapView gmapView;
	private BaiduMap bmap;
	BitmapDescriptor mCurrentMarker;
	private AppResponder appResponder;
	private Cache bitmapCache;
	private Cache drawableCache;
	private HtmlPageViewAdapter pageAdapter;
	private TouchEventComponent touchEventComponent; 	         // 响应屏幕手势事件
	
	/**
	 * Created only when the view asks for location display; otherwise it stays null, which
	 * onDestroy checks before stopping it.
	 */
	private LocationClient mLocClient = null;
	private MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Last converted fix, replaced on every callback; it is null until the first fix arrives, so
	 * getCurrentLocation can return null.
	 */
	private MyLocationData locData = null;
	/**
	 * Cleared after the first fix, so the camera is centred once and later fixes only move the
	 * location marker.
	 */
	private boolean isFirstLoc = true;// 是否首次定位
	
	
	public MyLocationData getCurrentLocation()
	{
		return locData;
	}
	
	
	

	public GmapView getGmapView() {
		return gmapView;
	}

	public void setGmapView(GmapView gmapView) {
		this.gmapView = gmapView;
	}

	public AppResponder getAppResponder() {
		return appResponder;
	}

	public void setAppResponder(AppResponder appResponder) {
		this.appResponder = appResponder;
	}

	public Cache getBitmapCache() {
		return bitmapCache;
	}

	public void setBitmapCache(Cache bitmapCache) {
		this.bitmapCache = bitmapCache;
	}

	public Cache getDrawableCache() {
		return drawableCache;
	}

	public void setDrawableCache(Cache drawableCache) {
		this.drawableCache = drawableCache;
	}

	public HtmlPageViewAdapter getPageAdapter() {
		return pageAdapter;
	}

	public void setPageAdapter(HtmlPageViewAdapter pageAdapter) {
		this.pageAdapter = pageAdapter;
	}

	public TouchEventComponent getTouchEventComponent() {
		return touchEventComponent;
	}

	public void setTouchEventComponent(TouchEventComponent touchEventComponent) {
		this.touchEventComponent = touchEventComponent;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 设置activity显示模式
		this.setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
		
		// The adapter must exist before anything else here, because the touch component and every
		// lifecycle method read it through getPageAdapter.
		setPageAdapter(new HtmlPageViewAdapter(this));
		getPageAdapter().initView();
		setAppResponder(new HtmlPageAppResponder());
		
		touchEventComponent = 
				SystemEventComponentFactory.getHtmlPageTouchEventComponent(getPageAdapter());
		
		initGmapView();
		
		
	}
	/**
	 * Does nothing unless a GmapView has been set through setGmapView, and it can run again, as
	 * onConfigurationChanged does.
	 */
	public void initGmapView(){
		if(gmapView!=null){
			gmapView.init();
			//地图初始化
			bmap = gmapView.getMapView().getMap();
			if(bmap != null){
				//设置地图模式
				bmap.setMapType(gmapView.isIssatellite()?
		    			BaiduMap.MAP_TYPE_SATELLITE:BaiduMap.MAP_TYPE_NORMAL);
				
				// 设置地图缩放比例
				MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
				bmap.setMapStatus(msu);
				
				// 设置是否可以通过手势对地图进行缩放
				bmap.getUiSettings().setZoomGesturesEnabled(true);
				// 开启图层定位
				bmap.setMyLocationEnabled(true);
				
				/**
				 * 设定当前的定位模式,可选 NORMAL(普通), FOLLOWING(定位跟随), COMPASS(方向指南针)
				 */
				bmap.setMyLocationConfigeration(new MyLocationConfiguration(
						              MyLocationConfiguration.LocationMode.NORMAL, true, null));
				
				// Location tracking starts only when the view asks for it; otherwise the map is
				// shown with no client and no listener registered.
				if(gmapView.isShowLocation()){
					// 定位初始化
					mLocClient = new LocationClient(getApplicationContext());
					mLocClient.registerLocationListener(myListener);
					LocationClientOption option = new LocationClientOption();
					// 设置使用高精度定位
					option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
					// Fixes arrive as gcj02 coordinates, which is why the listener converts them
					// from COMMON before drawing.
					option.setCoorType("gcj02");// 设置百度地图使用的坐标
					// Asks for a new fix every 2000 ms, so the listener runs about every two
					// seconds until onDestroy stops the client.
					option.setScanSpan(2000);
					// 设置获取手机偏移角度
					option.setNeedDeviceDirect(true);
					mLocClient.setLocOption(option);
					mLocClient.start();
					
					gmapView.refresh();
				}
			}
		}
	}
	
	 @Override
      protected void onStart() {
		 super.onStart();
		  
			// Exceptions are swallowed, so a null page from the adapter does not abort onStart.
			try {
				getPageAdapter().getPage().onStart();
			} catch (Exception e) {

			}
	  }

	 @Override
	 protected void onResume() {
		 // 获取HtmlPage页面的对象
			final HtmlPage page = getPageAdapter().getPage();
			if (page != null) {
				page.lastLink = null;
			}
			
			// activity 恢复
			if( gmapView!=null && gmapView.getMapView()!= null)
				gmapView.getMapView().onResume();
			
			super.onResume();
			// A missing window-manager module is treated as lost engine state, and the app is
			// reloaded after super.onResume has run.
			if (EventManager.getInstance().getModule(Module.MODULE_WINMANAGER) == null) { // 过期数据需要重新加载
				CusloginUtil.reloadApp(this);
			}
	}

	 @Override
	 protected void onStop() {
		 super.onStop();
		
			try {
				getPageAdapter().getPage().onStop();
			} catch (Exception e) {

			}
	}
	 
	 @Override
    protected void onDestroy() {
		 if( gmapView!=null && gmapView.getMapView()!= null)
			 gmapView.getMapView().onDestroy();
			
			// The client is stopped and the listener detached before both references are dropped.
			if (mLocClient != null) {
				mLocClient.stop();
				mLocClient.unRegisterLocationListener(myListener);
			}
			mLocClient = null;
			myListener = null;
		
		super.onDestroy();

		// The adapter is cleaned last, after the framework's own teardown.
		getPageAdapter().clean();
	}

	 @Override
	 protected void onPause() {
		 if( gmapView!=null && gmapView.getMapView()!= null)
				gmapView.getMapView().onPause();
			
		super.onPause();
	 }

	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			getPageAdapter().onActivityResult(requestCode, resultCode, data);
	}
		

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
    	// Every key goes to the adapter, and its return value decides whether the event counts as
    	// handled.
    	return getPageAdapter().onKeyDown(keyCode, event);
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);

	}


	/**
	 * gmapView is cleared first, so the listener drops fixes while the views are rebuilt.
	 * initGmapView at the end sets up the map again only if a view has been set by then; otherwise
	 * it returns at once.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		
		//横竖屏幕切换时，重新计算MapView的高度
		gmapView = null;
		
		final HtmlPage  page = getPageAdapter().getPage();
		if( page != null ){
			page.onResize();
		}
		
		super.onConfigurationChanged(newConfig);
		getPageAdapter().onConfigurationChanged(newConfig);
		// The views are cleared and rebuilt so that their sizes are worked out again for the new
		// orientation.
		getPageAdapter().clearViews();
		getPageAdapter().refreshAllView();
		
		initGmapView();
	}
	
	
	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		/**
		 * Runs for each fix from the client. It ignores null fixes and any fix after gmapView was
		 * cleared. Otherwise it converts the gcj02 coordinates, passes them to locData and the map
		 * layer, and animates the camera only for the first fix.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			
			// map view 销毁后不在处理新接收的位置
			if (location == null || gmapView == null) {
				return;
			}
			
			/*
			 * gcj02坐标转换为百度地图坐标
			 */
			LatLng gcj = new LatLng(
					 location.getLatitude(),
					 location.getLongitude()
					 );
				   
			CoordinateConverter ct = new CoordinateConverter();
			ct.coord(gcj);

			// COMMON marks the input as gcj02, matching the setCoorType call in initGmapView.
			ct.from(CoordinateConverter.CoordType.COMMON);
			LatLng convertpt = ct.convert();
				 
		     locData = new MyLocationData.Builder()
					        .accuracy(location.getRadius())
							.latitude(convertpt.latitude)
							.longitude(convertpt.longitude).build();
		     bmap.setMyLocationData(locData);
			if (isFirstLoc) {
				LatLng ll = new LatLng(
						locData.latitude, 
						locData.longitude
						);
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				bmap.animateMapStatus(u);
				isFirstLoc = false;
			}
	     location.getAddrStr();
		}
	}

	

}
