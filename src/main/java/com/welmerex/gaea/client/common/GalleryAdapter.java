/*
 * Feeds a gallery from the shared AppManager's list 1 in one of two modes chosen by type. With
 * Point_Index it draws a page-indicator dot per item, highlighted at the manager's selectIndex;
 * otherwise it inflates a card sized for Global.screenHeight_ and fills it with the WidgetItem's
 * center image, version, update date, description and an enter button. Each constructor registers
 * an inner DataSetObserver with the manager, so manager changes are passed on to this adapter's
 * own observers.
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
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.base.AppDesktop;
import com.welmerex.gaea.client.html.customview.SinkButton;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.view.WidgetItem;

/**
 * 显示内容，如最中间一个工具窗口
 * 
 *
 */
public class GalleryAdapter extends BaseAdapter {
	public static final int Point_Index =100;//点数
    private int type=0;
    private final AppManager mWidgetsManager;
	private final Context mContext;
	private final MyDataSetObserver mObserver;
	private String baseversion;
	private String baseupdate;

	/**
	 * Click handler for the enter button; only the constructor taking a listener sets it, so with
	 * the AppDesktop constructors it stays null and the button gets no handler.
	 */
	private android.view.View.OnClickListener listener;
	
	public GalleryAdapter(Context c,android.view.View.OnClickListener listener) {
		mWidgetsManager = AppManager.getInstance();
		mContext = c;
		mObserver = new MyDataSetObserver();
		mWidgetsManager.addObserver(mObserver);
		this.listener=listener;
	}
	
	public GalleryAdapter(AppDesktop c) {
		mWidgetsManager = AppManager.getInstance();
		mContext = c;
		mObserver = new MyDataSetObserver();
		mWidgetsManager.addObserver(mObserver);
	}
	
	public GalleryAdapter(AppDesktop c,int wtype) {
		mWidgetsManager = AppManager.getInstance();
		mContext = c;
		mObserver = new MyDataSetObserver();
		mWidgetsManager.addObserver(mObserver);
		this.type=wtype;
	}

	/**
	 * The new type takes effect on later getView calls.
	 */
	public void setType(int gallerytype){
		this.type=gallerytype;
	}
	
	/**
	 * 返回要显示的对象条数
	 */
	public int getCount() {
		return mWidgetsManager.size(1);
	}

	/**
	 * 针对某一选项，返回需要显示的对象
	 */
	public Object getItem(int position) {
		return mWidgetsManager.get(position, 1);
	}

	/**
	 * 按选项序号返回所选项的ID
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 用来返回视图
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		
		if (type==Point_Index) {
			// Dot mode ignores convertView and creates a new ImageView on each call.
			ImageView imageView=new ImageView(mContext);
			view=imageView;
			if(position==mWidgetsManager.selectIndex){
				imageView.setImageResource(R.drawable.point_s_desktop);
			} else {
				imageView.setImageResource(R.drawable.point_desktop);
			}
			imageView.setFocusable(false);
		} else {
			ViewHolder vh;
			 
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// The layout follows screen height: 320 or less picks the low variant, 1000 or
				// more the high one, so e.g. 800 gets the default layout.
				if(Global.screenHeight_<=320){
					convertView = inflater.inflate(R.layout.main_gallery_item_low, null);
				}else if(Global.screenHeight_>=1000){
					convertView = inflater.inflate(R.layout.main_gallery_item_high, null);
				}else{
					convertView = inflater.inflate(R.layout.main_gallery_item, null);
				}

				// The holder caches the child lookups in the view's tag so reused views skip
				// findViewById.
				vh = new ViewHolder();
				
				vh.centerImage = (ImageView) convertView.findViewById(R.id.appImage);
				vh.appInfoVersion = (TextView) convertView.findViewById(R.id.appInfoVersion);
				vh.appInfoUpdate = (TextView) convertView.findViewById(R.id.appInfoUpdate);
				vh.appInfoDescription = (TextView) convertView.findViewById(R.id.appInfoDescription);
				vh.enterAppImage=(SinkButton)convertView.findViewById(R.id.enterAppImage);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			int len = mWidgetsManager.size(1);
			// With an empty list the inflated view is returned without any data bound.
			if (len <= 0) {
				view = convertView;
			}else{
				WidgetItem s = mWidgetsManager.get(position, 1);	
				Bitmap b = FileUtil.getBitmap(s.centerImg, mContext);
				// When no bitmap is found, the image is cleared.
				if (b != null) {
					vh.centerImage.setImageBitmap(b);
				} else {
					vh.centerImage.setImageDrawable(null);
				}
				// Both labels are loaded once on the first bind and reused, giving text such as
				// the version label, a colon, then srvVersion.
				if(baseversion==null){
					baseversion=mContext.getResources().getString(R.string.baseversion);
					baseupdate=mContext.getResources().getString(R.string.baseupdate);
				}
				vh.appInfoVersion.setText(baseversion+":"+s.srvVersion);
				vh.appInfoUpdate.setText(baseupdate+":"+s.date);
				vh.appInfoDescription.setText(s.description);
				// The position tag lets the shared listener tell which item's button was pressed.
				vh.enterAppImage.setTag(position);
				vh.enterAppImage.setBackgroundResource(R.drawable.login_desktopview);
				vh.enterAppImage.setOnClickListener(listener);
				view = convertView;
			}
		}
		return view;
	}

	/**
	 * 本类中自定义ViewHolder窗体
	 *
	 */
	private static class ViewHolder {
		ImageView centerImage;
		TextView appInfoVersion;
		TextView appInfoUpdate;
		TextView appInfoDescription;
		SinkButton enterAppImage;
	}

	/**
	 * 本类自定义的DataObserver，用来监测工具窗口变化
	 *
	 */
	private class MyDataSetObserver extends DataSetObserver {
		public void onChanged() {
			//窗口变化时，重新返回一次视图
			notifyDataSetChanged();
		}

		public void onInvalidated() {
			
			notifyDataSetInvalidated();
		}
	}

}
