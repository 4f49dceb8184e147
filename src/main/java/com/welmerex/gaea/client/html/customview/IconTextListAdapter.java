package com.welmerex.gaea.client.html.customview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter that shows each IconText as an IconTextView row (icon and text).
 */
public class IconTextListAdapter extends BaseAdapter {

	private Context mContext;
	private List<IconText> mItems = new ArrayList<IconText>();

	public IconTextListAdapter(Context context) {
		mContext = context;
	}

	public void setListItems(List<IconText> items) {
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IconText it = mItems.get(position);
		IconTextView view = new IconTextView(mContext, it);
		view.setText(it.getText());
		view.setIcon(it.getIcon());
		return view;
	}
}
