/*
 * Extends LinearLayout to draw a stroke rectangle of the given width and color around its bounds,
 * beneath its children.
 */
package com.welmerex.gaea.client.html.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.LinearLayout;

public class MyLinearLayout extends LinearLayout {

	private Paint paint = new Paint();

	private int border_;

	public MyLinearLayout(Context c, int border, int bordercolor_) {
		super(c);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(bordercolor_);
		border_ = border;

		paint.setStrokeWidth(border);
		// ViewGroups skip onDraw by default; without this call the border would never be drawn.
		setWillNotDraw(false);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// A border of zero or less draws nothing. The right and bottom edges are inset by 1 so the
		// stroke stays inside the view.
		if (border_ > 0)
			canvas.drawRect(0.0f, 0.0f, this.getWidth() - 1,
					this.getHeight() - 1, paint);

	}

}
