/*
 * Shows the images listed by PhotoUpUtils.getColumnData in a grid and lets the user pick up to
 * "nums" of them. When the user confirms, it copies or scales the picks into a per-page directory
 * and returns that directory to the caller. onCreate builds the target directory and records its
 * name in a "usepath" file, and setupViews binds PhotoAdapter to the list. The selectId list is
 * shared by the checkbox taps, the preview activity's result and the copy thread. AsyncImageLoader
 * decodes thumbnails on background threads and hands them back through a main-thread Handler into
 * a soft-reference cache keyed by path.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.DrawableUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.PhotoUpUtils;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class CameraAlbumActivity extends Activity implements
		OnItemClickListener, OnClickListener
{
	/**
	 * Starts as the camera data directory plus "/", then onCreate extends it to
	 * "<dir>/<uniqueIdentifier_><viewId>/files/". The copy thread writes into it, and the "dir"
	 * extra returns it.
	 */
	private String rootPath ;
	private int viewId;
	private int pwidth;
	/**
	 * Maximum number of images that can be selected; it is enforced by the checkbox listener and
	 * passed on to the preview.
	 */
	private int nums;
	private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	/**
	 * Image ids of the chosen photos in tap order. onActivityResult replaces the whole list, and
	 * the copy thread reads it while it runs.
	 */
	private ArrayList<String> selectId = new ArrayList<String>();
	private GridView imageGridview;
	private PhotoAdapter photoAdapter;
	private AsyncImageLoader asyncImageLoader;
	private ImageView img_back;
	private ImageView img_confirm;
	private Bitmap mBitmap;
	
	
	private ProgressDialog progressDialog;
	/**
	 * Created while the activity is constructed on the main thread, so its messages run there and
	 * can touch the dialog and finish(); what 1000 only dismisses the dialog.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1000:
				progressDialog.dismiss();
				break;
			case 2000:
				// copying finished: return the target directory to the caller
				progressDialog.dismiss();
				// The result is the same intent that started this activity, with "dir" added to
				// it.
				getIntent().putExtra("dir",rootPath);
				setResult(RESULT_OK, getIntent());
				finish();
				break;
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camera_album);
		
		Bundle b = this.getIntent().getExtras();
		pwidth = b.getInt("pwidth");
		nums = b.getInt("nums");
		
		this.rootPath = EventObj.SYSTEM_DIRECTORY_DATA_CAMERA+"/";
		this.viewId = b.getInt("viewId");
		
		// The marker file holds the subdirectory name, which is the page's uniqueIdentifier_
		// joined directly with viewId. For example, viewId 7 on page "p" gives "p7", and files go
		// to ".../p7/files/".
		String str = this.rootPath + "usepath";
		File f = new File(str);		
		if(!f.exists()){
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		HtmlPage page = Utils.getPageButAlertPage();		
		FileUtil.writeFile(str, page.uniqueIdentifier_+viewId);
		
		// mkdirs creates both the page subdirectory and its "files" folder in one step.
		this.rootPath = this.rootPath + page.uniqueIdentifier_+viewId +"/files/";
		File rootF = new File(this.rootPath);
		if(!rootF.exists()){
			rootF.mkdirs();
		}
		
		setupViews();

	}
	private void setupViews()
	{
		imageGridview = (GridView) findViewById(R.id.gridView);
		// The adapter and the preview intent share this same list object.
		list = PhotoUpUtils.getColumnData(this);
		photoAdapter = new PhotoAdapter(this.getApplicationContext(), list);
		imageGridview.setAdapter(photoAdapter);
		imageGridview.setOnItemClickListener(this);

		img_back = (ImageView) findViewById(R.id.camera_back);
		img_back.setOnClickListener(this);
		img_confirm = (ImageView) findViewById(R.id.camera_confirm);
		img_confirm.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
	{
		String selectImageid=((HashMap<String, String>)photoAdapter.getItem(position)).get("image_id");
		Log.i("selectImageid" + selectImageid);
		Intent intent = new Intent(CameraAlbumActivity.this,CameraPreviewActivity.class);
		Bundle bundle =new Bundle();
		bundle.putString("from", "album");
		intent.putExtra("position", position);
		intent.putExtra("nums", nums);
		// The preview receives the full photo list and the current selection, and hands back the
		// edited selection through onActivityResult.
		intent.putExtra("photolist", list);
		intent.putStringArrayListExtra("selectedList", selectId);
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
		
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Only the grid's current children are visited. Each child is treated as a FrameLayout
		// whose first two children are ImageViews, and a failure on one cell is caught so that the
		// remaining cells are still processed.
		int count = imageGridview.getChildCount();
		FrameLayout v;	 
		for(int i=0; i<count; i++){
			v = (FrameLayout)imageGridview.getChildAt(i);
			try{
				ImageView img = (ImageView)v.getChildAt(0);
				if(img.getDrawable() != null){
					img.getDrawable().setCallback(null);
				}
				img = (ImageView)v.getChildAt(1);
				if(img.getDrawable() != null){
					img.getDrawable().setCallback(null);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(this.mBitmap != null){
			this.mBitmap.recycle();
		}
		this.mBitmap = null;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only RESULT_OK adopts the returned "selectedList" and redraws the check marks; any other
		// result leaves the selection untouched.
		switch (resultCode)
		{
		case RESULT_OK:
			selectId = data.getStringArrayListExtra("selectedList");
			photoAdapter.notifyDataSetChanged();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.camera_back:
			this.finish();
			break;
		case R.id.camera_confirm:
			// With an empty selection the activity finishes without setting a result.
			if(selectId.size()>0){
				// The final false makes the dialog non-cancelable, so it stays up until the copy
				// thread posts 2000.
				progressDialog = ProgressDialog.show(this, "保存中...",  
						"请稍候...", true, false);
				new Thread(){
					@Override
					public void run()
					{						
						// Ids with no path, or whose file no longer exists, are skipped silently.
						for (int i = 0; i < selectId.size(); i++)
						{
							String path = PhotoUpUtils.getPhotoPathById(
									CameraAlbumActivity.this, selectId.get(i));
							if (path == null)
								continue;
							File file = new File(path);
							if (!file.exists())
								continue;			
							
							// The name is a millisecond timestamp, then "_", the last 8 characters
							// of the IMEI, "_ALBUM" and the source extension. substring throws if
							// the IMEI is shorter than 8 characters.
							SimpleDateFormat simpalDataFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
							String tempDate = simpalDataFormat.format(Calendar.getInstance().getTime());
							
							String dir = rootPath;
							String fileName = tempDate +
									"_"+Global.getGlobal().getIMEI().substring(Global.getGlobal().getIMEI().length() - 8) +
									 "_ALBUM"+getExtensionName(path);
							String dpath = dir+fileName;
							
							// A pwidth of 0 copies the file unchanged. Any other value scales the
							// image to that width, and a plain copy is made if scaling reports
							// failure.
							if(pwidth == 0){								
								FileUtil.copyFile(path, dpath);					
							} else {
								boolean is = DrawableUtil.scaleAndSaveBitmapByWidth(path, pwidth, dpath, true);
								if(!is){
									FileUtil.copyFile(path, dpath);
									continue;
								}
							}							
						}		
						Log.i("file copy end");
						// Sent after the loop whatever the number of files actually written, so
						// the caller always gets the directory.
						Message msg = new Message();
						msg.what = 2000;
						handler.sendMessage(msg);
					}
				}.start();
			} else {
				this.finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Its constructor also creates the activity's asyncImageLoader, so the loader exists only once
	 * the adapter has been built.
	 */
	class PhotoAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		private ArrayList<HashMap<String, String>> photolist;

		public PhotoAdapter(Context context,
				ArrayList<HashMap<String, String>> list)
		{
			mInflater = LayoutInflater.from(context);
			photolist = list;
			asyncImageLoader = new AsyncImageLoader();
		}

		@Override
		public int getCount()
		{
			return photolist.size();
		}

		@Override
		public Object getItem(int position)
		{
			return photolist.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.camera_album_item,
						null);
				// This local nums shadows the selection limit only inside this block. Columns are
				// screen width divided by 100dp, and the cell height spreads the width left after
				// 10dp per column. For example, width 720 at density 2 gives 720/200 = 3 columns
				// and (720-60)/3 = 220 px.
				int nums = (int)(Global.screenWidth_/(100*Global.getGlobal().screenDensity_));
				int columnwidth = (int)((Global.screenWidth_ -nums*10*Global.getGlobal().screenDensity_)/nums);
				
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,columnwidth));
				holder.img = (ImageView) convertView
						.findViewById(R.id.photoImageView);
				holder.cBox = (ImageView) convertView
						.findViewById(R.id.photoCheckBox);
				holder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			final String path = photolist.get(position).get("path");
			final String imageId =  photolist.get(position).get("image_id");
			// Tagging the view with its path lets the async callback find it with findViewWithTag.
			// If the view has been recycled to another path by then, no view is found and the
			// loaded image is dropped.
			holder.img.setTag(path);
			 Drawable cacheImage = asyncImageLoader.loadDrawable(
					 path,imageId,
					new ImageCallback()
					{
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl)
						{
							ImageView imageViewByTag = (ImageView) imageGridview
									.findViewWithTag(imageUrl);
							if (imageViewByTag != null)
							{
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					});
			 // Null means a background load has just started, so a placeholder is shown until the
			 // callback arrives.
			 if (cacheImage == null)
			 {
				 holder.img.setImageResource(R.drawable.camera_loading);
			 }
			 else{			 
			 holder.img.setImageDrawable(cacheImage);
			 }
			if (selectId.contains(imageId))
			{
				holder.cBox.setImageResource(R.drawable.photo_album_selected);
			}
			else
			{
				holder.cBox.setImageResource(R.drawable.photo_album_noselect);
			}
			
			// A new listener is attached on every bind, capturing this row's imageId. The limit
			// check uses the activity's nums, so with nums 9 a tap on a tenth photo only shows the
			// toast.
			holder.cBox.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (selectId.contains(imageId))
					{
						selectId.remove(imageId);
					}
					else
					{
						if(selectId.size()>= nums)
						{
							Toast.makeText(CameraAlbumActivity.this, "很抱歉，您最多只可选择" + nums
									+ "张图片。", Toast.LENGTH_LONG).show();
							return;
						}
						selectId.add(imageId);
					}
					notifyDataSetChanged();
				}
			});
			
			return convertView;
		}

		public final class ViewHolder
		{
			public ImageView img;
			public ImageView cBox;
		}

	}

	interface ImageCallback
	{
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	class AsyncImageLoader
	{
		/**
		 * Soft references let the garbage collector clear thumbnails under memory pressure. A
		 * cleared entry counts as a miss and is loaded again.
		 */
		private HashMap<String, SoftReference<Drawable>> imageCache;

		public AsyncImageLoader()
		{
			imageCache = new HashMap<String, SoftReference<Drawable>>();
		}

		public Drawable loadDrawable(final String imageUrl,final String imgID,
				final ImageCallback imageCallback)
		{
			// A cached, uncleared drawable is returned synchronously, and no callback fires.
			if (imageCache.containsKey(imageUrl))
			{
				SoftReference<Drawable> softReference = imageCache
						.get(imageUrl);
				Drawable drawable = softReference.get();
				if (drawable != null)
				{
					return drawable;
				}
			}
			// Built on the calling thread, the main thread when called from getView, so the cache
			// put and the callback run there rather than on the loader thread.
			final Handler handler = new Handler()
			{
				public void handleMessage(Message message)
				{
					imageCache.put(imageUrl, new SoftReference<Drawable>(
							(Drawable) message.obj));
					imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
				}
			};
			// Every miss starts its own thread, so rebinding the same path before the load ends
			// starts another decode.
			new Thread()
			{
				@Override
				public void run()
				{
					Drawable drawable = loadImageFromUrl(imageUrl,imgID);
					Message message = handler.obtainMessage(0, drawable);
					handler.sendMessage(message);
				}
			}.start();
			return null;
		}

		/**
		 * data is the file path and id is the MediaStore image id. Long.parseLong throws if the id
		 * is not numeric.
		 */
		public Drawable loadImageFromUrl(String data,String id)
		{
			BitmapFactory.Options opt = new BitmapFactory.Options();
			Bitmap b = null;
			ContentResolver cr = getContentResolver();  
			
			b = MediaStore.Images.Thumbnails.getThumbnail(cr,Long.parseLong(id),MediaStore.Images.Thumbnails.MICRO_KIND,opt);  
			  
			// no thumbnail available: decode a downsampled copy of the original file
			if (b == null)
			{
				Log.e("加载原图 path=" + data +" id ="+ id);
				FileInputStream fis = null;
				try
				{
					// The first decode reads only the dimensions, PhotoUpUtils.computeSampleSize
					// picks a downsampling factor from them, and the second decode loads the
					// reduced bitmap.
					opt.inJustDecodeBounds = true;  
					BitmapFactory.decodeFile(data, opt);
					opt.inSampleSize = PhotoUpUtils.computeSampleSize(opt, -1, 10000);  
					opt.inJustDecodeBounds = false;  
					fis = new FileInputStream(data);
					b = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, opt);
				}
				catch (Exception e)
				{
				}
				finally
				{
					if (fis != null)
					{
						try
						{
							fis.close();
						}
						catch (IOException e)
						{
						}
					}
				}
			}

			Drawable drawable = null;
			// If both the thumbnail and the file decode fail, b is null, yet a BitmapDrawable is
			// still returned, so the result is never null.
			drawable = new BitmapDrawable(b);
			return drawable;

			
		}
	}
	
	/**
	 * Returns the text from the last dot, including the dot, so "/x/a.png" gives ".png". A null or
	 * empty name, no dot, or a trailing dot gives ".jpg".
	 */
	private String getExtensionName(String filename) {   
        if ((filename != null) && (filename.length() > 0)) {   
            int dot = filename.lastIndexOf('.');   
            if ((dot >-1) && (dot < (filename.length() - 1))) {   
                return filename.substring(dot);   
            }   
        }   
        return ".jpg";   
    }  

}
