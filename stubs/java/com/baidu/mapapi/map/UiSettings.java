// Stand-in for the Baidu Map SDK (a renderer): the map's gesture switches.
package com.baidu.mapapi.map;

public class UiSettings {

	UiSettings() {
	}

	/** Ignored: the stand-in map zooms only by its zoom controls. */
	public void setZoomGesturesEnabled(boolean enabled) {
	}
}
