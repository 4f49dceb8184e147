package com.wellavan.lightapp.kehu.model;

import android.content.Context;

import com.welmerex.customerselect.model.LeftDataAdapter;

import java.util.ArrayList;

/**
 * 下一级筛选、区域选择左侧列表的adapter，显示各项的name。
 */
public class CMLeftChildDataAdapter extends LeftDataAdapter {

	public CMLeftChildDataAdapter(Context context, ArrayList<CMFilterItem> data) {
		super(context);
		mdata = data;
	}

	@Override
	protected String getText(int position) {
		return ((CMFilterItem) mdata.get(position)).name;
	}
}
