// Stand-in for the Baidu Map SDK (a renderer): the map's gesture switches.
package com.baidu.mapapi.map;

public class UiSettings {

	private boolean zoomGesturesEnabled = true;

	UiSettings() {
	}

	public void setZoomGesturesEnabled(boolean enabled) {
		this.zoomGesturesEnabled = enabled;
	}

	public boolean isZoomGesturesEnabled() {
		return zoomGesturesEnabled;
	}
}
