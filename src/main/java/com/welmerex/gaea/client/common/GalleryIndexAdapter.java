/*
 * Supplies the thumbnail strip for the AppManager's list 1: each row is an inflated image showing
 * the item's icon, or its selecticon when the position equals the manager's selectIndex, with a
 * default drawable when no bitmap loads. An inner DataSetObserver registered in the constructor
 * forwards manager changes and invalidations to this adapter's own observers.
 */
package com.welmerex.gaea.client.common;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.view.WidgetItem;

/**
 * 显示下方的缩略图索引
 * 
 *
 */
public class GalleryIndexAdapter extends BaseAdapter {
    private final AppManager mWidgetsManager;
	private final Context mContext;
	private final MyDataSetObserver mObserver;
	
	public GalleryIndexAdapter(Context c) {
		mWidgetsManager = AppManager.getInstance();
		mContext = c;
		mObserver = new MyDataSetObserver();
		mWidgetsManager.addObserver(mObserver);
	}

	public int getCount() {
		return mWidgetsManager.size(1);
	}
	
	/**
	 * Returns the same count as getCount.
	 */
	public int getItemCount() {
		return mWidgetsManager.size(1);
	}

	public Object getItem(int position) {
		return mWidgetsManager.get(position, 1);
	}

	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView vh;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.thumbgallery_item, null);
			vh = (ImageView) convertView.findViewById(R.id.thumbImage);
			// The ImageView itself is stored as the tag, so reused rows cast it back without
			// another lookup.
			convertView.setTag(vh);
		} else {
			vh = (ImageView) convertView.getTag();
		}
		int len = mWidgetsManager.size(1);
		// An empty list leaves the view unbound.
		if (len > 0) {
			WidgetItem s = mWidgetsManager.get(position, 1);
			Bitmap b;
			if(position==mWidgetsManager.selectIndex){
				//选中的图标
				b = FileUtil.getBitmap(s.selecticon, mContext);
			} else {
				b = FileUtil.getBitmap(s.icon, mContext);
			}
			if (b != null) {
				vh.setImageBitmap(b);
			}else{
				vh.setImageResource(R.drawable.default_desktopview);
			}
		}
		return convertView;
	}

	private class MyDataSetObserver extends DataSetObserver {
		public void onChanged() {
			notifyDataSetChanged();
		}

		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	}

}
