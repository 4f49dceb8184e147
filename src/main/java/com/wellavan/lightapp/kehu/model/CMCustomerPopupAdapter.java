package com.wellavan.lightapp.kehu.model;

import android.content.Context;

import com.welmerex.TAH.client.R;
import com.welmerex.dailyreport.view.PopupAdapter;

import java.util.ArrayList;

/**
 * 客户管理下拉菜单的adapter；addStyle为true时用“新增”菜单的行样式。
 */
public class CMCustomerPopupAdapter extends PopupAdapter {

	public CMCustomerPopupAdapter(Context context, ArrayList<String> data, boolean addStyle) {
		super(context, data, addStyle ? R.layout.cm_popup_item_addview : R.layout.cm_popup_item_view,
				R.id.cm_popupItem);
	}
}
