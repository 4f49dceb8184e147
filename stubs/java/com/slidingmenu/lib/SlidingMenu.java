// Stand-in for the SlidingMenu UI library (not served by any registry): a small working replacement.
// attachToActivity moves the activity's content into this view; showMenu / showSecondaryMenu slide
// the content right / left to uncover the left / right menu, showContent slides it back. A horizontal
// swipe on the content (anywhere with TOUCHMODE_FULLSCREEN, near the edge with TOUCHMODE_MARGIN)
// opens a menu; a tap or swipe back on the uncovered content closes it. The menu fades in by the
// fade degree and the content edge carries the shadow drawable.
package com.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/** Left and right menus. */
	public static final int LEFT_RIGHT = 2;

	/** Swipes open a menu only near the content's edge. */
	public static final int TOUCHMODE_MARGIN = 0;
	/** Swipes open a menu anywhere on the content. */
	public static final int TOUCHMODE_FULLSCREEN = 1;

	/** Slides the activity's content view (below the title bar). */
	public static final int SLIDING_CONTENT = 1;

	private static final int ANIMATION_MS = 250;
	private static final int MARGIN_DP = 48;

	private final FrameLayout leftFrame;
	private final FrameLayout rightFrame;
	private final FrameLayout contentFrame;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int touchModeBehind = TOUCHMODE_MARGIN;
	private int behindOffset;
	private int behindWidth;
	private int shadowWidth;
	private Drawable shadowDrawable;
	private boolean fadeEnabled = true;
	private float fadeDegree = 0.33f;

	/** -1 right menu shown, 0 content, 1 left menu shown. */
	private int showing;
	private ValueAnimator animator;
	private final int touchSlop;
	private float downX, downY;
	private boolean swiping;

	public SlidingMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		leftFrame = new FrameLayout(context);
		rightFrame = new FrameLayout(context);
		contentFrame = new FrameLayout(context);
		leftFrame.setVisibility(View.INVISIBLE);
		rightFrame.setVisibility(View.INVISIBLE);
		addView(leftFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
		addView(rightFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setWillNotDraw(false);
	}

	/** Ignored: the stand-in always has a left and a right menu (LEFT_RIGHT). */
	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int touchMode) {
		this.touchModeAbove = touchMode;
	}

	public void setTouchModeBehind(int touchMode) {
		this.touchModeBehind = touchMode;
	}

	public void setShadowWidthRes(int resId) {
		this.shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		this.shadowDrawable = getResources().getDrawable(resId, getContext().getTheme());
		invalidate();
	}

	/** The part of the content that stays visible while a menu is shown. */
	public void setBehindOffsetRes(int resId) {
		this.behindOffset = getResources().getDimensionPixelSize(resId);
		this.behindWidth = 0;
		requestLayout();
	}

	/** The width of the menus (replaces the offset). */
	public void setBehindWidth(int width) {
		this.behindWidth = width;
		requestLayout();
	}

	public void setFadeEnabled(boolean enabled) {
		this.fadeEnabled = enabled;
	}

	public void setFadeDegree(float degree) {
		this.fadeDegree = degree;
	}

	public void setMenu(int layoutRes) {
		setMenu(LayoutInflater.from(getContext()).inflate(layoutRes, leftFrame, false));
	}

	public void setMenu(View view) {
		leftFrame.removeAllViews();
		leftFrame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public View getMenu() {
		return leftFrame.getChildCount() > 0 ? leftFrame.getChildAt(0) : null;
	}

	public void setSecondaryMenu(int layoutRes) {
		setSecondaryMenu(LayoutInflater.from(getContext()).inflate(layoutRes, rightFrame, false));
	}

	public void setSecondaryMenu(View view) {
		rightFrame.removeAllViews();
		rightFrame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public View getSecondaryMenu() {
		return rightFrame.getChildCount() > 0 ? rightFrame.getChildAt(0) : null;
	}

	/** Moves the activity's content views into this menu and puts the menu in their place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
		while (parent.getChildCount() > 0) {
			View child = parent.getChildAt(0);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			parent.removeViewAt(0);
			contentFrame.addView(child, lp != null ? new LayoutParams(lp) : new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		if (contentFrame.getBackground() == null) {
			android.util.TypedValue bg = new android.util.TypedValue();
			if (activity.getTheme().resolveAttribute(android.R.attr.windowBackground, bg, true) && bg.resourceId != 0) {
				contentFrame.setBackgroundResource(bg.resourceId);
			} else {
				contentFrame.setBackgroundColor(0xFFFFFFFF);
			}
		}
		parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void showMenu() {
		if (getMenu() != null) {
			slideTo(1);
		}
	}

	public void showSecondaryMenu() {
		if (getSecondaryMenu() != null) {
			slideTo(-1);
		}
	}

	public void showContent() {
		slideTo(0);
	}

	private int menuWidth() {
		int width = getWidth();
		if (behindWidth > 0) {
			return width > 0 ? Math.min(behindWidth, width) : behindWidth;
		}
		return Math.max(0, width - behindOffset);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = getMeasuredWidth();
		int menu = behindWidth > 0 ? Math.min(behindWidth, w) : Math.max(0, w - behindOffset);
		int hSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		int wSpec = MeasureSpec.makeMeasureSpec(menu, MeasureSpec.EXACTLY);
		leftFrame.measure(wSpec, hSpec);
		rightFrame.measure(wSpec, hSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int w = right - left;
		int h = bottom - top;
		leftFrame.layout(0, 0, leftFrame.getMeasuredWidth(), h);
		rightFrame.layout(w - rightFrame.getMeasuredWidth(), 0, w, h);
		if (animator == null || !animator.isRunning()) {
			applyOffset(showing * menuWidth());
		}
	}

	private void slideTo(int target) {
		showing = target;
		if (animator != null) {
			animator.cancel();
		}
		float from = contentFrame.getTranslationX();
		float to = target * menuWidth();
		if (target != 0) {
			(target > 0 ? leftFrame : rightFrame).setVisibility(View.VISIBLE);
			(target > 0 ? rightFrame : leftFrame).setVisibility(View.INVISIBLE);
		}
		animator = ValueAnimator.ofFloat(from, to);
		animator.setDuration(ANIMATION_MS);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				applyOffset((Float) animation.getAnimatedValue());
			}
		});
		animator.start();
		if (to == from) {
			applyOffset(to);
		}
	}

	private void applyOffset(float offset) {
		contentFrame.setTranslationX(offset);
		int width = menuWidth();
		float open = width > 0 ? Math.min(1f, Math.abs(offset) / width) : (showing != 0 ? 1f : 0f);
		leftFrame.setVisibility(offset > 0 ? View.VISIBLE : View.INVISIBLE);
		rightFrame.setVisibility(offset < 0 ? View.VISIBLE : View.INVISIBLE);
		float alpha = fadeEnabled ? 1f - fadeDegree * (1f - open) : 1f;
		leftFrame.setAlpha(alpha);
		rightFrame.setAlpha(alpha);
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		float offset = contentFrame.getTranslationX();
		if (shadowDrawable != null && shadowWidth > 0 && offset != 0) {
			int edge = Math.round(offset > 0 ? offset : getWidth() + offset);
			if (offset > 0) {
				shadowDrawable.setBounds(edge - shadowWidth, 0, edge, getHeight());
			} else {
				shadowDrawable.setBounds(edge, 0, edge + shadowWidth, getHeight());
			}
			shadowDrawable.draw(canvas);
		}
	}

	/** True when (x, y) lies on the part of the content that is on screen. */
	private boolean onContent(float x) {
		float offset = contentFrame.getTranslationX();
		return x >= offset && x <= getWidth() + offset;
	}

	private boolean canStartSwipe(float x) {
		if (touchModeAbove == TOUCHMODE_FULLSCREEN) {
			return true;
		}
		float margin = MARGIN_DP * getResources().getDisplayMetrics().density;
		return x <= margin || x >= getWidth() - margin;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			// While a menu is shown, the uncovered content only closes it.
			return showing != 0 && onContent(downX);
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
				if (showing != 0 ? (touchModeBehind == TOUCHMODE_FULLSCREEN || onContent(downX))
						: canStartSwipe(downX)) {
					swiping = true;
					return true;
				}
			}
			return false;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return showing != 0 || swiping;
		case MotionEvent.ACTION_MOVE:
			if (!swiping && Math.abs(ev.getX() - downX) > touchSlop) {
				swiping = true;
			}
			return true;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - downX;
			if (!swiping) {
				if (showing != 0) {
					showContent();
				}
			} else if (showing == 0) {
				if (dx > 0) {
					showMenu();
				} else {
					showSecondaryMenu();
				}
			} else if ((showing > 0 && dx < 0) || (showing < 0 && dx > 0)) {
				showContent();
			}
			swiping = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			swiping = false;
			return true;
		default:
			return true;
		}
	}
}
