package com.welmerex.customerselect.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.TAH.client.R;

import java.util.ArrayList;

/**
 * 筛选条件右侧列表的adapter：只有组，没有子项。
 * 有下一级(childList非空)的组显示箭头，点击后由界面打开下一级筛选。
 * 子类只换数据类型(getName/getChildSize)。
 */
public class RightDataAdapter extends BaseExpandableListAdapter {

	private Context mcontext;
	protected ArrayList<?> mdata;

	public RightDataAdapter(Context context, ArrayList<FilterItem> data) {
		this(context);
		mdata = data;
	}

	protected RightDataAdapter(Context context) {
		mcontext = context;
	}

	/** 数据为FilterItem(子类为其自己的类型) */
	public void setData(ArrayList<?> data) {
		this.mdata = data;
	}

	/** 第groupPosition组显示的文字 */
	protected String getName(int groupPosition) {
		return ((FilterItem) mdata.get(groupPosition)).name;
	}

	/** 第groupPosition组下一级的个数 */
	protected int getChildSize(int groupPosition) {
		return ((FilterItem) mdata.get(groupPosition)).childList.size();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mdata.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mdata.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.customer_screening_rightlist_item, null);
			holder = new GroupViewHolder();
			convertView.setTag(holder);
			holder.rightitemFlayout = (FrameLayout) convertView.findViewById(R.id.customer_id_flayout_rightitem);
			holder.dataTv = (TextView) convertView.findViewById(R.id.customer_id_tv_righttext);
			holder.iconImg = (ImageView) convertView.findViewById(R.id.customer_id_tv_rightimg);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		holder.dataTv.setText(getName(groupPosition));

		// 有下一级时显示箭头
		if (getChildSize(groupPosition) > 0) {
			holder.iconImg.setVisibility(View.VISIBLE);
			holder.iconImg.setImageResource(R.drawable.customer_list_arrow_down);
		} else {
			holder.iconImg.setVisibility(View.GONE);
		}

		holder.rightitemFlayout.setBackgroundResource(R.drawable.customer_rightlist_groupitem_selector);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	class GroupViewHolder {
		FrameLayout rightitemFlayout;
		TextView dataTv;
		ImageView iconImg;
	}
}
