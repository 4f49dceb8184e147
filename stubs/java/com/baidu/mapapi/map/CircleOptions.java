// Stand-in for the Baidu Map SDK (a renderer): a filled circle of a radius in metres around a point.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.baidu.mapapi.model.LatLng;

public final class CircleOptions extends OverlayOptions {

	private LatLng center;
	private int radius;
	private int fillColor = 0xFF000000;
	private Stroke stroke;

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public CircleOptions radius(int radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions fillColor(int color) {
		this.fillColor = color;
		return this;
	}

	public CircleOptions stroke(Stroke stroke) {
		this.stroke = stroke;
		return this;
	}

	@Override
	Overlay createOverlay() {
		return new Overlay(this);
	}

	@Override
	void draw(Canvas canvas, Projection projection, Context context) {
		if (center == null) {
			return;
		}
		float[] xy = projection.toScreen(center);
		float r = projection.metersToPixels(radius, center.latitude);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setStyle(Paint.Style.FILL);
		p.setColor(fillColor);
		canvas.drawCircle(xy[0], xy[1], r, p);
		if (stroke != null) {
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(stroke.strokeWidth);
			p.setColor(stroke.color);
			canvas.drawCircle(xy[0], xy[1], r, p);
		}
	}
}
