/*
 * An image button that swaps between the select and normal images while pressed. A release fires
 * performClick only if the last move stayed inside the view. The pressed state isUp also changes
 * how onDraw lays out the drawable, so each touch change calls invalidate to redraw it.
 */
package com.welmerex.gaea.client.html.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.welmerex.TAH.client.R;

public class SwitchAppSinkButton extends ImageView {

	private boolean isUp;
	private boolean isClick=true;

	public SwitchAppSinkButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas){
		// Expects an image to be set, since the drawable's intrinsic size is read here.
		Drawable drawable = this.getDrawable();
		int insw = drawable.getIntrinsicWidth();
		int insh = drawable.getIntrinsicHeight();
		


		// Pressed: the image is stretched to fill the view. Released: it keeps its intrinsic size
		// and is pushed to the right edge, so a 100-wide view with a 40-wide image translates by
		// 60.
		if (isUp) {
			int w = this.getWidth();
			int h = this.getHeight();
			drawable.setBounds(0,0, w,h);
		}else{
			int w = this.getWidth();
			canvas.translate((float) (w-insw),0);
			drawable.setBounds(0,0, insw,insh);
		}
		super.onDraw(canvas);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean flag = false;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isUp = true;
			this.setImageResource(R.drawable.multi_window_close_select);
			this.invalidate();
			isClick=true;
			flag = true;
			break;
		case MotionEvent.ACTION_MOVE:
			
			float x = event.getX();
			float y = event.getY();
			int viewWidth = this.getWidth();
			int viewHeight = this.getHeight();
			if (x <= viewWidth && x >= 0 && y <= viewHeight && y >= 0) {
				isUp = true;
				isClick=true;
				this.setImageResource(R.drawable.multi_window_close_select);
				this.invalidate();
				
				flag = true;
			} else {
				isUp = false;
				isClick=false;
				this.setImageResource(R.drawable.multi_window_close);
				this.invalidate();
			}	
			break;
		case MotionEvent.ACTION_UP:
			isUp = false;
			this.setImageResource(R.drawable.multi_window_close);
			if (isClick)
				this.performClick();
			this.invalidate();
			flag = false;
			break;
		// Other actions, cancel included, go to ImageView without changing isUp or the image.
		default:
			flag = super.onTouchEvent(event);
			break;
		}
		return flag;
	}

}
