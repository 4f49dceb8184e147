/*
 * Builds a TableLayout with one TableRow per string list, each cell a TableCell that draws a gray
 * box with the outer border width. Short rows are padded with " " up to maxColumn in the caller's
 * own lists, and the last cell is widened so the last row reaches at least 300 px.
 */
package com.welmerex.gaea.client.html.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

public class MyTableView extends TableLayout {

	private boolean istitle_;

	private int maxColumn = 0;

	private Context context;

	private ArrayList<String>[] rowItems;

	private int backgroundcolor;

	private int border;

	public MyTableView(Context c, ArrayList<String>[] s, int maxCount,
			int backgroundcolor_, int border_) {
		super(c);
		this.context = c;
		this.maxColumn = maxCount;
		this.rowItems = s;
		this.backgroundcolor = backgroundcolor_;
		this.border = border_;
		this.setPadding(0, 0, 0, 1);
		setContent();
	}

	public void setContent() {
		int cn = rowItems.length;

		// Minimum width for the last row. The row is measured before its last cell is added, so a
		// measured width of 240 gives that cell a minimum width of 60.
		int rectWidth = 300;

		for (int i = 0; i < cn; i++) {
			ArrayList<String> str = rowItems[i];

			int cu = str.size();

			if (cu < maxColumn) {
				int diffSize = maxColumn - cu;
				for (int j = 0; j < diffSize; j++) {
					str.add(" ");
				}
			}

			TableRow tableRow = new TableRow(context);

			for (int j = 0; j < maxColumn; j++) {

				TableCell cell = new TableCell(context);
				cell.setAutoLinkMask(15);
				cell.setText((String) str.get(j));
				cell.setGravity(Gravity.LEFT);
				cell.setTextColor(Color.BLACK);
				cell.setTextSize(22);
				cell.setBackgroundColor(this.backgroundcolor);
				// When istitle_ is set, the first row is bold on white instead of the table
				// background.
				if (i == 0 && istitle_) {
					Typeface tf = Typeface.defaultFromStyle(Typeface.BOLD);
					cell.setTypeface(tf);
					cell.setBackgroundColor(Color.WHITE);
				}

				if (i == cn - 1 && j == maxColumn - 1) {
					tableRow.measure(0, 0);
					int rowWidth = tableRow.getMeasuredWidth();
					if (rowWidth < rectWidth) {
						cell.setMinimumWidth(rectWidth - rowWidth);
					}
				}

				tableRow.addView(cell);

			}

			if (i == 0) {
				// 设置第一行边界
				tableRow.setPadding(0, 3, 0, 0);
			}

			addView(tableRow);

		}
		
		
		// measure(0,0) uses UNSPECIFIED specs, so the table's measured size is filled in before
		// layout.
		this.measure(0, 0);

	}

	/**
	 * Inner class whose stroke width reads the enclosing table's border, so border must be set
	 * before setContent creates cells.
	 */
	public class TableCell extends TextView {
		private Paint mPaint;

		public TableCell(Context context) {
			super(context, null, android.R.attr.textViewStyle);
			setPadding(0, 0, 0, 1);
			mPaint = new Paint();
			mPaint.setStyle(Paint.Style.STROKE);// 设置空心
			mPaint.setColor(Color.GRAY);
			mPaint.setStrokeWidth(border);// 设置画笔粗细

		}


		/**
		 * Draws the box as four zero-thickness rectangles: left edge, top, right edge at stopX-1,
		 * and bottom at the layout height. stopX is at least 100, so narrower text still gets a
		 * 100 px box.
		 */
		protected void onDraw(Canvas canvas) {
			Paint paint = this.mPaint;

			int baseline = this.getLayout().getHeight();

			int top = this.getLayout().getLineTop(0);

			int left = (int) this.getLayout().getLineLeft(0);

			int stopX = this.getLayout().getWidth();

			stopX = stopX < 100 ? 100 : stopX;

			canvas.drawRect(left, top, left, baseline, paint);
			canvas.drawRect(left, top, stopX, top, paint);
			canvas.drawRect(stopX - 1, top, stopX - 1, baseline, paint);
			canvas.drawRect(left, baseline, stopX, baseline, paint);
			super.onDraw(canvas);
		}
	}
}
