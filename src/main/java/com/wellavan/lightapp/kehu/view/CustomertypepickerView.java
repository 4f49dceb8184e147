/*
 * Lets the user pick a customer type from a dialog whose choices are loaded once, in the
 * constructor, from OfflineDataManager. The names go into types and the full items stay in
 * filteritems at the same positions, so a chosen index yields both the id stored as the value and
 * the name shown. Value and display are held apart: setValue only stores mValue, while
 * setDisplayValue sets the text, its color and the side image's role. When a value is shown, the
 * image clears it; otherwise it opens the dialog, just as tapping the text does.
 */
package com.wellavan.lightapp.kehu.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.database.OfflineDataManager;
import com.wellavan.lightapp.kehu.model.CMFilterItem;

import java.util.ArrayList;

public class CustomertypepickerView extends CMCustomView { /** 文本输入框 */
	private TextView valuetextView;
	private ImageView imgView;
	private TextView textView;
	private String mValue="";
	private boolean isDelete=false;
	private boolean isEdit = true;
	private Context mContext;
	/**
	 * Loaded only in the constructor, so types added to the database later are not offered until a
	 * new view is built.
	 */
	private ArrayList<CMFilterItem> filteritems;
	private String[] types;

	public CustomertypepickerView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		
		// 根据资源文件inflate出该输入框
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.cm_layout_custview_supercmpickerview, this);
		
		filteritems=OfflineDataManager.getInstance(context).queryCustomerTypeNotall();
		// types[i] is always filteritems.get(i).name, so dialog positions and item positions line
		// up.
		types=new String[filteritems.size()];
		for(int i=0;i<filteritems.size();i++){
			types[i]=filteritems.get(i).name;
		}
		
		valuetextView = (TextView) findViewById(R.id.custview_id_supercmpicker_inputtext);
		valuetextView.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				//返回数据
				selectCustomerType();
			}
		});
		imgView=(ImageView)findViewById(R.id.custview_id_supercmpicker_img);
		imgView.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View view) {
				if(!isDelete){
					//返回数据
					selectCustomerType();
				}else{
					// Resets both the id and the text; the empty display brings back the hint, the
					// grey color and the select icon.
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
		// Null and "" both count as empty.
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
		// The hint is matched by text, so a displayed hint reads back as "".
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
		
		// Read-only mode removes the hint and hides the image; editing shows the image again.
		if (!isedit) {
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
	 * 选择客户类型
	 */
	private void selectCustomerType() {
		AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
		builder.setTitle(mContext.getString(R.string.cm_str_addcustomer_cmtypeselect));
		builder.setItems(types, new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int index) {
				// Choosing index 2 in the dialog stores filteritems.get(2).id and shows types[2],
				// because the two share positions.
				setValue(filteritems.get(index).id);
				setDisplayValue(types[index]);
			}
		});
		// With an empty type list the dialog shows only its title.
		builder.show();
	}
	
	@Override
	public void setMustinput(String mustinput){
		super.setMustinput(mustinput);
		// The label turns orange only for "1"; a later setEdit(false) sets it back to black.
		if("1".equals(mustinput)){
			textView.setTextColor(Color.rgb(246, 129, 33));
		}
	}
}
