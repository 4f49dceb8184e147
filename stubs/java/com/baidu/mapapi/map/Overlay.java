// Stand-in for the Baidu Map SDK (a renderer): something added to the map; it keeps the options it
// was made from, which the map draws.
package com.baidu.mapapi.map;

public class Overlay {

	final OverlayOptions options;

	Overlay(OverlayOptions options) {
		this.options = options;
	}
}
