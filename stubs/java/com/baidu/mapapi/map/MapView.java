// Stand-in for the Baidu Map SDK (a renderer): the map view, a plain FrameLayout that owns one
// BaiduMap and draws it. A tap hits the info window or a marker, a drag pans the map, and the
// zoom controls (when shown) are two buttons drawn in the bottom right corner.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private final BaiduMap map = new BaiduMap(this);
	private boolean scaleControlShown = true;
	private boolean zoomControlsShown = true;
	private float downX, downY, lastX, lastY;
	private boolean dragging;

	public MapView(Context context) {
		super(context);
		init();
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setWillNotDraw(false);
		setClickable(true);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void showScaleControl(boolean show) {
		this.scaleControlShown = show;
		invalidate();
	}

	public void showZoomControls(boolean show) {
		this.zoomControlsShown = show;
		invalidate();
	}

	/** The stand-in map has no tiles to load or release, so the life-cycle calls have nothing to do. */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	private RectF zoomButton(boolean zoomIn) {
		float size = 40 * getResources().getDisplayMetrics().density;
		float right = getWidth() - size / 4;
		float bottom = getHeight() - size / 4 - (zoomIn ? size : 0);
		return new RectF(right - size, bottom - size, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		map.draw(canvas);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		if (scaleControlShown) {
			// 100 m at the map's centre
			float px = map.getProjection().metersToPixels(100, map.getCenter().latitude);
			float y = getHeight() - 16;
			p.setColor(0xFF333333);
			p.setStrokeWidth(3);
			canvas.drawLine(16, y, 16 + px, y, p);
			p.setTextSize(12 * getResources().getDisplayMetrics().density);
			canvas.drawText("100m", 16, y - 6, p);
		}
		if (zoomControlsShown) {
			for (int i = 0; i < 2; i++) {
				RectF r = zoomButton(i == 0);
				p.setStyle(Paint.Style.FILL);
				p.setColor(0xEEFFFFFF);
				canvas.drawRect(r, p);
				p.setColor(0xFF333333);
				p.setStrokeWidth(4);
				canvas.drawLine(r.left + r.width() / 4, r.centerY(), r.right - r.width() / 4, r.centerY(), p);
				if (i == 0) {
					canvas.drawLine(r.centerX(), r.top + r.height() / 4, r.centerX(), r.bottom - r.height() / 4, p);
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			downY = lastY = event.getY();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > slop) {
				dragging = true;
			}
			if (dragging) {
				map.pan(event.getX() - lastX, event.getY() - lastY);
			}
			lastX = event.getX();
			lastY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				if (zoomControlsShown && zoomButton(true).contains(event.getX(), event.getY())) {
					map.zoomBy(1);
				} else if (zoomControlsShown && zoomButton(false).contains(event.getX(), event.getY())) {
					map.zoomBy(-1);
				} else if (!map.handleTap(event.getX(), event.getY())) {
					performClick();
				}
			}
			dragging = false;
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}
}
