/*
 * A text button that shows a pressed background while the finger is down and inside its bounds. It
 * fires performClick on release only if the last move stayed inside. Moving out swaps back to the
 * normal background and cancels the click, and moving back in restores both.
 */
package com.welmerex.gaea.client.html.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.welmerex.TAH.client.R;

public class SinkButton extends TextView {
	
	private boolean isUp;
	private boolean isClick=true;

	public SinkButton(Context context,AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean flag = false;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isUp = true;
			this.setBackgroundResource(R.drawable.login_s_desktopview);
			this.invalidate();
			isClick=true;
			flag = true;
			break;
		case MotionEvent.ACTION_MOVE:
			
			float x = event.getX();
			float y = event.getY();
			int viewWidth = this.getWidth();
			int viewHeight = this.getHeight();
			
			// The bounds include their edges, in view coordinates from 0 to the width and the
			// height.
			if (x <= viewWidth && x >= 0 && y <= viewHeight && y >= 0) {
				isUp = true;
				isClick=true;
				this.setBackgroundResource(R.drawable.login_s_desktopview);
				this.invalidate();
				
				flag = true;
			} else {
				isUp = false;
				isClick=false;
				this.setBackgroundResource(R.drawable.login_desktopview);
				this.invalidate();
			}	
			break;
		case MotionEvent.ACTION_UP:
			isUp = false;
			this.setBackgroundResource(R.drawable.login_desktopview);
			if (isClick)
				this.performClick();
			this.invalidate();
			// The up event is handled here alone and never reaches super, so the click comes only
			// from the performClick above.
			flag = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			isUp = false;
			this.setBackgroundResource(R.drawable.login_desktopview);
			this.invalidate();
			// Falls through so TextView still receives the cancel.
		default:
			flag = super.onTouchEvent(event);
			break;
		}
		return flag;
	}

}
