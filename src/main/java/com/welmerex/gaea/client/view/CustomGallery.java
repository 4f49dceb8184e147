/*
 * A Gallery that ignores flings, consumes every touch, and lets one drag move at most one item
 * away from the item selected at touch-down. nPerLine, set by setNumberOfLine, is how many items
 * count as one line. Taps when all items fit, or near either end of the list, are turned straight
 * into item clicks on the touched child. Other taps go through Gallery's own tap handling.
 */
package com.welmerex.gaea.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

/**
 * 自定义控件
 */
public class CustomGallery extends Gallery {

	private int left;
	private int nPerLine = 1;// 每行数量
	private int downIndex;

	public CustomGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomGallery(Context context) {
		super(context);
	}

	/**
	 * A nonzero left also makes onTouchEvent drop ACTION_MOVE events, so the gallery is not
	 * dragged.
	 */
	public void setSelection(int position, int left) {
		this.left = left;
		super.setPadding(0, 0, left, 0);
		super.setSelection(position);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Returning false discards the fling, so the gallery moves only as the finger drags it.
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		int cn = this.getCount();
		int cur = this.getSelectedItemPosition();
		// Example: with nPerLine 3 and 10 items, nPerLine/2 is 1, so only position 0 takes the
		// direct-click path. With 3 or fewer items, every tap does.
		if (nPerLine >= cn || (cn > nPerLine && cur < nPerLine / 2 || cur > cn
				- nPerLine / 2)) {

			int mFirstPosition = this.getFirstVisiblePosition();
			View v = null;
			int mDownTouchPosition = this.pointToPosition((int) e.getX(),
					(int) e.getY());
			// pointToPosition gives a negative value when the tap hits no item, and then no click
			// is made.
			if (mDownTouchPosition >= 0) {
				// Children are indexed from the first visible position, not from the adapter's
				// start.
				v = this.getChildAt(mDownTouchPosition - mFirstPosition);
				v.setPressed(true);
			}
			if (v != null) {
				this.performItemClick(v, mDownTouchPosition,
						this.getAdapter().getItemId(mDownTouchPosition));
			}

		} else {
			super.onSingleTapUp(e);
		}
		return true;
	}

	public void setNumberOfLine(int num) {
		this.nPerLine = num;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Remembers the selection at touch-down, so the clamp on ACTION_UP measures from where
			// the gesture began.
			downIndex = this.getSelectedItemPosition();
		}
		int index = downIndex;
		{
			if (event.getAction() == MotionEvent.ACTION_MOVE && left != 0) {

			} else {
				super.onTouchEvent(event);
			}

			int curr = this.getSelectedItemPosition();

			if (event.getAction() == MotionEvent.ACTION_UP) {
				// Example: touch-down on item 4 and release with item 7 selected sets the
				// selection back to 5.
				if (curr > index + 1) {
					this.setSelection(index + 1);
				}
				if (curr < index - 1) {
					this.setSelection(index - 1);
				}
			}

		}
		return true;
	}
}
