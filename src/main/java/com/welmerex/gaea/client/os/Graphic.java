/*
 * Measures and draws text and shapes on an Android Canvas using a Paint the caller supplies. Most
 * shape methods set the color and style on that Paint, draw, and then restore only the color, so
 * the style they set stays on the Paint. DrawString calls MeasureTextHeight to get the height of
 * the wrapped block. It then copies characters into the shared static lineBuffer and draws the
 * buffer each time a line wraps or breaks. The static size helpers create their own Paint when
 * they are given only a font size.
 */
package com.welmerex.gaea.client.os;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import java.util.Arrays;

public class Graphic {

	public Graphic() {

	}

	/**
	 * Every DrawString call reuses this as scratch space for one line. When it fills, it is
	 * replaced by a copy 16 chars longer.
	 */
	public static char[] lineBuffer = new char[64];

	public int getFontWidth(String text, Paint font) {
		if (text == null || text.length() == 0 || font == null) {
			return 0;
		}
		Rect rect = new Rect();
		font.getTextBounds(text, 0, text.length(), rect);
		return rect.width();
	}

	/**
	 * Walks the text and measures the substring from the last break point to each character. A
	 * newline, or a substring wider than widthNew, counts one line and moves the break point to
	 * that character. The result is the line count times the height of the last overflowing
	 * substring, or of the last measured piece if nothing overflowed.
	 */
	public int getFontHeight(String text, Paint font,int widthNew) {
		if (text == null || text.length() == 0 || font == null) {
			return 0;
		}
		int lines = 0;
		int fontheight = 0;
		int tempIndex = 0;
		Rect rect = new Rect();
		int count = text.length();
		for (int i = 0; i < count; i++) {
			if (text.charAt(i) == '\n'){
				lines++;
				tempIndex=i;
				continue;
			}
			String ss = text.substring(tempIndex,i+1);
			font.getTextBounds(ss, 0, ss.length(), rect);
			if(rect.width()>widthNew){
				fontheight=rect.height();
				lines++;
				tempIndex = i;
			}
		}
		// A break point still at 0 means no newline or wrap moved it, so the whole text counts as
		// a single line.
		if (tempIndex == 0) {
			lines++;
			fontheight = rect.height();
		} else if (tempIndex < count) {
			lines++;
		}
		if (fontheight == 0)
			fontheight = rect.height();
		return lines * fontheight;
	}

	public void DrawLine(float x1, float y1, float x2, float y2, int pencolor, Paint paint, Canvas canvas, float width) {
		paint.setColor(pencolor);
		paint.setStrokeWidth(width);
		canvas.drawLine(x1, y1, x2, y2, paint);
	}

	public void DrawRectangle(Rect rect, int pencolor, Paint paint, Canvas canvas) {
		int col = paint.getColor();
		paint.setColor(pencolor);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(rect, paint);
		paint.setColor(col);
	}

	public void DrawRectangle(float x1, float y1, float w, float h, int pencolor, Paint paint, Canvas canvas) {
		int col = paint.getColor();
		paint.setColor(pencolor);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(x1, y1, x1 + w, y1 + h, paint);
		paint.setColor(col);
	}

	public void DrawRectangle2(float x1, float y1, float x2, float y2, int pencolor, Paint paint, Canvas canvas) {
		int col = paint.getColor();
		paint.setColor(pencolor);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(x1, y1, x2, y2, paint);
		paint.setColor(col);
	}

	public void FillRectangle(Rect rect, int brushcolor, Paint paint, Canvas canvas) {
		int col = paint.getColor();
		paint.setColor(brushcolor);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(rect, paint);
		paint.setColor(col);
	}

	public void FillRectangle(float x1, float y1, float w, float h, int brushcolor, Paint paint, Canvas canvas) {
		int col = paint.getColor();
		paint.setColor(brushcolor);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(x1, y1, x1 + w, y1 + h, paint);
		paint.setColor(col);
	}

	/**
	 * x0,y0 is the top-left corner of the circle's bounding square and size is the radius, so the
	 * circle spans 2*size each way.
	 */
	public void FillCircle(float x0, float y0, float size, int brushcolor, Paint paint, Canvas canvas) {
		int col = paint.getColor();
		paint.setColor(brushcolor);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(x0 + size, y0 + size, size, paint);
		paint.setColor(col);
	}

	/**
	 * The apex sits at the top middle of a width-by-width square and the base runs along its
	 * bottom edge. For example, x0=0, y0=0, width=10 gives (5,0), (0,10), (10,10).
	 */
	public void FillTriangle(float x0, float y0, float width, int brushcolor, Paint paint, Canvas canvas) {
		int col = paint.getColor();
		paint.setColor(brushcolor);
		paint.setStyle(Paint.Style.FILL);

		float x = x0 + width / 2;
		float y = y0 + width;

		Path path = new Path();
		path.moveTo(x, y0);
		path.lineTo(x0, y);
		path.lineTo(x0 + width, y);
		path.moveTo(x0, y);
		path.lineTo(x0 + width, y);
		canvas.drawPath(path, paint);
		paint.setColor(col);
	}

	/**
	 * Cuts each corner of the width-by-width square at one third of the side, joining eight
	 * points. With width 9, the top edge runs from x0+3 to x0+6.
	 */
	public void FillHexagon(float x0, float y0, float width, int brushcolor, Paint paint, Canvas canvas) {
		int col = paint.getColor();
		paint.setColor(brushcolor);
		paint.setStyle(Paint.Style.FILL);
		float st = width / 3;
		Path path = new Path();
		path.moveTo(x0 + st, y0);// moveTo
		path.lineTo(x0 + st * 2, y0);// line1
		path.lineTo(x0 + width, y0 + st);// line2
		path.lineTo(x0 + width, y0 + st * 2);// line3
		path.lineTo(x0 + st * 2, y0 + width);// line4
		path.lineTo(x0 + st, y0 + width);// line5
		path.lineTo(x0, y0 + st * 2);// line6
		path.lineTo(x0, y0 + st);// line7
		path.lineTo(x0 + st, y0);// line8
		canvas.drawPath(path, paint);
		paint.setColor(col);
	}

	// 多边行
	public void drawFilledLine(float[] xpts, float[] ypts, int mBrush_Color, Paint paint, Canvas canvas) {
		// fill polygon
		int col = paint.getColor();
		// Packs the coordinates as x,y pairs. Canvas.drawLines draws one separate segment per
		// group of four values, joining points 0-1, 2-3 and so on. ypts must be at least as long
		// as xpts.
		float[] pts = new float[2 * xpts.length];
		for (int i = 0; i < xpts.length; i++) {
			pts[i * 2] = (xpts[i]);
			pts[i * 2 + 1] = (ypts[i]);
		}
		paint.setColor(mBrush_Color);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(2);
		paint.setAntiAlias(true);
		paint.setDither(true);
		canvas.drawLines(pts, paint);
		paint.setColor(col);
	}

	public void FillRectangle2(float x1, float y1, float x2, float y2, int brushcolor, Paint paint, Canvas canvas) {
		int col = paint.getColor();
		paint.setColor(brushcolor);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(x1, y1, x2, y2, paint);
		paint.setColor(col);
	}

	/**
	 * Uses the same wrapping rule as DrawString: widths add up until the next character would
	 * exceed width, and that character then starts a new row. For example, with width 100 and
	 * three 40-wide chars the running width goes 40, then 80, then 120>100. That makes rows 2,
	 * curlineW 40 and lineMaxW 100.
	 */
	public Size MeasureTextHeight(String strDrawText, Paint paint, int width, boolean bIncludeRN, int leftRightInterval) {

		if (strDrawText == null || strDrawText.length() == 0)
			strDrawText = "";

		int rows = 1;
		int curlineW = 0; // 当前的行宽度
		int lineMaxW = 0; // 占用的最大的宽度
		float[] wlen = new float[1]; // 每个字的宽度
		for (int i = 0; i < strDrawText.length(); ++i) {
			char c = strDrawText.charAt(i);
			// A newline adds a row only when more text follows it.
			if (bIncludeRN && c == '\n') {
				if (i + 1 < strDrawText.length()) {
					rows++;
					curlineW = 0;
				}
				continue;
			}

			String ss = String.valueOf(c);
			paint.getTextWidths(ss, wlen);
			int cw = (int) wlen[0];
			if (c == '\t' || c == '\r')
				continue;
			// 超出一行
			if (curlineW > 0 && curlineW + cw > width) {
				rows++;
				curlineW = cw;
				lineMaxW = width;
			} else {
				curlineW += cw;
				if (curlineW > lineMaxW)
					lineMaxW = curlineW;
			}
		}

		// 计算高度
		Size retSize = new Size();
		Rect rect = new Rect();
		paint.getTextBounds(strDrawText, 0, strDrawText.length(), rect);
		// Row height is the whole string's bounds height plus 2 plus leftRightInterval, with 14 as
		// the minimum.
		int lineHeight = rect.height() + 2 + leftRightInterval;
		if (lineHeight < 14)
			lineHeight = 14;
		retSize.height_ = lineHeight * rows;

		if (rows > 1)
			retSize.width_ = lineMaxW == 0 ? width : lineMaxW;
		else
			retSize.width_ = curlineW;
		return retSize;
	}

	/**
	 * Alignment value 1 centers and 2 aligns right or bottom; any other value aligns left or top.
	 * The save/restore pair limits the clip to this call.
	 */
	public void DrawString(String strDrawText, Paint paint, int paint_color, Rect_ rect, int horizontalAligment,
			int verticalAligment, boolean strOneline, boolean strCut, boolean bIncludeRN, Canvas canvas, Rect_ clip_rect) {
		canvas.save();
		canvas.clipRect(clip_rect.X, clip_rect.Y, clip_rect.X + clip_rect.Width, clip_rect.Y + clip_rect.Height);
		if (strDrawText == null || strDrawText.length() == 0)
			strDrawText = "";

		int Paint_color = paint.getColor();
		int x, y;
		int buffSize = 0;
		int tempWidth = 0;

		float[] wlen = new float[1]; // 每个字的宽度
		// 字体高度
		Rect rect1 = new Rect();
		paint.getTextBounds(strDrawText, 0, strDrawText.length(), rect1);
		int FontHeight = rect1.height() + 2;
		if (FontHeight < 14)
			FontHeight = 14;

		paint.setColor(paint_color);
		x = rect.X;
		y = rect.Y;
		Size newSize;

		// Single-line mode ignores newlines and reserves one line of height for vertical
		// alignment.
		if (strOneline) {
			bIncludeRN = false;
			newSize = new Size(FontHeight, FontHeight);
		} else
			newSize = MeasureTextHeight(strDrawText, paint, rect.Width, bIncludeRN, 0);

		if (verticalAligment == 1)
			y = rect.Y + (rect.Height - newSize.height_) / 2;
		else if (verticalAligment == 2)
			y = rect.Y + (rect.Height - newSize.height_);

		for (int i = 0; i < strDrawText.length(); ++i) {
			boolean ret = false;
			char c = strDrawText.charAt(i);
			int cw = 0;

			if (c == '\n') {
				if (!bIncludeRN)
					continue;
				if (buffSize == 0) {
					y += FontHeight;
					continue;
				}
				ret = true;
			} else {
				if (c == '\r' || c == '\t')
					continue;
				String ss = String.valueOf(c);
				paint.getTextWidths(ss, wlen);
				cw = (int) wlen[0];
				if (buffSize == 0 || tempWidth + cw <= rect.Width) {
					tempWidth += cw;
				} else {
					ret = true;
				}
			}

			if (ret) {
				if (horizontalAligment == 1)
					x = rect.X + (rect.Width - tempWidth) / 2;
				else if (horizontalAligment == 2)
					x = rect.X + (rect.Width - tempWidth);
				// drawText treats y as the baseline. A line at or below the bottom of rect is
				// skipped, but the loop keeps consuming the text.
				if (y < rect.Y + rect.Height)
					canvas.drawText(lineBuffer, 0, buffSize, x, y, paint);
				if (strOneline) {
					buffSize = 0;
					break;
				}
				y += FontHeight;
				buffSize = 0;
				// the character that overflowed starts the next line
				tempWidth = cw;
				// cw is 0 only when a newline caused the break, and the newline is not stored.
				// After a wrap, the overflowing character goes on to start the new buffer.
				if (cw == 0) {
					continue;
				}
			}
			if (buffSize == lineBuffer.length)
				lineBuffer = Arrays.copyOf(lineBuffer, buffSize + 16);
			lineBuffer[buffSize++] = c;
		}
		// Draws the rest of the buffer as the last line.
		if (buffSize > 0) {
			if (horizontalAligment == 1)
				x = rect.X + (rect.Width - tempWidth) / 2;
			else if (horizontalAligment == 2)
				x = rect.X + (rect.Width - tempWidth);
			if (y < rect.Y + rect.Height)
				canvas.drawText(lineBuffer, 0, buffSize, x, y, paint);
		}
		paint.setColor(Paint_color);
		canvas.restore();
	}

	/**
	 * Unlike the other overload, this adds 2 and has no 14 minimum.
	 */
	static public int getSingleHeight(int fontsz) {

		Rect rect = new Rect();
		Paint paint = new Paint();
		paint.setTextSize(fontsz); // 默认字体
		String strDrawText = "一行字体高度";
		paint.getTextBounds(strDrawText, 0, strDrawText.length(), rect);
		int FontHeight = rect.height() + 2;

		return FontHeight;
	}

	/**
	 * Uses paint if it is non-null, otherwise a new Paint at fontsz. The result is the bounds
	 * height plus 4, with 14 as the minimum.
	 */
	static public int getSingleHeight(int fontsz, String strDrawText, Paint paint) {
		Rect rect = new Rect();
		Paint font;
		if (paint != null)
			font = paint;
		else {
			font = new Paint();
			font.setTextSize(fontsz);
		}
		if (strDrawText == null)
			strDrawText = "";
		font.getTextBounds(strDrawText, 0, strDrawText.length(), rect);
		int FontHeight = rect.height() + 4;
		if (FontHeight < 14)
			FontHeight = 14;
		return FontHeight;
	}
	
	static public int getSingleWidth(int fontsz, String str) {
		Rect rect = new Rect();
		Paint paint = new Paint();
		paint.setTextSize(fontsz); // 默认字体
		if(str==null)
			str="";
		paint.getTextBounds(str, 0, str.length(), rect);
		return rect.width();
	}

	public void DrawImage(Bitmap bit, Paint paint, int x, int y, Canvas canvas) {
		if (bit != null)
			canvas.drawBitmap(bit, x, y, paint);
	}
}
