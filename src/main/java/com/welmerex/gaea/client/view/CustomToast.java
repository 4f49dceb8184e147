/*
 * Shows a Toast built from the toast_view layout, with settable text, text colour, position and
 * display time. Each show() builds a new Toast. It is centred, or placed top-left at x and y when
 * isNormalLocation is false. show() then posts hideToast on Utils.openPageHander, which cancels
 * the Toast after mDuration. Set x, y and isNormalLocation before show(), because setLocation
 * reads them only there.
 */
package com.welmerex.gaea.client.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.util.CSSUtil;
import com.welmerex.gaea.client.util.Utils;

public class CustomToast {
	public boolean isNormalLocation;
	/**显示的x坐标*/
	public int x;
	/** 显示的y坐标*/
	public int y;
	private View contentView;
	private long mDuration = 1500;   
	private Context mContext;
	
	private android.widget.Toast popup;
	public CustomToast(Context context){
		if(context!=null){
			mContext = context;
		}else{
			// With a null context the top activity is used. The cancel checks later cast mContext
			// to Activity.
			mContext = AppActivityManager.getTopActivity();
		}
		LayoutInflater vi = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = vi.inflate(R.layout.toast_view, null);
		isNormalLocation = true;
		x = 0 ;
		y = 0;
	}
	
	/**
	 * 设置显示内容
	 * 
	 * @param text
	 *            显示文字
	 */
	public void setText(String text) {
		TextView tv = (TextView) contentView.findViewById(R.id.toast_tv);
		tv.setText(text);
	}

	/**
	 * 设置文字颜色
	 * 
	 * @param color
	 *            颜色
	 */
	public void setTextColor(String color) {
		TextView tv = (TextView) contentView.findViewById(R.id.toast_tv);
		// Colours that CSSUtil cannot read fall back to the 0xffffffff default passed here.
		int colorValue = CSSUtil.parseColor(color, 0xffffffff,
				true);
		tv.setTextColor(colorValue);
	}

	/**
	 * 设置显示的时间
	 * 
	 * @param duration
	 *            延迟时长
	 */
	public void setDuration(long duration) {
		// Zero or negative durations are ignored. Others are capped at 15000 ms, so 20000 becomes
		// 15000.
		if (duration > 0) {
			mDuration = Math.min(duration, 15000);
		}
	}
	
	private void setLocation(){
		if(!isNormalLocation ){   
			popup.setGravity(Gravity.TOP | Gravity.LEFT, x  ,  y );
		}else{
			popup.setGravity(Gravity.CENTER, 0, 0);
		}
	}
	
	/**
	 * 显示，1.5秒后自动消失
	 * 
	 * @param isBlock
	 *            如果用户点击，true不消失，false直接消失
	 */
	public void show(boolean isBlock) {
		popup = new Toast(mContext);
		setLocation();   
		popup.setView(contentView);  
		popup.setDuration(Toast.LENGTH_LONG);
		if (!isBlock) {
			// Without blocking, a tap on the toast cancels it at once and drops the pending timed
			// hide.
			contentView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.openPageHander.removeCallbacks(hideToast);
					if(mContext!=null && !((Activity)mContext).isFinishing()){
						popup.cancel();
					}
				}
			});
		}
		popup.show();
		// Removing an earlier pending hide first means a repeated show() restarts the timer rather
		// than being cut short by the old one.
		Utils.openPageHander.removeCallbacks(hideToast);
		Utils.openPageHander.postDelayed(hideToast, mDuration);
	}

	/**
	 * Reads popup when it runs, so it cancels the most recently shown Toast. It skips the cancel
	 * if the activity is finishing.
	 */
	private Runnable hideToast = new Runnable() {
		@Override
		public void run() {
			if(mContext!=null && !((Activity)mContext).isFinishing()){
				popup.cancel();
			}  
			
		}
	};
}
