/*
 * Extends TextView with an optional gray hairline border, drawn inset by 1 on the right and
 * bottom, and pads text given through setText(String) with one leading and three trailing spaces.
 */
package com.welmerex.gaea.client.html.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.TextView;

public class MyTextView extends TextView {

	private boolean isBorder = false;
	private Paint mPaint = new Paint();

	public MyTextView(Context c, boolean b) {
		super(c);
		mPaint.setStyle(Paint.Style.STROKE);
		isBorder = b;
		mPaint.setColor(Color.GRAY);
	}

	/**
	 * Overloads setText(CharSequence) rather than overriding it, so only calls made with a String
	 * argument get the padding.
	 */
	public void setText(String value) {
		super.setText(" " + value + "   ");
	}

	protected void onDraw(Canvas canvas) {
		// Lines are drawn before super, so the text paints over the border.
		if (isBorder) {
			canvas.drawLine(0.0f, 0.0f, this.getWidth() - 1, 0.0f, mPaint);
			canvas.drawLine(0.0f, 0.0f, 0.0f, this.getHeight() - 1, mPaint);
			canvas.drawLine(this.getWidth() - 1, 0.0f, this.getWidth() - 1,
					this.getHeight() - 1, mPaint);
			canvas.drawLine(0.0f, this.getHeight() - 1, this.getWidth() - 1,
					this.getHeight() - 1, mPaint);
		}
		super.onDraw(canvas);
	}

}
