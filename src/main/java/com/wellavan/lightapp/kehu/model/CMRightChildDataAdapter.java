/*
 * Expandable-list adapter for the right-hand filter panel: each CMFilterItem in the list is a
 * group, and its childList entries are the children. Groups and children inflate the same row
 * layout and differ only in what each bind sets: a group shows an up or down arrow when it has
 * children and uses the group background, while a child hides the arrow and uses the child
 * background. Ids are plain positions. setData swaps the list without a refresh, so the caller
 * must notify the list.
 */
package com.wellavan.lightapp.kehu.model;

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

public class CMRightChildDataAdapter extends BaseExpandableListAdapter{

	private Context mcontext;
	private ArrayList<CMFilterItem> mdata;
	
	public CMRightChildDataAdapter(Context context, ArrayList<CMFilterItem> data)
	{
		mcontext = context;
		mdata = data;
	}
	
	/**
	 * This does not notify the list view, so the caller must refresh it after swapping data.
	 */
	public void setData(ArrayList<CMFilterItem> data)
	{
		mdata = data;
	}
	
	/**
	 * Every group needs a non-null childList; group views and counts read it in the same way.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mdata.get(groupPosition).childList.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * The layout is shared with groups, so icon visibility and background are set again here;
	 * otherwise a recycled row could keep a group's arrow or background.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		GroupViewHolder viewHolder;

		if (convertView == null) {
			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.customer_screening_rightlist_item, null);
			viewHolder = new GroupViewHolder();
			convertView.setTag(viewHolder);
			viewHolder.rightitemFlayout = (FrameLayout) convertView
					.findViewById(R.id.customer_id_flayout_rightitem);
			viewHolder.dataTv = (TextView) convertView
					.findViewById(R.id.customer_id_tv_righttext);
			viewHolder.iconImg = (ImageView) convertView
					.findViewById(R.id.customer_id_tv_rightimg);
		} else {
			viewHolder = (GroupViewHolder) convertView.getTag();
		}

		viewHolder.dataTv.setText(mdata.get(groupPosition).childList.get(childPosition).name);

		viewHolder.iconImg.setVisibility(View.GONE);

		viewHolder.rightitemFlayout.setBackgroundResource(R.drawable.customer_rightlist_childitem_selector);

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mdata.get(groupPosition).childList.size();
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
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder viewHolder;

		if (convertView == null) {
			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.customer_screening_rightlist_item, null);
			viewHolder = new GroupViewHolder();
			convertView.setTag(viewHolder);
			viewHolder.rightitemFlayout = (FrameLayout) convertView
					.findViewById(R.id.customer_id_flayout_rightitem);
			viewHolder.dataTv = (TextView) convertView
					.findViewById(R.id.customer_id_tv_righttext);
			viewHolder.iconImg = (ImageView) convertView
					.findViewById(R.id.customer_id_tv_rightimg);
		} else {
			viewHolder = (GroupViewHolder) convertView.getTag();
		}

		viewHolder.dataTv.setText(mdata.get(groupPosition).name);

		// The arrow shows only when the group has children, but its image is still set for empty
		// groups so it is right if children are added later.
		int childsize = mdata.get(groupPosition).childList.size();
		if (childsize > 0){
			viewHolder.iconImg.setVisibility(View.VISIBLE);
		} else {
			viewHolder.iconImg.setVisibility(View.GONE);
		}

		if (isExpanded){
			viewHolder.iconImg.setImageResource(R.drawable.customer_list_arrow_up);
		} else {
			viewHolder.iconImg.setImageResource(R.drawable.customer_list_arrow_down);
		}
		viewHolder.rightitemFlayout
				.setBackgroundResource(R.drawable.customer_rightlist_groupitem_selector);

		return convertView;
	}

	/**
	 * Ids are positions, which change when the data changes, so they are not stable.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class GroupViewHolder {
		FrameLayout rightitemFlayout;
		TextView dataTv;
		ImageView iconImg;
	}
	
}
