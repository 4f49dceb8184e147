/*
 * Wraps the layout built by BlockView in a MyScrollView and moves the inner view's background onto
 * the scroll container. Touch handling involves the activity's own scroll view with id scrollView.
 * On ACTION_DOWN, dispatchTouchEvent registers this object as that view's touch listener, then
 * passes each event on to it, and clear removes the listener on up or cancel. onTouch converts
 * coordinates relative to the scrolled content before calling dispatchTouchEvent.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.html.customview.MyScrollView;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.CSSUtil;

/**
 * 滚动视图标签<div> <br><br>
 */
public class ScrollView extends BlockView  implements android.view.View.OnTouchListener{

	/**
	 * Set by getView; dispatchTouchEvent and clear cast it to Activity to look up the scroll view,
	 * so they rely on getView having run first.
	 */
	public Context context_;
	/**
	 * When false, onTouch returns false without forwarding anything.
	 */
	private boolean touchable = true;
	
	/**
	 * 滚动视图标签初始化方法 <br><br> 
	 * @param elem 标签元素
	 */
	public ScrollView(Element elem) {
		super(elem);
	}

	/**
	 * 计算视图在指定方向上的首选尺寸 <br><br> 
	 */
	@Override
	public int getPreferredSpan(int axis, Context context) {
		int size_ = 0;
		switch (axis) {
		case 0:// 宽度
			// A positive CSS width is stored in contentSize_ and returned; otherwise the full
			// screen width is returned and nothing is stored.
			int cssWidth = cssTable_.getStyleWidth(Global.screenWidth_);
			if(cssWidth>0){
				contentSize_.width_ = cssWidth;
				size_ = contentSize_.width_;
			}else{
				size_ = Global.screenWidth_;
			}
			break;
		case 1:// 高度
			int cssHeight = cssTable_.getStyleHeight(0);
			if(cssHeight>0){
				contentSize_.height_ = cssHeight;
				size_ = contentSize_.height_;
			}else{
				// Without a CSS height, the visible height is used if it is positive, and the
				// content height otherwise.
				if(visiableSize_.height_>0)
					size_ = visiableSize_.height_;
				else
					size_ = contentSize_.height_;
			}
			break;
		}
		return size_;
	}
	
	/**
	 * Records the y position at ACTION_DOWN; the first move that differs sets direction, e.g. down
	 * at 100 and a move to 120 gives "down".
	 */
	float oldy  = 0;
	String direction = "";
	/**
	 * 滚动视图标签绘制方法 <br><br> 
	 */
	@Override
	public android.view.View getView(Context context) {
		
		// Sets shared static state before super.getView builds the children.
		CSSUtil.lingHeight = cssTable_.getlineheight();
		
		this.context_ = context;
		MyScrollView scrollView = new MyScrollView(context, false, getPage());
		scrollView.setFadingEdgeLength(0);
		android.view.View view = super.getView(context);
		ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
		if(view != null){
			scrollView.addView(view, layoutParam);
			// Only the container paints the background; the inner view becomes transparent so the
			// background is not drawn twice.
			scrollView.setBackgroundDrawable(view.getBackground());
			view.setBackgroundColor(Color.TRANSPARENT);
		}
		return scrollView;
	}

	/**
	 * 获取视图布局信息 <br><br> 
	 */
	@Override
	public ViewGroup.LayoutParams getLayoutParam() {
		return super.getLayoutParam();
	}
	
	boolean simulate = false;
	public boolean onTouch(android.view.View v, MotionEvent event) {
		if(v instanceof android.widget.ScrollView){
			if(!isTouchable()){
				return false;
			}
			// 将坐标换算为相对滚动内容的位置后转发
			MotionEvent events = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), 
					event.getX()-v.getLeft(), event.getY()+((android.widget.ScrollView)v).getScrollY()-v.getTop() , event.getMetaState());
			// The copy comes from the MotionEvent pool, so it is recycled once dispatched.
			dispatchTouchEvent(events);
			events.recycle();
		}
		return true;
	}
	
	public boolean dispatchTouchEvent(MotionEvent ev){
		android.widget.ScrollView scrollView = (android.widget.ScrollView)(((Activity)context_).findViewById(R.id.scrollView));
		if(scrollView == null){
			return false;
		}
		switch(ev.getAction()){
		case MotionEvent.ACTION_DOWN:
			oldy = ev.getY();
			direction = "";
			scrollView.setOnTouchListener(this);
			break;
		case MotionEvent.ACTION_MOVE:
			if(direction.equals("")){
				if(oldy < ev.getY()){
					direction = "down";
				}else if(oldy > ev.getY()){
					direction = "up";
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			clear();
			break;
		case MotionEvent.ACTION_CANCEL:
			// While touchable with simulate false, a cancel is swallowed: it is neither cleared
			// nor forwarded.
			if(isTouchable()){
				if(!simulate){
					return true;
				}else{
					clear();
					simulate = false;
				}	
			}else
				clear();
			
			
			break;
		}
		return scrollView.dispatchTouchEvent(ev);
	}
	
	void clear(){
		android.widget.ScrollView scrollView = (android.widget.ScrollView)(((Activity)context_).findViewById(R.id.scrollView));
		if(scrollView != null)
			scrollView.setOnTouchListener(null);
		oldy = 0;
		direction = "";
	}

	public boolean isTouchable() {
		return touchable;
	}

	public void setTouchable(boolean touchable) {
		this.touchable = touchable;
	}
}
