package com.welmerex.custom.login.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.model.CategoryItem;

import java.util.List;

/**
 * 右侧设置菜单的列表：每行一个图标和名称
 */
public class RightCateGoryAdapter extends BaseAdapter {
	protected Context mContext;
	protected List<CategoryItem> mLists;
	protected LayoutInflater mInflater;

	public RightCateGoryAdapter(Context context, List<CategoryItem> lists) {
		mContext = context;
		mLists = lists;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mLists != null ? mLists.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cuslogin_listview_category_item, parent, false);
			holder = new ViewHolder();
			holder.img_icon = (ImageView) convertView.findViewById(R.id.img_icon);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CategoryItem item = mLists.get(position);
		holder.img_icon.setImageResource(item.imgId);
		holder.tv_name.setText(item.name);
		holder.tv_num.setVisibility(View.GONE);
		return convertView;
	}

	static class ViewHolder {
		ImageView img_icon;
		TextView tv_name;
		TextView tv_num;
	}
}
