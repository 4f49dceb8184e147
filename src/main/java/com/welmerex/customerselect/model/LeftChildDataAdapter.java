package com.welmerex.customerselect.model;

import android.content.Context;

import java.util.ArrayList;

/**
 * 下一级筛选界面左侧列表的adapter，显示各项的name。
 */
public class LeftChildDataAdapter extends LeftDataAdapter {

	public LeftChildDataAdapter(Context context, ArrayList<FilterItem> data) {
		super(context);
		mdata = data;
	}

	@Override
	protected String getText(int position) {
		return ((FilterItem) mdata.get(position)).name;
	}
}
