/*
 * Shows the installed list of the shared AppManager as a grid, with one cell per item holding its
 * name in white and its selecticon bitmap. Like the list adapter, it registers an observer when it
 * is built, so every change the manager reports calls notifyDataSetChanged. Cells reuse recycled
 * views through a holder kept in the view's tag.
 */
package com.welmerex.gaea.client.common;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.view.WidgetItem;

public class DeskTopGridAdapter extends BaseAdapter {
	private AppManager mWidgetsManager;
	/**
	 * AppManager holds observers only weakly, so this field keeps the registration alive for as
	 * long as the adapter lives.
	 */
	private MyDataSetObserver mObserver;
	/**
	 * Used both to get the layout inflater and to load the icon bitmaps.
	 */
	private Context mContext;
	public DeskTopGridAdapter(android.content.Context context) {
		mWidgetsManager = AppManager.getInstance();
        mContext = context;
        mObserver = new MyDataSetObserver();
        mWidgetsManager.addObserver(mObserver);
	}

	@Override
	public int getCount() {
		return mWidgetsManager.size(AppManager.INSTALLED_WIDGET);
	}

	@Override
	public Object getItem(int position) {
		return mWidgetsManager.get(position, AppManager.INSTALLED_WIDGET);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A position outside the installed list gives its first item, as AppManager.get falls back
		// to index 0.
		WidgetItem appItem = mWidgetsManager.get(position, AppManager.INSTALLED_WIDGET);
		ViewHolder vh;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.desktop_grid_item, null);

			vh = new ViewHolder();
			vh.deskTopGridItemText = (TextView) convertView
					.findViewById(R.id.desktop_grid_item_text);
			vh.deskTopGridItemLogo = (ImageView) convertView
					.findViewById(R.id.desktop_grid_item_logo);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// The colour is set on every bind, not only when the cell is inflated, so recycled cells
		// always show white text.
		vh.deskTopGridItemText.setTextColor(Color.WHITE);
		vh.deskTopGridItemText.setText(appItem.name);
		Bitmap b = FileUtil.getBitmap(appItem.selecticon, mContext);
		// When no bitmap loads, the logo is cleared so a recycled view shows no stale image.
		if (b != null) {
			vh.deskTopGridItemLogo.setImageBitmap(b);
		} else {
			vh.deskTopGridItemLogo.setImageDrawable(null);
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView deskTopGridItemText;
		ImageView deskTopGridItemLogo;
	}

	private class MyDataSetObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	}
}
