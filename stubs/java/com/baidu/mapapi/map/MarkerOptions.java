// Stand-in for the Baidu Map SDK (a renderer): a marker: an icon whose bottom centre stands on its
// position (a red dot when it has no icon).
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {

	private static final float DOT_RADIUS = 12f;

	private LatLng position;
	private BitmapDescriptor icon;
	private String title;
	private int zIndex;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions zIndex(int zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	/** Ignored: a drag on the stand-in map pans it. */
	public MarkerOptions draggable(boolean draggable) {
		return this;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public int getZIndex() {
		return zIndex;
	}

	@Override
	Overlay createOverlay() {
		return new Marker(this);
	}

	/** The marker's area on screen, or null when it has no position. */
	RectF bounds(Projection projection, Context context) {
		if (position == null) {
			return null;
		}
		float[] xy = projection.toScreen(position);
		Bitmap b = icon != null ? icon.getBitmap(context) : null;
		if (b == null) {
			return new RectF(xy[0] - DOT_RADIUS, xy[1] - 2 * DOT_RADIUS, xy[0] + DOT_RADIUS, xy[1]);
		}
		return new RectF(xy[0] - b.getWidth() / 2f, xy[1] - b.getHeight(), xy[0] + b.getWidth() / 2f, xy[1]);
	}

	@Override
	void draw(Canvas canvas, Projection projection, Context context) {
		RectF r = bounds(projection, context);
		if (r == null) {
			return;
		}
		Bitmap b = icon != null ? icon.getBitmap(context) : null;
		if (b != null) {
			canvas.drawBitmap(b, r.left, r.top, null);
		} else {
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setColor(0xFFE53935);
			canvas.drawCircle(r.centerX(), r.centerY(), DOT_RADIUS, p);
		}
	}
}
