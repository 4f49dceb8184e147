/*
 * Shows a list of photos full screen in a gallery, opened with a list of path/id maps in the
 * launching intent. A background thread builds unloaded ImageMessage entries, then the UI handler
 * installs the adapter and closes the progress dialog. When a selection stays put for 500 ms, the
 * images within one position of it are decoded on a pool of three threads, and loaded bitmaps
 * outside that window are released from ImageManager's static cache. The "from" extra sets the
 * mode: album mode toggles selection up to a limit, camera mode deletes files, and the other modes
 * only view. ImageManager reads the same static mode to decide where to fetch each image.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.http.CustomLoginHttpManager;
import com.welmerex.dailyreport.http.DailyReportHttpManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.PhotoUpUtils;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CustomGallery;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CameraPreviewActivity extends Activity implements AdapterView.OnItemSelectedListener {

	Gallery gallery;
	/**
	 * Replaced as a whole by the loader thread; each entry's isNull flag tells whether its bitmap
	 * is loaded.
	 */
	ArrayList<ImageMessage> imageList=new ArrayList<ImageMessage>();

	private Handler mHandler;

	ImageAdapter imageAdapter;

	/**
	 * 选中的序号
	 */
	private int selectedPosition = -1;

	/**
	 * Index whose neighbourhood was last loaded, and the index a camera-mode delete removes;
	 * starting at -1 means the first settled selection always triggers a load.
	 */
	int showingIndex = -1;
	/**
	 * Latest selected position, written on every selection; the debounce threads compare against
	 * it.
	 */
	private int toShowIndex = 0;

	private ImageView delImage;

	private TextView gallery_total;
	ArrayList<HashMap<String, String>> pathList;

	/**
	 * Set when the deleted photo was the last one in the list; back() then returns "isrefresh".
	 */
	private boolean isDeleteEnd;

	private ImageView backImage;

	private ImageView selectImage;
	private ArrayList<String> selectedList;
	private int nums;
	/**
	 * Static, so ImageManager.getImage sees the value set by the most recently created instance.
	 */
	private static String fromPage;

	private static String EMBED = "embed";

	private static String ALBUM = "album";

	private static String CAMERA = "camera";

	private static String DAILY_MAIN = "daily_main";
	private static String CMCAMERATEXT = "cm_cameratext";

	/**
	 * Values stored in ImageMessage.isNull: ISTRUE means no bitmap has been loaded yet, ISFALSE
	 * means one has.
	 */
	public static String ISFALSE = "ISFALSE";
	public static String ISTRUE = "ISTRUE";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.camera_preview);
		try{
			// Missing extras make this throw; the exception is swallowed and fromPage keeps
			// whatever value it already held.
			fromPage = getIntent().getExtras().getString("from");
		}catch(Exception e){
			
		}
		
		if(ALBUM.equals(fromPage)){
			nums = getIntent().getIntExtra("nums", -1);
			selectedList = getIntent().getStringArrayListExtra("selectedList");
		}
		// Applied only after the adapter is installed; -1 leaves the gallery's default selection.
		selectedPosition = getIntent().getIntExtra("position", -1);
		pathList = (ArrayList<HashMap<String, String>>) getIntent()
				.getSerializableExtra("photolist");
		isDeleteEnd = false;
		setupViews();
		// The progress dialog from onCreateDialog stays up until the handler below dismisses it.
		showDialog(0);
		// Created on the main thread, so handleMessage can touch views after the loader thread
		// posts.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(imageList == null || imageList.size() == 0){
					delImage.setVisibility(View.GONE);
				}
				imageAdapter = new ImageAdapter(CameraPreviewActivity.this);
				gallery.setAdapter(imageAdapter);
				if (selectedPosition >= 0) {
					gallery.setSelection(selectedPosition);
				}
				try{
					// dismissDialog throws IllegalArgumentException when no dialog with this id
					// was shown; that case is ignored.
					dismissDialog(0);
					removeDialog(0);
				}catch(IllegalArgumentException e){
					
				}
			}
		};
		// Only builds placeholders here; no bitmap is decoded until a selection settles.
		new Thread() {
			public void run() {
				imageList = getAllImageMessage();
				mHandler.sendEmptyMessage(0);
			};
		}.start();
	}

	private void setupViews() {
		delImage = (ImageView) findViewById(R.id.delimage);
		if(ALBUM.equals(fromPage)){//此处相册检阅模式时不显示删除按钮
			delImage.setVisibility(View.GONE);
			selectImage = (ImageView)findViewById(R.id.selectimage);
			selectImage.setVisibility(View.VISIBLE);
			selectImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Uses toShowIndex rather than showingIndex, so the toggle acts on the visible
					// item even before the debounce has fired.
					int index = toShowIndex;
					if (imageList == null || index >= imageList.size()) {
						return;
					}
					// 如果包含要加入的值的情况
					if (selectedList.contains(imageList.get(index).id)) {
						selectedList.remove(imageList.get(index).id);
						selectImage.setImageResource(R.drawable.photo_preview_noselect);
					// 如果所选图片超过最大数的情况
					}else if (selectedList.size() >= nums) {
						Toast.makeText(CameraPreviewActivity.this,
								"很抱歉，您最多只可选择" + nums + "张图片。",
								Toast.LENGTH_LONG).show();
						// 正常的情况
					} else {
						selectedList.add(imageList.get(index).id);
						selectImage.setImageResource(R.drawable.photo_preview_selected);
					}
				}
			});
		}else if(CAMERA.equals(fromPage)){//此处相机检阅模式时显示删除按钮
			delImage.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(CameraPreviewActivity.this).setTitle(R.string.tips).
					setCancelable(false).
					setMessage(R.string.res_msg_delete).setIcon(R.drawable.msgbox_ask).
					setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
								@Override
								public void onClick(
										DialogInterface arg0,
										int arg1) {
									// pathList and imageList are removed at the same index, which
									// keeps the two lists aligned.
									if(pathList != null && pathList.size() > showingIndex){
										String path = pathList.get(showingIndex).get("path");
										if (path != null && path.length() > 0) {
											java.io.File file = new File(path);
											if (file.exists()) {
												boolean isSuccess = file
														.delete();
												if (isSuccess) {
													pathList.remove(showingIndex);
													// Releases the cached bitmap before its entry is
													// dropped, while the path is still reachable.
													ImageManager.clearBitmap(imageList.get(showingIndex).getPath());
													imageList.remove(showingIndex);
													// Removing the last photo closes the preview with
													// RESULT_OK.
													if(pathList.size() == 0 ){
														Intent intent = getIntent();
														CameraPreviewActivity.this.setResult(RESULT_OK, intent);
														CameraPreviewActivity.this.finish();
													}else{
														// Decodes the new right-hand neighbour
														// synchronously. Example: with 5 items and index 2
														// deleted, 4 remain and the former index 4 now sits
														// at 3 (showingIndex + 1). The check skips this when
														// the deleted item was last or no right neighbour
														// exists.
														if(showingIndex != imageList.size() && showingIndex != imageList.size()-1){
															ImageMessage mess = imageList.get(showingIndex + 1);
															if (mess != null
																	&& mess.getIsNull()
																			.equals(ISTRUE)) {
																mess.setImage(ImageManager.getImage(imageList.get(showingIndex + 1).getPath()));
																mess.setIsNull(ISFALSE);
															}
														}
														// After removal, showingIndex equals the size only
														// if the removed item was at the end.
														if(showingIndex == imageList.size()){
															isDeleteEnd = true;
														}
														refreshAdapter();
														gallery_total.setText(showingIndex + 1
																+ "/"
																+ imageList.size());														
													}
												}
											}
										}
									}
								}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									
								}
					}).show();
				}
			});
		}else{
			delImage.setVisibility(View.GONE);
		}
		backImage = (ImageView) findViewById(R.id.preview_back);
		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});
		gallery = (CustomGallery) findViewById(R.id.gallery);
		gallery.setOnItemSelectedListener(this);

		gallery_total = (TextView) findViewById(R.id.gallery_total);

	}

	/**
	 * Window is toShowIndex ± 1, clipped to the list. With 10 items, 0 gives 0..1 and 9 gives
	 * 8..9. Loaded bitmaps outside the window are released first. Each index in the window is then
	 * decoded on a new three-thread pool. shutdown lets the queued tasks finish but accepts no
	 * more.
	 */
	public void addImage(int index) {
		int start = toShowIndex - 1;
		int end = toShowIndex + 1;
		if (start < 0)
			start = 0;
		if (end >= imageList.size())
			end = imageList.size() - 1;
		imageList = ImageManager.clearImage(imageList, start, end);
		ExecutorService pool = Executors.newFixedThreadPool(3);
		for (int i = start; i <= end; i++) {
			Thread t1 = new MyThread(i);
			pool.execute(t1);
		}
		pool.shutdown();
	}

	/**
	 * MyThread calls this from pool threads, so the notify is posted to the UI thread.
	 */
	private void refreshAdapter() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				imageAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * A null pathList yields an empty list. Each entry takes its id from "image_id" and its path
	 * from "path", and starts unloaded.
	 */
	public ArrayList<ImageMessage> getAllImageMessage() {
		ArrayList<ImageMessage> imageList = new ArrayList<ImageMessage>();
		for (int i = 0; pathList != null && i < pathList.size(); i++) {
			ImageMessage im = new ImageMessage();
			im.setId(pathList.get(i).get("image_id"));
			im.setPath(pathList.get(i).get("path"));
			im.setIsNull(ISTRUE);
			imageList.add(im);
		}
		return imageList;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog = null;
		switch (id) {
		case 0:
			dialog = new ProgressDialog(this);
			dialog.setMessage("正在扫描中...，请稍候！");
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			break;
		}
		return dialog;
	}

	/**
	 * Milliseconds a selection must stay unchanged before images load.
	 */
	private static final int TIME_OUT_DISPLAY = 500;

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if (position >= 0) {
			toShowIndex = position;
			// Built on the main thread inside the selection callback, so addImage runs on the UI
			// thread.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Reselecting the index that is already showing does not reload it.
					if (showingIndex != toShowIndex) {
						showingIndex = toShowIndex;
						//在加载之前此处进行null处理
						if(imageList != null && toShowIndex < imageList.size())
							addImage(toShowIndex);
					}
				}
			};
			// 停留超过TIME_OUT_DISPLAY毫秒且未再切换时才加载图片
			Thread checkChange = new Thread() {
				public void run() {
					// Captures the index at start. Example: selecting 3 then 4 within 500 ms makes
					// the thread for 3 see toShowIndex 4 and do nothing, while the thread for 4
					// fires.
					int myIndex = toShowIndex;
					try {
						sleep(TIME_OUT_DISPLAY);
						if (myIndex == toShowIndex) {
							handler.sendEmptyMessage(0);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
			checkChange.start();
			// Counter is 1-based: position 0 of 5 shows "1/5".
			gallery_total.setText((position + 1) + "/" + imageList.size());
			//相册检阅模式时指定选中的图标样式
			if(ALBUM.equals(fromPage)){
				if(selectedList.contains(imageList.get(toShowIndex).id)){
					selectImage.setImageResource(R.drawable.photo_preview_selected);
				}else{
					selectImage.setImageResource(R.drawable.photo_preview_noselect);
				}
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees every cached bitmap belonging to this list before the lists are dropped.
		for (int i = 0; i < imageList.size(); i++) {
			try {
				ImageManager.clearBitmap(imageList.get(i).getPath());
			} catch (ArrayIndexOutOfBoundsException e) {
			}
		}
		if(pathList != null){
			pathList.clear();
			pathList = null;
		}
		if(imageList != null){
			imageList.clear();
			imageList = null;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and routed through back(), so the mode-specific result is set before
		// finishing.
		boolean re = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back();
			re = true;
			break;
		default:
			re = super.onKeyDown(keyCode, event);
			break;
		}
		return re;
	}

	/**
	 * If no branch matches, no result is set, so the caller receives RESULT_CANCELED.
	 */
	private void back(){
		if(ALBUM.equals(fromPage)){
			Intent intent = getIntent();
			intent.putStringArrayListExtra("selectedList", selectedList);
			CameraPreviewActivity.this.setResult(RESULT_OK, intent);
		}else if(CAMERA.equals(fromPage) && isDeleteEnd){
			Intent intent = getIntent();
			intent.putExtra("isrefresh", true);
			CameraPreviewActivity.this.setResult(RESULT_OK, intent);
		}
		finish();
	}
	
	// 继承BaseAdapter 实现其抽象方法
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		@Override
		public int getCount() {
			// Guards against imageList being null after onDestroy.
			return imageList != null ? imageList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return imageList != null ? imageList.get(position) : position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) { // if it's not recycled, initialize some
										// attributes
				imageView = new ImageView(mContext);
				imageView.setAdjustViewBounds(true);
				imageView.setLayoutParams(new Gallery.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			} else {
				imageView = (ImageView) convertView;
			}
			// Unloaded entries show a centred loading drawable; loaded ones are scaled to fit.
			if (imageList.get(position).getIsNull().equals(ISTRUE)) {
				imageView.setScaleType(ImageView.ScaleType.CENTER);
				imageView.setImageResource(R.drawable.camera_loading);
			} else {
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setImageBitmap(imageList.get(position).getImage());
			}
			return imageView;
		}
	}

	/**
	 * 图片类
	 */
	class ImageMessage implements Serializable {

		private static final long serialVersionUID = 1L;
		public String id;
		public String path;
		/**
		 * Holds ISTRUE or ISFALSE and is compared with equals, never by reference.
		 */
		public String isNull;
		public Bitmap image;

		public String getIsNull() {
			return isNull;
		}

		public void setIsNull(String i) {
			isNull = i;
		}

		public long getSerialVersionUID() {
			return serialVersionUID;
		}

		public String getId() {
			return id;
		}

		public void setId(String i) {
			id = i;
		}

		public String getPath() {
			return path;
		}

		public void setPath(String i) {
			path = i;
		}

		public Bitmap getImage() {
			return image;
		}

		public void setImage(Bitmap bitmap) {
			image = bitmap;
		}
	}

	/**
	 * 获得图片--根据地址获得SDCARD--保存Bitmap也是在这个方法里--方便统一管理
	 */
	static class ImageManager {
		static int index = 0;
		// 静态共享区,ConcurrentHashMap保证了多线程访问静态变量是的安全性
		public static ConcurrentHashMap<String, Bitmap> imageMap = new ConcurrentHashMap<String, Bitmap>();
		public static String ISFALSE = "ISFALSE";
		public static String ISTRUE = "ISTRUE";

		/**
		 * Decides by the extension after the last dot, ignoring case: "a.JPG" gives "jpg", which
		 * is true. A name without a dot compares the whole name.
		 */
		public static boolean getImageFile(String fName) {
			boolean re;
			/* 取得扩展名 */

			String end = fName.substring(fName.lastIndexOf(".") + 1,
					fName.length()).toLowerCase();

			/* 按扩展名判断是否为图片 */
			if (end.equals("jpg") || end.equals("gif") || end.equals("png")
					|| end.equals("jpeg") || end.equals("bmp")) {
				re = true;
			} else {
				re = false;
			}

			return re;
		}

		/**
		 * The source depends on fromPage. daily_main downloads the URL into IMG_CACHEDIR under its
		 * md5 unless it is already cached. cm_cameratext does the same for http(s) names in the
		 * temp directory and uses local paths as given. Other modes read the path directly. Any
		 * failure returns null.
		 */
		public static Bitmap getImage(String fileName) {
			File file;
			if(DAILY_MAIN.equals(fromPage)){
				String path = EventObj.IMG_CACHEDIR;
				String keyurl = Utils.md5(fileName);
				path = path + keyurl;
				file = new File(path);
				if (!file.exists()) {
					boolean issuccess = DailyReportHttpManager
							.getImageFromUrl(fileName, keyurl, path);
					if (!issuccess) {
						return null;
					}
				}
			}else if(CMCAMERATEXT.equals(fromPage)){
				String desPath = fileName;
				if (fileName.startsWith("http://") || fileName.startsWith("https://")) {
					desPath = EventObj.SYSTEM_DIRECTORY_DATA_TMP + "/"
							+ Utils.md5(fileName);
					File dstFile = new File(desPath);
					if (!dstFile.exists()) {
						boolean issuccess = CustomLoginHttpManager
								.getImageFromUrl(fileName, desPath);
						if (!issuccess) {
							return null;
						}
					}
				}
				file = new File(desPath);
			}else{
				file = new File(fileName);
			}
			Bitmap bitmap = null;
			try {
				bitmap = PhotoUpUtils.getBitmapByPath(file.getAbsolutePath(),Global.screenWidth_,Global.screenHeight_);
				// Cached under the original fileName, not the resolved file, so
				// clearBitmap(getPath()) finds it. A null bitmap would make ConcurrentHashMap.put
				// throw, and the catch turns that into a null result.
				addImage(fileName, bitmap);
			} catch (Exception e) {
				bitmap = null;
			}
			return bitmap;
		}

		// 添加
		public static void addImage(String uri, Bitmap bitmap) {
			imageMap.put(uri.toString(), bitmap);
		}

		// 删除以释放内存
		private static void clearBitmap(String uri) {
			// A recycled bitmap can no longer be drawn, so callers also reset the entry's image
			// and flag.
			if (imageMap.get(uri) != null) {
				System.out.println("remove image:" + uri);
				imageMap.get(uri).recycle();
				imageMap.remove(uri);
			}
		}

		/**
		 * Mutates the list in place and returns it. Only entries outside [start, end] that are
		 * loaded are released and marked unloaded. An out-of-range window skips all work.
		 */
		public static ArrayList<ImageMessage> clearImage(
				ArrayList<ImageMessage> imageList, int start, int end) {
			if (start >= 0 && end < imageList.size()) {
				for (int i = 0; i < start; i++) {
					if (imageList.get(i).getIsNull().equals(ISFALSE)) {
						imageList.get(i).setIsNull(ISTRUE);
						clearBitmap(imageList.get(i).getPath().toString());
						imageList.get(i).setImage(null);
					}
				}
				for (int i = end + 1; i < imageList.size(); i++) {
					if (imageList.get(i).getIsNull().equals(ISFALSE)) {
						imageList.get(i).setIsNull(ISTRUE);
						clearBitmap(imageList.get(i).getPath().toString());
						imageList.get(i).setImage(null);
					}
				}
			}
			return imageList;
		}
	}

	/* 加载指定位置图片的线程 */
	class MyThread extends Thread {
		/**
		 * Used only as a Runnable by the pool. The entry is captured in the constructor on the UI
		 * thread, so run() updates that object even if the list changes later.
		 */
		int index;
		ImageMessage mess;

		public MyThread(int index) {
			this.index = index;
			this.mess = imageList.get(index);
		}

		public void run() {
			if (imageList != null) {
				// 加这句是防止，在联网过程中，如果又快速滑动页面，可以避免由于数组相同下标的的无效刷新问题；
				if (mess != null && mess.getIsNull().equals(ISTRUE)) {
					Bitmap bitmap = ImageManager.getImage(mess.getPath());
					// A failed load keeps the ISTRUE flag, so a later settled selection retries
					// it.
					if (bitmap != null) {
						mess.setImage(bitmap);
						mess.setIsNull(ISFALSE);
					}
				}
				// Refreshes even when the load failed, so the adapter redraws from current state.
				refreshAdapter();
			}
		}
	}
}
