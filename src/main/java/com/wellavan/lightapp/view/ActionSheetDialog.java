/*
 * Shows a full-screen popup with a translucent backdrop and up to three stacked buttons. All
 * buttons start hidden, and each addButton call reveals the next hidden one. Touching above the
 * menu group dismisses the popup.
 */
package com.wellavan.lightapp.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.welmerex.TAH.client.R;

/**
 *仿照IOS的底部菜单样式的弹出框
 *
 */
public class ActionSheetDialog extends PopupWindow {
	private View mMenuView;
	/**
	 * These three slots are the only buttons available. Their visibility, rather than a counter,
	 * records which slots are taken.
	 */
	private Button act_btn_1, act_btn_2, act_btn_3; 
	public ActionSheetDialog(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.action_sheet_layout, null);
		act_btn_1 = (Button) mMenuView.findViewById(R.id.btn_1);
		act_btn_2 = (Button) mMenuView.findViewById(R.id.btn_2);
	    act_btn_3 = (Button) mMenuView.findViewById(R.id.btn_3);
	   
	    act_btn_1.setVisibility(View.GONE);
	    act_btn_2.setVisibility(View.GONE);
	    act_btn_3.setVisibility(View.GONE);
		//设置弹出窗体的View
		this.setContentView(mMenuView);
		//设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		//设置弹出窗体的高
		this.setHeight(LayoutParams.FILL_PARENT);
		//设置弹出窗体可点击
		this.setFocusable(true);
		//实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x33000000);
		//设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		//mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
			 	// The top of the menu group, compared against the touch y in the root view's
			 	// coordinates.
			 	int height = mMenuView.findViewById(R.id.action_viewgroup).getTop(); 
				int y=(int) event.getY();
				
				// Only a release above the top edge of action_viewgroup dismisses. The listener
				// returns true, so the event is consumed either way.
				if(event.getAction()==MotionEvent.ACTION_UP && y<height){ 
					dismiss();
				}
				return true;
			}
		});
	}
	
	/**
	 * Fills slots in order 1, 2, 3. A fourth call matches no branch and is silently ignored.
	 */
	public void addButton(String btnName,View.OnClickListener listener){
		if(act_btn_1.getVisibility() == View.GONE){
			act_btn_1.setVisibility(View.VISIBLE);
			act_btn_1.setText(btnName);
			act_btn_1.setOnClickListener(listener);
		}else if(act_btn_2.getVisibility() == View.GONE){
			act_btn_2.setVisibility(View.VISIBLE);
			act_btn_2.setText(btnName);
			act_btn_2.setOnClickListener(listener);
		}else if(act_btn_3.getVisibility() == View.GONE){
			act_btn_3.setVisibility(View.VISIBLE);
			act_btn_3.setText(btnName);
			act_btn_3.setOnClickListener(listener);
		}
	}
}
