/*
 * An ImageView that swaps its drawable by touch state. It shows the pressed image while a finger
 * is down, the focused image when focused and one is set, and the normal image otherwise.
 * onTouchEvent only records the press and invalidates. onDraw chooses the drawable before the
 * normal ImageView drawing.
 */
package com.welmerex.gaea.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.welmerex.gaea.client.util.FileUtil;

/**
 * ImageButton扩展类 用于按钮按下时切换图片
 */
public class MyImageButton extends ImageView {

	// 是否按下
	private boolean isButtonPressed;
	// 获得焦点状态
	private Drawable imageResourceFocused;
	// 没获得焦点状态
	private Drawable imageResourceNotFocused;
	// 按下状态图片
	private Drawable imageResourcePressed;

	public MyImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyImageButton(Context context) {
		super(context);

	}

	/**
	 * A missing or unloadable path leaves this null, and then the pressed state keeps the current
	 * image.
	 */
	public void setPressedPath(String pressPath) {
		this.imageResourcePressed = FileUtil.getDrawable(pressPath,
				getContext());
	}

	/**
	 * Stores the normal image and shows it at once, so the button has an image before any touch.
	 */
	public void setNormalPath(String normalPath) {
		this.imageResourceNotFocused = FileUtil.getDrawable(normalPath,
				getContext());
		setImageDrawable(imageResourceNotFocused);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			isButtonPressed = true;
			invalidate();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			isButtonPressed = false;
			// Taking focus on release lets the focused image, when one is set, replace the normal
			// one on the next draw.
			this.requestFocus();
			invalidate();
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			isButtonPressed = false;
			invalidate();
		}
		// The parent still handles the event, so click listeners keep working.
		return super.onTouchEvent(event);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Priority is pressed, then focused (when it has an image), then normal. A null pressed or
		// normal drawable leaves the current image in place.
		if (isButtonPressed) {
			if (imageResourcePressed != null) {
				setImageDrawable(imageResourcePressed);
			}
		} else if (isFocused() && imageResourceFocused != null) {
			if (imageResourceFocused != null) {
				setImageDrawable(imageResourceFocused);
			}
		} else {
			if (imageResourceNotFocused != null) {
				setImageDrawable(imageResourceNotFocused);
			}
		}
		super.onDraw(canvas);
	}
}
