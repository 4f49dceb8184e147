package com.welmerex.gaea.client.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

/**
 * Picks a colour from a hue ring; the centre shows the colour chosen, and tapping it reports the
 * colour through OnColorChangedListener and closes the dialog.
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	private final OnColorChangedListener listener_;

	private final int initialColor_;

	public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
		super(context);
		listener_ = listener;
		initialColor_ = initialColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OnColorChangedListener l = new OnColorChangedListener() {
			@Override
			public void colorChanged(int color) {
				if (listener_ != null) {
					listener_.colorChanged(color);
				}
				dismiss();
			}
		};
		setContentView(new ColorPickerView(getContext(), l, initialColor_));
		setTitle("选择颜色");
	}

	private static class ColorPickerView extends View {
		private static final int CENTER_X = 100;
		private static final int CENTER_Y = 100;
		private static final int CENTER_RADIUS = 32;

		private final Paint paint_;
		private final Paint centerPaint_;
		private final int[] colors_;
		private final OnColorChangedListener listener_;
		private final float density_;
		private boolean trackingCenter_;

		ColorPickerView(Context c, OnColorChangedListener l, int color) {
			super(c);
			listener_ = l;
			density_ = c.getResources().getDisplayMetrics().density;
			colors_ = new int[] { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00,
					0xFFFF0000 };
			Shader s = new SweepGradient(0, 0, colors_, null);
			paint_ = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint_.setShader(s);
			paint_.setStyle(Paint.Style.STROKE);
			paint_.setStrokeWidth(32 * density_);
			centerPaint_ = new Paint(Paint.ANTI_ALIAS_FLAG);
			centerPaint_.setColor(color);
			centerPaint_.setStrokeWidth(5 * density_);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float r = (CENTER_X - 16) * density_;
			canvas.translate(CENTER_X * density_, CENTER_Y * density_);
			canvas.drawOval(new RectF(-r, -r, r, r), paint_);
			canvas.drawCircle(0, 0, CENTER_RADIUS * density_, centerPaint_);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension((int) (CENTER_X * 2 * density_), (int) (CENTER_Y * 2 * density_));
		}

		private static int ave(int s, int d, float p) {
			return s + Math.round(p * (d - s));
		}

		private int interpColor(float unit) {
			if (unit <= 0)
				return colors_[0];
			if (unit >= 1)
				return colors_[colors_.length - 1];
			float p = unit * (colors_.length - 1);
			int i = (int) p;
			p -= i;
			int c0 = colors_[i];
			int c1 = colors_[i + 1];
			return Color.argb(ave(Color.alpha(c0), Color.alpha(c1), p), ave(Color.red(c0), Color.red(c1), p),
					ave(Color.green(c0), Color.green(c1), p), ave(Color.blue(c0), Color.blue(c1), p));
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX() - CENTER_X * density_;
			float y = event.getY() - CENTER_Y * density_;
			boolean inCenter = Math.sqrt(x * x + y * y) <= CENTER_RADIUS * density_;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				trackingCenter_ = inCenter;
				if (!inCenter) {
					pick(x, y);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!trackingCenter_) {
					pick(x, y);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (trackingCenter_ && inCenter) {
					listener_.colorChanged(centerPaint_.getColor());
				}
				trackingCenter_ = false;
				break;
			}
			return true;
		}

		private void pick(float x, float y) {
			float angle = (float) Math.atan2(y, x);
			float unit = (float) (angle / (2 * Math.PI));
			if (unit < 0) {
				unit += 1;
			}
			centerPaint_.setColor(interpColor(unit));
			invalidate();
		}
	}
}
