/*
 * Lets the user pick a customer area on a separate screen, keeping the stored code (mValue) apart
 * from the text shown in valuetextView. Tapping the text, or tapping the side image while it shows
 * the select icon, launches CMCustViewAreaActivity for a result. Once a non-empty display value is
 * set, the image becomes a delete icon that clears both values. setValue does not touch the
 * display, so callers set both setValue and setDisplayValue, as the delete branch does. An empty
 * display shows the hint string, which getDisplayValue and setEdit treat as no value.
 */
package com.wellavan.lightapp.kehu.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.wellavan.lightapp.kehu.CMCustViewAreaActivity;

public class CustomerareapickerView extends CMCustomView { /** 文本输入框 */
	private TextView valuetextView;
	private ImageView imgView;
	private TextView textView;
	private String mValue="";
	/**
	 * True while a value is displayed; decides whether an image tap clears the value or opens the
	 * picker.
	 */
	private boolean isDelete=false;
	private boolean isEdit = true; /** 当前是否为编辑模式，默认为可编辑模式 */
	private Context mContext;

	public CustomerareapickerView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		
		// 根据资源文件inflate出该输入框
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.cm_layout_custview_supercmpickerview, this);
		valuetextView = (TextView) findViewById(R.id.custview_id_supercmpicker_inputtext);
		valuetextView.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				//返回数据
				selectCustomerArea();
			}
		});
		imgView=(ImageView)findViewById(R.id.custview_id_supercmpicker_img);
		imgView.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View view) {
				if(!isDelete){
					//返回数据
					selectCustomerArea();
				}else{
					// Clears the code first, then the display; the empty display restores the
					// hint, the grey color and the select icon.
					setValue("");
					setDisplayValue("");
				}
			}
		});
		textView = (TextView) findViewById(R.id.custview_id_supercmpicker_label);
	}

	@Override
	public void setValue(String value) {
		mValue=value;
	}

	@Override
	public String getValue() {
		return  mValue;
	}
	
	@Override
	public void setDisplayValue(String value){
		// Null and "" both take the empty branch.
		if(value!=null && value.length()>0){
			isDelete=true;
			imgView.setImageResource(R.drawable.cm_customview_right_delete);
			valuetextView.setText(value);
			valuetextView.setTextColor(Color.rgb(119, 119, 119));
		}else{
			isDelete=false;
			imgView.setImageResource(R.drawable.cm_customview_right_select);
			valuetextView.setText(mContext.getString(R.string.cm_str_hint_customselectvalue));
			valuetextView.setTextColor(Color.rgb(187, 187, 187));
		}
	}
	
	@Override
	public String getDisplayValue(){
		String result=valuetextView.getText().toString();
		// The hint is compared by text, so a real value equal to the hint string would also read
		// back as "".
		if(mContext.getString(R.string.cm_str_hint_customselectvalue).equals(result)){
			result="";
		}
		return result;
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
	public void setEdit(boolean isedit) {
		isEdit = isedit;
		valuetextView.setEnabled(isedit);
		valuetextView.setFocusable(isEdit);
		
		if (!isedit) {
			// Read-only mode drops the hint text and hides the image; editing shows it again.
			String text=valuetextView.getText().toString();
			if(mContext.getString(R.string.cm_str_hint_customselectvalue).equals(text)){
				valuetextView.setText(null);
			}
			imgView.setVisibility(View.GONE);
			textView.setTextColor(Color.rgb(0, 0, 0));
		} else {
			imgView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean getEdit() {
		return isEdit;
	}

	@Override
	public void setViewIgnore(boolean viewignore) {
		if (viewignore) {
			this.setVisibility(GONE);
		} else {
			this.setVisibility(VISIBLE);
		}
	}
	
	/**
	 * Passed to startActivityForResult, which hands it back to the Activity along with the result.
	 */
	private static final int SEARCH_AREA_REQUEST_CODE=201; // 用户点击区域选择条目的请求码
	/**
	 * 选择客户区域
	 */
	private void selectCustomerArea() {
		// Launching for a result needs an Activity; with any other context the tap does nothing.
		if(mContext instanceof Activity){
			// The tag and the "code" extra get the same string: the class name followed by
			// getCode().
			String code = "CustomerareapickerView" + getCode();
			setTag(code);
			Intent intent = new Intent(mContext, CMCustViewAreaActivity.class);
			intent.putExtra("code", code  );
			((Activity)mContext).startActivityForResult(intent, SEARCH_AREA_REQUEST_CODE);
		}	
	}
	
	@Override
	public void setMustinput(String mustinput){
		super.setMustinput(mustinput);
		if("1".equals(mustinput)){
			textView.setTextColor(Color.rgb(246, 129, 33));
		}
	}
}
