/*
 * Adapter for a two-item grid menu in which each cell shows an icon above a text label. mImageIds
 * and mImageIdsName are parallel arrays indexed by position, and getCount reads only the first, so
 * both must keep the same length. buttonEvent maps a tapped label to an action.
 */
package com.welmerex.gaea.client.html.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.ExecuteScriptEvent;
import com.welmerex.gaea.client.core.event.Module;

public class SettingImageAdapter extends BaseAdapter {
	private final Context mContext;
	private final LayoutInflater mInflater;
	private GridView gvp;
	private final Integer[] mImageIds = {
			R.drawable.appupdate,
			R.drawable.menu_return };
	private final String refresh = "刷新";
	private final String returnBack = "退出";
	private final String[] mImageIdsName = {
			refresh, returnBack  };

	public SettingImageAdapter(Context c,GridView tempgvp) {
		mContext = c;
		mInflater = LayoutInflater.from(c);
		
	}

	public int getCount() {
		return mImageIds.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The root of the inflated layout is cast to TextView below, so it must be one;
			// recycled views are reused as they are.
			convertView = mInflater.inflate(R.layout.uccontextmenu_item, parent,
					false);
		}
		TextView textView = (TextView) convertView;
		Drawable draw = mContext.getResources().getDrawable(
				mImageIds[position]);
		// setCompoundDrawables uses the bounds as given, so the icon is drawn at 40 by 40 whatever
		// its intrinsic size.
		draw.setBounds(0, 0, 40,40);
		textView.setCompoundDrawables(null, draw, null, null);
		String name = mImageIdsName[position];
		textView.setText(name);
		textView.setCompoundDrawablePadding(0);

		return convertView;
	}

	/**
	 * Only the returnBack label posts the exit script to the logic-manager module; the refresh
	 * label and any other text do nothing.
	 */
	public void buttonEvent(Context c, String textName) {
		if (!textName.equals(refresh) && textName.equals(returnBack)) {
			ExecuteScriptEvent event = new ExecuteScriptEvent();
			event.script_ = "script:exit";
			EventManager.getInstance().postEvent(Module.MODULE_LOGICMANAGER, event, c);
		}
	}

}
