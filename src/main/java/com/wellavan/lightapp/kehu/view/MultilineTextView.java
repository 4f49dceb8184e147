/*
 * Wraps a multi-line EditText and its label. Every text change is passed through
 * CMUtil.filterText, and the filtered text replaces the field's content when it differs. setMaxlen
 * adds a length filter. setEdit switches between a fixed three-line editor and a read-only view
 * that grows to fit its text.
 */
package com.wellavan.lightapp.kehu.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.util.Utils;
import com.wellavan.lightapp.kehu.util.CMUtil;

public class MultilineTextView extends CMCustomView
{ /** 文本输入框 */
	private EditText edittextView;
	private TextView textView;
	private boolean isEdit = true; /** 当前是否为编辑模式，默认为可编辑模式 */

	public MultilineTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// 根据资源文件inflate出该输入框
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.cm_layout_custview_multilinetextview, this);
		edittextView = (EditText) findViewById(R.id.custview_id_multitv_inputtext);
		// 输入框文本变化时的监听
		edittextView.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				// Reads the whole field, not just the changed range, so the filter is applied to
				// the full text each time.
				String oldStr = edittextView.getText().toString();
				String newStr = CMUtil.filterText(oldStr.toString());
				// 过滤后文本有变化时回写过滤结果
				if (!oldStr.equals(newStr))
				{
					// setText fires this watcher again; the equality check above ends the cycle
					// once filtering leaves the text unchanged.
					edittextView.setText(newStr);
					// Moves the cursor to the end of the replaced text so typing continues after
					// it.
					edittextView.setSelection(newStr.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});
		textView = (TextView) findViewById(R.id.custview_id_multitv_label);
	}

	@Override
	public void setValue(String value)
	{
		edittextView.setText(value);
	}

	@Override
	public String getValue()
	{
		return edittextView.getText().toString();
	}

	@Override
	public void setLabel(String label)
	{
		textView.setText(label);
	}

	@Override
	public String getLabel()
	{
		return textView.getText().toString();
	}

	@Override
	public void setMaxlen(String maxlen)
	{ /** 设置输入框的最大长度，最大输入长度为传入参数，如果输入的文本超过该最大值，超过的文本将被截断 */
		int iMaxlen = Utils.parseToInt(maxlen, 0);
		// A value of 0 or less leaves existing filters in place; "200" caps input at 200
		// characters.
		if (iMaxlen > 0)
			edittextView
					.setFilters(new InputFilter[]
					{ new InputFilter.LengthFilter(iMaxlen) });
	}

	@Override
	public void setEdit(boolean isedit)
	{
		isEdit = isedit;
		edittextView.setEnabled(isedit);
		edittextView.setFocusable(isedit);
		if (!isedit)
		{
			// Read-only mode drops the hint and lets the field size itself from 1 up to 100 lines
			// to fit its text; edit mode pins it to exactly 3 lines.
			edittextView.setHint(null);
			textView.setTextColor(Color.rgb(0, 0, 0));
			edittextView.setMinLines(1);
			edittextView.setMaxLines(100);
		} else
		{
			edittextView.setMinLines(3);
			edittextView.setMaxLines(3);
		}
	}

	@Override
	public boolean getEdit()
	{
		return isEdit;
	}

	@Override
	public void setViewIgnore(boolean viewignore)
	{
		if (viewignore)
		{
			this.setVisibility(GONE);
		} else
		{
			this.setVisibility(VISIBLE);
		}
	}
	
	@Override
	public void setMustinput(String mustinput){
		super.setMustinput(mustinput);
		// The label turns orange only for "1"; a later setEdit(false) resets it to black.
		if("1".equals(mustinput)){
			textView.setTextColor(Color.rgb(246, 129, 33));
		}
	}
}
