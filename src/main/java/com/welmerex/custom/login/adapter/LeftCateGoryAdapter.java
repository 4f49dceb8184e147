package com.welmerex.custom.login.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.welmerex.custom.login.model.CategoryItem;

import java.util.List;

/**
 * 左侧个人菜单的列表。第一行（我的消息）显示未读推送条数 pushNumber，为 0 时不显示。
 */
public class LeftCateGoryAdapter extends RightCateGoryAdapter {
	public int pushNumber = 0;

	public LeftCateGoryAdapter(Context context, List<CategoryItem> lists) {
		super(context, lists);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		ViewHolder holder = (ViewHolder) view.getTag();
		if (position == 0 && pushNumber > 0) {
			holder.tv_num.setText(String.valueOf(pushNumber));
			holder.tv_num.setVisibility(View.VISIBLE);
		}
		return view;
	}
}
