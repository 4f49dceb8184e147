/*
 * A dialog with a title, a message and up to three buttons, laid out from a resource given at
 * construction. Setters called before the dialog is created only store their values in fields.
 * onCreate then copies those values into the inflated views. Setters called after onCreate write
 * to the views directly.
 */
package com.wellavan.lightapp.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.TAH.client.R;

public class ConfirmDialog extends Dialog {
	private Button confirmBtn;
	private Button cancelBtn;
	private Button thirdBtn;
	private TextView title;
	private TextView message;
	private String titleinfo;
	private String msginfo;
	private String confirmmsg;
	private String cancelmsg;
	private String thirdmsg;
	private  View.OnClickListener confrimListener;
	private View.OnClickListener cancelListener;
	private View.OnClickListener thirdListener;
	
	Context context;
	/**
	 * The layout must contain the wq_confirm_* ids looked up in onCreate.
	 */
	int layoutRes;
	public ConfirmDialog(Context context) {
		super(context);
		this.context = context;
		layoutRes = R.layout.wq_confirm_dialog;
	}
	public ConfirmDialog(Context context,int resLayout) {
		super(context);
		this.context = context;
		layoutRes = resLayout;
	}
	public ConfirmDialog(Context context,int theme, int resLayout) {
		super(context,theme);
		this.context = context;
		layoutRes = resLayout;
	}
	/**
	 * Runs once, when the dialog is first shown, so values stored by earlier setter calls are
	 * applied here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutRes);
		confirmBtn= (Button) findViewById(R.id.wq_confirm_confirm_btn);
		cancelBtn= (Button) findViewById(R.id.wq_confirm_cancel_btn);
		// Opaque ARGB blue, applied to each visible button.
		confirmBtn.setTextColor(0xFF1E90FF);
		cancelBtn.setTextColor(0xFF1E90FF);
		title = (TextView) findViewById(R.id.wq_confirm_title);
		message = (TextView) findViewById(R.id.wq_confirm_info);
		if(titleinfo!=null){
			title.setText(titleinfo);
		}
		if(msginfo!=null){
			message.setText(msginfo);
		}
		// The text and listener are applied only when both were supplied. Otherwise the layout's
		// own label stays and no click handler is set.
		if(confirmmsg!=null && confrimListener!=null){
			confirmBtn.setText(confirmmsg);
			confirmBtn.setOnClickListener(confrimListener);
		}
		if(cancelmsg!=null && cancelListener!=null){
			cancelBtn.setText(cancelmsg);
			cancelBtn.setOnClickListener(cancelListener);
		}
		// The third button and its divider become visible only if both its text and listener were
		// set before creation.
		if(thirdmsg!=null && thirdListener!=null){
			thirdBtn= (Button) findViewById(R.id.wq_confirm_third_btn);
			thirdBtn.setVisibility(View.VISIBLE);
			thirdBtn.setTextColor(0xFF1E90FF);
			LinearLayout ll = (LinearLayout) findViewById(R.id.wq_confirm_line);
			ll.setVisibility(View.VISIBLE);
			thirdBtn.setText(thirdmsg);
			thirdBtn.setOnClickListener(thirdListener);
		}
	}
	
	public void setTitle(String titl){
		if(title == null){
			titleinfo = titl;
		}else{
			title.setText(titl);
		}
	}
	public void setMessage(String msg){
		if(message == null){
			msginfo = msg;
		}else{
			message.setText(msg);
		}
	}
	public void setConfirmTextAndOnClickListener(String confirm,View.OnClickListener listener){
		if(confirmBtn == null){
			confirmmsg = confirm;
			confrimListener = listener;
		}else{
			confirmBtn.setText(confirm);
			confirmBtn.setOnClickListener(listener);
		}
	}
	public void setCancelTextAndOnClickListener(String confirm,View.OnClickListener listener){
		if(cancelBtn == null){
			cancelmsg = confirm;
			cancelListener = listener;
		}else{	
			cancelBtn.setText(confirm);
			cancelBtn.setOnClickListener(listener);
		}
	}
	/**
	 * The third button is looked up only in onCreate. Until then, and whenever it was not enabled
	 * there, this setter just stores values in the fields.
	 */
	public void setThirdTextAndOnClickListener(String confirm,View.OnClickListener listener){
		if(thirdBtn == null){
			thirdmsg = confirm;
			thirdListener = listener;
		}else{	
			thirdBtn.setText(confirm);
			thirdBtn.setOnClickListener(listener);
		}
	}
}
