// Stand-in for the Baidu Map SDK (a renderer): coordinate conversion into the map's coordinates.
// The stand-in map draws every point as given, so the conversion is the identity: convert()
// returns the point passed to coord() unchanged, whatever the source type.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {

	public enum CoordType {
		GPS, COMMON
	}

	private LatLng source;

	public CoordinateConverter from(CoordType type) {
		return this;
	}

	public CoordinateConverter coord(LatLng point) {
		this.source = point;
		return this;
	}

	public LatLng convert() {
		if (source == null) {
			return null;
		}
		return new LatLng(source.latitude, source.longitude);
	}
}
