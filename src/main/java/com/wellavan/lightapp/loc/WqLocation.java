/*
 * Carries one location fix: coordinates, accuracy radius, address parts, fix time and cell text.
 * Each fix is tagged with a coordinate-system code and a source code taken from the static
 * constants. The copy constructor duplicates every field, and the has methods tell whether the
 * radius, address and cell text hold usable values.
 */
package com.wellavan.lightapp.loc;

public class WqLocation {
	/**
	 * Read through getLocSource; no setter is declared here, so it is set only through package or
	 * subclass access.
	 */
	protected int locsource;//定位来源
	protected int loctype;//定位坐标系
	/**
	 * Codes for loctype, stored with setLocType; the numbers do not follow declaration order,
	 * since BAIDU_11 is 4 and BAIDU_09 is 6.
	 */
	public static int WGS_GPS = 1;
	public static int BAIDU_GCJ = 2;
	public static int GAODE_GCJ = 3;
	public static int BAIDU_09 = 6;
	public static int CALL_LOC = 5;
	public static int BAIDU_11 = 4;
	
	private double wqLatitude;
	private double wqLongitude;
	private String wqAddress;
	private double radius;
	private String loctime;//当前位置定位的时间
	private String cellInfo = null;//基站信息
	private boolean hasRadius;
	
	/**
	 * Codes for locsource, returned by getLocSource.
	 */
	public static int LOC_SOURCE_BAIDU_GPS = 1;
	public static int LOC_SOURCE_BAIDU_NET = 2;
	public static int LOC_SOURCE_GAODE_GPS = 3;
	public static int LOC_SOURCE_GAODE_NET = 4;
	public String province = "";
	public String city = "";
	public String citycode = "";
	public String district = "";
	public String street = "";

	/**
	 * radius starts at -1 and hasRadius at false. setRadius sets hasRadius to true.
	 */
	public WqLocation() {
		super();
		this.wqLatitude = 0;
		this.wqLongitude = 0;
		this.wqAddress = "";
		this.radius = -1;
		this.loctime = "";
		this.cellInfo = null;
		this.hasRadius = false;
	}
	
	/**
	 * Copies field by field, and the String fields share the source's immutable objects. A null
	 * argument throws NullPointerException.
	 */
	public WqLocation(WqLocation mLocation) {
		this.wqLatitude = mLocation.wqLatitude;
		this.wqLongitude = mLocation.wqLongitude;
		this.wqAddress = mLocation.wqAddress;
		this.radius = mLocation.radius;
		this.loctime = mLocation.loctime;
		this.cellInfo = mLocation.cellInfo;
		this.loctype = mLocation.loctype;
		this.locsource = mLocation.locsource;
		this.hasRadius = mLocation.hasRadius;
		this.province = mLocation.province;
		this.city = mLocation.city;
		this.citycode = mLocation.citycode;
		this.district = mLocation.district;
		this.street = mLocation.street;
	}

	@Override
	public String toString(){
		// Fields are joined with '|'; loctype, locsource and the cell text are left out.
		return wqLatitude + "|" + wqLongitude + "|" + wqAddress + "|" + loctime + "|" + radius + "|" + province + "|" + city + "|" + citycode + "|" + district + "|" + street;
	}
	
	public int getLocSource(){
		return this.locsource;
	}
	
	public void setLocType(int type){
		this.loctype = type;
	}
	public int getLocType(){
		return this.loctype;
	}
	
	public double getLatitude(){
		return wqLatitude;
	}
	
	public void setLatitude(double latitude){
		this.wqLatitude =latitude;
	}

	public double getLongitude() {
		return wqLongitude;
	}
	
	public void setLongitude(double longitude) {
		this.wqLongitude = longitude;
	}
	
	public String getLocTime(){
		return loctime;
	}
	
	public void setLocTime(String time){
		this.loctime = time;
	}

	public String getAddress() {
		return wqAddress;
	}
	
	public void setAddress(String address) {
		this.wqAddress = address;
	}

	/**精度半径*/
	public double getRadius() {
		return radius;
	}
	
	/**精度半径*/
	public void setRadius(double rad) {
		this.radius = rad;
		this.hasRadius = true;
	}
	
	public boolean hasRadius(){
		return hasRadius;
	}
	
	public boolean hasAddress(){
		// Both null and empty count as no address.
		return wqAddress!= null && wqAddress.length()>0;
	}
	
	public String getCellInfo(){
		return cellInfo;
	}

	public boolean hasCellInfo() {
		// Cell text counts only when it is longer than four characters, so null, empty and text of
		// up to four characters all give false.
		return cellInfo!= null && cellInfo.length()>4;
	}
}
