/*
 * Draws one rounded tab per TabHostView page with a coloured line below them, and picks the
 * selected tab from touches. The constructor sizes nums and the hit rectangles through initRect
 * and fixes both tab drawables to one tab's size. onDraw reads those rectangles and selectedIndex.
 * Touches, through dispachChange, and setSelectedIndex from code both redraw only the tab row and
 * notify the listener when the index really changes.
 */
package com.welmerex.gaea.client.html.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.html.view.TabHostView;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

public class TabsView extends View {
	ArrayList<TabHostView.TabPage> pages;
	private final int tilteHeight = Utils.getScreenWidthNum(26);
	private final int lineHeight = Utils.getScreenWidthNum(4);
	/**
	 * Defaults that the constructor replaces; nums stays 3 only when the page list is empty.
	 */
	private int sWidth = 320;;
	private int nums = 3;
	private float tabWidth = 0;
	private final int lineColor = 0xffdaa520;
	private RectF[] r;

	private GradientDrawable normal;
	private GradientDrawable checked;

	/**
	 * Pairs of x and y radii for the top-left, top-right, bottom-right and bottom-left corners, so
	 * only the top corners are rounded, by 5.
	 */
	float[] cornerRadius = { 5f, 5f, 5f, 5f, 0f, 0f, 0f, 0f };

	private int selectedIndex = 0;

	public TabsView(Context context, int width, ArrayList<TabHostView.TabPage> pages) {
		super(context);
		sWidth = width;
		if (pages.size() >= 1) {
			this.nums = pages.size();
			this.pages = pages;
		}
		r = new RectF[nums];
		normal = (GradientDrawable) getResources().getDrawable(
				R.drawable.tab_normal);
		checked = (GradientDrawable) getResources().getDrawable(
				R.drawable.tab_checked);
		initRect();
		normal.setCornerRadii(cornerRadius);
		normal.setBounds(0, 0, (int) tabWidth, tilteHeight);
		checked.setBounds(0, 0, (int) tabWidth, tilteHeight);
		checked.setCornerRadii(cornerRadius);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		for (int i = 0; i < nums; i++) {
			TabHostView.TabPage page = pages.get(i);
			canvas.save();

			// Each tab is drawn at the origin after a translate to its rectangle, then clipped to
			// the rectangle's width, which trims the 2-pixel gap from the full-width drawable.
			canvas.translate((int) (r[i].left), 0);

			canvas.clipRect(0, 0, r[i].width(), r[i].height());
			if (i == selectedIndex) {
				checked.draw(canvas);
			} else {
				normal.draw(canvas);
			}
			p.setColor(page.fontColor);
			p.setTextSize(Utils.getScreenWidthNum(page.fontSize));
			// fontStyle picks plain, bold, italic or bold italic; the italic cases also skew the
			// text by -0.25.
			switch (page.fontStyle) {

			case 0:
				p.setFakeBoldText(false);
				p.setTextSkewX(0);
				break;
			case 1:
				p.setTypeface(Typeface.create(Typeface.MONOSPACE,
						Typeface.BOLD));
				p.setFakeBoldText(true);
				p.setTextSkewX(0);
				break;
			case 2:
				p.setFakeBoldText(false);
				p.setTypeface(Typeface.create(Typeface.MONOSPACE,
						Typeface.ITALIC));
				p.setTextSkewX(-0.25f);
				break;
			case 3:
				p.setTypeface(Typeface.create(Typeface.MONOSPACE,
						Typeface.BOLD_ITALIC));
				p.setFakeBoldText(true);
				p.setTextSkewX(-0.25f);
				break;
			default:
				p.setFakeBoldText(false);
				p.setTextSkewX(0);
			}

			
			float w = p.measureText(page.name_);
			float as = p.ascent();
			float ds = p.descent();
			// Centres the text in the tab, with x at least 1 for names wider than the tab. ascent
			// is negative, so this baseline puts the middle of the glyphs at half the title
			// height.
			float x = Math.max((tabWidth - w) / 2, 1);
			float y = tilteHeight / 2f - (as + ds) / 2;

			canvas.drawText(page.name_, x, y, p);
			canvas.restore();
		}
		canvas.save();
		canvas.translate(0, tilteHeight);
		canvas.clipRect(0, 0, this.getWidth(), lineHeight);
		canvas.drawColor(lineColor);
		canvas.restore();
	}

	private void initRect() {
		// Example: width 320 and 3 pages give tabWidth 106 and rectangles from x 2 to 106, 108 to
		// 212 and 214 to 318.
		tabWidth = (sWidth - 2f) / nums;
		for (int i = 0; i < nums; i++) {
			r[i] = new RectF(tabWidth * i + 2, 0, tabWidth * i + tabWidth,
					tilteHeight);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The parent's measure specs are overridden: the given width by the title height plus the
		// line height.
		setMeasuredDimension(sWidth, tilteHeight + lineHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		boolean flag = false;

		switch (event.getAction()) {
		// Returning true on down is what lets the view receive the following move and up events.
		case MotionEvent.ACTION_DOWN:
			flag = true;
			break;
		case MotionEvent.ACTION_MOVE:
			dispachChange(x, y);
			// falls through to the default handling
		default:
			flag = super.onTouchEvent(event);
			break;
		case MotionEvent.ACTION_UP:
			flag = false;
			dispachChange(x, y);
			break;
		}
		return flag;
	}

	/**
	 * A point in a gap, or outside every rectangle, leaves the selection as it was.
	 */
	private void dispachChange(float x, float y) {
		int curIndex = selectedIndex;
		for (int i = 0; i < nums; i++) {
			if (r[i].contains(x, y)) {
				selectedIndex = i;
				break;
			}
		}
		if (curIndex != selectedIndex) {
			invalidate(0, 0, this.getWidth(), tilteHeight);
			if (linstener != null) {
				linstener.onTableChange(selectedIndex);
			}

		}
	}

	OnTabChangeListener linstener;

	public void setLinstener(OnTabChangeListener linstener) {
		this.linstener = linstener;
	}

	public interface OnTabChangeListener {
		public void onTableChange(int index);
	}

	/**
	 * Indexes outside the page list, or equal to the current one, are ignored.
	 */
	public void setSelectedIndex(int selectedIndex) {
		if (selectedIndex >= 0 && selectedIndex < pages.size()) {

			if (selectedIndex != this.selectedIndex) {
				this.selectedIndex = selectedIndex;
				invalidate(0, 0, this.getWidth(), tilteHeight);
				if (linstener != null) {
					linstener.onTableChange(selectedIndex);
				}
			}
		}
	}


}
