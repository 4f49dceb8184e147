package com.welmerex.customerselect.model;

import android.content.Context;

import com.welmerex.TAH.client.R;
import com.welmerex.dailyreport.view.PopupAdapter;

import java.util.ArrayList;

/**
 * 客户选择顶部下拉菜单(全部/我的/附近)的adapter。
 */
public class CustomerPopupAdapter extends PopupAdapter {

	public CustomerPopupAdapter(Context context, ArrayList<String> data) {
		super(context, data, R.layout.customer_popup_item_view, R.id.customer_popupItem);
	}
}
