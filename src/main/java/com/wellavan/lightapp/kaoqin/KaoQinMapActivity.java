/*
 * Shows an attendance map that centres on a starting position passed in the launching intent and
 * draws each attendance point from the "points" extra as a marker, with an optional circle.
 * Tapping refresh starts a request through WqLocationClient. KaoQinLocationListener then updates
 * the address text, the my-location dot and the stored fix on the UI thread. The confirm button
 * returns only a fix obtained by refresh; otherwise it just finishes. The isrunning flag allows
 * one request at a time and is cleared only by the listener callbacks.
 */
package com.wellavan.lightapp.kaoqin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.wellavan.lightapp.kaoqin.http.KqPoint;
import com.wellavan.lightapp.loc.WqLocation;
import com.wellavan.lightapp.loc.WqLocationClient;
import com.wellavan.lightapp.loc.WqLocationListener;
import com.wellavan.lightapp.loc.WqLocationUtil;

import java.util.ArrayList;

/**
 * 考勤地图
 *
 */
public class KaoQinMapActivity extends Activity {

	/**
	 * Passed to setResult as the result code in setResultBack.
	 */
	public static int RequestCode = 1001;

	private ImageView refreshBtn;
	private MapView map;
	private TextView tv_addr;
	private BaiduMap bmap;
	private KaoQinLocationListener locationListener;
	private WqLocationClient locationclient;

	/**
	 * Built from the intent extras only when both coordinates are above zero, and null otherwise.
	 */
	private WqLocation sourceLocation;
	/**
	 * The latest refreshed fix. Tapping refresh clears it and a successful callback sets it;
	 * confirm returns it only when it is non-null.
	 */
	private WqLocation location;
	/**
	 * Counts started requests and picks the provider in startGetLocation.
	 */
	private int freshtimes = 0;
	private boolean isrunning = false;
	/**
	 * Makes only the first successful refresh recentre the map; later fixes only move the dot.
	 */
	private boolean firstloc = true;
	private ArrayList<Marker> markers;
	private ArrayList<KqPoint> kqPoints;
	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent it=getIntent();
		double lat = it.getDoubleExtra("addr_lat", -1);
		double lnt = it.getDoubleExtra("addr_lgt", -1);
		String addr = it.getStringExtra("addr_addr");
		String time = it.getStringExtra("addr_time");
		int type = it.getIntExtra("addr_type", 0);
		double radius = it.getDoubleExtra("addr_radius", -1);
		
		if(it.hasExtra("points")){
			kqPoints = (ArrayList<KqPoint>) it.getSerializableExtra("points");
			markers = new ArrayList<Marker>(kqPoints.size());
		}
		if (lat > 0 && lnt > 0) {
			sourceLocation = new WqLocation();
			sourceLocation.setLatitude(lat);
			sourceLocation.setLongitude(lnt);
			sourceLocation.setAddress(addr);
			sourceLocation.setLocTime(time);
			sourceLocation.setLocType(type);
			sourceLocation.setRadius(radius);
		}
		 
		ActivityUtil.setNoTitle( this);
		setContentView(R.layout.wq_kaoqin_map);

		initTopBarView();
		initKqView();
		initMapView();
	}
	
	/**
	 * Puts the String carried in each message's obj into the address text.
	 */
	private void initHandler(){
		handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				String txt = (String) msg.obj;
				tv_addr.setText(txt);
			}
		};
	}

	private void initTopBarView() {
		TextView back = (TextView) findViewById(R.id.wq_kaoqin_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack();
			}
		});
		TextView info = (TextView) findViewById(R.id.wq_kaoqin_info);
		info.setText("地图位置");
		//显示确定按钮
		TextView kq_right = (TextView) findViewById(R.id.wq_kaoqin_right);
		kq_right.setText("确定");
		kq_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The starting location from the intent is never returned, so confirm without a
				// completed refresh only finishes.
				if (location!=null) {
					setResultBack();
				}else{
					onBack();
				}
				
			}
		});
	}

	/**
	 * Shows the starting address when there is one, and wires the refresh icon.
	 */
	private void initKqView() {
		tv_addr = (TextView) findViewById(R.id.wq_kaoqin_map_addr);
		if(sourceLocation!=null){
			tv_addr.setText(sourceLocation.getAddress());
		}
		refreshBtn = (ImageView) findViewById(R.id.wq_kaoqin_map_refresh);
		refreshBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Clearing the fix means confirm during a request finishes without a result. If a
				// request is already running, startGetLocation returns early but the text still
				// changes.
				location=null;
				startGetLocation();
				tv_addr.setText("定位中......");
			}
		});
	}

	/**
	 * Needs tv_addr from initKqView, because the no-location branch writes to it.
	 */
	private void initMapView() {
		map = (MapView) findViewById(R.id.wq_kaoqin_baidu_map);
		bmap = map.getMap();

		bmap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
		bmap.setMapStatus(msu);
		bmap.getUiSettings().setZoomGesturesEnabled(true);
		bmap.setMyLocationEnabled(true);
		map.showScaleControl(false);
		map.showZoomControls(true);
		bmap.setMyLocationConfigeration(new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.NORMAL, true, null));
		if(sourceLocation!=null){
			double[] d = WqLocationUtil.convertToBaidu(sourceLocation.getLatitude(),sourceLocation.getLongitude(), sourceLocation.getLocType());
			// A radius below zero, such as the -1 default when "addr_radius" is absent, is drawn
			// as 1000.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy((float) (sourceLocation.getRadius()<0?1000:sourceLocation.getRadius()))
					.latitude(d[0]).longitude(d[1]).build();
			bmap.setMyLocationData(locData);
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(d[0],d[1]));
			bmap.animateMapStatus(u);
		}else{
			tv_addr.setText("暂无位置信息,点击刷新图标重新定位!");
		}
		
		if(kqPoints != null && kqPoints.size() > 0 ){
			for(int index = 0; index < kqPoints.size(); index++){
				ArrayList<String> splits = new ArrayList<String>();
				// Each point's location is expected as "lat,lng"; any other number of parts skips
				// the point.
				Utils.splitStr(kqPoints.get(index).location,',',splits);
				if(splits.size() == 2){
					// Unparsable text becomes 0, which fails the lat > 0 && lon > 0 check below,
					// so the point is not drawn.
					double lat = Utils.parseToFloat(splits.get(0), 0.0f);
					double lon = Utils.parseToFloat(splits.get(1), 0.0f);
					// Points with an empty lc_type are converted as type 3; non-numeric text makes
					// Integer.valueOf throw.
					int t2 = 3;
					if(kqPoints.get(index).lc_type != null && kqPoints.get(index).lc_type.length() > 0){
						t2 = Integer.valueOf(kqPoints.get(index).lc_type);
					}
					double[] d = WqLocationUtil.convertToBaidu(lat,lon,t2);
					if(lat > 0 && lon > 0){
						LatLng point = new LatLng(d[0], d[1]);
						BitmapDescriptor bitmap = BitmapDescriptorFactory
								.fromResource(R.drawable.wq_kaoqin_biaozhu);
						OverlayOptions option = new MarkerOptions()
								.position(point).icon(bitmap).title(kqPoints.get(index).lc_name).zIndex(index);
						Marker mk =(Marker) bmap.addOverlay(option);
						markers.add(mk);
						String radius = kqPoints.get(index).deviation;
						// 创建旨在地图上画圆方法的CircleOptions
						if(radius != null && radius.length() > 0){
							// The deviation text is the circle radius; non-numeric text throws.
							int rd = Integer.valueOf(radius);
							OverlayOptions ooCircle = new CircleOptions().fillColor(0x264598FE) // 填充颜色
									.center(point).stroke(new Stroke(3, 0xAA4784FF)) // 边框颜色
									.radius(rd); // 半径 				
							// 在地图上添加泛圆
							bmap.addOverlay(ooCircle);
						}				
					}
				}
			}
			bmap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
				/**
				 * 地图 Marker 覆盖物点击事件监听函数
				 *
				 * @param marker
				 *            被点击的 marker
				 */
				public boolean onMarkerClick(final Marker marker) {
					// Reads back the kqPoints index stored as zIndex when the marker was added.
					final int index = marker.getZIndex();

					InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
						public void onInfoWindowClick() {
							bmap.hideInfoWindow();
						}
					};
					// A point without a name shows no window, but the click is still consumed.
					if(kqPoints.get(index).lc_name != null && kqPoints.get(index).lc_name.length() > 0){
						
						Button button = new Button(getApplicationContext());
						button.setBackgroundResource(R.drawable.progress_bg);
						button.setText("考勤点:" + kqPoints.get(index).lc_name);
						
						LatLng ll = marker.getPosition();
						InfoWindow mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button),ll, -50,
								listener);
						bmap.showInfoWindow(mInfoWindow);
						
					}
					// Returning true marks the click as handled.
					return true;
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		onBack();
	}

	private void onBack() {
		this.finish();
	}

	private void setResultBack() {
		Intent data = new Intent();
		// The keys differ from the input extras. The coordinates are the raw fix values, not the
		// Baidu-converted ones drawn on the map.
		data.putExtra("latt", location.getLatitude());
		data.putExtra("lntt", location.getLongitude());
		data.putExtra("addr", location.getAddress());
		data.putExtra("loctime", location.getLocTime());
		data.putExtra("loctype", location.getLocType());
		data.putExtra("province", location.province);
		data.putExtra("city", location.city);
		data.putExtra("citycode", location.citycode);
		data.putExtra("district", location.district);
		data.putExtra("street", location.street);
		this.setResult(RequestCode, data);
		this.finish();
	}

	private void startGetLocation() {
		// Blocks overlapping requests until a callback resets the flag.
		if (isrunning) {
			return;
		}
		if (locationListener == null) {
			locationListener = new KaoQinLocationListener();
		}
		if (locationclient == null) {
			locationclient = new WqLocationClient(locationListener);
		}
		// Rotates the provider on each refresh: count 0 uses Bd, 1 uses Tx, 2 uses Gd, and 3 uses
		// Bd again.
		if (freshtimes % 3 == 0) {
			locationclient.setBdOnly();
		} else if(freshtimes % 3 == 2){
			locationclient.setGdOnly();
		}else{
			locationclient.setTxOnly();
		}
		// After 10 seconds without a fix, onTimeOut is expected to fire.
		locationclient.setTimeout(10 * 1000);
		// The same client is reconfigured, initialised and started on every refresh.
		locationclient.init(this);
		locationclient.start();
		// Counted once started, so a failed request still advances the rotation.
		freshtimes++;
		isrunning = true;
	}

	/**
	 * Does not reset isrunning; the listener callbacks do that on the UI thread.
	 */
	private void stopGetLocation() {
		if (locationclient != null) {
			locationclient.stop();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MapView must get the activity's lifecycle calls.
		map.onResume();
	}

	@Override
	protected void onPause() {
		map.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (locationclient != null) {
			locationclient.destroy();
		}
		// Turns off the my-location layer before the map view is destroyed.
		bmap.setMyLocationEnabled(false);
		map.onDestroy();
		super.onDestroy();
	}

	class KaoQinLocationListener implements WqLocationListener {

		@Override
		public void OnReceivedLocation(final WqLocation wqLocation) {
			// Stops the client on the first result, whatever its outcome.
			stopGetLocation();
			// The callback thread is not assumed to be the UI thread, so all view and state
			// changes are posted through runOnUiThread.
			runOnUiThread(new Runnable() {
				public void run() {
					if (wqLocation != null) {
						Log.i("获取到位置："+wqLocation.toString());
						
						String addr = wqLocation.getAddress();
						if (addr != null && addr.length() > 0) {
							tv_addr.setText(addr);
						} else {
							tv_addr.setText("定位中......");
							// When the fix has no address, it is reverse-geocoded from its
							// coordinates on the UI thread.
							String convertAddr = WqLocationUtil.getAddrBylatlng(wqLocation.getLatitude(),
									wqLocation.getLongitude());
							wqLocation.setAddress(convertAddr);
							String addr1;
							if (convertAddr.length() > 0) {
								addr1 = wqLocation.getAddress();
							} else {
								// If geocoding returns empty text, the coordinates are shown
								// instead, for example "30.5,114.3".
								addr1 = String.format("%s,%s",
										wqLocation.getLatitude(),
										wqLocation.getLongitude());
							}
							tv_addr.setText(addr1);
						}
						Log.i("设置位置："+tv_addr.getText().toString());

						// set the map center point to the location
						double[] d = WqLocationUtil.convertToBaidu(wqLocation.getLatitude(), wqLocation.getLongitude(),wqLocation.getLocType());
						MyLocationData locData = new MyLocationData.Builder()
								.accuracy(
										(float) (wqLocation.getRadius() <= 0 ? 500
												: wqLocation.getRadius()))
								.latitude(d[0]).longitude(d[1]).build();
						bmap.setMyLocationData(locData);
						if (firstloc) {
							LatLng ll = new LatLng(locData.latitude,
									locData.longitude);
							MapStatusUpdate u = MapStatusUpdateFactory
									.newLatLng(ll);
							bmap.animateMapStatus(u);
							firstloc = false;
						}
						// Kept as a new WqLocation built from the fix; this is what confirm
						// returns.
						location = new WqLocation(wqLocation);
					} else {
						tv_addr.setText("定位失败,点击刷新重新定位!");
					}
					// Cleared in both branches so refresh works again.
					isrunning = false;
				}
			});

		}

		@Override
		public void onTimeOut() {
			stopGetLocation();
			runOnUiThread(new Runnable() {
				public void run() {
					tv_addr.setText("定位失败,点击刷新重新定位!");
					// Lets the user start another request after a timeout.
					isrunning = false;
				}
			});
		}
	}
}
