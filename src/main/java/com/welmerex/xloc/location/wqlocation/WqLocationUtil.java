/*
 * Static helpers for coordinates. Two closed-form formulas convert between the AMap (GCJ) and
 * Baidu 09 systems, another helper converts to Baidu coordinates through the Baidu SDK, and a
 * distance method converts two points before measuring them. Every returned array holds latitude
 * at index 0 and longitude at index 1, even though the formula methods take longitude first.
 */
package com.welmerex.xloc.location.wqlocation;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.welmerex.gaea.client.util.Log;

public class WqLocationUtil {
	
	/**
	 * pi scaled by 3000/180, used as the frequency of the small sine and cosine offsets in both
	 * formulas.
	 */
	private static double x_pi = 3.14159265358979324 * 3000.0 / 180.0;
	
	//高德坐标转百度09坐标
	public static double[] convertGcjToBaidu09(double gg_lon,double gg_lat)  
    {  
        // Works in polar form: z and theta receive small offsets that depend on the position, then
        // the result is shifted by 0.0065 in longitude and 0.006 in latitude.
        double z = Math.sqrt(gg_lon * gg_lon + gg_lat * gg_lat) + 0.00002 * Math.sin(gg_lat * x_pi);  
        double theta = Math.atan2(gg_lat, gg_lon) + 0.000003 * Math.cos(gg_lon * x_pi);  
        double bd_lon = z * Math.cos(theta) + 0.0065;  
        double bd_lat = z * Math.sin(theta) + 0.006;  
        
        double[] d = new double[2];
        d[0] = bd_lat;
        d[1] = bd_lon;
        
        return d;  
    }  
    
    //百度09坐标转高德坐标
    public static double[] convertBaidu09ToGcj(double bd_lon,double bd_lat){  
        // Reverses the forward steps: it removes the shift first, then subtracts the offsets. The
        // offsets are computed from the shifted point rather than the original one, so a round
        // trip comes back close to the start but not exactly to it.
        double x = bd_lon - 0.0065, y = bd_lat - 0.006;  
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);  
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);  
        double gg_lon = z * Math.cos(theta);  
        double gg_lat = z * Math.sin(theta);  
        
        double[] d = new double[2];
        d[0] = gg_lat;
        d[1] = gg_lon;
        
        return d;  
    }  
    
	//坐标系转换
	public static double[] convertToBaidu(double latitude, double longitude, int type){
		double[] d = new double[2];
		
		LatLng pt = new LatLng(latitude, longitude);
		
		CoordinateConverter ct = new CoordinateConverter();
		ct.coord(pt);
		
		// type 1 converts from the SDK's GPS type; any other value converts from its COMMON type.
		if(type == 1){
			ct.from(CoordinateConverter.CoordType.GPS);
		}else{
		    ct.from(CoordinateConverter.CoordType.COMMON);
		}
		
		LatLng convertpt = ct.convert();	
		d[0] = convertpt.latitude;
		d[1] = convertpt.longitude;
		
		return d;
	}
	 
	//根据百度地图接口计算两点距离
   public static double caulDistance(double latitude, double longitude,int type1, double slat, double slong,int type) {
		
		new DistanceUtil();
		
		// Each point is converted with its own type flag, so points from different systems are
		// compared in the same Baidu coordinates.
		double[] p1 = convertToBaidu(latitude, longitude, type1);
		LatLng pt1 = new LatLng(p1[0], p1[1]);
		
		double[] p2 = convertToBaidu(slat, slong, type);
		LatLng pt2 = new LatLng(p2[0], p2[1]);
		
		// Logs both converted points before measuring the distance between them.
		Log.i("\u5750\u6807\u662f\uff1a" + pt1.latitude + ":" + pt1.longitude + ";" + pt2.latitude + ":" + pt2.longitude);
		
		return DistanceUtil.getDistance(pt1,pt2);
		
	}
}
