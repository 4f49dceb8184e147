/*
 * Shows selected employees as rows with a name and a picture. The picture is never fetched from
 * the network here. It is read inside getView from a local cache file, if one exists, whose name
 * is the md5 of the thumbnail URL, under EventObj.SYSTEM_DIRECTORY_DATA_TMP. Rows without a cached
 * file keep the default picture.
 */
package com.wellavan.lightapp.kehu.share.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.util.Utils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class ShareManagerSelectListAdapter extends BaseAdapter {

	private ArrayList<EmpInfo> empInfos;
	private Context mcontext;

	/**
	 * Held in each row's tag so recycled rows reuse their looked-up views.
	 */
	final class ViewHolder {
		TextView share_sharemanager_selectlistview_tv;
		ImageView share_sharemanager_selectlistview_iv;
	}

	public ShareManagerSelectListAdapter(Context context,
			ArrayList<EmpInfo> List) {
		this.mcontext = context;
		empInfos = List;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.share_sharemanager_selectlistview_item, null);

			holder = new ViewHolder();
			convertView.setTag(holder);

			holder.share_sharemanager_selectlistview_tv = (TextView) convertView
					.findViewById(R.id.share_sharemanager_selectlistview_tv);
			holder.share_sharemanager_selectlistview_iv = (ImageView) convertView
					.findViewById(R.id.share_sharemanager_selectlistview_iv);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.share_sharemanager_selectlistview_tv
				.setText(empInfos.get(position).name);

		String imgTag = empInfos.get(position).id;
		holder.share_sharemanager_selectlistview_iv.setTag(imgTag);
		// The default is set first, so a reused row never keeps the previous employee's picture,
		// and a missing cache file leaves the default showing.
		holder.share_sharemanager_selectlistview_iv
				.setImageResource(R.drawable.share_sharemanager_listview_iv_pic_default);
		if (empInfos.get(position).pic_url != null && "1".equals(empInfos.get(position).pic_url)) {
			String images_url = CustomLoginGlobal.getGlobal().getImageUploadUrl(mcontext);
			String tenantid = CustomLoginGlobal.getGlobal().getLoginTenantId(mcontext);
			String userId = empInfos.get(position).id;

			// 路径
			String path = images_url + "/" + tenantid + "/"
					+ userId + "/" + "face" + "/" + userId + "." + "jpg";
			// Only http or https paths have a cached thumbnail to look up.
			if (path.startsWith("http://") || path.startsWith("https://")) {
				// 读取本地缓存的缩略图
				int i = path.lastIndexOf('.');
				StringBuffer sb = new StringBuffer(path);
				sb.insert(i, "_small");
				String url = sb.toString();
				// The cache file name is the md5 of that thumbnail URL, not of the full-size URL.
				String desPath = EventObj.SYSTEM_DIRECTORY_DATA_TMP + "/" + Utils.md5(url);
				try {
					FileInputStream f = new FileInputStream(desPath);
					BitmapFactory.Options options = new BitmapFactory.Options();
					BufferedInputStream bis = new BufferedInputStream(f);
					Bitmap bm = BitmapFactory
							.decodeStream(bis, null, null);
					holder.share_sharemanager_selectlistview_iv
							.setImageBitmap(bm);
					bis.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}

		return convertView;
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id.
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
	 * Returns the adapter's own list, not a copy.
	 */
	public ArrayList<EmpInfo> getList() {
		return empInfos;
	}

	/**
	 * Only swaps the reference; no change notification is sent here.
	 */
	public void setData(ArrayList<EmpInfo> List) {
		empInfos = List;
	}

}
