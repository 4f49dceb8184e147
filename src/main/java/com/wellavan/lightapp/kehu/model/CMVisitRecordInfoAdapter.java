package com.wellavan.lightapp.kehu.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.TAH.client.R;

import java.util.ArrayList;

/** 拜访记录列表：每行显示拜访人和拜访日期时间 */
public class CMVisitRecordInfoAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<CMVisitRecordInfo> dataList;

	public CMVisitRecordInfoAdapter(Context context, ArrayList<CMVisitRecordInfo> dataList) {
		this.mContext = context;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.cm_visitrecord_listview_item, null);
			holder = new ViewHolder();
			holder.pic = (ImageView) convertView.findViewById(R.id.cm_visitrecord_id_img_pic);
			holder.name = (TextView) convertView.findViewById(R.id.cm_visitrecord_tv_name);
			holder.date = (TextView) convertView.findViewById(R.id.cm_visitrecord_tv_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CMVisitRecordInfo info = dataList.get(position);
		holder.pic.setImageResource(R.drawable.cm_visitrecord_listview_item_leftpic);
		holder.name.setText(info.visitername != null ? info.visitername : info.name);
		String date = info.date == null ? "" : info.date;
		if (info.time != null && info.time.length() > 0) {
			date = date + " " + info.time;
		}
		holder.date.setText(date);
		return convertView;
	}

	class ViewHolder {
		ImageView pic;
		TextView name;
		TextView date;
	}
}
