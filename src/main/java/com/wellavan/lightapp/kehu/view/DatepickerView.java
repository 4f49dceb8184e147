/*
 * Shows a label and a tappable date text that opens a DatePickerDialog. mYear, mMonth and mDay
 * hold the last known date: today at construction, then whatever setValue parses or the dialog
 * returns, and the dialog always opens on that date. mMonth follows Calendar's zero-based months,
 * which is also what the dialog takes and returns. getValue returns the shown text, or "" while
 * the hint string is displayed.
 */
package com.wellavan.lightapp.kehu.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.welmerex.TAH.client.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 自定义客户管理日期选择控件
 * 
 */
public class DatepickerView extends CMCustomView { /** 文本输入框 */
	private TextView valuetextView;
	private TextView textView;
	private boolean isEdit = true; /** 当前是否为编辑模式，默认为可编辑模式 */
	private Context mContext;
	/**
	 * Reused by setValue to split a parsed date into its fields.
	 */
	private Calendar calendar;
	private int mYear,mMonth,mDay;

	public DatepickerView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		
		// 根据资源文件inflate出该输入框
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.cm_layout_custview_datepickerview, this);
		valuetextView = (TextView) findViewById(R.id.custview_id_datepicker_inputtext);

		//读取当前日期
		calendar = Calendar.getInstance();
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
		
		valuetextView.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// 弹出日期选择框
				new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
					
					@Override
					public void onDateSet(DatePicker dateview, int year, int month,
							int day) {
						// Remembered so the next dialog opens on the chosen date.
						mYear=year;
						mMonth=month;
						mDay=day;
						
						// The month is shifted to one-based and no field is zero-padded: month
						// index 0 and day 5 appear as "1" and "5".
						valuetextView.setText(String.format("%s-%s-%s", 
								String.valueOf(year),String.valueOf(month+1),String.valueOf(day)));
						valuetextView.setTextColor(Color.rgb(119, 119, 119));
					}
				}, mYear, mMonth, mDay).show();
				
			}
		});
		textView = (TextView) findViewById(R.id.custview_id_datepicker_label);
		
	}

	@Override
	public void setValue(String value) {
		// Expects year, month and day joined by dashes; a parse failure, including null input, is
		// caught and printed, leaving the date fields and the text unchanged.
		SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date date=format.parse(value);
			calendar.setTime(date);
			
			mYear = calendar.get(Calendar.YEAR);
			mMonth = calendar.get(Calendar.MONTH);
			mDay = calendar.get(Calendar.DAY_OF_MONTH);
			
			valuetextView.setText(value);
			valuetextView.setTextColor(Color.rgb(119, 119, 119));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public String getValue() {
		String result=valuetextView.getText().toString();
		// Compared by text, so a displayed hint reads back as an empty value.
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
		// Leaving edit mode removes a displayed hint, so a read-only field with no date shows
		// nothing.
		if (!isedit) {
			String text=valuetextView.getText().toString();
			if(mContext.getString(R.string.cm_str_hint_customselectvalue).equals(text)){
				valuetextView.setText(null);
			}
			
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
	
	@Override
	public void setMustinput(String mustinput){
		super.setMustinput(mustinput);
		if("1".equals(mustinput)){
			textView.setTextColor(Color.rgb(246, 129, 33));
		}
	}
}
