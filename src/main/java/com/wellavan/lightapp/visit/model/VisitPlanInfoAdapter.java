package com.wellavan.lightapp.visit.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.TAH.client.R;

import java.util.ArrayList;

/** 拜访计划列表：每行显示拜访主题和客户名称 */
public class VisitPlanInfoAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<VisitPlanInfo> visitPlanInfos;

	public VisitPlanInfoAdapter(Context context, ArrayList<VisitPlanInfo> visitPlanInfos) {
		this.mContext = context;
		this.visitPlanInfos = visitPlanInfos;
	}

	public void setData(ArrayList<VisitPlanInfo> visitPlanInfos) {
		this.visitPlanInfos = visitPlanInfos;
	}

	@Override
	public int getCount() {
		return visitPlanInfos == null ? 0 : visitPlanInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return visitPlanInfos.get(position);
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
					R.layout.visit_layout_visitmanager_listitem, null);
			holder = new ViewHolder();
			holder.visit_plan_lv_iv_pic = (ImageView) convertView.findViewById(R.id.visit_plan_lv_iv_pic);
			holder.visit_plan_lv_tv_content = (TextView) convertView.findViewById(R.id.visit_plan_lv_tv_content);
			holder.visit_plan_lv_tv_customername = (TextView) convertView.findViewById(R.id.visit_plan_lv_tv_customername);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		VisitPlanInfo info = visitPlanInfos.get(position);
		holder.visit_plan_lv_iv_pic.setImageResource(R.drawable.visit_plan_lv_item_leftpic);
		holder.visit_plan_lv_tv_content.setText(info.content);
		holder.visit_plan_lv_tv_customername.setText(info.customer_name);
		return convertView;
	}

	class ViewHolder {
		ImageView visit_plan_lv_iv_pic;
		TextView visit_plan_lv_tv_content;
		TextView visit_plan_lv_tv_customername;
	}
}
