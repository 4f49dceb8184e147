/*
 * Renders a list of CustomerInfo rows. Each row shows the name, with the code added in small grey
 * text when there is one, then the address and the distance. Whether a distance is present also
 * picks the row background. Rows are recycled through a ViewHolder stored as the view's tag. The
 * list given to the constructor or to setData is read directly for the count, the items and each
 * row.
 */
package com.welmerex.customerselect.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.dailyreport.view.CustomListview;

import java.util.ArrayList;

/**
 * listview的adapter
 *
 */
public class CustomerInfoAdapter extends BaseAdapter{

	private Context mcontext;
	private ArrayList<CustomerInfo> mdata;
	
	public CustomListview listview;
	
	public CustomerInfoAdapter(Context context, ArrayList<CustomerInfo> data){
		mcontext = context;
		mdata = data;
	}
	
	class ViewHolder{
		RelativeLayout itemRelay;
		ImageView picImg;
		TextView nameTv;
		TextView addressTv;
		TextView distanceTv;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated and its child views are looked up only once. Recycled rows get the
		// same holder back from the tag.
		if(convertView == null){
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.customer_listview_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.itemRelay = (RelativeLayout)convertView.findViewById(R.id.customer_id_relay_item);
			holder.picImg = (ImageView)convertView.findViewById(R.id.customer_id_img_pic);
			holder.nameTv = (TextView)convertView.findViewById(R.id.customer_id_tv_name);
			holder.addressTv = (TextView)convertView.findViewById(R.id.customer_id_tv_address);
			holder.distanceTv = (TextView)convertView.findViewById(R.id.customer_id_tv_distance);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		String name = mdata.get(position).name;
		String code = mdata.get(position).code;
		
		//有编号时，名字后面以灰色小字显示编号
		if(code != null && code.length() > 0){
			// Two spaces separate the name and the code. For name "Lee" and code "A7", combineStr
			// is "Lee  A7". The name span covers 0 to 3, and the grey 16dp span covers 5 to 7.
			String combineStr = String.format("%s  %s", name, code);
			SpannableStringBuilder styleText = new SpannableStringBuilder(combineStr);
			
			styleText.setSpan(new MyStyleSpan(Typeface.NORMAL), 0, name.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// SPAN_EXCLUSIVE_INCLUSIVE makes text appended at the end also take the grey colour
			// and the size.
			styleText.setSpan(new ForegroundColorSpan(Color.rgb(0x66, 0x66, 0x66)), 
								name.length()+2, combineStr.length(),
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			styleText.setSpan(new AbsoluteSizeSpan(16, true),
					name.length()+2, combineStr.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);				
			
			holder.nameTv.setText(styleText);	
		}
		else{
			holder.nameTv.setText(name);
		}

		holder.addressTv.setText(mdata.get(position).addr);
		
		String distance = mdata.get(position).distance;
		// Both branches set the text and the background, because a recycled row may still show the
		// previous customer's distance and background.
		if(distance != null && distance.length() > 0){
			holder.distanceTv.setText(distance);
			holder.itemRelay.setBackgroundResource(R.drawable.customer_mainlist_itemwithdistance_selector); //设置背景
		}else{
			holder.distanceTv.setText(null);
			holder.itemRelay.setBackgroundResource(R.drawable.customer_mainlist_item_selector); //设置背景
		}
		
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids follow the order of the list and not the customer.
		return position;
	}

	@Override
	public Object getItem(int position) {
		return mdata.get(position);
	}

	@Override
	public int getCount() {
		return mdata.size();
	}
	
	/**
	 * This only swaps the reference and does not call notifyDataSetChanged, so the caller must
	 * refresh the list.
	 */
	public void setData(ArrayList<CustomerInfo> data){
		mdata = data;
	}

}
