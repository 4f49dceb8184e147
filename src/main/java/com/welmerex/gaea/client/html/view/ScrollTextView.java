package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * Text view of a marquee: scrolls its text across the view in the entity's direction (left,
 * right, up, down). With behavior "alternate" the text goes back and forth between the view's
 * edges; otherwise it enters at one side and leaves at the other. The entity's loop is the number
 * of passes, 0 for no end. The duration is the time in ms the text takes to move STEP pixels.
 */
public class ScrollTextView extends TextView {

	/** Distance the text moves in one duration. */
	private static final int STEP = 40;

	private MarqueeEntity entity_;
	private Scroller scroller_;
	private int duration_ = 500;
	private boolean running_ = false;
	private boolean pending_ = false;
	private int passes_ = 0;
	private boolean back_ = false;

	public ScrollTextView(Context context, MarqueeEntity entity) {
		super(context);
		entity_ = entity;
		scroller_ = new Scroller(context, new LinearInterpolator());
		setScroller(scroller_);
	}

	public void setDuration(int duration) {
		duration_ = duration > 0 ? duration : 1;
	}

	/** Starts scrolling, at once if the view has its size, else as soon as it is laid out. */
	public void startScroll() {
		running_ = true;
		passes_ = 0;
		back_ = false;
		if (getWidth() > 0 && getHeight() > 0) {
			pending_ = false;
			startPass();
		} else {
			pending_ = true;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (pending_ && getWidth() > 0 && getHeight() > 0) {
			pending_ = false;
			startPass();
		}
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if (running_ && !pending_ && scroller_.isFinished()) {
			passes_++;
			int loop = entity_ == null ? 0 : entity_.getLoop();
			if (loop > 0 && passes_ >= loop) {
				running_ = false;
				return;
			}
			if (isAlternate()) {
				back_ = !back_;
			}
			startPass();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		running_ = false;
		scroller_.forceFinished(true);
		super.onDetachedFromWindow();
	}

	private boolean isAlternate() {
		return entity_ != null
				&& ("alternate".equals(entity_.getBehavior()) || entity_.isIsalternate());
	}

	private boolean isVertical() {
		String dir = entity_ == null ? null : entity_.getDirection();
		return "up".equals(dir) || "down".equals(dir);
	}

	/** True when the text moves towards the left or the top. */
	private boolean isForward() {
		String dir = entity_ == null ? null : entity_.getDirection();
		return !("right".equals(dir) || "down".equals(dir));
	}

	private void startPass() {
		boolean vertical = isVertical();
		int view = vertical ? getHeight() : getWidth();
		int text;
		if (vertical) {
			text = getLineHeight() * Math.max(1, getLineCount());
		} else {
			text = (int) Math.ceil(getPaint().measureText(String.valueOf(getText())));
		}
		int from;
		int to;
		if (isAlternate()) {
			// From the text at the far edge to the text at the near edge.
			from = Math.min(0, text - view);
			to = Math.max(0, text - view);
			if (from == to) {
				from = text - view;
				to = 0;
			}
		} else {
			// From just outside the far edge to just outside the near edge.
			from = -view;
			to = text;
		}
		if (!isForward()) {
			int t = from;
			from = to;
			to = t;
		}
		if (back_) {
			int t = from;
			from = to;
			to = t;
		}
		int distance = Math.abs(to - from);
		int time = Math.max(1, (int) ((long) distance * duration_ / STEP));
		if (vertical) {
			scroller_.startScroll(getScrollX(), from, 0, to - from, time);
			scrollTo(getScrollX(), from);
		} else {
			scroller_.startScroll(from, getScrollY(), to - from, 0, time);
			scrollTo(from, getScrollY());
		}
		invalidate();
	}
}
