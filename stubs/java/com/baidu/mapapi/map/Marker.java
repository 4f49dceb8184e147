// Stand-in for the Baidu Map SDK (a renderer): a marker on the map, made by MarkerOptions.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

	Marker(MarkerOptions options) {
		super(options);
	}

	public LatLng getPosition() {
		return ((MarkerOptions) options).getPosition();
	}

	public int getZIndex() {
		return ((MarkerOptions) options).getZIndex();
	}

	public String getTitle() {
		return ((MarkerOptions) options).getTitle();
	}
}
