/*
 * Shows download tasks in two stacked lists, one for downloads in progress and one for finished
 * downloads, and two tab images switch which list is visible. Tapping a finished row records its
 * position in childIndex and opens a popup of open, save and delete actions at the last touch
 * point captured by dispatchTouchEvent. The winCover overlay is visible exactly while the popup is
 * up, and clicking it closes both, so every popup action clicks it first. Save starts
 * SelectDirActivity with request code 1001; onActivityResult asks for confirmation and then
 * copyFileToNewFile copies the file at childIndex to the returned path.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.common.DownLoadedAdapter;
import com.welmerex.gaea.client.common.DownLoadingAdapter;
import com.welmerex.gaea.client.manager.DownLoadInfo;
import com.welmerex.gaea.client.manager.DownLoadInfoManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DownLoadManagerActivity extends Activity{
	
	/**
	 * Callback contract for progress, completion and new-task events; this activity does not
	 * implement it itself.
	 */
	public interface TaskObserver{
		public void onUpdateProgress(DownLoadInfo downLoadInfo);
		public void onFinishTask();
		public void onNewTask();
	}
	/**
	 * Position of the last tapped finished row, -1 until a row is tapped; the popup actions and
	 * copyFileToNewFile use it as the index into DownLoadInfoManager.
	 */
	private int childIndex = -1;
	private LayoutInflater mInflater = null;
	private ListView downLoadingList;
	private ListView downLoadedList;
	private ImageView operateDownLoading;
	private ImageView operateDownLoaded;
	/**
	 * Last touch position, overwritten on every dispatched touch event, so it holds the tap that
	 * opened the popup.
	 */
	private int x = -1;
	private int y = -1;
	/**
	 * Overlay shown together with the popup; a click on it hides it and dismisses the popup.
	 */
	private RelativeLayout winCover = null;
	private PopupWindow downloadedItemOperate = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (!Global.getGlobal().supportLandscape) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		this.setContentView(R.layout.download_layout);
        Intent intent = getIntent();
        // A value of "downing", compared without case, forces the in-progress tab even when that
        // list is empty.
        String showDowning = intent.getStringExtra("showdowning");
		mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Built once here and reused for every row tap; only its position and childIndex change.
		setDownLoadedItemOperate();
        winCover = (RelativeLayout) findViewById(R.id.win_cover);
        winCover.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				downloadedItemOperate.dismiss();
			}
        });
        ImageView deskTopTaskBarGoBack = (ImageView) this.findViewById(R.id.desktop_taskbar_goback);
        deskTopTaskBarGoBack.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				DownLoadManagerActivity.this.finish();
			}
        });
        ImageView deskTopTaskBarGoHome = (ImageView) this.findViewById(R.id.desktop_taskbar_gohome);
        deskTopTaskBarGoHome.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
			}        	
        });
        TextView titleText = (TextView) this.findViewById(R.id.desktop_taskbar_text);
        titleText.setText(this.getTitle());
		downLoadingList = (ListView) this.findViewById(R.id.downloading_list);
		downLoadedList = (ListView) this.findViewById(R.id.downloaded_list);
		downLoadingList.setAdapter(new DownLoadingAdapter(this));
		downLoadedList.setAdapter(new DownLoadedAdapter(this));
		DownLoadInfoManager.getInstance().setContext(this);

		operateDownLoading = (ImageView) this.findViewById(R.id.download_operate_downloading);
		operateDownLoaded = (ImageView) this.findViewById(R.id.download_operate_downloaded);
		operateDownLoading.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				downLoadingList.setVisibility(View.VISIBLE);
				downLoadedList.setVisibility(View.GONE);
				operateDownLoading.setImageResource(R.drawable.dlmmgdownloading_s_transmissionview);
				operateDownLoaded.setImageResource(R.drawable.dlmmgdownloaded_transmissionview);
			}
		});
		operateDownLoaded.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				downloadedClick();
			}
		});
		downLoadedList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only acts while the overlay is hidden, so a second tap while the popup is open
				// neither re-shows it nor changes childIndex.
				if(winCover != null && winCover.getVisibility() ==View.GONE){
					winCover.setVisibility(View.VISIBLE);
					// The popup's top-left corner is placed at the touch point recorded in
					// dispatchTouchEvent, relative to the root layout.
					downloadedItemOperate.showAtLocation((View) findViewById(R.id.download_layout), Gravity.LEFT|Gravity.TOP, x, y);
					childIndex = position;
				}
			}
		});
		
		// Starts on the in-progress tab if it has rows or was requested, otherwise on the finished
		// tab; the "_s_" drawables mark the selected tab.
		if(downLoadingList.getAdapter().getCount() > 0 || (showDowning != null && showDowning.equalsIgnoreCase("downing"))){
			this.downLoadingList.setVisibility(View.VISIBLE);
			this.downLoadedList.setVisibility(View.GONE);
			this.operateDownLoading.setImageResource(R.drawable.dlmmgdownloading_s_transmissionview);
			this.operateDownLoaded.setImageResource(R.drawable.dlmmgdownloaded_transmissionview);
		}else{
			this.downLoadingList.setVisibility(View.GONE);
			this.downLoadedList.setVisibility(View.VISIBLE);
			this.operateDownLoading.setImageResource(R.drawable.dlmmgdownloading_transmissionview);
			this.operateDownLoaded.setImageResource(R.drawable.dlmmgdownloaded_s_transmissionview);
		}
	}
	/**
	 * Switches to the finished tab, the same view state as the else branch of onCreate.
	 */
	public void downloadedClick(){
		this.downLoadingList.setVisibility(View.GONE);
		this.downLoadedList.setVisibility(View.VISIBLE);
		this.operateDownLoading.setImageResource(R.drawable.dlmmgdownloading_transmissionview);
		this.operateDownLoaded.setImageResource(R.drawable.dlmmgdownloaded_s_transmissionview);
	}
	private void setDownLoadedItemOperate(){
		View view = mInflater.inflate(R.layout.downloaded_item_operates,null);
		// Popup spans the full screen width; its height comes from Utils.getAnScreenHeightNum.
		downloadedItemOperate = new PopupWindow(view, Global.screenWidth_, Utils.getAnScreenHeightNum(74));
		ImageView operateOpen = (ImageView) view.findViewById(R.id.downloaded_item_operate_open);
		ImageView operateSave = (ImageView) view.findViewById(R.id.downloaded_item_operate_save);
		ImageView operateDelete = (ImageView) view.findViewById(R.id.downloaded_item_operate_delete);
		operateOpen.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Closing the popup through the overlay before acting keeps winCover and the popup
				// in step.
				winCover.performClick();
				DownLoadInfoManager.getInstance().menuOpenFile(childIndex);
			}
		});
		operateSave.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				winCover.performClick();
				Intent intent = new Intent(DownLoadManagerActivity.this,SelectDirActivity.class);
				String filepath = DownLoadInfoManager.getInstance().getFilePath(childIndex);
        		intent.putExtra("filepath", filepath);
        		// The request code 1001 is the one onActivityResult checks.
        		startActivityForResult(intent, 1001);
			}
		});
	    operateDelete.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				winCover.performClick();
				DownLoadInfoManager.getInstance().menuDelTaskAndFile(childIndex);
			}
        });		
	}
	/**
	 * Copies the finished file at childIndex to dstfile and returns false only if the copy throws.
	 * An existing directory receives a file with the same name, an existing other file is deleted
	 * first, a missing path ending in "/" is created as a directory that receives the file, and
	 * any other missing path gets its parent directories created and is used as the file. A null
	 * target or a target equal to the source copies nothing and returns true.
	 */
	private boolean copyFileToNewFile(String dstfile){
		boolean ret = true;
    	if(dstfile != null){			
			String filepath = DownLoadInfoManager.getInstance().getFilePath(childIndex);
			String filename = DownLoadInfoManager.getInstance().getItem(1, childIndex).fileName;
			File srcFile = new File(filepath);
			File dstFile = new File(dstfile);
			if(dstFile.exists()){
				if(dstFile.isDirectory()){
					dstFile = new File( dstfile + "/" + filename);
				}
				else if(!dstFile.getPath().equals(filepath)){
					dstFile.delete();
				}
			}
			else{
				if(dstfile.endsWith("/")){
					dstFile.mkdirs();
					dstFile = new File( dstfile + "/" + filename);
				}
				else{
					String nfile= dstfile.substring(0, dstfile.lastIndexOf("/"));
					File tfile = new File(nfile);
					tfile.mkdirs();
				}
			}
			try {
				// Skipped when the target is the source itself, since opening the output stream
				// would empty the file before it is read.
				if(!dstFile.getPath().equals(filepath)){
					dstFile.createNewFile();
					FileInputStream fis = new FileInputStream(srcFile);
					try {
						FileOutputStream fos = new FileOutputStream(dstFile);
						try {
							copy(fis, fos);
						} finally {
							fos.close();
						}
					} finally {
						fis.close();
					}
				}
				
			} catch (Exception e) {
				ret = false;
			}			
		}
		
    	return ret;
    	
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		if (resultCode == Activity.RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			if (requestCode==1001){
				// This extra is the target path handed to copyFileToNewFile; it is also shown in
				// the confirmation text.
				final String filename = data.getStringExtra("filename");
				String info = getResources().getString(R.string.filesaveinfo);
				info += filename + "?";
				new AlertDialog.Builder(this)
				.setTitle(R.string.tips)
				.setMessage(info)
				.setIcon(R.drawable.msgbox_ask)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
			    		// The copy runs synchronously inside the dialog click, and a toast reports
			    		// success or failure.
			    		boolean ret = copyFileToNewFile(filename);
			    		String info = getResources().getString(R.string.filecopysucc);
			    		if (!ret){
			    			info = getResources().getString(R.string.filecopyfail);
			    		}
						Toast.makeText(DownLoadManagerActivity.this, info, Toast.LENGTH_SHORT).show();
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
       		
			}
			
		}
	}
	/**
	 * Moves data in 4096-byte chunks until read returns -1, writing only the ln bytes actually
	 * read, so the last partial chunk is not padded. Neither stream is closed here; the caller
	 * closes them.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException { 
		byte[] buffer = new byte[4096];
		int ln; 
		while ((ln = in.read(buffer)) != -1) { 
			out.write(buffer, 0, ln);
		} 
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open popup through the overlay and finishes the activity only when
		// no popup is shown.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(winCover!= null && winCover.getVisibility() != View.GONE)
				winCover.performClick();
			else
				finish();
		}
		return false;
	}
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Recorded before dispatch, so the item click handler that this same event triggers
		// already sees its coordinates.
		x = (int)ev.getX();
		y = (int)ev.getY();
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// When exactly one task is in progress, processRemovefileAndTask is called for its
		// transId_ with false; with zero or several tasks nothing happens.
		if(DownLoadInfoManager.getInstance().downLoading.size() == 1)
			DownLoadInfoManager.getInstance().processRemovefileAndTask(DownLoadInfoManager.getInstance().downLoading.get(0).transId_, false);
	}
}
