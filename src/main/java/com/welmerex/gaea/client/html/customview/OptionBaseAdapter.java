/*
 * Adapter that shows a list of Option entries as single-choice rows, each row's text taken from
 * optionText. A disabled option is drawn in gray and is also reported as not enabled, so the list
 * will not let it be tapped or selected. The position doubles as the item id.
 */
package com.welmerex.gaea.client.html.customview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welmerex.TAH.client.R;

import java.util.ArrayList;

public class OptionBaseAdapter extends BaseAdapter{
	private ArrayList<Option> optionsList;
	private final LayoutInflater mInflater;
	
	public OptionBaseAdapter(Context mContext,ArrayList<Option> ops) {
		mInflater = LayoutInflater.from(mContext);
		optionsList = ops;
	}

	@Override
	public int getCount() {
		return optionsList.size();
	}

	@Override
	public Object getItem(int position) {
		return optionsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		if(optionsList.get(position).optionDisabled)
			return false;
		else
			return true;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row layout must contain a TextView with the platform id text1.
		View view = mInflater.inflate(R.layout.single_choice_item, null);
		TextView v = (TextView)view.findViewById(android.R.id.text1);
		v.setText(optionsList.get(position).optionText);
		
		if(optionsList.get(position).optionDisabled){
			v.setTextColor(Color.GRAY);
        }else{
        	v.setTextColor(Color.BLACK);
        }
		return view;
	}

}
