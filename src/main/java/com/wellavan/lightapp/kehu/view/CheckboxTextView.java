/*
 * Shows a label above a list of checkboxes, one per '#'-separated option given to setSelectItem,
 * with one-pixel grey dividers between them. The selection stored by setValue is read only while
 * setSelectItem builds the boxes, so setValue must be called first for options to appear checked.
 * getValue reads the checked state back from the live checkboxes and joins their texts with '#'.
 * setEdit and setMustinput both recolor the label, so whichever is called last decides its color.
 */
package com.wellavan.lightapp.kehu.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

/**
 * 自定义客户管理复选框控件
 * 
 */
public class CheckboxTextView extends CMCustomView {
	private Context mContext;
	private TextView textView;
	private LinearLayout llayout;
	/**
	 * Options named here are pre-checked when setSelectItem builds the boxes; the list is not
	 * consulted afterwards.
	 */
	private ArrayList<String> values=new ArrayList<String>();
	private boolean isEdit = true; /** 当前是否为编辑模式，默认为可编辑模式 */

	public CheckboxTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// 根据资源文件inflate出该输入框
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.cm_layout_custview_checkboxview, this);
		llayout = (LinearLayout)findViewById(R.id.custview_id_checkboxview_llayout);
		textView = (TextView) findViewById(R.id.custview_id_checkboxview_label);
	}

	/**
	 * 设置值
	 * @param value
	 */
	@Override
	public void setValue(String value) {
		Utils.splitStr(value, '#', values);//value适用#隔开的string
	}

	@Override
	public String getValue() {
		StringBuffer code = new StringBuffer("");
		// Dividers are plain Views, so the instanceof check skips them and only checkbox texts are
		// collected.
		for(int i=0;i<llayout.getChildCount();i++){
			View view = llayout.getChildAt(i);
			if (view instanceof CheckBox) {
				if(((CheckBox)view).isChecked()){
					code.append(((CheckBox)view).getText().toString());
					code.append("#");
				}
			}
		}
		String value = code.toString();
		// Every checked text is followed by '#', so the last one is removed: boxes "A" and "C"
		// checked give "A#C#" and then "A#C"; none checked gives "".
		if(value.endsWith("#")){
			value = value.substring(0, value.length()-1);
		}
		return value;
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
		// Every child is visited, so dividers are disabled along with the checkboxes.
		for(int i=0;i<llayout.getChildCount();i++){
			View view = llayout.getChildAt(i);
				view.setEnabled(isedit);
		}
		if (!isedit) {
			textView.setTextColor(Color.rgb(0, 0, 0));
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
	 * 设置选择项
	 * @param items
	 */
	public void setSelectItem(String items){
		ArrayList<String> item = new ArrayList<String>();
		Utils.splitStr(items, '#', item);
		for(int i=0;i<item.size();i++){
			CheckBox checkbox = new CheckBox(mContext);
			checkbox.setText(item.get(i));
			checkbox.setTextColor(Color.rgb(119, 119, 119));
			checkbox.setPadding(Utils.getRealPixel(25), Utils.getRealPixel(16), 0, Utils.getRealPixel(16));
			checkbox.setButtonDrawable(R.drawable.cm_custview_checkbox_selector);
			
			// Matching is by exact option text against the '#'-split values.
			if(values.contains(item.get(i))){
				checkbox.setChecked(true);
			}
			
			llayout.addView(checkbox);
			// A divider goes after each box except the last: three options give box, line, box,
			// line, box.
			if(i != item.size()-1){
				View view = new View(mContext);
				view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
				view.setBackgroundColor(Color.rgb(232, 232, 232));
				llayout.addView(view);
			}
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
