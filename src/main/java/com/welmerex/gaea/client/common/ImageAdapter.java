/*
 * Serves prebuilt ImageViews from a caller-owned list to a Gallery, using the list position as
 * both item and id. getView ignores convertView, returns the stored view sized to fill the parent
 * with a transparent background, and returns null for any position outside the list.
 */
package com.welmerex.gaea.client.common;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {
	private ArrayList<ImageView> childViews_;
	public ImageAdapter(ArrayList<ImageView> childViews){
		childViews_ = childViews;
	}
	/**
	 * Accepts a type but changes nothing.
	 */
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
		ImageView v = null;
		int size = childViews_.size();
		if(childViews_ != null && childViews_.size() != 0 && position >= 0 && position < size){
			v = childViews_.get(position);
			Gallery.LayoutParams params = new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT);
			v.setLayoutParams(params);
			v.setBackgroundColor(Color.TRANSPARENT); 
		}
		return v;
	} 
}
