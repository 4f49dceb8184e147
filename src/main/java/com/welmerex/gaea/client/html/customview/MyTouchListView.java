/*
 * A list view that takes touches made on the activity's ScrollView (id scrollView), so it can keep
 * scrolling while nested inside it. On each ACTION_DOWN it finds that scroll view and, when
 * isScrolled is set, registers itself as the scroll view's touch listener. onTouch then rebuilds
 * each scroll-view event in list coordinates and feeds it back through dispatchTouchEvent.
 * ACTION_UP calls clear(), which unregisters the listener and resets the gesture state. The
 * context must be an Activity, because both lookups cast it to one.
 */
package com.welmerex.gaea.client.html.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

import com.welmerex.TAH.client.R;

public class MyTouchListView extends ListView implements View.OnTouchListener {

	public MyTouchListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyTouchListView(Context context) {
		super(context);
	}

	private boolean touchable = true;
	/**
	 * When set, the next ACTION_CANCEL is passed to the ListView once and the flag is reset;
	 * otherwise a cancel is swallowed while the view is touchable.
	 */
	boolean simulate = false;

	boolean isScrolled = true;
	public void setScrolled(boolean isScrolled) {
		this.isScrolled = isScrolled;
	}

	float getmoursedownY;
	float getmourseupY;
	float oldy = 0.0f;
	/**
	 * Set on the first move of a gesture and kept until clear() or the next down: "down" when y
	 * grew from the down point, "up" when it shrank, and empty while it is unchanged.
	 */
	String direction = "";
	public float getGetmoursedownY() {
		return getmoursedownY;
	}

	public float getGetmourseupY() {
		return getmourseupY;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v instanceof ScrollView) {
			if (!isTouchable()) {
				return false;
			}
			
			// Example: a touch at y=150 in a scroll view scrolled by 200, over a list whose top is
			// at 300, becomes y=150+200-300=50 in the list.
			MotionEvent forwarded = MotionEvent.obtain(event.getDownTime(), event
					.getEventTime(), event.getAction(), event.getX()
					- this.getLeft(), event.getY() + ((ScrollView) v).getScrollY() - this.getTop(), event
					.getMetaState());
			dispatchTouchEvent(forwarded);
			forwarded.recycle();
		}
		// Returns true so the ScrollView treats the event as consumed.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.BLACK);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			oldy = ev.getY();
			getmoursedownY = ev.getY();
			direction = "";
			ScrollView sv = (ScrollView) ((Activity) getContext())
					.findViewById(R.id.scrollView);
			if (sv != null) {
				if(isScrolled){
					sv.setOnTouchListener(this);
				}else{
					sv.setOnTouchListener(null);
				}
				
			}
			break;
		case MotionEvent.ACTION_UP:
			getmourseupY = ev.getY();
			clear();
			break;
		case MotionEvent.ACTION_MOVE:
			getmourseupY = ev.getY();
			if (direction.equals("")) {
				if (oldy < ev.getY()) {
					direction = "down";

				} else if (oldy > ev.getY()) {
					direction = "up";
				}
			}

			break;
		// Returning true without calling super hides the cancel from the ListView itself.
		case MotionEvent.ACTION_CANCEL:
			if (!isTouchable()) {
				clear();
				return super.dispatchTouchEvent(ev);
			} else if (simulate) {
				simulate = false;
				clear();
				return super.dispatchTouchEvent(ev);
			} else {
				return true;
			}
		}

		return super.dispatchTouchEvent(ev);
	}

	void clear() {
		ScrollView sv2 = (ScrollView) ((Activity) getContext())
				.findViewById(R.id.scrollView);
		if (sv2 != null) {
			sv2.setOnTouchListener(null);
		}
		oldy = 0.0f;
		direction = "";

	}

	public boolean isTouchable() {
		return touchable;
	}
	public void setTouchable(boolean touchable) {
		this.touchable = touchable;
	}

}
