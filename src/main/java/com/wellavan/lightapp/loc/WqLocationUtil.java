/*
 * Converts coordinates into the Baidu system, measures the distance between two points,
 * reverse-geocodes a point into an address through an HTTP request, and converts between the
 * national survey system and the Baidu system by formula. The distance method converts each point
 * with convertToBaidu before measuring. The address lookup reads the Baidu key from the app
 * manifest on each call. The two formula methods share the x_pi factor and are inverses of each
 * other in form.
 */
package com.wellavan.lightapp.loc;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.welmerex.gaea.client.base.ExmobiApp;
import com.welmerex.gaea.client.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * 工具类：
 * convertToBaidu 将携带的地址转为百度地址
 * caulDistance 将参数一（定位时的地址，携带类型）二(参数三)，
 * 超越地址类型的的地址进行转为百度地址
 * 计算两点距离，以米为单位
 */
public class WqLocationUtil {
	/**
	 * Wraps the point in a LatLng and runs it through a fresh CoordinateConverter; the result
	 * comes back as {latitude, longitude}.
	 */
	public static double[] convertToBaidu(double latitude,double longitude,int type){
		LatLng pt = new LatLng(latitude, longitude);
		CoordinateConverter ct = new CoordinateConverter();
		ct.coord(pt);
		// Only type 1 is treated as GPS input; every other value, including 0 or negative numbers,
		// is converted as COMMON.
		if(type==1){
			ct.from(CoordinateConverter.CoordType.GPS);
		}else{
			ct.from(CoordinateConverter.CoordType.COMMON);
		}
		LatLng convertpt = ct.convert();
		return new double[] {convertpt.latitude, convertpt.longitude};
	}
	
	/**
	 * @param type1 第一点坐标类型，1为GPS坐标，其他为国测坐标
	 * @param type 第二点坐标类型，1为GPS坐标，其他为国测坐标
	 * @return 两点间距 ,米为单位
	 */
	public static double caulDistance(double latitude,double longitude,int type1,double slat,double slong,int type){
		// Each point is converted with its own type flag, so a GPS point and a survey-system point
		// can be compared after both are in Baidu coordinates.
		DistanceUtil distanceUtil = new DistanceUtil();
		double [] p1 = convertToBaidu(latitude,longitude,type1);
		LatLng pt1 = new LatLng(p1[0], p1[1]);
		double [] p2 = convertToBaidu(slat,slong,type);
		LatLng pt2 = new LatLng(p2[0], p2[1]);
		Log.i("坐标是：" + pt1.latitude + ":" + pt1.longitude + ";" + pt2.latitude + ":" + pt2.longitude);
		// The result is in meters.
		return distanceUtil.getDistance(pt1, pt2);
	}
	 /**
	  * Equals pi * 3000 / 180. It scales the coordinates inside the sine and cosine perturbation
	  * terms of both formula conversions.
	  */
	 private static double x_pi = 3.14159265358979324 * 3000.0 / 180.0;
     /**
	   * 通过接口获取地址信息
	   */
	public static String getAddrBylatlng(double lat,double lng){
			   // Stays empty unless every step succeeds, so callers get "" rather than null on
			   // failure.
			   String currentaddress="";
			   String requesturl="";
			   DefaultHttpClient  client = null;
			   BufferedReader reader = null;
			   try {
				   // The key comes from the manifest meta-data. If the application has no
				   // meta-data bundle, the resulting exception is caught below and "" is returned.
				   Context con= ExmobiApp.getInstance().getApplicationContext();
				   ApplicationInfo appInfo = con.getPackageManager()
	                        .getApplicationInfo(con.getPackageName(), PackageManager.GET_META_DATA);
		            String baidukey = appInfo.metaData.getString("com.baidu.lbsapi.API_KEY");
				   // The location is formatted with latitude first, then longitude.
				   requesturl="http://api.map.baidu.com/geocoder?output=json&location="+String.format("%s,%s",lat,lng)+"&key="+baidukey+"";
			   
				   client = new DefaultHttpClient();
			       //请求超时
				   HttpParams httpParameters = new BasicHttpParams();
			       // Allows 5000 ms to connect and 20000 ms to read a response.
			       HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
			       //读取超时
			       HttpConnectionParams.setSoTimeout(httpParameters, 20000);
			       client.setParams(httpParameters);
			       HttpGet httpget = new HttpGet(requesturl);
			       
			       HttpResponse respone;
				   respone = client.execute(httpget);
				   // Any status other than 200 skips parsing and returns "".
				   if (respone.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {                                                                          
				     HttpEntity entity = respone.getEntity();                                                                        
				          reader= new BufferedReader(new InputStreamReader(entity.getContent()));                                                                     
				          StringBuffer sb = new StringBuffer();
				          String line = "";
				          while ((line = reader.readLine()) != null) {
				        	  sb.append(line);
				          }
				          String strDate=sb.toString();
				          // The substring check avoids parsing bodies that lack the field. A body
				          // that has it but no "result" object throws JSONException, which is
				          // caught below.
				          if(strDate!=null && strDate.contains("formatted_address")){
				        	  JSONObject jsObject=new JSONObject(strDate);
				        	  JSONObject jso=jsObject.getJSONObject("result");
				        	  currentaddress=jso.getString("formatted_address");
				          }  
				          
				  }
			   }
			   catch (Exception e) {
				   e.printStackTrace();
			   }finally{
				   // Runs on success and failure. A failure to close the reader is only printed.
				   if(client!=null){
					   client.getConnectionManager().shutdown();
				  	}
					if (reader != null) {
						try {
							reader.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				    }
			   }
			   return currentaddress;
		}

    /**
     * 根据手机定位的经纬度定位  由国测坐标系转百度坐标 Gb20-Bd09
     * @param lon
     * @param lat
     * @return 纬度、经度
     */
    public static double [] convertGcjToBaidu09(double lon, double lat) {
           // These -1 values are always overwritten before return.
           double gg_lat = -1;
           double gg_lon = -1;
           double x = lon, y = lat;
           // Worked example: lon=0, lat=0 gives z=0 and theta=0.000003, so the result is {0.006,
           // 0.0065}. Note that the arguments arrive as (lon, lat) but the result is {lat, lon}.
           double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
           double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
           gg_lon = z * Math.cos(theta) + 0.0065;
           gg_lat = z * Math.sin(theta) + 0.006;
           return  new double [] {gg_lat, gg_lon};
     }

	 /**
     * 根据百度mark点的经纬度定位  由百度的地址转国测坐标系 Bd09-Gb20
     * @param lon
     * @param lat
     * @return 纬度、经度
     */
    public static double[] convertBaidu09ToGcj(double lon, double lat) {
            double bd_lat = -1;
            double bd_lon = -1;
            // Reverses the other method by removing the 0.0065/0.006 offsets first and then
            // subtracting the perturbations. It takes (lon, lat) and returns {lat, lon}.
            double x = lon - 0.0065, y = lat - 0.006;
            double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * WqLocationUtil.x_pi);
            double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
            bd_lon = z * Math.cos(theta);
            bd_lat = z * Math.sin(theta);
            return new double[] {bd_lat, bd_lon};
    }
}
