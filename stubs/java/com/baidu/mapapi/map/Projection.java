// Stand-in for the Baidu Map SDK (a renderer): converts between points on the map and pixels of
// the MapView, using a Web Mercator projection of 256 * 2^zoom pixels around the map's centre.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {

	private static final double MAX_LAT = 85.05112878;

	private final double centerX;
	private final double centerY;
	private final double worldSize;
	private final int width;
	private final int height;

	Projection(LatLng center, float zoom, int width, int height) {
		this.worldSize = 256.0 * Math.pow(2.0, zoom);
		LatLng c = center != null ? center : new LatLng(0, 0);
		this.centerX = worldX(c.longitude);
		this.centerY = worldY(c.latitude);
		this.width = width;
		this.height = height;
	}

	private double worldX(double lon) {
		return (lon + 180.0) / 360.0 * worldSize;
	}

	private double worldY(double lat) {
		double l = Math.max(-MAX_LAT, Math.min(MAX_LAT, lat));
		double s = Math.sin(Math.toRadians(l));
		return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * worldSize;
	}

	public Point toScreenLocation(LatLng point) {
		float[] xy = toScreen(point);
		return new Point(Math.round(xy[0]), Math.round(xy[1]));
	}

	public LatLng fromScreenLocation(Point p) {
		double wx = p.x - width / 2.0 + centerX;
		double wy = p.y - height / 2.0 + centerY;
		double lon = wx / worldSize * 360.0 - 180.0;
		double n = Math.PI * (1 - 2 * wy / worldSize);
		double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
		return new LatLng(lat, lon);
	}

	float[] toScreen(LatLng point) {
		return new float[] { (float) (worldX(point.longitude) - centerX + width / 2.0),
				(float) (worldY(point.latitude) - centerY + height / 2.0) };
	}

	/** Pixels covered by the given number of metres at the given latitude. */
	float metersToPixels(double meters, double latitude) {
		double metersPerPixel = 2 * Math.PI * 6378137.0 * Math.cos(Math.toRadians(latitude)) / worldSize;
		return (float) (meters / metersPerPixel);
	}
}
