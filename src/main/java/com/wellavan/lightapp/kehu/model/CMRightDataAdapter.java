package com.wellavan.lightapp.kehu.model;

import android.content.Context;

import com.welmerex.customerselect.model.RightDataAdapter;

import java.util.ArrayList;

/**
 * 客户筛选、区域选择右侧列表的adapter(同客户选择的RightDataAdapter，数据为CMFilterItem)。
 */
public class CMRightDataAdapter extends RightDataAdapter {

	public CMRightDataAdapter(Context context, ArrayList<CMFilterItem> data) {
		super(context);
		mdata = data;
	}

	@Override
	protected String getName(int groupPosition) {
		return ((CMFilterItem) mdata.get(groupPosition)).name;
	}

	@Override
	protected int getChildSize(int groupPosition) {
		return ((CMFilterItem) mdata.get(groupPosition)).childList.size();
	}
}
