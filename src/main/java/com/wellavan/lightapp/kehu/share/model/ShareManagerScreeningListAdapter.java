/*
 * Shows job positions as rows with a name and a checked or unchecked icon. Views are reused
 * through a ViewHolder kept in each row's tag. The list is held by reference: changes made through
 * getList to check values show the next time getView draws a row, and setData swaps the list
 * without notifying the view.
 */
package com.wellavan.lightapp.kehu.share.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.TAH.client.R;

import java.util.ArrayList;

public class ShareManagerScreeningListAdapter extends BaseAdapter {

	private ArrayList<PositionInfo> positionInfos;
	private Context mcontext;

	/**
	 * Caches the two child views so a recycled row skips findViewById.
	 */
	final class ViewHolder {
		TextView share_sharemanagerscreening_listview_tv_name;
		ImageView share_sharemanagerscreening_listview_iv_check;

	}

	public ShareManagerScreeningListAdapter(Context context,
			ArrayList<PositionInfo> List) {
		this.mcontext = context;
		positionInfos = List;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.share_sharemanagerscreening_listview_item, null);

			holder = new ViewHolder();
			convertView.setTag(holder);

			holder.share_sharemanagerscreening_listview_tv_name = (TextView) convertView
					.findViewById(R.id.share_sharemanagerscreening_listview_tv_name);
			holder.share_sharemanagerscreening_listview_iv_check = (ImageView) convertView
					.findViewById(R.id.share_sharemanagerscreening_listview_iv_check);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only a check of "1" shows the checked icon; null or any other value shows unchecked.
		// These are the same icons the employee list uses.
		if (positionInfos.get(position).check != null && "1".equals(positionInfos.get(position).check)) {
			holder.share_sharemanagerscreening_listview_iv_check
					.setBackgroundResource(R.drawable.share_sharemanager_checkin_icon);
		} else {
			holder.share_sharemanagerscreening_listview_iv_check
					.setBackgroundResource(R.drawable.share_sharemanager_checkout_icon);
		}

		holder.share_sharemanagerscreening_listview_tv_name
				.setText(positionInfos.get(position).name);

		return convertView;
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id.
		return position;
	}

	@Override
	public Object getItem(int position) {
		return positionInfos.get(position);
	}

	@Override
	public int getCount() {
		return positionInfos.size();
	}

	/**
	 * Returns the same list the adapter draws from, not a copy.
	 */
	public ArrayList<PositionInfo> getList() {
		return positionInfos;
	}

	/**
	 * Replaces the list reference only; the caller must refresh the view.
	 */
	public void setData(ArrayList<PositionInfo> List) {
		positionInfos = List;
	}

}
