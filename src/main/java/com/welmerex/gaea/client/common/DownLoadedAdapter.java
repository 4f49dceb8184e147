/*
 * Lists finished downloads from the shared DownLoadInfoManager, reading count and items with
 * selector 1, and shows each entry's file-type icon, name and formatted size. The constructor
 * registers an inner observer with the manager, so new or finished tasks call notifyDataSetChanged
 * and the list rebinds, while progress events do nothing here. getView reuses convertView when
 * given and binds from getItem. getReasonableLabel turns the byte total into a B, KB or MB label.
 */
package com.welmerex.gaea.client.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.html.activity.DownLoadManagerActivity;
import com.welmerex.gaea.client.manager.DownLoadInfo;
import com.welmerex.gaea.client.manager.DownLoadInfoManager;
import com.welmerex.gaea.client.util.Utils;

/**
 * 下载完成（文件）界面的列表适配器
 */
public class DownLoadedAdapter extends BaseAdapter {
	private MyDataSetObserver mObserver;				//下载状态监听器
	private Context mContext;						//上下文
	private DownLoadInfoManager downloadManager;		//下载管理器
	
	/**
	 * 构造函数
	 */
	public DownLoadedAdapter(Context c) {
		mContext = c;
		mObserver = new MyDataSetObserver();
		downloadManager=DownLoadInfoManager.getInstance();
		downloadManager.addObserver(mObserver);
	}

	/**
	 * 选项条数
	 */
	public int getCount() {
		// The selector 1 picks this list; DownLoadingAdapter passes 0 to the same manager.
		return downloadManager.getCount(1);
	}

	/**
	 * 根据序号返回相对应的列表选项
	 */
	public Object getItem(int position) {
		return downloadManager.getItem(1,position);
	}

	/**
	 * 列表选项id
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 列表选项视图
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View view ;
		
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			view = inflater.inflate(R.layout.downloaded_item, null);
		} else {
			view = convertView;
		}
		
		DownLoadInfo info=(DownLoadInfo) getItem(position);
		ImageView downloadedFileIcon = (ImageView) view
				.findViewById(R.id.downloaded_item_fileicon);
		TextView downloadedFileName = (TextView) view
				.findViewById(R.id.downloaded_item_filename);
		TextView downloadedFileSize = (TextView) view
				.findViewById(R.id.downloaded_item_filesize);
		// The text after the last dot picks the icon; a name with no dot gives lastIndexOf -1, so
		// the whole name is used.
		String appendix=info.fileName.substring(info.fileName.lastIndexOf('.')+1);
		
		downloadedFileIcon.setImageDrawable(Utils.getDrawableByMimetype(mContext, appendix));
		downloadedFileName.setText(info.fileName);
		downloadedFileSize.setText(getReasonableLabel(info.totalSize));

		return view;
	}
	
	/**
	 * 格式化字符串
	 */
	public String getReasonableLabel(long size) {
		
		// Below 1000 bytes the raw count is shown, e.g. 999 gives "999 B"; from 1000 up the value
		// is divided by 1024, so 1000 shows as "1.0 KB".
		if (size < 1000) {
			return size + " B";
		}

		float dsize = size / 1024f;
		
		// Example: 1500000 bytes is 1464.8 KB, which is not under 1024, so it is divided again and
		// shows "1.4 MB"; the decimal separator follows the default locale.
		if (dsize < 1024) {
			return String.format("%.1f", dsize) + " KB";
		} else {
			return String.format("%.1f", dsize / 1024) + " MB";
		}
	}
	
	/**
	 * 下载状态监听器
	 *
	 */
	private class MyDataSetObserver implements DownLoadManagerActivity.TaskObserver {

		@Override
		public void onNewTask() {
			notifyDataSetChanged();
		}

		@Override
		public void onUpdateProgress(DownLoadInfo task) {
		}
		
		@Override
		public void onFinishTask() {
			notifyDataSetChanged();
		}
	}

}
