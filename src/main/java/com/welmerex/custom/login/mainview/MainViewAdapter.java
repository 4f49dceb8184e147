/*
 * Supplies the rows of a menu list from the caller's list of menu entries. Each row gets a rounded
 * background chosen by its position, plus an icon, a child arrow, a new-item badge and a delete
 * area. Tapping a row opens a child-menu screen when the entry has children; otherwise the entry
 * is handed to CusloginUtil.processOpenMenu. On menu index 0, a long press turns on delete mode
 * for all rows through freshAdapter. The remove button then updates the shortcut list in
 * CustomLoginGlobal and drops the row, or shows a toast for entries marked force.
 */
package com.welmerex.custom.login.mainview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.LoginMainMenuOneActivity;
import com.welmerex.custom.login.model.CustomLoginSubMemuItem;
import com.welmerex.custom.login.util.CusloginUtil;
import com.welmerex.custom.login.util.ImageCacheManager;
import com.welmerex.gaea.client.os.Global;

import java.util.ArrayList;

public class MainViewAdapter extends BaseAdapter {
	
	 /**
	  * The caller's list itself; removing a row also removes it from the caller's list.
	  */
	 public ArrayList<CustomLoginSubMemuItem> mDataItems;
	 private Context mContext;
	 /**
	  * Index 0 marks the only menu page on which long press enables delete mode.
	  */
	 private int menuIndex = -1;
	 private Animation slideLeftIn;
	 public boolean showDelete = false;

	 public MainViewAdapter(Context context, ArrayList<CustomLoginSubMemuItem> dataItems,
			 int menuindex) {
		mContext = context;
		mDataItems = dataItems;
		
		menuIndex = menuindex;
		
		// Loaded once and shared by every row; it is started on each row bound while delete mode
		// is on.
		slideLeftIn=AnimationUtils.loadAnimation(context, R.anim.slide_right_in);			   
	}

	public int getCount() {
		return mDataItems.size();
	}

	public Object getItem(int position) {
		return mDataItems.get(position);
	}

	public long getItemId(int position) {
		// The id is the position, so ids shift after a row is removed.
		return position;
	}
	
	/**
	 * Holds the row's child views in its tag, so recycled rows skip the findViewById lookups.
	 */
	private class MainViewHolder {
		public RelativeLayout mainbaseTopRelative = null;
		public RelativeLayout mainbaseRelative = null;
		public RelativeLayout mainbaseBottomRelative = null;
		public TextView mainbaseTextView = null;
		public ImageView leftImageHome = null;
		public ImageView rightImageView = null;
		public ImageView noticemsgImageView = null;
		public ImageView rightImageView2 = null;
		public RelativeLayout mainbaseRelativeDel = null;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		MainViewHolder holder;
		
		if (convertView == null) {
			holder = new MainViewHolder();
			
			convertView = LinearLayout.inflate(mContext,
					R.layout.cuslogin_mainbase_item, null);
			holder.mainbaseTopRelative = (RelativeLayout) convertView
							.findViewById(R.id.mainbaseTopRelative);
			holder.mainbaseRelative = (RelativeLayout) convertView
					.findViewById(R.id.mainbaseRelative);
			holder.mainbaseBottomRelative = (RelativeLayout) convertView
			.findViewById(R.id.mainbaseBottomRelative);
			holder.mainbaseTextView = (TextView) convertView
					.findViewById(R.id.mainbaseTextView);
			holder.leftImageHome = (ImageView) convertView
					.findViewById(R.id.leftImageHome);
			holder.rightImageView = (ImageView) convertView
					.findViewById(R.id.rightImageView);
			holder.noticemsgImageView = (ImageView) convertView
					.findViewById(R.id.noticemsgImageView);
			holder.rightImageView2 = (ImageView) convertView
					.findViewById(R.id.rightImageView2);
			holder.mainbaseRelativeDel = (RelativeLayout) convertView
					.findViewById(R.id.mainbaseRelativeDel);
			
			convertView.setTag(holder);
		} else {
			holder = (MainViewHolder) convertView.getTag();
		}
			
		
		// 设置内容
		if(position < mDataItems.size()){
			CustomLoginSubMemuItem submenu = mDataItems.get(position);
			
			if (holder != null && holder.mainbaseTextView != null) {
				String name = submenu.name;
				holder.mainbaseTextView.setText(name);
			}
			

			// Picks the background by position, e.g. with 3 items: row 0 top, row 1 middle, row 2
			// bottom. The top spacer shows only on the first row, the bottom spacer only on the
			// last, and a single row shows both.
			if(mDataItems.size() == 1){
				holder.mainbaseTopRelative.setVisibility(View.VISIBLE);
				holder.mainbaseRelative.setBackgroundResource(R.drawable.cuslogin_circle_default);
				holder.mainbaseBottomRelative.setVisibility(View.VISIBLE);
			}else if (position == 0){
				holder.mainbaseTopRelative.setVisibility(View.VISIBLE);
				holder.mainbaseRelative.setBackgroundResource(R.drawable.cuslogin_circle_top);
				holder.mainbaseBottomRelative.setVisibility(View.GONE);
			} else if(position >=1 && position<=mDataItems.size()-2 ){	
				holder.mainbaseTopRelative.setVisibility(View.GONE);
				holder.mainbaseRelative.setBackgroundResource(R.drawable.cuslogin_circle_middle);
				holder.mainbaseBottomRelative.setVisibility(View.GONE);
			}else if(position == mDataItems.size()-1){
				holder.mainbaseTopRelative.setVisibility(View.GONE);
				holder.mainbaseRelative.setBackgroundResource(R.drawable.cuslogin_circle_bottom);
				holder.mainbaseBottomRelative.setVisibility(View.VISIBLE);
			}
		
			//绑定菜单点击事件
			if (holder != null && holder.mainbaseRelative != null) {
				// Listeners are set again on every bind, so a recycled row acts on its current
				// position.
				holder.mainbaseRelative.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View view) {
						view.setEnabled(false);
						openSubMenuActivity(position);
						view.setEnabled(true);
					}
				});
				
				//首页一级目录长按事件
				holder.mainbaseRelative.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View arg0) {
						
					    // Enters delete mode only on page 0 and only when it is off; returning
					    // true consumes the press.
					    if(menuIndex == 0 && showDelete == false){						    	
					    	freshAdapter(true);
					    	return true;
						}
						
                        // Otherwise returning false leaves the long press unconsumed, so the click
                        // listener also runs on release.
                        return false;
					}
					
				});
				
			}
			
			
			// 设置左图标
			if (holder != null && holder.leftImageHome != null) {	
				// The icon path is the file root, then "apps/", the app id and "/image/", then the
				// entry's icon name. The default drawable is used when the cache returns no
				// bitmap.
				StringBuffer iconPath = new StringBuffer();
				iconPath = iconPath.append( Global.getGlobal().getFileRootPath())
						.append("apps").append("/").append(Global.getGlobal().specifiedAppid_).append("/image/")
								.append(submenu.icon);
				Bitmap iconDrawable = ImageCacheManager.getInstance().loadDrawable(iconPath.toString());
				if (iconDrawable != null) {
					holder.leftImageHome.setImageBitmap(iconDrawable);
				} else {
					holder.leftImageHome.setImageResource(R.drawable.cuslogin_mainbase_leftdefault);
				}			
			}

			// 设置右图标箭头
			if (holder != null && holder.rightImageView != null) {
				// The arrow is shown only for entries with children, which are the ones a tap
				// opens as a child-menu screen.
				int subCount = submenu.subMenuArray.size();
				if (subCount == 0) {
					holder.rightImageView.setVisibility(View.INVISIBLE);
				} else {
					holder.rightImageView.setVisibility(View.VISIBLE);
				}
			}		
						
			//最新提示标签
			if (holder != null && holder.noticemsgImageView != null) {
				// The badge is shown only when isnew is exactly "1".
				if ("1".equals(submenu.isnew)) {
					holder.noticemsgImageView.setVisibility(View.VISIBLE);
				} else {
					holder.noticemsgImageView.setVisibility(View.INVISIBLE);
				}
			}
			
				
			//删除标识显示
			if (holder != null && holder.mainbaseRelativeDel != null) {				
				
				// A tap on the delete area outside the remove button turns delete mode off for all
				// rows.
				holder.mainbaseRelativeDel.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						freshAdapter(false);
						
					}
				});
				
				
				if (menuIndex == 0 && showDelete == true) {					
					holder.mainbaseRelativeDel.setVisibility(View.VISIBLE);
					// The animation plays again every time a row is bound while delete mode stays
					// on, e.g. while scrolling.
					holder.mainbaseRelativeDel.startAnimation(slideLeftIn);					
				} else {
					holder.mainbaseRelativeDel.setVisibility(View.GONE);
				}
			}	
			
			// 绑定菜单删除事件
			if (holder != null && holder.rightImageView2 != null) {
				// Captured at bind time; notifyDataSetChanged after a removal rebinds the rows
				// with new indices.
				final int index = position;
				holder.rightImageView2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(submenu.force == true)
							Toast.makeText(mContext, "此快捷菜单不允许删除！", 0).show();
						else{
							// Passing false hides or removes the shortcut and rewrites the
							// per-user file; after that the row leaves this list.
							CustomLoginGlobal.getGlobal().updateShortmenus(mContext,submenu,false);					     
							mDataItems.remove(index);					
							notifyDataSetChanged();
						}
					}
				});
				
			}
		}
		
		
		return convertView;
	}

	//打开子目录Activity
	private void openSubMenuActivity(int position) {
		// An out-of-range position does nothing.
		if(position >=0 && position < mDataItems.size()){
			CustomLoginSubMemuItem subitem = mDataItems.get(position);					
			if(subitem.subMenuArray.size() > 0){
				Intent intent= new Intent(mContext,LoginMainMenuOneActivity.class);
				// The entry travels as an intent extra, which requires CustomLoginSubMemuItem to
				// be Serializable or Parcelable.
				intent.putExtra("menuone", subitem);
				
				mContext.startActivity(intent);																
			}
			else{
				CusloginUtil.processOpenMenu(subitem, mContext);							
			}
		}
	}
	
	//刷新当前adapter子项数据状态
	public void freshAdapter(boolean value){
		// Rebinds the visible rows so their delete areas appear or hide according to the new flag.
		showDelete = value;
		
		notifyDataSetChanged(); 
	}



}
