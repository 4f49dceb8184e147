/*
 * Holds one position fix: coordinates, accuracy, a time string and address parts. It also carries
 * two int tags, loctype for the coordinate system and locsource for the provider, each named by
 * one of the constant groups below. WqLocationClient's provider listeners create a fresh instance
 * per fix and fill it through the setters and the package-visible fields. Fields start as zero,
 * empty strings or null. The copy constructor copies every field, so the strings are shared with
 * the source.
 */
package com.welmerex.xloc.location.wqlocation;

//定位结果封装类
public class WqLocation{   

	public static int WGS_GPS = 1;	//原始WGS84坐标，gps坐标系
	public static int BAIDU_GCJ = 2;	//百度GCJ坐标系坐标，wifi/cellid
	public static int GAODE_GCJ = 3; 	//火星坐标系坐标	
	public static int BAIDU_11 = 4;	//百度11坐标系
	public static int CALL_LOC = 5;	//外部调用
	public static int BAIDU_09 = 6;	//百度09坐标系
	
	public static int LOC_SOURCE_BAIDU_GPS = 1;
	public static int LOC_SOURCE_BAIDU_NET = 2;
	public static int LOC_SOURCE_GAODE_GPS = 3;
	public static int LOC_SOURCE_GAODE_NET = 4;
	
	private double wqLatitude = 0.0;	//纬度
	private double wqLongitude = 0.0;	//经度
	private String wqAddress = "";	//详细地址
	/**
	 * radius is public, so assigning it directly bypasses setRadius and leaves hasRadius
	 * unchanged.
	 */
	public double radius = 0.0;	//定位精度
	private String loctime = "";  //定位时间
	private String cellInfo = null;	//基站信息
	private boolean hasRadius = false;	//是否有定位精度
	
	/**
	 * There is no setter for locsource, so code in this package assigns both tags directly.
	 */
	protected int locsource = 0;
	protected int loctype = 0;
	
	public String province = "";
	public String city = "";
	public String citycode = "";
	public String district = "";
	public String street = "";

	
	public WqLocation()
	{
	    wqLatitude = 0.0;
        wqLongitude = 0.0;
        wqAddress = "";
        radius = 0.0;
        loctime = "";
        cellInfo = null;
        hasRadius = false;
	}
	
	//拷贝构造函数
	public WqLocation(WqLocation wq){
		
		wqLatitude = wq.wqLatitude;
		wqLongitude = wq.wqLongitude;
		wqAddress = wq.wqAddress;
		radius = wq.radius;
		loctime = wq.loctime;
		cellInfo = wq.cellInfo;
		loctype = wq.loctype;
		locsource = wq.locsource;
		hasRadius = wq.hasRadius;
		
		province = wq.province;
		city = wq.city;
		citycode = wq.citycode;
		district = wq.district;
		street = wq.street;
	}
	
	public String toString()
	{
		// The fields are joined with "|". cellInfo, locsource and loctype are not included.
		return wqLatitude + "|" + wqLongitude + "|" + wqAddress + "|" + loctime + "|" + radius + "|" + province + "|" + city + "|" + citycode + "|" + district + "|" + street;
	}
	
	public int getLocSource(){
		return locsource;
	}
	
	public void setLocType(int t){
		loctype = t;
	}
	
	public int getLocType(){
		return loctype;
	}
	
	public double getLatitude() {
		return wqLatitude;
	}

	public void setLatitude(double lat) {
		this.wqLatitude = lat;
	}

	public double getLongitude() {
		return wqLongitude;
	}

	public void setLongitude(double lon) {
		this.wqLongitude = lon;
	}
	
	public String getLocTime() {
		return loctime;
	}

	public void setLocTime(String time) {
		this.loctime = time;
	}
	
	
	public String getAddress() {
		return wqAddress;
	}
	
	public String getLocAddress() {
		// The separator is "|_", in the order province, city, district, street, full address,
		// citycode. With every field empty the result is "|_|_|_|_|_".
		return province + "|_" + city + "|_" + district + "|_" + street + "|_" + wqAddress + "|_" + citycode;
	}
	
	public void setAddress(String addr) {
		this.wqAddress = addr;
	}
	
	public double getRadius() {
		return radius;
	}

	public void setRadius(double rad) {
		this.radius = rad;
		// A zero or negative radius is still stored but counts as no accuracy. For example,
		// setRadius(0.0) makes hasRadius() return false.
		this.hasRadius = rad > 0.0;
	}
	
	public boolean hasRadius(){
		return hasRadius;
	}
	
	public boolean hasAddress(){
		if(wqAddress != null && wqAddress.length() > 0){
			return true;
		}
		return false;
	}
	
	public String getCellInfo(){
		return cellInfo;
	}
	
	public boolean hasCellInfo(){
		// A non-null string needs more than four characters to count, so "1234" reports false.
		if(cellInfo != null && cellInfo.length()>4){
			return true;
		}
		return false;
	}
}
