// Stand-in for the Baidu Map SDK (a renderer): how the map shows the device position: a custom
// marker, or null for the default dot. The stand-in has one mode and shows no direction.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

	public enum LocationMode {
		NORMAL
	}

	public final BitmapDescriptor customMarker;

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
		this.customMarker = customMarker;
	}
}
