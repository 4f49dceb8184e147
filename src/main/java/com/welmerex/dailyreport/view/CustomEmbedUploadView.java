/*
 * Shows photos found in one directory as a horizontal strip with a count line under it, decoding
 * the thumbnails off the UI thread. setPhotos gathers the camera and album image paths into
 * photoPaths, clears the adapter and starts an AsyncTask that publishes one LoadedImage per path
 * in order. The adapter's photos list must stay index-aligned with photoPaths: a click opens the
 * preview at that index, and the delete button removes the file and the entries at the same index
 * from both lists. Visibility and the count text follow photoPaths through notifyDataChange.
 */
package com.welmerex.dailyreport.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.html.activity.CameraPreviewActivity;
import com.welmerex.gaea.client.html.view.FileWrapper;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.PhotoUpUtils;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CustomGallery;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 图片上传时，resume的 图片浏览对话框
 */
public class CustomEmbedUploadView extends FrameLayout {

	/** 显示选取几张的字样 */
	private TextView infoText;

	/** 浏览图片对话框 */
	private Gallery gallery;

	/** 地址 */
	private ArrayList<String> photoPaths = new ArrayList<String>();

	/** 画廊图片数据适配器 */
	private ImageAdapter imageAdapter;

	/** 图片资源路径 */
	private String rootPath;

	private Context context_;
	private int maxsize;// 最大图片数量
	int showingIndex = -1;
	/** The running photo load; setPhotos cancels it before starting the next. */
	private AsyncLoadedImage loadTask;

	public CustomEmbedUploadView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context_ = context;

		// maxsize caps the count shown in the info text; it does not stop extra photos from being
		// listed.
		maxsize = 9;
		// photoPaths is always empty at construction, so the view starts hidden until setPhotos
		// finds photos.
		if (photoPaths == null || photoPaths.size() == 0) {
			this.setVisibility(View.GONE);
		}

		//画廊
		gallery = new CustomGallery(context);
		LayoutParams layoutParams = new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// The bottom margin leaves room below the strip for the count text anchored to the bottom.
		layoutParams.setMargins(0, 0, 0, Utils.getAnScreenHeightNum(25));
		gallery.setLayoutParams(layoutParams);
		imageAdapter = new ImageAdapter(context);
		gallery.setSpacing(3);
		gallery.setAdapter(imageAdapter);

		
		//点击画廊时打开幻灯片
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				File file = new File(photoPaths.get(position));
				// The full path list goes to the preview with the clicked position, so the preview
				// can page through every photo, not only the clicked one.
				if (file.exists()) {
					//大图片要用list
					ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

					for (int i = 0; i < photoPaths.size(); i++) {
						HashMap<String, String> hash = new HashMap<String, String>();
						hash.put("image_id", "" + i);
						hash.put("path", photoPaths.get(i));
						list.add(hash);
					}

					Intent intent = new Intent(context_, CameraPreviewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("from", "embed");
					intent.putExtra("position", position);
					intent.putExtra("photolist", list);
					intent.putExtras(bundle);
					context_.startActivity(intent);
				}
			}
		});

		infoText = new TextView(context);
		FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
		textParams.bottomMargin = Utils.getAnScreenHeightNum(5);
		infoText.setLayoutParams(textParams);
		
		
		
		addView(gallery);
		addView(infoText);

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
			return super.dispatchTouchEvent(ev);
	}

	public void setVisable(boolean isShow) {
		if (isShow) {//需要显示
			this.setVisibility(View.VISIBLE);

			// With 11 photos the text reports 2 over the limit; with 4 it reports 5 still allowed.
			if (photoPaths.size() > maxsize) {
				infoText.setText("已选取" + photoPaths.size() + "张，超出"
						+ (photoPaths.size() - maxsize) + "张");
			} else {
				infoText.setText("已选取" + photoPaths.size() + "张，还可选取"
						+ (maxsize - photoPaths.size()) + "张");
			}

		} else {
			this.setVisibility(View.GONE);
		}
	}

	/**
	 * 设定图片源
	 * 
	 * @param path
	 */
	public void setPhotos(String path) {

		showingIndex = -1;
		rootPath = path;

		File file = new File(path);
		photoPaths = new ArrayList<String>();

		// Clearing the adapter while photoPaths is still empty hides the view before the new
		// directory is read.
		imageAdapter.clearPhoto();
		notifyDataChange();

		if (file.exists() && file.isDirectory()) {
			// Only names containing _CAMERA or _ALBUM are taken; the extension check below then
			// keeps those ending in jpg or png, ignoring case.
			File[] files = file.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					return (filename.contains("_CAMERA")
							|| filename.contains("_ALBUM"));
				}
			});
			// A folder that cannot be read (no storage permission) lists as null and shows no photos.
			if (files == null) {
				files = new File[0];
			}

			FileWrapper[] fileWrappers = new FileWrapper[files.length];

			// 作排序
			for (int i = 0; i < files.length; i++) {
				fileWrappers[i] = new FileWrapper(files[i]);
			}
			// Files are ordered by FileWrapper's natural ordering, and that order becomes the
			// gallery order and the publish order of thumbnails.
			Arrays.sort(fileWrappers);

			// 放到File
			for (int i = 0; i < files.length; i++) {
				files[i] = fileWrappers[i].getFile();
			}

			for (int i = 0; i < files.length; i++) {
				String filePath = files[i].getAbsolutePath();
				if (filePath.toLowerCase().endsWith("jpg")
						|| filePath.toLowerCase().endsWith("png")
						) {
					photoPaths.add(filePath);
				}
			}
		}
		// Decoding runs off the UI thread. With no matching directory the list is empty and the
		// task publishes nothing. A load still running for the earlier photos is cancelled.
		if (loadTask != null) {
			loadTask.cancel(false);
		}
		loadTask = new AsyncLoadedImage();
		loadTask.execute();

	}

	/**
	 * 添加图片作为异步任务
	 * 
	 * @param value
	 */
	private void addImage(LoadedImage... value) {
		for (LoadedImage image : value) {
			imageAdapter.addPhoto(image);
			// Each added image refreshes visibility and the gallery, so thumbnails appear one at a
			// time as they decode.
			this.notifyDataChange();
		}
	}

	/**
	 * 刷新显示状态和画廊数据
	 */
	private void notifyDataChange() {

		// Visibility depends on photoPaths, not on decoded thumbnails, so the view can show before
		// all images arrive.
		if (photoPaths != null && photoPaths.size() > 0) {
			setVisable(true);
		} else {
			setVisable(false);
		}
		imageAdapter.notifyDataSetChanged();
	}

	class AsyncLoadedImage extends AsyncTask<Object, LoadedImage, Object> {

		/** The paths as set when the load started; setPhotos and delete change photoPaths. */
		private ArrayList<String> paths = new ArrayList<String>(photoPaths);

		@Override
		protected Object doInBackground(Object... params) {

			if (paths.size() > 0) {
				for (int i = 0; i < paths.size() && !isCancelled(); i++) {
					Bitmap bitmap = null;
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// The first pass reads only the image size, which PhotoUpUtils uses to choose
					// inSampleSize before the real decode.
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(paths.get(i), opts);

					opts.inSampleSize = PhotoUpUtils.computeSampleSize(opts,
							-1, 10000);
					opts.inJustDecodeBounds = false;
					try {
						bitmap = BitmapFactory.decodeFile(paths.get(i),
								opts);
					} catch (OutOfMemoryError err) {
						//内存溢出，则重新处理bitmap
						try {
							// On OutOfMemoryError the sample size grows by 2 (for example 2
							// becomes 4). If the retry also fails, the error is only logged and the
							// path gets an empty thumbnail.
							opts.inSampleSize = opts.inSampleSize + 2;
							bitmap = BitmapFactory.decodeFile(paths.get(i),
									opts);
						} catch (OutOfMemoryError e) {
							Log.e("内存溢出!");
						}

					}

					// Published even when decoding failed, so gallery positions keep matching
					// photoPaths.
					publishProgress(new LoadedImage(bitmap));

				}

			}

			return null;

		}

		@Override
		public void onProgressUpdate(LoadedImage... value) {
			// This runs on the UI thread, so the adapter list is changed only there. A cancelled
			// load's images belong to photos set earlier.
			if (!isCancelled()) {
				CustomEmbedUploadView.this.addImage(value);
			}
		}

		@Override
		protected void onPostExecute(Object result) {

		}

	}

	public class ImageAdapter extends BaseAdapter {
		private Context mContext;// 声明变量
		private LayoutInflater mInflater;// 声明Inflater
		private ArrayList<LoadedImage> photos = new ArrayList<LoadedImage>();// 声明一个arrayList

		public ImageAdapter(Context c) {
			mContext = c;// 给变量赋值
			mInflater = LayoutInflater.from(c);// 实现inflater
		}

		public void clearPhoto() {
			photos.clear();
		}

		public void addPhoto(LoadedImage photo) {
			photos.add(photo);
		}

		public void removePhoto(int index) {
			if (photos.size() > 0) {
				photos.remove(index);
			}
		}

		@Override
		public int getCount() {
			// The count is the decoded thumbnails, which can trail photoPaths while the load runs.
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		//用R.layout.embedupload_item渲染每张图片的视图
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();

                convertView = mInflater.inflate(R.layout.embedupload_item,
						null);

				//每屏显示三张图片
				convertView.setLayoutParams(new Gallery.LayoutParams(
						(Global.screenWidth_ - Utils.getAnScreenWidthNum(20)) / 3,
						LayoutParams.MATCH_PARENT));

				//imageview
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.embedImageView);

				//delete imageview
				holder.delImgView = (ImageView) convertView
						.findViewById(R.id.embedDeleteView);
				holder.delImgView.setImageResource(R.drawable.camera_delete);

				holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The bitmap may be null when both decode attempts failed, leaving the image view
			// empty.
			holder.imageView.setImageBitmap(photos.get(position).getBitmap());

			holder.delImgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					File file = new File(photoPaths.get(position));
					if (file.exists()) {
						boolean isSuccess = false;
						isSuccess = file.delete();
						// Both lists lose the same index only after the file is actually deleted,
						// so they stay aligned; a failed delete changes nothing.
						if (isSuccess) {
							photoPaths.remove(position);
							photos.remove(position);
							notifyDataChange();
						}
					}

				}

			});

			return convertView;
		}

		public final class ViewHolder {
			public ImageView imageView;
			public ImageView delImgView;// 删除Imageview
		}
	}

	/**
	 * Holds one decoded thumbnail, possibly null, published from the background task.
	 */
	private static class LoadedImage {
		LoadedImage(Bitmap bitmap) {
			mBitmap = bitmap;
		}

		public Bitmap getBitmap() {
			return mBitmap;
		}

		private Bitmap mBitmap;

	}

}
