package com.welmerex.customerselect.model;

import android.text.style.StyleSpan;

/**
 * 搜索结果中客户名的字体样式。
 */
public class MyStyleSpan extends StyleSpan {

	public MyStyleSpan(int style) {
		super(style);
	}
}
