/*
 * Lets the user view a customer's map position and submit the device's current location for it,
 * either as a first label or as a correction with a reason. onCreate reads the customer id, the
 * previous location and the label type from the intent, sets up the map and starts a location
 * request. KaoQinLocationListener receives the fix, fills the address text, moves the map's
 * location dot and keeps a copy in the location field. tosubmit builds the request from that copy
 * plus cell and device data and runs it on a CMHttpThread. The handler receives the response,
 * updates the offline record when allowed, and returns the result intent to the caller.
 */
package com.wellavan.lightapp.kehu;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.database.OfflineDataManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.util.location.CellIDInfo;
import com.welmerex.gaea.client.util.location.CellIDInfoManager;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.gaea.client.view.MyAlertDialog;
import com.wellavan.lightapp.kehu.http.CMHttpThread;
import com.wellavan.lightapp.kehu.http.CMReqEvent;
import com.wellavan.lightapp.kehu.http.event.CMReqCustomerLocationEvt;
import com.wellavan.lightapp.kehu.http.event.CMRspCustomerLocationEvt;
import com.wellavan.lightapp.kehu.model.CMConfig;
import com.wellavan.lightapp.loc.WqLocation;
import com.wellavan.lightapp.loc.WqLocationClient;
import com.wellavan.lightapp.loc.WqLocationListener;
import com.wellavan.lightapp.loc.WqLocationUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class CMLabelDetailsActivity extends Activity implements View.OnClickListener {

	private ImageView freshimg;
	private EditText et_reason;
	
	private TextView tv_addr;
	
	private TextView tv_submit;
	private Handler handler;
	private CustomDialog progressDialog;
	
	private MyAlertDialog alertDialog;
	
	private RelativeLayout addlay;
	private RelativeLayout noteslay;
	
	///////////地图视图部分
	private int freshtimes = 0;
	private MapView mapview;
	private BaiduMap bmap;
	private KaoQinLocationListener locationListener;
	private WqLocationClient locationclient;
	
	/**
	 * Only the first fix recenters the map; later fixes just move the location dot.
	 */
	private boolean firstloc = true;
	
	/**
	 * Copy of the last fix, read by tosubmit; while null, the submission sends empty coordinates
	 * and address.
	 */
	private WqLocation location;
	
	/**
	 * Previous position as a "lat,lon" string from the intent, parsed in initView to draw the old
	 * marker.
	 */
	private String old_location;
	private String cmId;
	/**
	 * Defaults to 2 when the extra is missing; 2 gives a plain submit button, any other value
	 * starts in correction mode, and the handler sets it to 0 or 1 from the response.
	 */
	private int labelType;
	/**
	 * Keeps startGetLocation from starting a second request; the listener clears it on a fix or a
	 * timeout.
	 */
	private boolean isrunning = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.cm_layout_labeldetails);
		cmId = getIntent().getStringExtra("cmId");
		old_location =  getIntent().getStringExtra("location");
		labelType = getIntent().getIntExtra("labeltype", 2);
		
		initHandler();
		initMapView();
		initView();
		startGetLocation();
	}
	
	private void initPoiSearch(){
		
	}
	
	private void startGetPoi(LatLng point){
		
	}
	
	private void initListView(){
		
	}
	
	private void initMapView(){
		tv_addr = (TextView)findViewById(R.id.cm_id_labeldetails_location);
		freshimg = (ImageView) findViewById(R.id.cm_id_labeldetails_refresh);
		freshimg.setOnClickListener(new View.OnClickListener()  {
			
			@Override
			public void onClick(View v) {
				// startGetLocation does nothing while a request is still running, but the label is
				// reset to "locating" either way.
				startGetLocation();
				tv_addr.setText("定位中......");
			}
		});
		
		mapview = (MapView) findViewById(R.id.cm_id_labeldetails_map);

		bmap = mapview.getMap();
		
		bmap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15.0f);
		bmap.setMapStatus(msu);
		//开启定位图层
		bmap.getUiSettings().setZoomGesturesEnabled(true);
	    bmap.setMyLocationEnabled(true);
	    bmap.setMyLocationConfigeration(
                new MyLocationConfiguration( MyLocationConfiguration.LocationMode.NORMAL, true, null));
	}
	
	private void initHandler(){
		// Created on the main thread during onCreate, so the response that CMHttpThread delivers
		// through it is handled on the UI thread.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case CMReqEvent.CM_REQ_CUSTOMER_LOCATION:
					CMRspCustomerLocationEvt locrsp = (CMRspCustomerLocationEvt) msg.obj;
					// Three outcomes: an invalid result shows a generic failure, code "1" is
					// success, and any other code shows the server's message; each one dismisses
					// the progress dialog.
					if (locrsp.isValidResult()) {
						if("1".equals(locrsp.code)){
							// The launching intent is reused as the result, so the caller's extras
							// come back with the new location added.
							Intent it = getIntent();
							it.putExtra("location",locrsp.location);
							it.putExtra("location_a",locrsp.location_a);
							// When wait_approv is not "1", the new lat/lon is written to the
							// offline record and labelType becomes 0; otherwise the offline record
							// is left alone and labelType becomes 1.
							if(!"1".equals(locrsp.wait_approv)){
								OfflineDataManager.getInstance(CMLabelDetailsActivity.this).updateLatLon(cmId, locrsp.location);
								labelType=0;
							}else{
								labelType=1;
							}
							it.putExtra("labelType", labelType);
							dismissProgressDialog();
							Toast.makeText(CMLabelDetailsActivity.this, getString(R.string.cm_str_submit_success),
									Toast.LENGTH_SHORT).show();
							
							setResult(CMConfig.CM_RESULT_LABELDETAIL_INSERTDATABASE_BACK, it);
							finish();
						}else{
							dismissProgressDialog();
							Toast.makeText(CMLabelDetailsActivity.this, getString(R.string.cm_str_submit_failreason)+locrsp.message,
									Toast.LENGTH_LONG).show();
						}
					} else {
						dismissProgressDialog();
						Toast.makeText(CMLabelDetailsActivity.this, getString(R.string.cm_str_submit_fail),
								Toast.LENGTH_LONG).show();
					}
					// Re-enables the button that onClick disabled, so a failed submission can be
					// retried.
					tv_submit.setEnabled(true);
					break;
	
				}
			}
		};
	}
	
	private void initView() {
		ImageView img_back = (ImageView) findViewById(R.id.cm_topbar_img_left);
		img_back.setOnClickListener(this);
		
		tv_submit = (TextView) findViewById(R.id.cm_topbar_tv_right);
		
		noteslay = (RelativeLayout) findViewById(R.id.cm_id_biaozhu_note);
		addlay = (RelativeLayout)findViewById(R.id.wq_kehu_map_lay);

		TextView tv_title = (TextView) findViewById(R.id.cm_topbar_tv_center);
		tv_title.setText(getString(R.string.cm_str_maplocation));
		
		// Any labelType other than 2 starts in correction mode and shows the old position as a
		// marker.
		if(labelType != 2){
			tv_submit.setText(getString(R.string.cm_str_locationcorrect));
			if (old_location != null ) {
				ArrayList<String> splits = new ArrayList<String>();
				// Only a string with exactly two comma-separated parts is used, read as latitude
				// then longitude in GCJ coordinates and converted to Baidu coordinates before the
				// marker is placed.
				Utils.splitStr(old_location, ',', splits);
				if (splits.size() == 2) {
					double[] d = WqLocationUtil.convertToBaidu(Double.parseDouble(splits.get(0)),Double.parseDouble(splits.get(1)),WqLocation.GAODE_GCJ);
					LatLng point = new LatLng(d[0], d[1]);
					BitmapDescriptor bitmap = BitmapDescriptorFactory.
							fromResource(R.drawable.kehu_biaozhu);
					OverlayOptions option = new MarkerOptions()
					    .position(point)
					    .icon(bitmap);
					
					mapview.getMap().addOverlay(option);
					
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
					mapview.getMap().animateMapStatus(u);
				}
			}
		}else{
			tv_submit.setText(getString(R.string.cm_str_submit_location));
		}
		tv_submit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		tv_submit.setOnClickListener(this);
		
		et_reason = (EditText) findViewById(R.id.cm_id_labeldetails_reason);
		
		// button2 cancels and re-enables submit; button1 goes on to tosubmit.
		alertDialog = new MyAlertDialog(this, getString(R.string.tips),
				getString(R.string.cm_str_submit_tipmessage), MyAlertDialog.TYPE_TWO, new MyAlertDialog.MyAlertDialogListener(){
			
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.button2:
					alertDialog.dismiss();
					tv_submit.setEnabled(true);
					break;
					
				case R.id.button1:
					alertDialog.dismiss();
					tosubmit();
					break;
					
				}
				
			}
			
		});
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.cm_topbar_img_left:
			CMLabelDetailsActivity.this.finish();
			break;
			
		case R.id.cm_topbar_tv_right:
			// Correction takes two presses: the first only relabels the button and shows the
			// reason fields, and the second submits.
			if(tv_submit.getText().equals(getString(R.string.cm_str_locationcorrect))){
				tv_submit.setText(getString(R.string.cm_str_submit_location));
				et_reason.setVisibility(View.VISIBLE);
				noteslay.setVisibility(View.VISIBLE);
			}else{
				// Stays disabled until the handler gets a response or the confirm dialog is
				// cancelled, which blocks duplicate submissions.
				tv_submit.setEnabled(false);
				if(labelType != 2){
					alertDialog.show();
				}else{
					tosubmit();
				}
			}
			break;
			
		}
	}
	
	/**
	 * Shows the progress dialog, builds the form parameters and starts the request thread; the
	 * result arrives in the handler.
	 */
	private void tosubmit(){
		showProgressDialog();
		String auth_code = ActivityUtil.getPreference(
				CMLabelDetailsActivity.this, "_token", "");
		String new_location = "";
		String address = "";
		HashMap<String, String> paramHashmap = new HashMap<String, String>();
		if (location != null) {
			// Latitude comes first, for example "31.2,121.4", taken from the provider's own
			// coordinates rather than the Baidu-converted ones.
			new_location = String.format("%s,%s", location.getLatitude(),
					location.getLongitude());
			address = location.getAddress();
			paramHashmap.put("locInfo.province", location.province);
			paramHashmap.put("locInfo.city", location.city);
			paramHashmap.put("locInfo.area", location.district);
			paramHashmap.put("locInfo.street", location.street);
			paramHashmap.put("locInfo.cityCode", location.citycode);
		} else {
			paramHashmap.put("locInfo.province", "");
			paramHashmap.put("locInfo.city", "");
			paramHashmap.put("locInfo.area", "");
			paramHashmap.put("locInfo.street", "");
			paramHashmap.put("locInfo.cityCode", "");
		}
		paramHashmap.put("cmId", cmId);
		paramHashmap.put("latlon", new_location);//经纬度
		paramHashmap.put("latlon_type", "1");
		paramHashmap.put("addr", address);
		paramHashmap.put("reloc_reason", et_reason.getText().toString());//重新标注地图的理由

		ArrayList<CellIDInfo> cellInfos = CellIDInfoManager
				.getCellInstance().getCellIDInfo(CMLabelDetailsActivity.this);
		// Only the first cell with cellId >= 0 is sent; if the list is non-empty but none qualify,
		// no cell keys are added at all.
		if (cellInfos != null && cellInfos.size() > 0) {
			for (int i = 0; i < cellInfos.size(); i++) {
				CellIDInfo cellidInfo = cellInfos.get(i);
				if (cellidInfo.cellId >= 0) {
					paramHashmap.put("locInfo.cellid", cellidInfo.cellId
							+ "");
					paramHashmap.put("locInfo.mcc", cellidInfo.mobileCountryCode);
					paramHashmap.put("locInfo.mnc", cellidInfo.mobileNetworkCode);
					paramHashmap.put("locInfo.lac", cellidInfo.locationAreaCode+"");
					paramHashmap.put("locInfo.radioType", cellidInfo.radioType);
					break;
				}
			}
		} else {
			paramHashmap.put("locInfo.cellid", "");
			paramHashmap.put("locInfo.mcc", "");
			paramHashmap.put("locInfo.mnc", "");
			paramHashmap.put("locInfo.lac", "");
			paramHashmap.put("locInfo.radioType", "");
		}
		
		paramHashmap.put("locInfo.os", "Android " + Build.VERSION.RELEASE);
		paramHashmap.put("locInfo.phoneModel", Global.getGlobal().getPhoneModel());
				
		
		CMReqCustomerLocationEvt locReq = new CMReqCustomerLocationEvt(auth_code,
				paramHashmap);
		new CMHttpThread(handler, locReq).start();

		
	}
	
	private void showProgressDialog() {
		// A new dialog is made on each call; dismissProgressDialog clears the field so a second
		// dismiss does nothing.
		progressDialog = new CustomDialog(this);
		progressDialog.setMessage("");
		progressDialog.show(false);
	}

	private void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	
	private void startGetLocation(){
		if(!isrunning){
			if(locationListener == null){
				locationListener = new KaoQinLocationListener();
			}
			
			if(locationclient == null){
				locationclient = new WqLocationClient(locationListener);
			}
			
			// The provider rotates with each start: freshtimes 0 selects Bd, 1 selects Tx, 2
			// selects Gd, and 3 selects Bd again.
			if(freshtimes % 3 == 0){
				locationclient.setBdOnly();
			}else if(freshtimes % 3 == 2){
				locationclient.setGdOnly();
			}else{
				locationclient.setTxOnly();
			}
			
			// After 10000 ms without a fix, the listener's onTimeOut runs.
			locationclient.setTimeout(10000);
			// The client is reused, but init and start run on every request.
			locationclient.init(this);
			locationclient.start();
			freshtimes++;
			
			isrunning = true;
		}
		
	}
	
	private void stopGetLocation(){
		if(locationclient != null){
			locationclient.stop();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mapview.onResume();
	}
	
	@Override
	protected void onPause() {
		mapview.onPause();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		if(locationclient != null){
			locationclient.destroy();
		}
		// The location layer is switched off before the map view is destroyed.
		bmap.setMyLocationEnabled(false);
		mapview.onDestroy();
		super.onDestroy();
	}
	
	/**
	 * Both callbacks stop the client and clear isrunning, so the refresh icon can start a new
	 * request.
	 */
	class KaoQinLocationListener implements WqLocationListener {
		@Override
		public void OnReceivedLocation(WqLocation wqLocation) {
			stopGetLocation();
			if (wqLocation != null) {
				com.welmerex.gaea.client.util.Log.i("获取到位置："+wqLocation.toString());
				String addr = wqLocation.getAddress();
				// If the provider gives no address, it is reverse-geocoded from lat/lon; if that
				// is empty too, the text shows the raw "lat,lon".
				if(addr != null && addr.length() > 0){
					tv_addr.setText(addr);
				}else{
					tv_addr.setText("定位中......");
					String convertAddr = WqLocationUtil.getAddrBylatlng(wqLocation.getLatitude(),wqLocation.getLongitude());
					wqLocation.setAddress(convertAddr);
					String addr1 = "";
					if(convertAddr.length() > 0){
						addr1 = wqLocation.getAddress();
					}else{
						addr1 = String.format("%s,%s", wqLocation.getLatitude(),wqLocation.getLongitude());
					}
					
					tv_addr.setText(addr1);
				}
				
				addlay.requestFocus();
				com.welmerex.gaea.client.util.Log.i("设置位置："+ tv_addr.getText().toString());
				
				// The fix is converted to Baidu coordinates according to its own location type
				// before it is shown on the map.
				double[] d = WqLocationUtil.convertToBaidu(wqLocation.getLatitude(),wqLocation.getLongitude(),wqLocation.getLocType());
				
				MyLocationData locData = new MyLocationData.Builder().
						accuracy((float) (wqLocation.getRadius() <= 0.0 ? 500.0 : wqLocation.getRadius()))
							.latitude(d[0]).
							longitude(d[1]).
							build();
				bmap.setMyLocationData(locData);
				
				if (firstloc == true) {
					LatLng ll = new LatLng(locData.latitude, locData.longitude);
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
					bmap.animateMapStatus(u);
					firstloc = false;					

				}
				
				// The stored copy keeps the unconverted coordinates, and those are what tosubmit
				// sends.
				location = new WqLocation(wqLocation);
				
				com.welmerex.gaea.client.util.Log.i("百度坐标："+ locData.latitude +"|"+ locData.longitude);
			} else {
				tv_addr.setText("定位失败,点击刷新重新定位!");
			}
			
			isrunning = false;
		}

		@Override
		public void onTimeOut() {
			tv_addr.setText("定位失败,点击刷新重新定位!");
			stopGetLocation();
			isrunning = false;
		}
	}

}
