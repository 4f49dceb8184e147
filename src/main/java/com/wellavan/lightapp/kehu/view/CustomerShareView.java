/*
 * Shows a label, a text field holding the shared names, and a share button that opens
 * ShareManagerActivity for a result. setCmId and setSharedIds should be called before the button
 * is tapped, because their current values are copied into the launch intent at tap time. The
 * constructor's context is cast to Activity on click, so the view has to be created with an
 * Activity context. getEdit reports false in every case, and the visibility of the whole view and
 * of the button are controlled separately.
 */
package com.wellavan.lightapp.kehu.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.util.Utils;
import com.wellavan.lightapp.kehu.share.ShareManagerActivity;
import com.wellavan.lightapp.kehu.share.model.ShareConfig;

public class CustomerShareView extends CMCustomView { /** 文本输入框 */
	private EditText edittextView;
	private TextView textView;
	private Button btn;
	private boolean isEdit = true; /** 当前是否为编辑模式，默认为可编辑模式 */
	private String SharedIds,cm_id;

	public CustomerShareView(final Context context,
			AttributeSet attrs) {
		super(context, attrs);
		// 根据资源文件inflate出该输入框
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.cm_layout_custview_customershareview, this);
		edittextView = (EditText) findViewById(R.id.custview_id_customershareview_inputtext);
		textView = (TextView) findViewById(R.id.custview_id_customershareview_label);
		btn = (Button)findViewById(R.id.custview_id_customershareview_sharebtn);
		
		btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The same code string is stored as this view's tag and sent as the "code" extra,
				// so the tag and the intent carry one identical value.
				String code = getCode();
				CustomerShareView.this.setTag(code);
				Intent intent = new Intent();
				intent.setClass(context, ShareManagerActivity.class);
				intent.putExtra("SharedIds", SharedIds);
				intent.putExtra("cmId", cm_id);
				// The names currently in the text field go out as SharedNames, alongside the ids
				// set through setSharedIds.
				intent.putExtra("SharedNames", getValue());
				intent.putExtra("code", code);
				((Activity)context).startActivityForResult(intent, ShareConfig.CUSTOMERSHARE_REQ_BACK);
				((Activity)context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
	}
	
	public void setCmId(String cm_id){
		this.cm_id = cm_id;
	}
	
	public void setSharedIds(String SharedIds){
		this.SharedIds = SharedIds;
	}

	@Override
	public void setValue(String value) {
		edittextView.setText(value);
	}

	@Override
	public String getValue() {
		return  edittextView.getText().toString();
	}

	@Override
	public void setLabel(String label) {
		textView.setText(label);
	}

	@Override
	public String getLabel() {
		return textView.getText().toString();
	}
	
	@Override
	public void setMaxlen(String maxlen) { /** 设置输入框的最大长度，最大输入长度为传入参数，如果输入的文本超过该最大值，超过的文本将被截断 */
		int iMaxlen = Utils.parseToInt(maxlen, 0);
		// A parsed length of 0 or less leaves the existing filters in place; "20" limits input to
		// 20 characters.
		if (iMaxlen > 0) {
			edittextView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(iMaxlen) });
		}
	}

	@Override
	public boolean getEdit() {
		return false;
	}

	@Override
	public void setViewIgnore(boolean viewignore) {
		if (viewignore) {
			this.setVisibility(GONE);
		} else {
			this.setVisibility(VISIBLE);
		}
	}
	
	@Override
	public void setMustinput(String mustinput){
		super.setMustinput(mustinput);
		if("1".equals(mustinput)){
			textView.setTextColor(Color.rgb(246, 129, 33));
		}
	}

	/**
	 * 设置分享按钮的可见性
	 * @param visibility
	 */
	public void setShareBtnVisible(String visibility){
		// Only the string "1" shows the button; null or any other value hides it with GONE, which
		// also frees its layout space.
		if("1".equals(visibility)){
			btn.setVisibility(View.VISIBLE);
		}else{
			btn.setVisibility(View.GONE);
		}
	}
}
