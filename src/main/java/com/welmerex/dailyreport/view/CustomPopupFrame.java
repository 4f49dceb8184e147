package com.welmerex.dailyreport.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * 评论弹窗的根布局：按返回键或点在评论栏以外的空白处时关闭弹窗。
 */
public class CustomPopupFrame extends FrameLayout {

	private PopupWindow popupWindow;

	public CustomPopupFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPopWindow(PopupWindow popupWindow) {
		this.popupWindow = popupWindow;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && popupWindow != null
				&& popupWindow.isShowing()) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				popupWindow.dismiss();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 子控件没有处理的触摸落在空白处
		if (event.getAction() == MotionEvent.ACTION_DOWN && popupWindow != null
				&& popupWindow.isShowing()) {
			popupWindow.dismiss();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
