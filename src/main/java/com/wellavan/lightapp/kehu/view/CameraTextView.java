/*
 * Form field that shows a grid of photos drawn from two sources: comma-separated network paths
 * given through setValue, and local image files found in a directory given through setPhotos.
 * setPhotos rebuilds photoPaths with local files first and network entries after, then hands it to
 * the inner adapter, which appends an add-photo placeholder while the field is editable. Tapping
 * the placeholder starts a camera or album activity for a result, and tapping a photo opens a
 * preview. The delete badge drops network entries from memory and deletes local files from disk.
 * getValue and the insertUpload methods scan the directory again to report or queue the local
 * files.
 */
package com.wellavan.lightapp.kehu.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.dailyreport.util.ImageCallback;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.activity.CameraAlbumActivity;
import com.welmerex.gaea.client.html.activity.CameraPreviewActivity;
import com.welmerex.gaea.client.html.activity.ContinueCameraActivity;
import com.welmerex.gaea.client.html.view.FileWrapper;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.upload.dbbase.UploadDbManager;
import com.welmerex.upload.model.UpTaskDetailItem;
import com.welmerex.upload.model.UptaskConfig;
import com.wellavan.lightapp.kehu.model.CMCameraUploadInfo;
import com.wellavan.lightapp.kehu.model.CMConfig;
import com.wellavan.lightapp.kehu.util.CMAsyncImageLoader;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析图片组件
 * 子view功能：
 * 1 多张图片显示在九宫格里
 * 2 包括图片展示，网络拉取图片，网络拉取图片的删除
 * 3 拍照，本地图片的删除
 * 4 子VIEW可控制操作权限
 * 
 * */
public class CameraTextView extends CMCustomView 
{
	private Context mContext;
	private String createtime ;
	private TextView hintTextView ;
	private TextView textView ;
	private MyGridViewAdapter adapter;
	private ArrayList<String> netPhotos = new ArrayList<String>() ; //网络拉取图片的url地址
	private ArrayList<String> photoPaths; //所有显示的图片地址（本地及网络）
	private CustomGridView gridView ;
	private CMAsyncImageLoader asyncImageLoader ;
	private String photoDir ; //拍照后保存的图片文件夹
	private String picUrl; //网络图片路径前缀 picUrl+netPhotos中的图片路径
	private int mMaxPic = 1 ; //最大允许上传图片数量
	private int mPwidth = 1024 ; //压缩图片的宽度
	private boolean allowSelect = false ; //是否允许选择照片（可以从相册选择）
	/**
	 * Sentinel entry in the adapter list that stands for the add-photo cell rather than a picture.
	 */
	private String noImage = "noimage" ;
	SimpleDateFormat sf;
	Calendar mCalendar;
	private boolean isEdit = true ;
	
	public CameraTextView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		this.mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.cm_layout_custview_cameraview, this);
		
		photoPaths = new ArrayList<String>();
		
		asyncImageLoader = new CMAsyncImageLoader(mContext) ;
		
		gridView = (CustomGridView)findViewById(R.id.custview_id_cameraview_grid);
		adapter = new MyGridViewAdapter();
		gridView.setAdapter(adapter);
		
		hintTextView = (TextView)findViewById(R.id.custview_id_cameraview_hinttext);
		textView = (TextView)findViewById(R.id.custview_id_cameraview_label);

		sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
		mCalendar = Calendar.getInstance();
		// Concatenates minute, second and millisecond without padding, e.g. 5 min, 7 s, 42 ms
		// gives "5742"; the result is later parsed with Integer.parseInt for the viewId extra
		// passed to the capture activities.
		createtime = String.format("%s%s%s", String.valueOf(mCalendar.get(Calendar.MINUTE)),String.valueOf(mCalendar.get(Calendar.SECOND)),String.valueOf(mCalendar.get(Calendar.MILLISECOND)));
	}
	
	/**
	 * 传入'，'隔开的图片URL 地址
	 * */
	@Override
	public void setValue(String val) 
	{
		// Replaces the network list rather than merging into it; setPhotos then rebuilds the grid
		// from the current photoDir plus these entries, so picUrl must be set before this call to
		// get full URLs.
		netPhotos = new ArrayList<String>();
		Utils.splitStr(val, ',', netPhotos);
		
		//拼接完整的网络URL
		if (picUrl != null && (picUrl.startsWith("http://") || picUrl.startsWith("https://")))
		{
			for (int i = 0; picUrl != null && i < netPhotos.size(); i++)
			{
				netPhotos.set(i, picUrl + netPhotos.get(i)) ;
			}
		}
		setPhotos(photoDir);
	}
	
	@Override
	public String getValue() 
	{
		StringBuffer sb = new StringBuffer("") ;
		//处理网络图片列表
		for(int i=0; i<netPhotos.size(); i++)
		{
			sb.append((picUrl != null && (picUrl.startsWith("http://") || picUrl.startsWith("https://"))) ? netPhotos.get(i).substring(picUrl.length()) : netPhotos.get(i)) ;
			sb.append(",") ;
		}	
		
		//选择和拍照的图片
		if(photoDir != null){
			File file = new File(photoDir); 
			// All files in the directory are listed here, without the _CAMERA/_ALBUM and extension
			// filter that setPhotos applies.
			File[] files = file.listFiles();
			String userid= CustomLoginGlobal.getGlobal().getLoginUserId(mContext);
			for (int i=0; files != null && i<files.length; i++) 
			{ 
				sb.append("cm/").append(userid).append("/") ;
				sb.append(files[i].getName()) ;
				sb.append(",") ;
			} 
		}
	
		String val = sb.toString() ;
		// Drops the single trailing comma; an empty result stays empty.
		if(val.endsWith(","))
			val = val.substring(0, val.length()-1) ;
		return val;
	}
	
	/**
	 * 设置标签文本
	 * */
	@Override
	public void setLabel(String label)
	{
		textView.setText(label) ;
	}
	
	@Override
	public String getLabel() 
	{
		return textView.getText().toString();
	}
	
	@Override
	public void setEdit(boolean edit) 
	{
		isEdit = edit ;
		// Only disabling changes the display: the hint hides, the placeholder cell goes and
		// getView hides delete badges; enabling again just records the flag until the next setList
		// adds the placeholder back.
		if(!edit)
		{
			textView.setTextColor(Color.rgb(0,0,0)) ;
			hintTextView.setVisibility(GONE) ;
			adapter.removeNoImage() ;  //不可编辑时，删除未添加图片的图片
			adapter.notifyDataSetChanged() ;
		}
	}
	
	@Override
	public boolean getEdit() 
	{
		return isEdit;
	}
	
	@Override
	public void setViewIgnore(boolean viewignore) 
	{
		if(viewignore)
		{
			setVisibility(GONE);
		}
		else
		{
			setVisibility(VISIBLE);
		}
	}
	
	
	public void setMaxPic(int max)
	{
		mMaxPic = max ;
		// Refreshes the hint with zero selected, so it shows the full quota until setList or a
		// delete updates it.
		setHintText(0) ;
	}
	
	public int getMaxPic()
	{
		return mMaxPic ;
	}
	
	public void setPwidth(int pwidth)
	{
		mPwidth = pwidth ;
	}
	
	public int getPwidth()
	{
		return mPwidth ;
	}
	
	public void setAllowSelect(boolean select)
	{
		allowSelect = select ;
	}
	
	public boolean getAllowSelect()
	{
		return allowSelect ;
	}
	
	/**
	 * Same directory scan as getValue, but returns bare file names only, without network entries
	 * or the cm/<user id>/ prefix.
	 */
	public String getPicName()
	{
		StringBuffer sb = new StringBuffer("") ;
		
		if(photoDir != null){
			File file = new File(photoDir); 
			File[] files = file.listFiles();
			for (int i=0; files != null && i<files.length; i++) 
			{ 
				sb.append(files[i].getName()) ;
				sb.append(",") ;
			} 
		}
	
		String val = sb.toString() ;
		if(val.endsWith(","))
			val = val.substring(0, val.length()-1) ;
		return val;
	}
	
	/**
	 * 获取图片总个数
	 * */
	public int getPicSize()
	{
		// Counts network entries plus every file in photoDir, including files that setPhotos
		// filters out of the grid.
		int netphotoSize = netPhotos.size();
		int selectphotoSize = 0 ;
		if(photoDir != null)
		{
			File file = new File(photoDir); 
			File[] files = file.listFiles();
			
			if(files!=null){
				selectphotoSize = files.length ;
			}
		}
		
		return netphotoSize+selectphotoSize;
	}
	
	/**
	 * 弹出选择拍照或相册的对话框
	 * */
	private void cameraClick()
	{
		CharSequence[] items = {"直接拍照获取","从相册中选取"};
		new AlertDialog.Builder(mContext)
				.setTitle("选取照片")
				.setItems(items,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) 
					{
						switch (item) {
						case 0://直接拍照获取
							toStartCamera();
							break;
						case 1://从相册中选取
							toOpenAlbum();
							break;
						}
					}

				}).show();
	}
	
	private void toStartCamera()
	{
		// Without mounted external storage the camera is not started and only a toast is shown.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			String RES_SDCARD_NOTEXIST = StringUtil.getResourceString("res_sdcard_notexist", mContext);
			Toast.makeText(mContext, RES_SDCARD_NOTEXIST , Toast.LENGTH_LONG).show();
		} 
		else 
		{
			Intent intent = new Intent();
			Bundle bundle = new Bundle();//该类用于保存数据，可以传递数据
			bundle.putInt("pwidth", mPwidth);//压缩宽度
			bundle.putInt("viewId", Integer.parseInt(createtime)); //重设压缩照片名称
			ActivityUtil.getMemoryInfo(mContext, true);
			// The context must be an Activity, because the result is requested through it; it
			// arrives in that Activity's onActivityResult under
			// CMConfig.CM_REQUEST_CUSTOMVIEW_CAMERA.
			intent.setClass(mContext, ContinueCameraActivity.class);

			intent.putExtras(bundle);
			((Activity) mContext).startActivityForResult(intent, CMConfig.CM_REQUEST_CUSTOMVIEW_CAMERA);

		}
	}
	
	private void toOpenAlbum(){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();//该类用于保存数据，可以传递数据
		bundle.putInt("pwidth", mPwidth);//压缩宽度
		// Passes the full mMaxPic, not the remaining count, as the selection limit.
		bundle.putInt("nums", mMaxPic);//最多可以选择的照片
		bundle.putInt("viewId", Integer.parseInt(createtime)); //重设压缩照片名称
		// Shares the camera's request code, so both flows return under the same code.
		intent.setClass(mContext,CameraAlbumActivity.class);
	
		intent.putExtras(bundle);
		((Activity) mContext).startActivityForResult(intent, CMConfig.CM_REQUEST_CUSTOMVIEW_CAMERA);
		
	}
	
	public void insertUploadData(CMCameraUploadInfo uploadinfo)
	{
		// With no photo directory there is nothing to queue, and the method returns before
		// touching the upload settings.
		if(photoDir == null)
			return;
		
		File file = new File(photoDir); 
		File[] files = file.listFiles();
		
		// Writes uploadinfo.url into the persisted upload settings before any task is queued.
		UptaskConfig config = UptaskConfig.loadSetting(mContext) ;
		config.url = uploadinfo.url ;
		config.saveSetting(mContext) ;
		
		String params = "";
		// The parameters are the same for every file, so the JSON is built once; if building it
		// fails, params stays an empty string.
		try {
			JSONObject json = new JSONObject();
			json.put("uploadDir", uploadinfo.uploadDir);
			json.put("uploadHandler", uploadinfo.uploadHandler);
			json.put("tenantId", uploadinfo.tenantid);
			json.put("cmId", uploadinfo.cmid);
			json.put("code", uploadinfo.code);
			params = json.toString();
		} catch (JSONException e) {
		}
		// Queues every file in photoDir, with no name or extension filter; taskaddtime formats the
		// Calendar taken in the constructor, so each item carries that same time.
		for (int i=0; files != null && i<files.length; i++) 
		{ 				
			UpTaskDetailItem uptaskitem = new UpTaskDetailItem() ;
			uptaskitem.filename = files[i].getName();
			uptaskitem.filepath = files[i].getAbsolutePath();
			uptaskitem.filesize = files[i].length();
			uptaskitem.taskaddtime = sf.format(mCalendar.getTime());
			uptaskitem.params = params;
			
			UploadDbManager.getInstance(mContext).insertTaskItem(uptaskitem);
			
		}
	}
	
	/**
	 * 同时将文件拷贝到临时目录下，文件名为其缩略图网络地址的md5，用于展示
	 * */
	public void insertUploadDataAndCopy(CMCameraUploadInfo uploadinfo)
	{
		if(photoDir == null)
			return;
		
		File file = new File(photoDir); 
		File[] files = file.listFiles();
		String userid= CustomLoginGlobal.getGlobal().getLoginUserId(mContext);
		String destRoot = EventObj.SYSTEM_DIRECTORY_DATA_TMP + "/";
		
		UptaskConfig config = UptaskConfig.loadSetting(mContext) ;
		config.url = uploadinfo.url ;
		config.saveSetting(mContext) ;

		String params = "";
		try {
			JSONObject json = new JSONObject();
			json.put("uploadDir", uploadinfo.uploadDir);
			json.put("uploadHandler", uploadinfo.uploadHandler);
			json.put("tenantId", uploadinfo.tenantid);
			json.put("cmId", uploadinfo.cmid);
			json.put("code", uploadinfo.code);
			params = json.toString();
		} catch (JSONException e) {

		}
		for (int i=0; files != null && i<files.length; i++) 
		{ 				
			UpTaskDetailItem uptaskitem = new UpTaskDetailItem() ;
			uptaskitem.filename = files[i].getName();
			uptaskitem.filepath = files[i].getAbsolutePath();
			uptaskitem.filesize = files[i].length();
			uptaskitem.taskaddtime = sf.format(mCalendar.getTime());
			uptaskitem.params = params;
			
			UploadDbManager.getInstance(mContext).insertTaskItem(uptaskitem);
			
			
			StringBuffer sb = new StringBuffer();
			sb.append(picUrl);
			sb.append("cm/").append(userid).append("/");
			sb.append(uptaskitem.filename);
			int pos = sb.toString().lastIndexOf('.');
			sb.insert(pos, "_small");
			String destPath = destRoot + Utils.md5(sb.toString());
			FileUtil.copyFile(uptaskitem.filepath, destPath);
			
		}
	}
	
	
	/**设置照片的目录，然后会扫描这个目录，挑选图片设置到组件中
	*/
	public void setPhotos(String dir)
	{
		// The grid list is rebuilt on each call, but photoDir changes only for a non-empty dir, so
		// a null or empty argument keeps the previous directory for getValue and uploads while the
		// grid shows only network photos.
		photoPaths = new ArrayList<String>();
		// 获取照片
		if(dir!=null&&dir.length()>0){
			photoDir = dir ;
	    	File file = new File(dir);
	    	if(file.exists()&&file.isDirectory())
	    	{
	    		File[] files = file.listFiles(new FilenameFilter() 
				{
					@Override
					public boolean accept(File dir, String filename) {
						// Only files whose names contain the _CAMERA or _ALBUM marker are shown.
						return (filename.contains("_CAMERA") 
							|| filename.contains("_ALBUM"));
					}
				});
	    		// A folder that cannot be read (no storage permission) lists as null and shows no photos.
	    		if(files==null) files = new File[0];
	    		FileWrapper[] fileWrappers = new FileWrapper[files.length];
	    		//转成FileWrapper是为了排除file的compareto方法和我们想要的排序方向不一致的问题
				for (int i = 0; i < files.length; i++) {
					fileWrappers[i] = new FileWrapper(files[i]);
				}
				Arrays.sort(fileWrappers);
				for (int i = 0; i < files.length; i++) {
					files[i] = fileWrappers[i].getFile();
				}
				for (int i = 0; i < files.length; i++) {
					String filePath = files[i].getAbsolutePath();
					// The extension test ignores case and checks only the end of the path, e.g.
					// X_CAMERA.JPG is kept but x_ALBUM.jpeg is not.
					if (filePath.toLowerCase().endsWith("jpg")
							|| filePath.toLowerCase().endsWith("png")) {
						photoPaths.add(filePath);
					}
				}
	    	}
    	}
		
    	// Local files come first and network photos after; setList copies the entries into the
    	// adapter's own list, so later edits to photoPaths do not reach the grid by themselves.
    	photoPaths.addAll(netPhotos);
    	adapter.setList(photoPaths);

	}
	
	/**
	 * 设置图片服务器路径
	 */
	public void setPicUrl(String pic_url) {
		this.picUrl = pic_url;
	}
	
	/**
	 * 显示已选和剩余（或超出）照片数量的提示
	 * **/
	private void setHintText(int selectSize)
	{
		// A count above mMaxPic switches to the error text with the excess, e.g. 5 selected with
		// max 3 gives 2 over; otherwise it shows the remainder, e.g. 1 of 3 leaves 2.
		if(selectSize>mMaxPic)
		{
			String hintText = String.format(mContext.getString(R.string.cm_str_customview_camerahint_error),selectSize,selectSize-mMaxPic) ;
			SpannableStringBuilder styleText = new SpannableStringBuilder(hintText) ;
			// The span offsets are fixed character positions: they assume the formatted text puts
			// the selected count at index 3, ends one character after the second number, and has 4
			// characters between the two numbers here and 7 in the normal text, so editing the
			// string resources requires changing these offsets too.
			styleText.setSpan(new ForegroundColorSpan(Color.rgb(255, 178, 65)), 3, 3+String.valueOf(selectSize).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE) ;//已选
			styleText.setSpan(new ForegroundColorSpan(Color.rgb(255, 178, 65)), 3+String.valueOf(selectSize).length()+4, hintText.length()-1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE) ;//超出照片
			hintTextView.setText(styleText);
		}
		else
		{
			String hintText = String.format(mContext.getString(R.string.cm_str_customview_camerahint),selectSize,mMaxPic-selectSize) ;
			SpannableStringBuilder styleText = new SpannableStringBuilder(hintText) ;
			styleText.setSpan(new ForegroundColorSpan(Color.rgb(255, 178, 65)), 3, 3+String.valueOf(selectSize).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE) ;//已选
			styleText.setSpan(new ForegroundColorSpan(Color.rgb(255, 178, 65)), 3+String.valueOf(selectSize).length()+7, hintText.length()-1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE) ;//剩余照片
			hintTextView.setText(styleText);
		}
		
	}
	
	@Override
	public void setMustinput(String mustInput)
	{
		super.setMustinput(mustInput);
		// Unlike getMustinput, this colour check is case-sensitive, and a value other than "1"
		// leaves the colour as it was.
		if("1".equals(mustInput))
			textView.setTextColor(Color.rgb(246,129,33)) ;
	}
	
	/**
	 * Child views of one grid cell, kept as the cell's tag so that recycled cells skip
	 * findViewById.
	 */
	class ViewHolder{
		ImageView picImg ;
		ImageView delImg ;
	}
	
	
	/**
	 * Holds the displayed entries: photo paths or URLs, plus the noImage placeholder at the end
	 * while the field is editable.
	 */
	class MyGridViewAdapter extends BaseAdapter
	{
		private ArrayList<String> mList ;
		
		MyGridViewAdapter()
		{
			mList = new ArrayList<String>() ;
			
			// Starts with only the placeholder, so an empty field shows the add cell before
			// setList runs.
			mList.add(noImage) ;//默认有一张拍照图片
		}
		
		public void removeNoImage()
		{
			// Removes the first placeholder occurrence by value.
			mList.remove(noImage) ;
		}
		
		@Override
		public int getCount() 
		{
			return mList.size() ;
		}

		@Override
		public Object getItem(int position) 
		{
			return mList.get(position) ;
		}

		@Override
		public long getItemId(int position) 
		{
			return position ;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			View view = convertView ;
			ViewHolder viewHolder ;
			if(view==null)
			{
				view = LayoutInflater.from(mContext).inflate(R.layout.cm_layout_custview_cameraview_griditem, null) ;
				
				viewHolder = new ViewHolder() ;
				view.setTag(viewHolder) ;
				
				viewHolder.picImg = (ImageView)view.findViewById(R.id.custview_id_cameraview_img) ;
				viewHolder.delImg = (ImageView)view.findViewById(R.id.custview_id_cameraview_delimg) ;
			}
			else
			{
				viewHolder = (ViewHolder)view.getTag() ;
			}
			
			/**设置缩略图**/
			if(mList.get(position).equals(noImage))
			{
				viewHolder.delImg.setVisibility(GONE) ;
				viewHolder.picImg.setImageResource(R.drawable.cm_custview_camera_add);
			}
			else
			{
				viewHolder.delImg.setVisibility(VISIBLE) ;
				String samllPath = mList.get(position) ;
				// The ImageView is tagged with its position so the asynchronous callback can find
				// it again; if the cell has since been recycled to another position, the lookup
				// finds nothing and the late image is dropped.
				final String tagid = "smalltag"+position ;
				if(samllPath != null && !"".equalsIgnoreCase(samllPath))
				{
					viewHolder.picImg.setTag(tagid) ;
					
					// A cached drawable is returned at once and shown; otherwise the loading image
					// stays until the callback sets the result, or the error image if the drawable
					// is null.
					Drawable cachedImage = asyncImageLoader.loadDrawable(samllPath,
							new ImageCallback() 
							{
								@Override
								public void imageLoaded(Drawable imageDrawable,String imageUrl) 
								{
									ImageView image = (ImageView) gridView.findViewWithTag(tagid);
									if (image != null) 
									{
										if(imageDrawable == null)
										{
											image.setImageResource(R.drawable.cm_custview_camera_geterror) ;
										}
										else
										{
											image.setImageDrawable(imageDrawable);
										}
									}
								}
							});
					if (cachedImage == null)
					{
						//设置缺省图片
						viewHolder.picImg.setImageResource(R.drawable.camera_loading);
					}
					else
					{
						viewHolder.picImg.setImageDrawable(cachedImage) ;
					}
				}
				else
				{
					//缩略图不存在，设置缺省图片
					viewHolder.picImg.setImageResource(R.drawable.cm_custview_camera_geterror) ;
				}
			}
			
			// Applied after the branch above, so a read-only field never shows delete badges, not
			// even on photos.
			if(!isEdit)
			{
				viewHolder.delImg.setVisibility(GONE) ;
			}
			
			///以下是设置点击事件
			viewHolder.picImg.setOnClickListener(
					new OnClickListener() 
					{
						
						@Override
						public void onClick(View v) 
						{
							
								// Reads mList at click time with the position captured when the
								// cell was bound.
								if (mList.get(position).equals(noImage)) 
								{
									String code = "CameraTextView"
											+ getCode();

									// Stores the key "CameraTextView" + field code both in the
									// global camera file name and as this view's tag before
									// capture starts.
									Global.cameraSaveFileName = code;
									setTag(code);

									if (allowSelect) 
									{
										cameraClick();
									} 
									else 
									{
										toStartCamera();
									}
									
								}
								else 
								{
									//查看大图
									File file = null;
									String path = mList.get(position);
									
									file = new File(path);
									// Missing local files are ignored; URLs are passed on without
									// any existence check.
									if (!file.exists() && !path.startsWith("http://") && !path.startsWith("https://")) 
								    {
								    	//本地文件不存在且不是网络图片，不做处理
								    	return;
								    }
									
									//所有除图片选择之外的图片查看都用这 个
									ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
									// The preview list skips the placeholder; image_id keeps each
									// entry's index in mList, and position is the tapped index in
									// mList.
									for(int i=0; i<mList.size(); i++)
									{
										HashMap<String, String> hash = new HashMap<String, String>();
										if (!mList.get(i).equals(noImage)) 
										{
											hash.put("image_id", "" + i);
											hash.put("path", mList.get(i));
											list.add(hash);
										}
									}
									Intent intent = new Intent(mContext, CameraPreviewActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("from", "cm_cameratext");
									
									intent.putExtra("position", position);
									intent.putExtra("photolist", list);
									intent.putExtras(bundle);
									mContext.startActivity(intent);
									
								}
						}
					});
			
			viewHolder.delImg.setOnClickListener(
					new OnClickListener() 
					{
						@Override
						public void onClick(View view) 
						{
						    boolean issuccess = false;   
							String path = mList.get(position);
							
							// Network entries are only dropped from netPhotos, so getValue stops
							// reporting them; no request is made from here.
							if(path.startsWith("http://") || path.startsWith("https://"))
							{
								netPhotos.remove(path) ;
								issuccess = true;
							}
							else
							{
								// A local file leaves the lists only if deletion succeeds or the
								// file is already gone; a failed delete leaves the grid unchanged.
								File file = new File(path);
								if (file.exists()) {

									issuccess = file.delete();
									if (issuccess) {
										/** 从PhotoPaths中移除一个 **/
										photoPaths.remove(path);

									}
								}
								else
								{
									/**已经不存在，直接移除就ok了**/
									photoPaths.remove(path) ;
									issuccess = true;
								}
							}
							
							if(issuccess)
							{
								mList.remove(path);
								
								// Subtracts one for the placeholder cell when computing the
								// selected count.
								setHintText(mList.size()-1) ;
								MyGridViewAdapter.this.notifyDataSetChanged();
							}
						}
					}) ;
				
			return view ;
		}

		public void setList(ArrayList<String> list)
		{
			mList.clear();
			mList.addAll(list);
			
			// The hint counts the list passed in, before the placeholder is appended.
			setHintText(list.size()) ;
			
			if(isEdit)
			{
				mList.add(noImage) ;
			}
			
			notifyDataSetChanged() ;
		}
	}
}
