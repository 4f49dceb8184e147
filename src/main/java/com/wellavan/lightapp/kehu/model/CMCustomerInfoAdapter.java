/*
 * Binds CMCustomerInfo records to rows showing a type icon, name, address, code, approval badge,
 * distance and, in label mode, a label state. Each bind recomputes every visible part, because
 * recycled rows keep whatever the previous customer set. In label mode the binding also writes
 * labelType back into the record, so that value reflects only rows that have been drawn. setData
 * and setIds only swap references, and the caller must refresh the list afterwards.
 */
package com.wellavan.lightapp.kehu.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.dailyreport.view.CustomListview;
import com.welmerex.gaea.client.util.StringUtil;

import java.util.ArrayList;

public class CMCustomerInfoAdapter extends BaseAdapter{

	private Context mcontext;
	private ArrayList<CMCustomerInfo> mdata; 
	private boolean isLabel = false;
	/**
	 * Ids to show as under review in label mode; null until setIds is called, which counts as an
	 * empty set.
	 */
	private ArrayList<String> mIds; 
	public CustomListview listview;
	
	@Override
	public Object getItem(int position) {
		return mdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return mdata.size();
	}

	public CMCustomerInfoAdapter(Context context, 
			ArrayList<CMCustomerInfo> data, boolean islabel)
	{
		mcontext = context;
		mdata = data;
		isLabel = islabel;
	}
		
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.cm_layout_main_listitem, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.itemRelay = (RelativeLayout)convertView.findViewById(R.id.cm_id_relay_item);
			holder.picImg = (ImageView)convertView.findViewById(R.id.cm_id_img_pic);
			holder.nameTv = (TextView)convertView.findViewById(R.id.cm_id_tv_name);
			holder.addressTv = (TextView)convertView.findViewById(R.id.cm_id_tv_address);
			holder.codeTv = (TextView)convertView.findViewById(R.id.cm_id_tv_code);
			holder.approvalstateTv = (TextView)convertView.findViewById(R.id.cm_id_tv_cmstate);
			holder.distanceTv = (TextView)convertView.findViewById(R.id.cm_id_tv_distance);
			holder.stateTv = (TextView)convertView.findViewById(R.id.cm_id_tv_state);
		}	
		else
			holder = (ViewHolder) convertView.getTag();
		
		String type_image = mdata.get(position).type_image;
		// The icon is looked up by building a resource name; for example, type_image "3" gives
		// "cm_lefticon_type_3". A result of 0, or an empty type_image, falls back to the default
		// icon.
		if(type_image != null && type_image.length() != 0){
			String picname = "cm_lefticon_type_" + type_image;
			int resid = StringUtil.getResourceDrawable(picname, mcontext);
			if(resid != 0)
				holder.picImg.setImageResource(resid);
			else
				holder.picImg.setImageResource(R.drawable.cm_lefticon_type_mr);
		}
		else
			holder.picImg.setImageResource(R.drawable.cm_lefticon_type_mr);
		
		holder.nameTv.setText(mdata.get(position).name);
		
		String addr = mdata.get(position).addr;
		if(addr != null && addr.length() != 0){
			holder.addressTv.setText(addr);
			holder.addressTv.setVisibility(View.VISIBLE);
		}
		else
			holder.addressTv.setVisibility(View.GONE);
		
		
		holder.codeTv.setText(mdata.get(position).code);
		

		// Only "1" (pending review) and "2" (sent back) get a coloured badge; any other value,
		// including null, hides it.
		String approvalstate = mdata.get(position).approval_status;
		if("1".equals(approvalstate)){
			holder.approvalstateTv.setText("待审核");
			holder.approvalstateTv.setBackgroundResource(R.drawable.cm_approval_1);
			holder.approvalstateTv.setVisibility(View.VISIBLE);
		}
		else if("2".equals(approvalstate)){
			holder.approvalstateTv.setText("已打回");
			holder.approvalstateTv.setBackgroundResource(R.drawable.cm_approval_2);
			holder.approvalstateTv.setVisibility(View.VISIBLE);
		}
		else
			holder.approvalstateTv.setVisibility(View.GONE);
	
		int distance = mdata.get(position).distance;
		String loc = mdata.get(position).location;
		// Distance shows only when it is zero or more and location contains a comma, and the row
		// background switches to match. For example, distance 120 with location "a,b" shows
		// "120m", while distance 120 with location "ab" shows nothing.
		if(distance  < 0 || loc == null || !loc.contains(",")){
			holder.distanceTv.setText(null);
			holder.itemRelay.setBackgroundResource(R.drawable.customer_mainlist_item_selector);
		}
		else{
			holder.distanceTv.setText(String.valueOf(distance + "m"));
			holder.itemRelay.setBackgroundResource(R.drawable.customer_mainlist_itemwithdistance_selector);
		}
	
		// The checks run in order: an id in mIds gives 1 (review), else a location with a comma
		// gives 0 (labeled), else 2 (no label). Outside label mode, stateTv is left as the layout
		// or the last bind set it.
		if(isLabel == true){
			if(mIds != null && mIds.contains(mdata.get(position).id)){
				mdata.get(position).labelType = 1;
				
				holder.stateTv.setText(mcontext.getString(R.string.cm_str_state_review));
				Drawable drawable1 = mcontext.getResources().getDrawable(R.drawable.cm_pic_nolabel);						
				holder.stateTv.setCompoundDrawablesWithIntrinsicBounds(drawable1, null, null, null);
			}
			else if(loc != null && loc.contains(",")){
				mdata.get(position).labelType = 0;
				
				holder.stateTv.setText(mcontext.getString(R.string.cm_str_state_label));
				Drawable drawable1 = mcontext.getResources().getDrawable(R.drawable.cm_pic_label);						
				holder.stateTv.setCompoundDrawablesWithIntrinsicBounds(drawable1, null, null, null);
			}
			else{
				mdata.get(position).labelType = 2;
				
				holder.stateTv.setText(mcontext.getString(R.string.cm_str_state_nolabel));
				Drawable drawable1 = mcontext.getResources().getDrawable(R.drawable.cm_pic_nolabel);						
				holder.stateTv.setCompoundDrawablesWithIntrinsicBounds(drawable1, null, null, null);
			}	
		}
		
		return convertView;
	}
	
	class ViewHolder {
		ImageView picImg;
		TextView distanceTv;
		TextView nameTv;
		TextView addressTv;
		TextView codeTv;
		TextView stateTv;
		TextView approvalstateTv;
		RelativeLayout itemRelay;
	}
	
	/**
	 * This does not call notifyDataSetChanged, so the caller must do so.
	 */
	public void setData(ArrayList<CMCustomerInfo> data){
		mdata = data;
	}
	
	public void setIds(ArrayList<String> ids){
		mIds = ids;
	}		
}
