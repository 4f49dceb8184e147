/*
 * Extends ScrollView so it can scroll inside the page's own scroll view, page_.pageSv. On a touch
 * down it makes itself that outer view's touch listener, onTouch translates the outer view's
 * events into its own coordinates and dispatches them, and ACTION_UP removes the listener. page_
 * is set only by the three-argument constructor.
 */
package com.welmerex.gaea.client.html.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.welmerex.gaea.client.base.engine.EngineUtils;
import com.welmerex.gaea.client.base.engine.view.HtmlPageViewAdapter;
import com.welmerex.gaea.client.html.HtmlPage;

public class MyScrollView extends ScrollView implements View.OnTouchListener {
	HtmlPage page_ = null;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Counts ACTION_DOWNs in table mode and controls whether the outer view is rerouted while this
	 * view sits at its top.
	 */
	private int timer = 0;

	private boolean isTable;

	public MyScrollView(Context c, boolean table, HtmlPage p) {
		super(c);
		page_ = p;
		isTable = table;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View,
	 * android.view.MotionEvent)
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int[] location = new int[2];
		this.getLocationInWindow(location);
		Context con = this.getContext();
		HtmlPageViewAdapter manager = EngineUtils.getPageAdapter(con);

		int taskAndTitleHeight = manager.getTaskAndTitleHeight();
		// Only events from page_.pageSv are translated and dispatched; events from any other view
		// are consumed with true.
		if (v == page_.pageSv) {
			MotionEvent forwarded = MotionEvent.obtain(
					event.getDownTime(), event.getEventTime(),
					event.getAction(), event.getX() - location[0],
					event.getY() + taskAndTitleHeight - location[1],
					event.getMetaState());
			boolean handled = this.dispatchTouchEvent(forwarded);
			forwarded.recycle();
			return handled;
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.ViewGroup#dispatchTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean dispatchResult = true;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Table mode acts only while content extends below the visible bottom. Starting at the
			// top with timer 0, the first down installs the listener and sets timer to 1. Later
			// downs at the top see an odd count with scrollY 0, so they neither install the
			// listener nor increment the count. A down after scrolling installs the listener and
			// moves the count to 2.
			if (isTable) {
				if (this.getScrollY() + this.getHeight() < this
						.computeVerticalScrollRange()) {
					if (timer % 2 == 0 || this.getScrollY() != 0) {
						page_.pageSv.setOnTouchListener(this);
					}
					if (timer % 2 == 1 && this.getScrollY() == 0) {

					} else {
						timer++;
					}
				}
			} else {
				page_.pageSv.setOnTouchListener(this);
			}
			break;
		case MotionEvent.ACTION_UP:
			page_.pageSv.setOnTouchListener(null);
			break;
		case MotionEvent.ACTION_CANCEL:
			// ACTION_CANCEL is consumed without reaching super, so a cancel from the outer view
			// does not stop this view's scroll.
			return true;
		}
		dispatchResult = super.dispatchTouchEvent(ev);
		return dispatchResult;
	}

}
