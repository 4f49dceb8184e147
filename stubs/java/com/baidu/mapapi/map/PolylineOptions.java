// Stand-in for the Baidu Map SDK (a renderer): a line through points (width in pixels, ARGB colour).
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {

	private int width = 5;
	private int color = 0xFF000000;
	private List<LatLng> points = new ArrayList<LatLng>();

	public PolylineOptions width(int width) {
		this.width = width;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions points(List<LatLng> points) {
		this.points = new ArrayList<LatLng>(points);
		return this;
	}

	@Override
	Overlay createOverlay() {
		return new Overlay(this);
	}

	@Override
	void draw(Canvas canvas, Projection projection, Context context) {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(width);
		p.setColor(color);
		for (int i = 1; i < points.size(); i++) {
			float[] a = projection.toScreen(points.get(i - 1));
			float[] b = projection.toScreen(points.get(i));
			canvas.drawLine(a[0], a[1], b[0], b[1], p);
		}
	}
}
