/*
 * Extends TextView to underline each laid-out line with its own paint before the text is drawn.
 * The underline color comes from the constructor, with black or 0 replaced by white, and follows
 * setTextColor afterward.
 */
package com.welmerex.gaea.client.html.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.TextView;

import com.welmerex.gaea.client.util.Utils;

public class MyLabelTextView extends TextView {

	private final Paint mPaint;
	private final boolean isUnderLine;
	private int lineFlag;
	private final int drawFontFlag;

	public MyLabelTextView(Context c, boolean isunderline, int line,
			int textsize, int colors,int drawfont) {
		super(c);
		super.setTextSize(textsize);
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		// Black and 0 both map to white for the underline paint only; the text color itself is
		// untouched.
		if (colors == Color.BLACK || colors == 0)
			mPaint.setColor(Color.WHITE);
		else
			mPaint.setColor(colors);
		this.isUnderLine = isunderline;
		this.lineFlag = line;
		this.drawFontFlag = drawfont;
	}

	/**
	 * Changes which underline rule onDraw applies and redraws the view.
	 */
	public void setLine(int line) {
		this.lineFlag = line;
		this.invalidate();
	}

	@Override
	public void setTextColor(int color) {
		super.setTextColor(color);
		this.mPaint.setColor(color);
	}

	protected void onDraw(Canvas canvas) {

		int count = this.getLineCount();
		Paint paint = this.mPaint;
		int baseline;
		if (isUnderLine) {
			// With lineFlag -1 every line is underlined. Otherwise lines are underlined only when
			// lineFlag is 8, 10, 12 or 14, or when drawFontFlag is 8; any other value draws
			// nothing.
			if(lineFlag != -1){ //style属性设置了明细下划线
				if (lineFlag == 8
						|| lineFlag == 10
						|| lineFlag == 12
						|| lineFlag == 14
						|| drawFontFlag == 8){
					for (int i = 0; i < count; i++) {
						baseline = this.getLayout().getLineBaseline(i);
						// Each line runs from the layout's left to right edge,
						// Utils.getAnScreenHeightNum(2) below its baseline.
						canvas.drawLine(this.getLayout().getLineLeft(i),
								baseline + Utils.getAnScreenHeightNum(2), this
										.getLayout().getLineRight(i), baseline
										+ Utils.getAnScreenHeightNum(2), paint);
					}
					
				}
				
			}else{ //style属性设置了下划线
				for (int i = 0; i < count; i++) {
					baseline = this.getLayout().getLineBaseline(i);
					canvas.drawLine(this.getLayout().getLineLeft(i),
							baseline + Utils.getAnScreenHeightNum(2), this
									.getLayout().getLineRight(i), baseline
									+ Utils.getAnScreenHeightNum(2), paint);
				}
			}
			
		}
		// super is called after the lines, so the text is painted over them.
		super.onDraw(canvas);
	}

}
