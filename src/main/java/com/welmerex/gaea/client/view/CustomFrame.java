/*
 * On each size change, publishes the frame's new height into shared static fields
 * (Global.screenDrawH, WelcomeActivity.screenH) and caches width and height for the getters. It
 * also derives Global's taskBarHeight_ from the stored screen height, and clears Global.taskBarTop
 * when the frame's visible area starts at or above the top of the screen.
 */
package com.welmerex.gaea.client.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.welmerex.gaea.client.base.WelcomeActivity;
import com.welmerex.gaea.client.os.Global;

/**
 * 自定义布局，调整由于没隐藏传肯布局造成的屏幕像素点
 */
public class CustomFrame extends FrameLayout {
	private int width = 0;// 控件的宽度
	private int height = 0;// 控件的高度

	public CustomFrame(Context context) {
		super(context);
	}

	public CustomFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomFrame(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		Point point = new Point();
		Rect globalRect = new Rect();
		boolean result = getGlobalVisibleRect(globalRect, point);
		// The point holds the frame's top-left corner in global coordinates, so a y of zero or
		// less means nothing sits above the frame.
		if (result && point.y <= 0) {
			Global.taskBarTop = false;
		}
		width = w;
		height = h;
		Global.screenDrawH = height;

		// Skipped while screenHeight_ is still unset. For example, a screen height of 1280 and a
		// frame height of 1230 give a taskBarHeight_ of 50.
		if (Global.screenHeight_ > 0) {
			Global.getGlobal().taskBarHeight_ = Global.screenHeight_ - height;
		}
		WelcomeActivity.screenH = height;
		super.onSizeChanged(w, h, oldw, oldh);

	}

	public int getScreenWidth() {
		return width;
	}

	public int getScreenHeight() {
		return height;
	}
}
