/*
 * Lists in-progress downloads from the shared DownLoadInfoManager (selector 0), each row with an
 * icon, a name, progress text, a secondary progress bar and a cancel button. Creating the adapter
 * first calls removeAllDownLoading and removeAllObserver on the manager and clears deleteflag,
 * then registers its own observer. New and finished tasks rebind the whole list, while progress
 * updates patch only the matching visible row: getView tags each row with its transId_ and
 * remembers the parent list, and onUpdateProgress looks the row up by that tag. Cancelling removes
 * the task and calls downloadedClick on the hosting DownLoadManagerActivity.
 */
package com.welmerex.gaea.client.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.html.activity.DownLoadManagerActivity;
import com.welmerex.gaea.client.manager.DownLoadInfo;
import com.welmerex.gaea.client.manager.DownLoadInfoManager;
import com.welmerex.gaea.client.util.Utils;

/**
 * 列表适配器
 */
public class DownLoadingAdapter extends BaseAdapter {
	private View downloadItemView;	//下载中的View
	private MyDataSetObserver mObserver;	//监听器
	private Context mContext;				//上下文
	
	private DownLoadInfoManager downloadManager;	//下载管理器

	/**
	 * 显示下载中的文件信息
	 */
	public DownLoadingAdapter(Context c) {
		mContext = c;
		mObserver = new MyDataSetObserver();
		downloadManager=DownLoadInfoManager.getInstance();
		// These calls run before addObserver, so the observer added below is registered after the
		// manager's observer list has been emptied.
		downloadManager.removeAllDownLoading();
		downloadManager.removeAllObserver();
		downloadManager.deleteflag=false;
		downloadManager.addObserver(mObserver);
	}

	/**
	 * 列表选项长度
	 */
	public int getCount() {
		return downloadManager.getCount(0);
	}

	/**
	 * 根据序号返回相对应的对象
	 */
	public Object getItem(int position) {
		return downloadManager.getItem(0,position);
	}

	/**
	 * 根据选项序号返回选项id
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 按序号显示视图
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.downloading_item, null);
		} else {
			view = convertView;
		}
		
		final DownLoadInfo info=(DownLoadInfo) getItem(position);
		
		// onUpdateProgress matches this tag through findViewWithTag; a recycled row is retagged
		// with the new item's id, so it is not found under the old one.
		view.setTag(info.transId_);
		
		ImageView downloadingFileIcon = (ImageView) view
				.findViewById(R.id.downloading_item_fileicon);
		TextView downloadingFileName = (TextView) view
				.findViewById(R.id.downloading_item_info_filename);
		ProgressBar pb = (ProgressBar) view
				.findViewById(R.id.downloading_item_info_progress_horizontal);
		TextView downloadingFileProgressInfo = (TextView) view
				.findViewById(R.id.downloading_item_info_progress);
		ImageView downloadingCancel = (ImageView) view
				.findViewById(R.id.downloading_item_cancel);
		
		downloadingFileName.setText(info.fileName);
		String appendix=info.fileName.substring(info.fileName.lastIndexOf('.')+1);
		downloadingFileIcon.setImageDrawable(Utils.getDrawableByMimetype(mContext, appendix));
		downloadingFileProgressInfo.setText(info.getProgressInfo());
		// Secondary progress is a percentage, e.g. 250 of 1000 bytes gives 25; a zero totalSize
		// makes the double division Infinity or NaN, which the int cast turns into
		// Integer.MAX_VALUE or 0.
		pb.setSecondaryProgress((int) (info.currentSize * 100.0/ info.totalSize));
		
		// A new listener is set on each bind and captures this position's info, so a recycled row
		// cancels the item it now shows. The cast requires mContext to be a
		// DownLoadManagerActivity.
		downloadingCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DownLoadInfoManager.getInstance()
				.processRemovefileAndTask(info.transId_, true);
				((DownLoadManagerActivity)mContext).downloadedClick();
			}
		});
		
		// The parent list is kept. findViewWithTag searches it and its children, so progress
		// updates reach every shown row.
		downloadItemView=parent;
		return view;
	}


	/**
	 * 监听器
	 *
	 */
	private class MyDataSetObserver implements DownLoadManagerActivity.TaskObserver {

		@Override
		public void onFinishTask() {
			notifyDataSetChanged();
		}

		@Override
		public void onNewTask() {
			notifyDataSetChanged();
		}
		
		/**
		 * 设置下载文件大小
		 */
		@Override
		public void onUpdateProgress(DownLoadInfo task) {
			// Updates the row in place instead of calling notifyDataSetChanged; if no list has
			// been bound yet or the row is not on screen, nothing changes and the next getView
			// shows the new values.
			View v = null;
			if (downloadItemView != null) {
				v = downloadItemView.findViewWithTag(task.transId_);
			}
			if (v != null) {
				TextView downloadingFileProgressInfo = (TextView) v
						.findViewById(R.id.downloading_item_info_progress);
				downloadingFileProgressInfo.setText(task.getProgressInfo());
				ProgressBar pb = (ProgressBar) v
						.findViewById(R.id.downloading_item_info_progress_horizontal);
				pb.setSecondaryProgress((int) (task.currentSize * 100.0/ task.totalSize));
			}
		}

	}

}
