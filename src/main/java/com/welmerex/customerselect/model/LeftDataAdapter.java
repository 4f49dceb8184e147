package com.welmerex.customerselect.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.TAH.client.R;

import java.util.ArrayList;

/**
 * 筛选条件左侧列表的adapter，selctIndex行显示为选中。
 * 子类只换数据类型(getText取每行文字)。
 */
public class LeftDataAdapter extends BaseAdapter {

	private Context mcontext;
	protected ArrayList<?> mdata;
	/** 当前选中的行 */
	public int selctIndex = 0;

	public LeftDataAdapter(Context context, ArrayList<String> data) {
		this(context);
		mdata = data;
	}

	protected LeftDataAdapter(Context context) {
		mcontext = context;
	}

	public void setData(ArrayList<String> data) {
		this.mdata = data;
	}

	/** 第position行显示的文字 */
	protected String getText(int position) {
		return (String) mdata.get(position);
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
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.customer_screening_leftlist_item, null);
			holder = new ViewHolder();
			holder.leftitemLlayout = (LinearLayout) convertView.findViewById(R.id.customer_id_ll_leftitem);
			holder.dataTv = (TextView) convertView.findViewById(R.id.customer_id_tv_lefttext);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.dataTv.setText(getText(position));
		if (position == selctIndex) {
			holder.leftitemLlayout.setBackgroundResource(R.drawable.customer_leftlist_selecteditem_selector);
		} else {
			holder.leftitemLlayout.setBackgroundResource(R.drawable.customer_leftlist_item_selector);
		}
		return convertView;
	}

	class ViewHolder {
		LinearLayout leftitemLlayout;
		TextView dataTv;
	}
}
