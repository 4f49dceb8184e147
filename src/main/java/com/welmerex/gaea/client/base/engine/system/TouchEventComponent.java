/*
 * Contract for components that take a touch event and return whether they consumed it.
 */
package com.welmerex.gaea.client.base.engine.system;

import android.view.MotionEvent;

/**
 * 屏幕触摸事件接口
 * 
 */
public interface TouchEventComponent {

	public boolean dispatchTouchEvent(MotionEvent ev);

}
