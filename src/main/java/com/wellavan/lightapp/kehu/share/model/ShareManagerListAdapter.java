/*
 * Backs the employee share list. Each row shows a name, a check-state icon and a face picture
 * loaded asynchronously, and the first row of each initial letter also shows a section header. The
 * header relies on getSectionForPosition and getPositionForSection, which read sortLetters, so the
 * list must already be sorted by sortLetters and every entry needs a non-empty sortLetters. The
 * adapter keeps the caller's list by reference: getList returns that same list and setData swaps
 * it.
 */
package com.wellavan.lightapp.kehu.share.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.dailyreport.util.ImageCallback;
import com.wellavan.lightapp.kehu.util.CMAsyncImageLoader;

import java.util.ArrayList;

public class ShareManagerListAdapter extends BaseAdapter {

	private ArrayList<EmpInfo> empInfos;
	private Context mcontext;

	/**
	 * Stored in the row view's tag, so findViewById runs only when a row is first inflated.
	 */
	final class ViewHolder {
		TextView share_sharemanager_listview_tv_catlog;
		ImageView share_sharemanager_listview_iv_check;
		ImageView share_sharemanager_listview_iv_pic;
		TextView share_sharemanager_listview_tv_name;
	}
	
	private CMAsyncImageLoader asyncImageLoader;

	public ShareManagerListAdapter(Context context,
			ArrayList<EmpInfo> List) {
		this.mcontext = context;
		empInfos = List;
		
		// One loader per adapter, shared by every row.
		asyncImageLoader = new CMAsyncImageLoader(mcontext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.share_sharemanager_listview_item, null);

			holder = new ViewHolder();
			convertView.setTag(holder);

			holder.share_sharemanager_listview_tv_catlog = (TextView) convertView
					.findViewById(R.id.share_sharemanager_listview_tv_catlog);
			holder.share_sharemanager_listview_iv_check = (ImageView) convertView
					.findViewById(R.id.share_sharemanager_listview_iv_check);
			holder.share_sharemanager_listview_iv_pic = (ImageView) convertView
					.findViewById(R.id.share_sharemanager_listview_iv_pic);
			holder.share_sharemanager_listview_tv_name = (TextView) convertView
					.findViewById(R.id.share_sharemanager_listview_tv_name);
		} else {
			// A recycled row already carries its holder in its tag.
			holder = (ViewHolder) convertView.getTag();
		}

		// A checkable value of "0" wins over check, so an employee already shared always shows the
		// shared icon. Otherwise a check of "1" shows the checked icon, and any other value,
		// including null, shows the unchecked icon.
		if (empInfos.get(position).checkable != null && "0".equals(empInfos.get(position).checkable)) {
			holder.share_sharemanager_listview_iv_check
					.setBackgroundResource(R.drawable.share_sharemanager_checkshared_icon);
		} else {
			if (empInfos.get(position).check != null && "1".equals(empInfos.get(position).check)) {
				holder.share_sharemanager_listview_iv_check
						.setBackgroundResource(R.drawable.share_sharemanager_checkin_icon);
			} else {
				holder.share_sharemanager_listview_iv_check
						.setBackgroundResource(R.drawable.share_sharemanager_checkout_icon);
			}
		}
		
		// The picture view is tagged with the employee id, so the load callback can tell whether
		// the view was reused for another employee before the image arrived.
		final String imgTag = empInfos.get(position).id;
		holder.share_sharemanager_listview_iv_pic.setTag(imgTag);
		// A pic_url of "1" means a face picture exists. The path is base/tenant/id/face/id.jpg,
		// for example base/t1/42/face/42.jpg.
		if (empInfos.get(position).pic_url != null && "1".equals(empInfos.get(position).pic_url)) {
			String images_url = CustomLoginGlobal.getGlobal().getImageUploadUrl(mcontext);
			String tenantid = CustomLoginGlobal.getGlobal().getLoginTenantId(mcontext);
			String userId = empInfos.get(position).id;

			// 路径
			final String path = images_url + "/" + tenantid + "/"
					+ userId + "/" + "face" + "/" + userId + "." + "jpg";
			final ViewHolder holder1 = holder;
			Drawable cachedImage = asyncImageLoader.loadDrawable(path, new ImageCallback() {

                @Override
                public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                	// Results for a view that now holds another id are dropped; a null drawable
                	// falls back to the default picture.
                	if (holder1.share_sharemanager_listview_iv_pic.getTag() != null
							&& holder1.share_sharemanager_listview_iv_pic.getTag().equals(imgTag)) {
                		if (imageDrawable == null) {
                			holder1.share_sharemanager_listview_iv_pic.setImageResource(R.drawable.share_sharemanager_listview_iv_pic_default);
						} else {
							holder1.share_sharemanager_listview_iv_pic
									.setImageDrawable(imageDrawable);
						}
					}
                }
            });
			// A non-null return is shown at once; otherwise setting the image is left to the
			// callback.
			if (cachedImage != null) {
				holder.share_sharemanager_listview_iv_pic
						.setImageDrawable(cachedImage);
			}
		} else {
			// No picture, so the default icon is used.
			holder.share_sharemanager_listview_iv_pic
					.setImageResource(R.drawable.share_sharemanager_listview_iv_pic_default);
		}

		// 根据position获得首字母的位置
		int section = getSectionForPosition(position);

		// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
		if (position == getPositionForSection(section)) {
			// For example, with sortLetters A, A, B, position 2 has section 'B' and
			// getPositionForSection('B') returns 2, so the header shows. Position 1 finds 0, so
			// its header is hidden.
			holder.share_sharemanager_listview_tv_catlog.setVisibility(View.VISIBLE);
			holder.share_sharemanager_listview_tv_catlog.setText(empInfos
					.get(position).sortLetters);
		} else {
			holder.share_sharemanager_listview_tv_catlog.setVisibility(View.GONE);
		}

		holder.share_sharemanager_listview_tv_name.setText(empInfos.get(position).name);

		return convertView;
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ASCⅡ值
	 */
	public int getSectionForPosition(int position) {
		// Returns the char code of the first letter. It throws if sortLetters is null or empty.
		return empInfos.get(position).sortLetters.charAt(0);
	}
	
	/**
	 * 根据分类的首字母的Char ASCⅡ值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// Linear scan returning the first index whose letter matches. Each call costs O(n) per
		// drawn row.
		for (int i = 0; i < getCount(); i++) {
			char firstChar = empInfos.get(i).sortLetters.charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		
		// No match returns -1, which never equals a real position, so no header is shown.
		return -1;
		
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public Object getItem(int position) {
		return empInfos.get(position);
	}

	@Override
	public int getCount() {
		return empInfos.size();
	}
	
	/**
	 * Returns the adapter's own list, so changes to its check flags show on the next getView.
	 */
	public ArrayList<EmpInfo> getList(){return empInfos; }

	/**
	 * Only swaps the reference and does not call notifyDataSetChanged itself.
	 */
	public void setData(ArrayList<EmpInfo> List) {
		empInfos = List;
	}

}
