/*
 * Expandable-list adapter for the right-hand filter list. Each top-level FilterItem is a group,
 * and the entries in its childList are the children. Group and child rows share one layout and one
 * holder type. Groups show an up or down arrow only when they have children, while child rows
 * always hide the icon and use their own background. Positions serve as ids, and the adapter
 * reports that ids are not stable.
 */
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
 * 筛选条件右侧列表的adapter
 *
 */
public class RightChildDataAdapter extends BaseExpandableListAdapter{

	private Context mcontext;
	private ArrayList<FilterItem> mdata;
	
	public RightChildDataAdapter(Context context, ArrayList<FilterItem> data){
		mcontext = context;
		// Every item in data needs a non-null childList, because counts and rows read it without a
		// check.
		mdata = data;
	}
	
	/**
	 * This only replaces the reference and does not call notifyDataSetChanged.
	 */
	public void setData(ArrayList<FilterItem> data){
		this.mdata = data;
	}
	
	/**
     * 获取对应的子view的子项数据
     */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mdata.get(groupPosition).childList.get(childPosition);
	}

	/**
     * 获取对应的子view的子项ID
     */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are positions within one group, so two groups can share the same child id.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition,	int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		
		// Child rows inflate the same layout as groups, so a recycled view of either kind fits
		// here.
		GroupViewHolder holder = null;
		
		if(convertView == null){
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.customer_screening_rightlist_item, null);
			holder = new GroupViewHolder();
			convertView.setTag(holder);
			holder.rightitemFlayout = (FrameLayout)convertView.findViewById(R.id.customer_id_flayout_rightitem);
			holder.dataTv = (TextView)convertView.findViewById(R.id.customer_id_tv_righttext);
			holder.iconImg = (ImageView)convertView.findViewById(R.id.customer_id_tv_rightimg);
		}else{
			holder = (GroupViewHolder)convertView.getTag();
		}
		holder.dataTv.setText(mdata.get(groupPosition).childList.get(childPosition).name);
		// The icon is hidden on every bind, because a recycled group row may still show an arrow.
		holder.iconImg.setVisibility(View.GONE);
		
		//设置背景图片
		holder.rightitemFlayout.setBackgroundResource(R.drawable.customer_rightlist_childitem_selector);
		
		return convertView;
	}

	/**
     * 求出组中子项的个数
     */
	@Override
	public int getChildrenCount(int groupPosition) {
		return mdata.get(groupPosition).childList.size();
	}

	/**
     * 获取组的数据
     */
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
		
		if(convertView == null){
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.customer_screening_rightlist_item, null);
			holder = new GroupViewHolder();
			convertView.setTag(holder);
			holder.rightitemFlayout = (FrameLayout)convertView.findViewById(R.id.customer_id_flayout_rightitem);
			holder.dataTv = (TextView)convertView.findViewById(R.id.customer_id_tv_righttext);
			holder.iconImg = (ImageView)convertView.findViewById(R.id.customer_id_tv_rightimg);
		}else{
			holder = (GroupViewHolder)convertView.getTag();
		}
		holder.dataTv.setText(mdata.get(groupPosition).name);
		
		int childsize = mdata.get(groupPosition).childList.size();
		// For a group with 0 children the icon is GONE. For a group with 3 children it is visible
		// and points up when expanded, down when collapsed.
		if(childsize > 0){
			holder.iconImg.setVisibility(View.VISIBLE);
		}else{
			holder.iconImg.setVisibility(View.GONE);
		}
		// The image is set on every bind, so a recycled row never keeps another group's arrow
		// direction.
		if(isExpanded){
			holder.iconImg.setImageResource(R.drawable.customer_list_arrow_up);
		}else{
			holder.iconImg.setImageResource(R.drawable.customer_list_arrow_down);
		}
		
		//设置背景图片
		holder.rightitemFlayout.setBackgroundResource(R.drawable.customer_rightlist_groupitem_selector);
		
		return convertView;
	}

	/**
     * ID是否稳定
     */
	@Override
	public boolean hasStableIds() {
		// Returning false fits the position-based ids, which can point to a different item after
		// the data changes.
		return false;
	}

	/**
     * 子项是否可选中
     */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets the list deliver clicks on child rows.
		return true;
	}
	
	/**
     * 分组及子项对应的view
     */
	class GroupViewHolder{
		/**
		 * Holds the views of both group and child rows.
		 */
		FrameLayout rightitemFlayout;
		TextView dataTv;
		ImageView iconImg;
	}

}
