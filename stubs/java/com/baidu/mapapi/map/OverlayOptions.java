// Stand-in for the Baidu Map SDK (a renderer): the description of something drawn over the map
// (marker, circle, line). BaiduMap.addOverlay turns it into an Overlay that the map keeps and draws.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;

public abstract class OverlayOptions {

	abstract Overlay createOverlay();

	abstract void draw(Canvas canvas, Projection projection, Context context);
}
