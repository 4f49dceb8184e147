/*
 * Supplies menu rows for a list of Option entries, one TextView per option, inflated from
 * R.layout.settingitem. The list is held by reference, so getCount and getView read the caller's
 * later changes to it. Disabled options are gray and report isEnabled false, options with children
 * get an arrow drawable, and optionDisplay "none" hides the row.
 */
package com.welmerex.gaea.client.html.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welmerex.TAH.client.R;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<Option> optionsList;

	public MenuAdapter(Context context, ArrayList<Option> options) {
		mInflater = LayoutInflater.from(context);
		optionsList = options;
	}

	public int getCount() {
		return optionsList.size();
	}

	public Object getItem(int position) {
		return optionsList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public boolean isEnabled(int position) {
		return !optionsList.get(position).optionDisabled;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView v;

		// The TextView is stored as the tag of a new row, so recycled rows skip findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.settingitem, null);
			v = (TextView) convertView.findViewById(R.id.menuitem);
			convertView.setTag(v);
		} else {
			v = (TextView) convertView.getTag();
		}

		v.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		Option option = optionsList.get(position);
		v.setText(option.optionText);
		// Every branch sets its value both ways, because a recycled row still carries the previous
		// option's arrow, color and visibility.
		if (option.childOption.size() > 0) {
			Drawable d = v.getContext().getResources()
					.getDrawable(R.drawable.sub_menu_arrow);
			v.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
		} else {
			v.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
		if (option.optionDisabled) {
			v.setTextColor(Color.GRAY);
		} else {
			v.setTextColor(Color.BLACK);
		}
		// optionDisplay must be non-null. A hidden row still counts in getCount and keeps its
		// position.
		if (option.optionDisplay.equals("none")) {
			v.setVisibility(View.GONE);
		} else {
			v.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

}
