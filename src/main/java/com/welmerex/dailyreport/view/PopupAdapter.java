package com.welmerex.dailyreport.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welmerex.TAH.client.R;

import java.util.ArrayList;

/**
 * 顶部下拉菜单的adapter，每行一个文字。
 * 客户选择和客户管理的菜单用同一逻辑，只换行布局。
 */
public class PopupAdapter extends BaseAdapter {

	private Context mcontext;
	private ArrayList<String> mdata;
	private int itemLayoutId;
	private int itemTextId;

	public PopupAdapter(Context context, ArrayList<String> data) {
		this(context, data, R.layout.daily_popup_item_view, R.id.popupItem);
	}

	protected PopupAdapter(Context context, ArrayList<String> data, int itemLayoutId, int itemTextId) {
		this.mcontext = context;
		this.mdata = data;
		this.itemLayoutId = itemLayoutId;
		this.itemTextId = itemTextId;
	}

	@Override
	public int getCount() {
		return mdata.size();
	}

	@Override
	public Object getItem(int position) {
		return mdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mcontext).inflate(itemLayoutId, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(itemTextId);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(mdata.get(position));
		return convertView;
	}

	class ViewHolder {
		TextView name;
	}
}
