/*
 * Hands out caller-supplied Views by position, unchanged and without recycling, while getItem and
 * getItemId both return the position. Out-of-range positions yield null. The list is kept by
 * reference, so later changes to it show up in getCount.
 */
package com.welmerex.gaea.client.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class SlidingAdapter extends BaseAdapter {
	private ArrayList<View> childViews_;
    private final Context mContext;

	public SlidingAdapter(ArrayList<View> childViews, Context c){
		childViews_ = childViews;
        mContext = c;
	}
	public void setType(int gallerytype){
	}
	public int getCount() {
		return childViews_.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		int size = childViews_.size();
		if(childViews_ != null && childViews_.size() != 0 && position >= 0 && position < size){
			v = childViews_.get(position);
		}
		return v;
	} 
}
