package com.wellavan.lightapp.kehu.model;

import android.content.Context;

import com.welmerex.customerselect.model.LeftDataAdapter;

import java.util.ArrayList;

/**
 * 客户筛选、区域选择左侧列表的adapter(同客户选择的LeftDataAdapter)。
 */
public class CMLeftDataAdapter extends LeftDataAdapter {

	public CMLeftDataAdapter(Context context, ArrayList<String> data) {
		super(context, data);
	}
}
