/*
 * Shows a Baidu map for one element of the client's page model, with markers, radius circles,
 * connecting lines and a popup bubble built from a list of GmapInfo entries. Entries are added to
 * gmapInfoList. refresh() then rebuilds pointList from the visible ones, loads their images, adds
 * one marker per point with its pointList position as z-index, draws circles and lines, and pans
 * to a center. Tapping a marker reads that z-index back into showPop, which fills the bubble
 * layout and shows it as an InfoWindow whose click runs a JS callback or a link. init() must run
 * after the MapView is set and before any marker is tapped, because it inflates the bubble views
 * that showPop fills.
 */
package com.welmerex.gaea.client.html.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.html.activity.GMapActivity;
import com.welmerex.gaea.client.html.js.JSGmapInfo;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.Function;

public class GmapView extends View{

	private boolean usesystemcontrol;
	/**
	 * A value of -1 means no center was set. toCenter only uses the explicit center when both
	 * coordinates are zero or more.
	 */
	private double centerlongitude   =-1;		//地图中心点经度(可不设)
	private double centerlatitude    =-1;		//地图中心点纬度(可不设) 
	
	
	/**
	 * Map controller taken from mapView. init, setMapView and refresh (when it is still null) fill
	 * it, and every overlay call goes through it.
	 */
	private BaiduMap bmap;
	private MapView mapView;
	
	private int fontColor = UIbase.COLOR_Black;
	
	private Function callback;
	private boolean issatellite;//是否显示卫星视图 (不设置默认false)
	private boolean isline;//路线参数(显示路线) (不设置默认false)
	private boolean isShowCurPoint= false;//是否显示当前定位点
	/**
	 * Defaults to true here and also when the attribute is absent in setPropertiesFromAttributes.
	 */
	private boolean isPointCur=true;//展示地图时，中心定位点是否为当前点(not for Phone)
	

	/**
	 * size starts as -1 by -1 until getPreferredSpan computes each axis. Attributes are read once,
	 * here, so later attribute changes need the setters.
	 */
	public GmapView(Element pElem) {
		super(pElem);
		size = new Size(-1, -1);
		
		grap = new Graphic();
		setPropertiesFromAttributes();
	}
	
	
	 /**
	  * 加载GmapView初始化界面信息
	  */
	public void init(){
		
		// The page context must be a GMapActivity, or this cast throws. The bubble layout is
		// inflated once and reused for every showPop call.
		GMapActivity gmapAct = (GMapActivity)getPage().context;
		popView = (LinearLayout) gmapAct.getLayoutInflater().inflate(R.layout.gmap_popview, null);
		// 初始化控件接口
		callImg 		= (ImageView) popView.findViewById(R.id.gmap_id_call);
		headImg 		= (ImageView) popView.findViewById(R.id.gmap_id_user);
		textLinelay 	= (LinearLayout) popView.findViewById(R.id.gmap_id_linetexts);
		nameText 		= (TextView) popView.findViewById(R.id.gmap_id_tx1);
		desText 		= (TextView) popView.findViewById(R.id.gmap_id_tx2);
		textBackLinelay = (LinearLayout) popView.findViewById(R.id.gmap_id_backlinetexts);
		nameBackText 	= (TextView) popView.findViewById(R.id.gmap_id_backtx1);
		desBackText 	= (TextView) popView.findViewById(R.id.gmap_id_backtx2);
		routeImg 		= (ImageView) popView.findViewById(R.id.gmap_id_nav);
		trackImg 		= (ImageView) popView.findViewById(R.id.gmap_id_track);
		moreImg 		= (ImageView) popView.findViewById(R.id.gmap_id_more);
		// 获取百度的地图管理器
		bmap = mapView.getMap();
		popClickLisntener = new PopClickLisntener();
	}
	
	public void preferenceChanged(View child, int width, int height) {
		super.preferenceChanged(child, width, height);
	}

	/**
	 * gmapInfo对应的pin图是否需要显示当前地图定位点  (not for phone)
	 * @return
	 */
	public boolean isShowLocation() {
		return isShowCurPoint;
	}
	
	/**
	 * 展示地图时，中心定位点是否为当前点(not for Phone)
	 * @return
	 */
	public boolean isPointCur() {
		return isPointCur;
	}
	
	/**
	 * 获取是否显示卫星视图 
	 * @return
	 */
	public boolean isIssatellite() {
		return issatellite;
	}

	/**
	 *  设置是否显示卫星视图
	 * @param issatellite
	 */
	public void setIssatellite(boolean issatellite) {
		this.issatellite = issatellite;
	}

	/**
	 * 获取是否显示路线
	 * @return
	 */
	public boolean isIsline() {
		return isline;
	}

	/**
	 * 设置是否显示路线
	 * @param isline
	 */
	public void setIsline(boolean isline) {
		this.isline = isline;
	}
	
	/**
	 *  系统自带地图预缩放按钮,精度圆圈显示控制
	 * @return
	 */
	public boolean isUsesystemcontrol() {
		return usesystemcontrol;
	}

	/**
	 *  系统自带地图预缩放按钮,精度圆圈显示控制
	 * @param usesystemcontrol
	 */
	public void setUsesystemcontrol(boolean usesystemcontrol) {
		this.usesystemcontrol = usesystemcontrol;
	}

	/**
	 * getter 地图中心点经度(可不设)
	 * @return
	 */
	public double getCenterlongitude() {
		return centerlongitude;
	}

	/**
	 * setter 地图中心点经度(可不设)
	 * @param centerlongitude
	 */
	public void setCenterlongitude(double centerlongitude) {
		this.centerlongitude = centerlongitude;
	}
	
	/**
	 * getter 中心点纬度(可不设)
	 * @return
	 */
	public double getCenterlatitude() {
		return centerlatitude;
	}
	
	/**
	 * setter 中心点纬度(可不设)
	 * @param centerlatitude
	 */
	public void setCenterlatitude(double centerlatitude) {
		this.centerlatitude = centerlatitude;
	}
	

	/**
	 * 返回地图控件
	 * @return
	 */
	public MapView getMapView() {
		return mapView;
	}


	/**
	 * 设置地图控件
	 * @param mapView
	 */
	public void setMapView(MapView mapView) {
		this.mapView = mapView;
    	// The controller is refetched here so that later overlay calls act on the newly supplied
    	// view.
    	bmap = this.mapView.getMap();
	}
	
	/**
	 * 获取用户回调事件
	 * @return
	 */
	public Function getCallback() {
		return callback;
	}

	/**
	 * 设置用户回调事件
	 * @param callback
	 */
	public void setCallback(Function callback) {
		this.callback = callback;
	}

	/**
	 * 获取地图搜索到的成员结果集
	 * @return
	 */
	public List<GmapInfo>  getSearchResult() {
		return searchResult;
	}

	/**
	 * 设置地图搜索到的成员结果集
	 * @param searchResult
	 */
	public void setSearchResult(List<GmapInfo> searchResult) {
		this.searchResult = searchResult;
	}

	/**
	 * 初始化GmapView对象配置参数
	 */
	private void setPropertiesFromAttributes() {
		
		// Every GmapView marks its page this way, whether or not the element has attributes.
		getPage().isGridView = true;
        AttributeSet attrs = getAttributes();
        if(attrs!=null){
        	
        	// Missing id or name become empty strings. Missing flags fall back to false, except
        	// the point-current flag, which falls back to true.
        	this.id_ = attrs.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ID), "");
            this.name_ = attrs.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), "");
            
            
            this.issatellite = attrs.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_ISSATELLITE), false);   // 设置是否显示卫星视图
    		this.isline = attrs.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_ISLINE), false);   // 设置是否显示路线
    		
    		this.usesystemcontrol = attrs.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_USESYSTEMCONTROL), false);   // set 系统自带地图预缩放按钮,精度圆圈显示控制
    		
    		this.isShowCurPoint = attrs.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_SHOWLOCATION), false);   // set gmapInfo对应的pin图是否需要显示当前地图定位点
    		this.isPointCur = attrs.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_POINTCURLOCATION), true);   // set 展示地图时，中心定位点是否为当前点(not for Phone)
            
        }
	}
	
	
	public List<GmapInfo> getGmapInfoList() {
		return gmapInfoList;
	}

	private LinearLayout popView;
	private LinearLayout textLinelay;
	private LinearLayout textBackLinelay;
	private ImageView headImg;
	private ImageView callImg;
	private ImageView routeImg;
	private ImageView trackImg;
	private ImageView moreImg;
	private TextView nameText;
	private TextView desText;
	private TextView nameBackText;
	private TextView desBackText;

	/**
	 * Owner list of all entries. MKPoiInfo.index and GmapInfo.rectHeight both refer to positions
	 * in this list, so it must not be reordered without rebuilding pointList.
	 */
	private List<GmapInfo> gmapInfoList = new ArrayList<GmapInfo>();
	/**
	 * Visible points built by refreshMKmapInfoList. A marker's z-index is a position in this list,
	 * not in gmapInfoList.
	 */
	private List<MKPoiInfo> pointList = new ArrayList<MKPoiInfo>();
	/**
	 * Set by refreshMKmapInfoList when at least one entry's background bitmap loaded. It then
	 * switches refresh to image markers for all points and makes showPop raise the bubble by the
	 * marker height.
	 */
	private boolean isCustom;
	private Drawable marker; // 自定义绿色精灵界面
	private PopClickLisntener popClickLisntener;
	private InfoWindow mInfoWindow;
	/**
	 * Shared brush: refresh configures it and createNineBitmap then draws the pin text with it, so
	 * that order must hold.
	 */
	private Paint painter = new Paint();//绘制画笔
	private Graphic grap = null;//绘制图片
	private UiSettings mUiSettings; //地图拓展设置类	
	private List<GmapInfo> searchResult = new ArrayList<GmapInfo>();  //  查询成员结果集
	
	/**
	 * 添加自定义覆盖物
	 * @param gmapInfo
	 */
	public void add(GmapInfo gmapInfo) {
		gmapInfoList.add(gmapInfo);
	}

	/**
	 * 删除自定义覆盖物
	 * @param i
	 */
	public void remove(int i) {
		// Removes the entry, unlinks its point and shifts the stored positions of later points.
		gmapInfoList.remove(i);
		// Example: point indexes [0, 2, 3] and remove(2) give [0, -1, 2], and showPop then ignores
		// the point at -1.
		for (MKPoiInfo point : pointList) {
			if (point.index == i)
				point.index = -1;
			else if (point.index > i)
				point.index--;
		}
	}
	
	/**
	 * 清楚所有的自定义覆盖物
	 */
	public void removeAll() {
		gmapInfoList.clear();
		// Markers already on the map stay until the next refresh or clearOverlay.
		pointList.clear();
	}
	

	/**
	 * 设置地图信息的中心点,作为首屏幕信息的中心点
	 * @param latitude
	 * @param longitude
	 */
	public void setGmapCenter(double latitude, double longitude) {
		centerlatitude = latitude;
		centerlongitude = longitude;
	}
	
	/**
	 * 地图滑动到中心点
	 */
	private void toCenter() {

		// Falls back to the first entry even if it is hidden or has negative coordinates. With no
		// entries and no center the map does not move.
		LatLng ptcenter = null;
		
		// 说明设置了中心点
		if(centerlongitude>=0 && centerlatitude>=0){
			ptcenter = new LatLng(centerlatitude, centerlongitude);
		}
		else if(gmapInfoList.size() > 0 && gmapInfoList.get(0) != null){
			ptcenter = new LatLng(gmapInfoList.get(0).latitude,
					gmapInfoList.get(0).longitude);
		}
		
		if(ptcenter != null){

			try {

				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ptcenter);
				// Any exception from the animation is logged and swallowed, so a failed pan never
				// aborts refresh.
				bmap.animateMapStatus(u);

			} catch (Exception e) {
				Log.e("gmap", e);
			}
		}
	}
	 

	// 覆盖物
	/**
	 * 清除地图上所有的图层
	 * @param view
	 */
	public void clearOverlay(android.view.View view) { 
		
		// Removes every overlay, markers, circles and lines alike. The view argument is ignored.
		bmap.clear();
	}

	
	
	/**
	 * 重置地图上的覆盖物   当刷新地图的时候使用（不刷新地图的时候不会使用该方法）
	 */
	public void resetOverlay(android.view.View view) {
		
	    // Clears and then redraws everything from gmapInfoList.
	    clearOverlay(null);
	    refresh();
	}
	
	
	
	
	public void refresh() {
		
		GMapActivity activity = (GMapActivity)getPage().context;
		
		// Hides the soft keyboard only when the window has a decor view with a token. Otherwise
		// the call is skipped.
		android.view.View v = activity.getWindow().peekDecorView();
		if (v != null && v.getWindowToken() != null) {
		        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		
	    if(bmap == null) {
	    	bmap = mapView.getMap();
	    }
		
	    // The map is cleared before pointList is rebuilt, so no marker from an earlier refresh
	    // survives with a stale z-index.
	    clearOverlay(null);
	    refreshMKmapInfoList();

		// 设置自定义绿色精灵
		if (isCustom) {
			BitmapDescriptor bdC = null;
			OverlayOptions item = null;
			
			for (int i = 0; i < pointList.size(); i++) {
				// pointList was just rebuilt, so each index here is a valid position in
				// gmapInfoList.
				GmapInfo gmapinfo = gmapInfoList.get(pointList.get(i).index);
				LatLng p = new LatLng(gmapinfo.latitude, gmapinfo.longitude);
				
				 Bitmap targetBack = gmapinfo.bitmap;
				 if(targetBack != null){
					 
					 if(gmapinfo.pinText != null && gmapinfo.pinText.length() >0 &&
							 gmapinfo.pinImageBitmap != null){ //文字写到图片上
						 //文字
						 painter.setAntiAlias(true); 
						 // Example: if the scaling helper returns its argument, a 20-pixel-high
						 // text and a 24-pixel-high pin give rectHei = 16 + max(20, 24 + 4) = 44.
						 painter.setTextSize(Utils.getAnScreenHeightNum(16));
						 painter.setTypeface(null);
						 painter.setColor(0XFFFFFFFF);
						 int fontwidth = grap.getFontWidth(gmapinfo.pinText, painter);
						 int fontheight = grap.getFontHeight(gmapinfo.pinText, painter, fontwidth);
						 //区域
						 int rectHei = Utils.getAnScreenHeightNum(16)+Math.max(fontheight, gmapinfo.pinImageBitmap.getHeight()+Utils.getAnScreenHeightNum(4));

						 //需要保存该点的高度，此高度用于NINE PATCH地图覆盖物的高度
						 gmapinfo.rectHeight = rectHei;
						 // Stores the height so showPop can lift the bubble above this taller
						 // badge marker.
						 gmapInfoList.set(pointList.get(i).index, gmapinfo);
						 
						 // Badge width: left margin, then the icon, then the text. For a 24-pixel
						 // icon and 50-pixel text that is 16 + 24 + 50 = 90, with an unscaling
						 // helper.
						 RectF rectf = new RectF(0,0, Utils.getAnScreenHeightNum(16)+gmapinfo.pinImageBitmap.getWidth()+fontwidth, rectHei);
						 Bitmap targetBackNew = createNineBitmap(targetBack, rectf, 
								 gmapinfo.pinImageBitmap,
								 gmapinfo.pinText, 
								 fontheight);
						    bdC = BitmapDescriptorFactory.fromBitmap(targetBackNew);
						 
					 }else if(gmapinfo.pinImageBitmap != null){
						 //图标写到图片上
						 Bitmap targetBackNew = createBitmap(targetBack, gmapinfo.pinImageBitmap);
						    bdC = BitmapDescriptorFactory.fromBitmap(targetBackNew);
					 }else{
						 bdC = BitmapDescriptorFactory.fromBitmap(targetBack);
					 }
				 }else{
					 // Entries without a background bitmap still get the bundled default pin in
					 // custom mode.
					 bdC = BitmapDescriptorFactory.fromResource(R.drawable.kehu_biaozhu);
				 }
				 
				// The zIndex holds the position i in pointList. The marker click listener reads it back to
				// find which entry was tapped.
				item = new MarkerOptions().position(p).icon(bdC)
						.draggable(false).title(gmapinfo.storeName).zIndex(i);
				bmap.addOverlay(item);
			}

		} else {

			// 设置普通绿色精灵
			BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.kehu_biaozhu);
			OverlayOptions item = null;
			 
			for (int i = 0; i < pointList.size(); i++) {
				item = new MarkerOptions().position(pointList.get(i).pt)
						.draggable(false).icon(bdA)
						.title(pointList.get(i).name).zIndex(i);
				bmap.addOverlay(item);
			}

		}
		
		// The listener is replaced on every refresh. Returning true marks the tap as handled.
		bmap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				marker.getPosition(); 
				int index = marker.getZIndex();
				GmapView.this.showPop(index);
				return true;
			}
		});
		
		for (int i = gmapInfoList.size() - 1; i >= 0; i--) {
			GmapInfo gmapinfo = gmapInfoList.get(i);
			int rad = (int)gmapinfo.radius;
			// 画圆
			if (rad > 0)
				drawCircle(gmapinfo.latitude, gmapinfo.longitude, rad);

			if (isline && i != 0){
				GmapInfo gmapinfo1 = gmapInfoList.get(i - 1);
				// 画线
				drawLine(gmapinfo.latitude, gmapinfo.longitude,
						gmapinfo1.latitude, gmapinfo1.longitude);
			}
			
		}

		// 移动到中心点精灵
		toCenter();
	}
	
	/**
	 * Treats the input as raw GPS coordinates, whatever the method name says, and returns the
	 * converted point in Baidu coordinates.
	 */
	public LatLng convertGcjToBaidu(double lat, double lon) {
		
		LatLng sourceLatLng = new LatLng(lat, lon);
		// 将GPS设备采集的原始GPS坐标转换成百度坐标
		CoordinateConverter converter = new CoordinateConverter();
		converter.coord(sourceLatLng);
		converter.from(CoordinateConverter.CoordType.GPS);
		// sourceLatLng待转换坐标  
		return converter.convert();
	}
 

	/***
	 * 绘制NINE PATCH
	 * @param src
	 * @param watermark
	 * @return
	 */
	private Bitmap createNineBitmap(Bitmap src, RectF rectf, Bitmap watermark, String text, int fonthei) {
		// The output is exactly the rectangle size computed in refresh and starts transparent.
		Bitmap newb = Bitmap.createBitmap((int)rectf.width(), (int)rectf.height(), Bitmap.Config.ARGB_8888); 
		Canvas canvas = new Canvas(newb);
		
		RectF newRectf = new RectF(rectf.left, rectf.top, rectf.right, rectf.bottom);
		try{
			// Stretches the nine-patch background over the whole rectangle. If the chunk cannot be
			// used, the error is logged and the icon and text are still drawn on a transparent
			// bitmap.
			NinePatch np = new NinePatch(src, src.getNinePatchChunk(),null);
			np.draw(canvas, newRectf);
		}catch (Exception ex){
			Log.e(".9图片解析异常"+ex.getMessage());
		}
		
		canvas.drawBitmap(watermark, Utils.getAnScreenHeightNum(4), Utils.getAnScreenHeightNum(6), null);
		// Text baseline: the x position sits past the icon plus a margin, and the y position is
		// the top margin plus the measured font height, so the text hangs below the top edge.
		canvas.drawText(text, Utils.getAnScreenHeightNum(12)+watermark.getWidth(), Utils.getAnScreenHeightNum(4)+fonthei, painter);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		
		return newb;
	}

	// 将图标绘制到背景图片上
	private Bitmap createBitmap(Bitmap src, Bitmap watermark) {
		int w = src.getWidth();
		int h = src.getHeight();
		int ww = watermark.getWidth();
		watermark.getHeight();
		// The result keeps the background's size. Only the icon is overlaid.
		Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888); 
		Canvas cv = new Canvas(newb);
		
		cv.drawBitmap(src, 0, 0, null);
		
		// Centers the icon horizontally. Example: a 60-pixel background and a 20-pixel icon give x
		// = (60 - 20) / 2 = 20.
		cv.drawBitmap(watermark, (w - ww) / 2, Utils.getAnScreenHeightNum(6), null);
		cv.save(Canvas.ALL_SAVE_FLAG);
		cv.restore();

		return newb;
	}
	
	
	/**
	 * Runs the JS callback of the entry chosen in showPop. setChoice must come before onClick, or
	 * choice is null.
	 */
	private class PopClickLisntener implements android.view.View.OnClickListener{

		private GmapInfo choice;
		
		public GmapInfo getChoice() {
			return choice;
		}

		public void setChoice(GmapInfo choice) {
			this.choice = choice;
		}

		public void onClick(android.view.View v) {
			// Wraps the chosen entry in a new script-side GmapInfo object and passes it as the
			// only argument to the entry's callback.
			JSGmapInfo obj = (JSGmapInfo)JScript.js_context_.newObject
			(getPage().js_.glob_, "GmapInfo", new Object[0]);
			obj.setGmapInfo(choice);
			getPage().js_.callJSFunction(choice.callback, new Object[]{obj});
		}
	}
	
	/**
	 * gmap祥光圆圈
	 * 
	 * @param mLat
	 *            纬度
	 * @param mLon
	 *            经度
	 * @param rad
	 *            范围
	 */
	public void drawCircle(double mLat, double mLon, int rad) {
	    LatLng llCircle = new LatLng(mLat, mLon);
	    // The radius is passed through in the map's own units. The fill and stroke colors are
	    // fixed for all circles.
	    OverlayOptions ooCircle = new CircleOptions().fillColor(0x64cddbf4)
	        .center(llCircle).stroke(new Stroke(3, 0xff7aa9f8))
	        .radius(rad);
	    bmap.addOverlay(ooCircle);
	}
	
	/**
	 * gmap绘制线
	 * 
	 * @param lat1
	 *            纬度1
	 * @param lon1
	 *            经度1
	 * @param lat2
	 *            纬度2
	 * @param lon2
	 *            经度2
	 */
	public void drawLine(double lat1, double lon1, double lat2, double lon2) {
	    LatLng p1 = new LatLng(lat1, lon1);
	    LatLng p2 = new LatLng(lat2, lon2);
	    
	    List<LatLng> points = new ArrayList<LatLng>();
	    points.add(p1);
	    points.add(p2);
	    // Each call adds one two-point segment. The width is scaled through the screen-height
	    // helper.
	    OverlayOptions ooPolyline = new PolylineOptions().width(Utils.getAnScreenHeightNum(2))
	        .color(0xaa53a0f1).points(points);
	    bmap.addOverlay(ooPolyline);
	}
	
	
	/**
	 * 覆盖物信息
	 */
	public class MKPoiInfo {
		/**
		 * Point, name and source position of one visible entry. index is -1 once the entry has
		 * been removed.
		 */
		public LatLng pt;
		public String name;
		public int index;
	}
	
	@Override
	public int getPreferredSpan(int axis, Context context) {
		// Axis 0 is width and axis 1 is height. Any other axis returns 0 and leaves size
		// unchanged.
		switch(axis){
		case 0:
			// A positive CSS width wins. Otherwise the map spans the screen width.
			int _width = cssTable_.getStyleWidth(Global.screenWidth_);
			  if(_width>0){
				  size.width_ = _width;
			  }else{
				  size.width_ =Global.screenWidth_;
			  }
			return size.width_;
		case 1:
			int _height = cssTable_.getStyleHeight(0);
			if(_height>0){
				size.height_ = _height;
			}else{
				// With no CSS height, the map takes half the drawable screen height, so 1600 gives
				// 800.
				size.height_ =Global.screenDrawH/2;
			}
			return size.height_;
		}
		return 0;
	}


	public int getAlignment(int axis, int defaultAlign) {
		// The caller's default is ignored and 0 is always passed up.
		return super.getAlignment(axis,0);
	}

	
	public void setParent(View parent) {
		super.setParent(parent);
		// Tells the page which activity to open, since showing a map needs GMapActivity.
		getPage().initActivityClass = GMapActivity.class; 
	}

	public android.view.View getView(Context context) {

		fontColor = cssTable_.getFontColor(fontColor);
		MapView view = null;
		// Returns null outside a GMapActivity, or when another GmapView already registered with
		// the activity. Only the first view to register gets the MapView.
		if(context instanceof GMapActivity){
			GMapActivity gmapAct = (GMapActivity)context;
			if(gmapAct.getGmapView() == null){
				gmapAct.setGmapView(this);
				if(mapView == null){
		        	//倘若获取不到上个界面的地图对象
					mapView = new MapView(context);
	        	}else if(mapView.getParent() != null){
	    			((ViewGroup)mapView.getParent()).removeView(mapView);
	        	}
	        	view = mapView;
			}else if(this == gmapAct.getGmapView()){
				view = gmapAct.getGmapView().getMapView();
			}
		}
		return view;
	}
	
	/**
	 * 得到约束参数
	 */
	public ViewGroup.LayoutParams getLayoutParam() {
		// Returns the sizes set by getPreferredSpan. Call that for both axes first, or -1 values
		// are returned.
		layoutParams_.width = size.width_;
		layoutParams_.height = size.height_;
		return layoutParams_;
	}
	

	
	// 覆盖物
	/**
	 * 刷新地图中覆盖物信息集合
	 */
	private void refreshMKmapInfoList() {

		// 回收地图上的覆盖物
		pointList = new ArrayList<MKPoiInfo>(gmapInfoList.size());
		isCustom = false;

		for (GmapInfo info : gmapInfoList) {
			
			// 经纬度超出可显范围，取消标注点的显示
			// 经纬度 ：0~180；0~90
			if(!info.isshow || info.latitude < 0 ||info.longitude < 0)
				continue;
			
			MKPoiInfo mkInfo = new MKPoiInfo();
			mkInfo.pt = new LatLng(info.latitude, info.longitude);
			mkInfo.name = info.storeName;
			// indexOf compares with equals, and GmapInfo here does not override it, so an object
			// added twice maps both points to its first position.
			mkInfo.index = gmapInfoList.indexOf(info);
			
			if(info.getImgPath() != null) {
		    
				// Images load only when a background path is set. The pin icon is fetched in the
				// same step, and a failed background load leaves the point in plain style.
				info.bitmap = FileUtil.getBitmap(getUrlPath(info.getImgPath()), getPage().context);
				info.pinImageBitmap = FileUtil.getBitmap(getUrlPath(info.pinImage), getPage().context);
				
				if(info.bitmap != null) {
					isCustom = true;
					marker = new BitmapDrawable(info.bitmap);
				} 
			}
			pointList.add(mkInfo);
		}
	}

	// 覆盖物
	/**
	 * 点击地图上的覆盖物,显示气泡窗口
	 * @param i
	 */
	public void showPop(final int i) {
		
		// Ignores z-indexes past the end of pointList and points whose entry was removed.
		if(i >= pointList.size() || pointList.get(i).index < 0)
			return;
		
		final MKPoiInfo poiInfo = pointList.get(i);
		final int gi = poiInfo.index;
		
		int paddingBottom = 0;
		
		// 图片产生气泡窗口
		if(isCustom) {
			
			// Raises the bubble by the marker's height: the badge height computed in refresh if
			// any, else the background bitmap height.
			if(gmapInfoList.get(gi).rectHeight != -1)
				paddingBottom = gmapInfoList.get(gi).rectHeight;
			else if(gmapInfoList.get(gi).bitmap != null)
				paddingBottom = gmapInfoList.get(gi).bitmap.getHeight();
		}
		
		// The bottom padding lifts the bubble content above the marker.
		popView.setPadding(0, 0, 0, paddingBottom);
		
		
		/**********************************气泡中的图片，文字内容初始化*************************************/
		
		final String pinCallStr = gmapInfoList.get(gi).pinCall;
		// Reassigned by each visible button in the order call, route, track, more. The one left
		// last becomes the info window click action when the entry has no callback.
		android.view.View.OnClickListener popclicklistener = null;
		
		// 电话
		if(pinCallStr != null && pinCallStr.length() > 0) {
			callImg.setVisibility(android.view.View.VISIBLE);
			
			popclicklistener= new android.view.View.OnClickListener() {
				 public void onClick(android.view.View v) 
				 {	
					final AttributeLink link = new AttributeLink(pinCallStr, AttributeLink.TARGET_BLANK);
					
					
					getPage().handleLinkOpen(link, null, false, (GMapActivity)getPage().context);
				}
			};
			callImg.setOnClickListener(popclicklistener);
		} else {
			callImg.setVisibility(android.view.View.GONE);
			callImg.setOnClickListener(null);
		}
		
		
		// 头像
		String pinHeadStr = gmapInfoList.get(gi).pinHead;
		if(pinHeadStr != null && pinHeadStr.length() > 0) {
			headImg.setVisibility(android.view.View.VISIBLE);

			String imagePath = getUrlPath(pinHeadStr);
			Drawable drawable = FileUtil.getDrawable(imagePath, (GMapActivity)getPage().context);
			if(drawable != null)
				headImg.setImageDrawable(drawable);
			else
				headImg.setImageResource(R.drawable.gmap_user_img);
		} else {
			headImg.setVisibility(android.view.View.GONE);
		}
		
		
		// 气泡中的名称描叙文字
		String nameStr = gmapInfoList.get(gi).storeName;
		String desStr = gmapInfoList.get(gi).description;
		
		boolean isnameShow = (nameStr != null && nameStr.length() > 0);
		boolean isdesShow = (desStr != null && desStr.length() > 0);
		
		// Both texts show the two-line block. A single text uses the back block with only that
		// line visible, and neither hides both blocks.
		if( !isnameShow && !isdesShow) {
			textLinelay.setVisibility(android.view.View.GONE);
			textBackLinelay.setVisibility(android.view.View.GONE);
		} else if (isnameShow && !isdesShow) {
			textLinelay.setVisibility(android.view.View.GONE);
			textBackLinelay.setVisibility(android.view.View.VISIBLE);
			
			nameBackText.setVisibility(android.view.View.VISIBLE);
			nameBackText.setText(nameStr);
			desBackText.setVisibility(android.view.View.GONE);
		} else if (!isnameShow && isdesShow) {
			textLinelay.setVisibility(android.view.View.GONE);
			textBackLinelay.setVisibility(android.view.View.VISIBLE);
			
			nameBackText.setVisibility(android.view.View.GONE);
			desBackText.setVisibility(android.view.View.VISIBLE);
			desBackText.setText(desStr);
		} else {
			textLinelay.setVisibility(android.view.View.VISIBLE);
			nameText.setText(nameStr);
			desText.setText(desStr);
			textBackLinelay.setVisibility(android.view.View.GONE);
		}
		
		
		// 路线
		if(usesystemcontrol && isShowCurPoint) {
			
			routeImg.setVisibility(android.view.View.VISIBLE);
			android.view.View.OnClickListener lis = new android.view.View.OnClickListener() {
				 public void onClick(android.view.View v) 
				 {	
					final AttributeLink link = new AttributeLink(pinCallStr, AttributeLink.TARGET_BLANK);
					getPage().handleLinkOpen(link, null, false, (GMapActivity)getPage().context);
					}
			};
			popclicklistener = new android.view.View.OnClickListener() {
				 public void onClick(android.view.View v) 
				 {	
					 
					 GMapActivity oActivity=(GMapActivity)getPage().context;
						// Without a current location only a toast is shown, and no intent is
						// started.
						if(oActivity.getCurrentLocation()==null){
							Toast.makeText(oActivity, "正在获取当前位置，请稍候...",
									Toast.LENGTH_SHORT).show();
						}else {
						    // 调起百度地图客户端进行驾车导航
						    String seekString = "intent://map/direction?" +
						    		"origin=name:" + "当前位置" + "|latlng:" + oActivity.getCurrentLocation().latitude + "," + oActivity.getCurrentLocation().longitude + "&" +
						    		"destination=name:" + Uri.encode(poiInfo.name) + "|latlng:" + poiInfo.pt.latitude + "," + poiInfo.pt.longitude + "&" +
						    		"mode=driving" +
						    		"#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
						    
						    
						    
						    try {
								Intent intent = Intent.getIntent(seekString);
								getPage().context.startActivity(intent); // 启动调用

							} catch (ActivityNotFoundException e) {
								Toast.makeText(oActivity, "很抱歉，该功能需要安装百度地图支持！", Toast.LENGTH_SHORT).show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
				}
			};
			routeImg.setOnClickListener(popclicklistener);
		} else {
			
			routeImg.setVisibility(android.view.View.GONE);
			routeImg.setOnClickListener(null);
		}

		
		// 顶部轨迹
		final String pinTrackStr = gmapInfoList.get(gi).pinTrack;
		if(pinTrackStr != null && pinTrackStr.length() > 0) {
			
			trackImg.setVisibility(android.view.View.VISIBLE);
			popclicklistener = new android.view.View.OnClickListener() {
				 public void onClick(android.view.View v) 
				 {	
					final AttributeLink link = new AttributeLink(pinTrackStr, AttributeLink.TARGET_BLANK);
					getPage().handleLinkOpen(link, null, false, (GMapActivity)getPage().context);
					}
			};
			trackImg.setOnClickListener(popclicklistener);
		} else {
			
			trackImg.setVisibility(android.view.View.GONE);
			trackImg.setOnClickListener(null);
		}
		
		
		// 更多
		final String pinMoreStr = gmapInfoList.get(gi).pinMore;
		if(pinMoreStr != null && pinMoreStr.length() > 0) {
			
			moreImg.setVisibility(android.view.View.VISIBLE);
			popclicklistener = new android.view.View.OnClickListener() {
				 public void onClick(android.view.View v) 
				 {	
					final AttributeLink link = new AttributeLink(pinMoreStr, AttributeLink.TARGET_BLANK);
					getPage().handleLinkOpen(link, null, false, (GMapActivity)getPage().context);
					}
			};
			moreImg.setOnClickListener(popclicklistener);
		} else {
			
			moreImg.setVisibility(android.view.View.GONE);
			moreImg.setOnClickListener(null);
		}
		
		
		// 点击气泡进入，电子名片
		if(gmapInfoList.get(gi).callback != null) {
			popClickLisntener.setChoice(gmapInfoList.get(gi));
			popView.setOnClickListener(popClickLisntener);
			popView.setClickable(true);
		} else {
			popView.setOnClickListener(null);
			popView.setClickable(false);
		}
		
		
		
		/*************************************************************/
		// 获取经纬度
		LatLng ll = poiInfo.pt;

		// Converts the point to screen coordinates and back, and the bubble is anchored at the
		// result.
		Point p =bmap.getProjection().toScreenLocation(ll);
		LatLng llInfo = bmap.getProjection().fromScreenLocation(p);
		
		//创建监听事件
		final int ii = gi;
		final android.view.View.OnClickListener ol = popclicklistener;
		InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener(){
			@Override
			public void onInfoWindowClick() {
				// The entry is read again at click time, so a callback set after the bubble opened
				// is still used.
				if(gmapInfoList.get(ii).callback != null) {
					popClickLisntener.setChoice(gmapInfoList.get(ii));
					popClickLisntener.onClick(null);
				} else {
					if(ol != null)
						ol.onClick(null);
				}
				// The window closes after any click, whether an action ran or not.
				bmap.hideInfoWindow();
			}
		};
		
		// The bubble view is rendered into a bitmap and placed with a vertical offset of -47
		// pixels from the point.
		mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(popView),
				llInfo, -47, listener);
		bmap.showInfoWindow(mInfoWindow);
	}
	
	public void hidePop() {
	}
	
	
	/**
	 * One map entry. Its coordinates stay -1 until set, which keeps it off the map. The bitmap
	 * fields and rectHeight are filled in during refresh.
	 */
	public static class GmapInfo {
		public String storeName;
		public String description;

		//element中新测信息
		public double longitude 			=-1; //经度
		public double latitude 	   			=-1;     //纬度
		private String imgPath;		//地图标注图片
		public boolean isshow		=true; //是否显示自定义覆盖物
		public double  radius 		=-1;//轮廓围绕的圈半径范围

		public String pinHead;
		public String pinImage;
		public String pinCall;
		public String pinTrack;
		public String pinMore;
		public String pinText;

		/**
		 * Stays -1 until refresh builds a badge marker for this entry. showPop then falls back to
		 * the bitmap height.
		 */
		public int rectHeight = -1; // *.9文字区域的高度

		public Bitmap bitmap;
		public Bitmap pinImageBitmap;

		//扩展
		public Function callback;

		public GmapInfo() {
		}
		/**
		 * The argument order is name, longitude, latitude, which differs from the latitude-first
		 * order used elsewhere in this class.
		 */
		public GmapInfo(String storeName, double longitude,double latitude, String description, boolean isshow) {
			this.storeName = storeName;
			this.longitude = longitude;
			this.latitude = latitude;
			this.description = description;
			this.isshow	= isshow;
		}

		public void setImgPath(String imgPath) {
			this.imgPath = imgPath;
		}
		public String getImgPath() {
			return imgPath;
		}
	}
	
}
