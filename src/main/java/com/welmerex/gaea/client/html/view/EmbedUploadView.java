/*
 * Shows an HTML element as an embedded photo strip: a horizontal gallery of thumbnails for the JPG
 * and PNG files found in one folder, each with a delete button, plus a line counting them against
 * an upload limit. Element attributes set the capture width, the limit, how many thumbnails fit
 * across, and whether a camera-or-album chooser appears first. checkPhotos starts a camera or
 * album activity for a result, using viewId as the request code. setPhotos rescans the folder,
 * resets the adapter, and starts a background task that decodes scaled bitmaps and hands them one
 * at a time to the adapter on the UI thread. photoPaths and the adapter's bitmap list are
 * index-aligned, so clicks and deletes depend on both changing together.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.html.activity.CameraAlbumActivity;
import com.welmerex.gaea.client.html.activity.CameraPreviewActivity;
import com.welmerex.gaea.client.html.activity.ContinueCameraActivity;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.PhotoUpUtils;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CustomGallery;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class EmbedUploadView extends View{
	
	/**
	 * Absolute paths in sorted order. Entry i matches the adapter's bitmap i once it has loaded,
	 * and gallery clicks and deletes look paths up by that shared position.
	 */
	private ArrayList<String> photoPaths = new ArrayList<String>();
	private String id_;
	private String name_;
	private int pwidth;
	/**
	 * The folder last passed to setPhotos. It is empty until then, and getRootPath returns "" for
	 * that case.
	 */
	private String rootPath = "";
	private boolean isShowDialog;//是否需要拍照或相册选择弹框
	private int maxsize;//上传图片数量上限值
	private ImageAdapter imageAdapter;
	/**
	 * The one decode task in flight. Each setPhotos cancels it and replaces it.
	 */
	private AsyncLoadedImage loadTask;
	private MyEmbedUploadView myPhotoview;
	public Object callBackFun_ = null;
	/**
	 * Number of thumbnails across the gallery. Each item is size.width_/showsize pixels wide, so
	 * the value must be above zero.
	 */
	private int showsize;
	int showingIndex=-1;
	
	public EmbedUploadView(Element pElem) {
		super(pElem);
		setPropertiesFromAttributes();
	}
	
	/**
	 * Runs once, at construction. camerawidth accepts a bare number or a "px" suffix: "640px"
	 * becomes "640" and then 640, and text that cannot be parsed gives 0. Defaults are no chooser
	 * dialog, a limit of 10 and 3 thumbnails across.
	 */
	private void setPropertiesFromAttributes() {
		int cssDefaultW;
		AttributeSet attrs=getAttributes();
		id_=attrs.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ID), "");
		name_=attrs.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), "");
		String wstr=attrs.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_CAMERAWIDTH), "0");
		if(wstr.endsWith("px"))
			wstr=wstr.substring(0,wstr.length()-2);
		cssDefaultW=Utils.parseToInt(wstr,0);
		pwidth=cssDefaultW;
		isShowDialog = attrs.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_SHOWDIALOG), false);
		maxsize = attrs.getAttribute_Int(HtmlConst.attrIdToName(HtmlConst.ATTR_MAXSIZE), 10);
		showsize = attrs.getAttribute_Int(HtmlConst.attrIdToName(HtmlConst.ATTR_SHOWSIZE), 3);
	}

	/**
	 * Axis 1 gives the height and axis 0 the width; any other axis returns 0. Each result is also
	 * stored in size, which the thumbnail widths and the decode target read later. For width, a
	 * CSS width of 1200 on a 1080-pixel screen is capped to 1080, and no CSS width also gives
	 * 1080.
	 */
	public int getPreferredSpan(int axis, Context context){
    	int span = 0;
        switch (axis) {
        case 1:        	
        	int cssDefaultH = cssTable_.getStyleHeight(0);
    		if(cssDefaultH > 0)
    			size.height_ = cssDefaultH;
    		else			
    			size.height_ = Utils.getScreenHeightNum(80);	
    		span = size.height_;
        	break;
        	
        case 0:
        	int cssDefaultW = cssTable_.getStyleWidth(Global.screenWidth_);
    		if(cssDefaultW > 0){
    			if(cssDefaultW > Global.screenWidth_)
        			size.width_ = Global.screenWidth_;
        		else
        			size.width_ = cssDefaultW;
        	}else				
				size.width_ = Global.screenWidth_;
    		
    		span = size.width_;
    		break;
        }
        return span;
	}
	
	/**
	 * Builds the view once and returns the cached instance until release clears it. A background
	 * name starting with "sys" (trimmed, case ignored) is resolved through Utils.getUrlImgPath and
	 * any other name through getUrlPath. If no drawable loads, the CSS background colour is used,
	 * defaulting to 0xffdadada.
	 */
	public android.view.View getView(Context context) { 
		
		if(myPhotoview!=null)
			return myPhotoview;
		
		myPhotoview = new MyEmbedUploadView(context);
		myPhotoview.setId(viewId);
		myPhotoview.setTag("embedupload");
		String backgrountImage = this.cssTable_.getBackgroundImage();

		Drawable d = null;
		if(backgrountImage!=null&&backgrountImage.length()>0)
		{
			String urlPath;
			if(backgrountImage.trim().toLowerCase().startsWith("sys")){
				urlPath = Utils.getUrlImgPath(backgrountImage);
			}else{
				urlPath = getUrlPath(backgrountImage);
			}
			d = FileUtil.getDrawable(urlPath, context);
		}
		if(d!=null)
		{
			myPhotoview.setBackgroundDrawable(d);
		}else
		{
			int cacolor = this.cssTable_.getBackgroundColor(0xffdadada);
			myPhotoview.setBackgroundColor(cacolor);
		}	
		
		return myPhotoview;
	}
	
	/**
	 * Stacks the gallery, a placeholder picture and the count text in one FrameLayout. The
	 * placeholder stands in when there are no photos.
	 */
	public class MyEmbedUploadView extends FrameLayout {
		private Gallery gallery;
		private ImageView noImageView;
		private TextView infoText;
		private Context context_;
		public MyEmbedUploadView(Context context) { 
			super(context);
			context_ = context;
			noImageView = new ImageView(context); 
			noImageView.setImageResource(R.drawable.photo_big_nopicture);
			noImageView.setVisibility(android.view.View.GONE);
			if(photoPaths==null | photoPaths.size()==0){
				noImageView.setVisibility(android.view.View.VISIBLE);
			}
			
			gallery = new CustomGallery(context); 
	        FrameLayout.LayoutParams layoutParams= new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	        // The bottom margin leaves room for the count text, which is anchored to the bottom
	        // edge.
	        layoutParams.setMargins(0, 0, 0, Utils.getAnScreenHeightNum(25));
	        gallery.setLayoutParams(layoutParams); 
	        // Assigns the outer adapter field. addImage and notifyDataChange use it, so it must
	        // exist before setPhotos runs.
	        imageAdapter = new ImageAdapter(context); 
	        gallery.setSpacing(3);
	        gallery.setAdapter(imageAdapter); 

	        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> arg0, android.view.View arg1,
						int position, long arg3) {
					// Position indexes photoPaths, which relies on the alignment. The preview gets
					// every path as a map of "image_id" (the index as text) and "path", plus the
					// clicked position. If the file is gone, the click does nothing.
					File file = new File(photoPaths.get(position));
					if(file.exists()){
						ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
						for(int i=0;i<photoPaths.size();i++){
							HashMap<String, String> hash = new HashMap<String, String>();
							hash.put("image_id", "" + i);
							hash.put("path", photoPaths.get(i));
							list.add(hash);
						}
						
						Intent intent = new Intent(context_,CameraPreviewActivity.class);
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
	        FrameLayout.LayoutParams textParams= new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT); 
	        textParams.gravity= Gravity.BOTTOM | Gravity.CENTER;
	        textParams.bottomMargin=Utils.getAnScreenHeightNum(5);
	        infoText.setLayoutParams(textParams); 
	        addView(gallery); 
	        addView(noImageView); 
	        addView(infoText); 
		} 
		
		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			return super.dispatchTouchEvent(ev);
		}

		/**
		 * True hides the placeholder and writes the count. With a limit of 10, 12 photos give
		 * "已选取12张，超出2张" and 4 photos give "已选取4张，还可选取6张". False shows the placeholder and clears
		 * the text.
		 */
		public void setVisable(boolean b){
			if(b){
				noImageView.setVisibility(android.view.View.GONE);
				if(photoPaths.size()>maxsize){
					infoText.setText("已选取"+photoPaths.size()+"张，超出"+ (photoPaths.size()-maxsize)+"张");
				}else{
					infoText.setText("已选取"+photoPaths.size()+"张，还可选取"+(maxsize-photoPaths.size())+"张");
				}
				
			}else{
				noImageView.setVisibility(android.view.View.VISIBLE);
				infoText.setText("");
			}
		}
		
		/**
		 * Clears the list and adapter and refreshes before scanning, so a missing folder leaves an
		 * empty strip with the placeholder showing. A file is kept only if its name contains
		 * "_CAMERA" or "_ALBUM" and its path ends in jpg or png, ignoring case.
		 */
		public void setPhotos(String rootpath){
			showingIndex=-1;
			rootPath = rootpath;
			File f = new File(rootpath);
			// A new list replaces the old one rather than clearing it, so a list that an earlier
			// getFilePaths caller holds keeps its old entries.
			photoPaths=new ArrayList<String>();
	    	imageAdapter.clearPhoto();
	    	notifyDataChange();
			if(f.exists() && f.isDirectory()){
	    		File[] files = f.listFiles(new FilenameFilter() {
	    			public boolean accept(File dir, String name) {
	    				return (name.contains("_CAMERA") || name.contains("_ALBUM"));
	    			}
	    		});
	    		// A folder that cannot be read (no storage permission) lists as null and shows no photos.
	    		if(files==null) files = new File[0];
	    		// Sorting goes through FileWrapper, so its compareTo decides the order in which
	    		// the thumbnails appear.
	    		FileWrapper[] fw = new FileWrapper[files.length];
	    		for(int i=0; i!=fw.length; i++){
	    			fw[i] = new FileWrapper(files[i]);	
	    		}
	    		Arrays.sort(fw);
	    		for(int i=0; i!=files.length; i++){
	    			files[i] = fw[i].getFile();	
	    		}
	    		
	    		for(int i=0; i!=files.length; i++){
	    			String fname = files[i].getAbsolutePath();
	    			if(fname.toLowerCase().endsWith("jpg")||fname.toLowerCase().endsWith("png")){
	    				photoPaths.add(fname);
	    			}
	    		}
	    	}
			
			//the code below is use for load the photo on the background
			if(loadTask!=null) loadTask.cancel(false);
			// The task copies photoPaths when it is constructed, so it must be created after the
			// scan has filled the list.
			loadTask = new AsyncLoadedImage();
			loadTask.execute();
		}

	} 

	/**
	 * Refreshes after every image so thumbnails appear one by one. The count text reads
	 * photoPaths, not how many bitmaps have loaded so far.
	 */
	private void addImage(LoadedImage... value) {
        for (LoadedImage image : value) {
        	imageAdapter.addPhoto(image);
        	notifyDataChange();
        }
    }
	
	/**
	 * Needs myPhotoview to be non-null, meaning getView has run and release has not.
	 */
	private void notifyDataChange(){
    	if(photoPaths!=null && photoPaths.size()>0){
    		myPhotoview.setVisable(true);
    	}else{
    		myPhotoview.setVisable(false);
    	}
    	imageAdapter.notifyDataSetChanged();
	}
    
	class AsyncLoadedImage extends AsyncTask<Object, LoadedImage, Object>{
		// Copied on the UI thread when the task is made, so a delete or setPhotos there never changes it.
		private final ArrayList<String> paths = new ArrayList<String>(photoPaths);

		@Override
		protected Object doInBackground(Object... params) {
			if(paths.size()>0){
				for (int i = 0; i < paths.size(); i++) {
					//first decode with inJustDecodeBounds=true to check dimensions
					final BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(paths.get(i),options);
					// The target pixel count is the view width times its height less 40. For
					// example, 1080 by 240 gives 1080 × 200 = 216000 pixels.
					options.inSampleSize = PhotoUpUtils.computeSampleSize(
							options,
							-1,
							size.width_ * (size.height_-40));
					options.inJustDecodeBounds = false;
					Bitmap bitmap =null;
					try {
						bitmap=BitmapFactory.decodeFile(paths.get(i),options);
					}catch (OutOfMemoryError err) {
						try {
							// On a first out-of-memory failure, decoding is retried with a sample
							// size 2 larger, which gives a coarser image. If that also fails,
							// bitmap stays null and the photo gets an empty thumbnail.
							options.inSampleSize += 2;
							bitmap=BitmapFactory.decodeFile(paths.get(i),options);
						}catch(OutOfMemoryError error){
							Log.e("内存溢出!");
						}
						
					}
					// Each bitmap goes to the UI thread through onProgressUpdate, so the
					// adapter is only changed on the main thread. A failed decode goes too, as
					// an empty thumbnail, so positions stay aligned with photoPaths.
					publishProgress(new LoadedImage(bitmap));
				}
			}
			return null;
		}

		@Override
		public void onProgressUpdate(LoadedImage... value) {
			// A cancelled task drops late updates, so bitmaps from an older scan never land in a
			// newer adapter list.
			if(!isCancelled()) addImage(value);
		}
		
		@Override
		protected void onPostExecute(Object result) {
		}
	}
	
	/**
	 * The bitmap may be null when decoding failed twice.
	 */
	private static class LoadedImage{
		Bitmap mBitmap;

		LoadedImage(Bitmap mBitmap) {
            this.mBitmap = mBitmap;
        }

        public Bitmap getBitmap() {
            return mBitmap;
        }
	}
	
	/**
	 * The count comes from the loaded bitmaps, so the gallery shows only the photos decoded so
	 * far, while click and delete handlers index photoPaths at the same position.
	 */
	public class ImageAdapter extends BaseAdapter{  
		private Context mContext;  
		private LayoutInflater mInflater;
		
		private ArrayList<LoadedImage> photos = new ArrayList<LoadedImage>();

		public ImageAdapter(Context c)  
		{  
			mContext = c;  
			mInflater = LayoutInflater.from(c); 
		} 
		
		public void clearPhoto(){
			photos.clear();
		}
		
		public void addPhoto(LoadedImage photo){
			photos.add(photo);
		}
		
		/**
		 * Does nothing on an empty list. An out-of-range index on a non-empty list still throws.
		 */
		public void removePhoto(int index){
			if (photos.size()>0){
				photos.remove(index);
			}
		}
		
		public int getCount()  
		{  
			return photos.size();  
		}  

	
		public Object getItem(int position)  
		{  
			return photos.get(position);
		}  
		

		public long getItemId(int position)  
		{  
			return position;  
		}  

	
		/**
		 * Item width is set only when a view is first inflated, using integer division: 1080/3
		 * gives 360 pixels. Recycled views keep their holder and get the new bitmap.
		 */
		public android.view.View getView(final int position, android.view.View convertView, ViewGroup parent)  
		{  
			ViewHolder holder = null;
			if(convertView==null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.embedupload_item, null);
				Gallery.LayoutParams params = new Gallery.LayoutParams(size.width_/showsize,Gallery.LayoutParams.FILL_PARENT);
				convertView.setLayoutParams(params);
				holder.imageView = (ImageView)convertView.findViewById(R.id.embedImageView);
				holder.delImgView = (ImageView)convertView.findViewById(R.id.embedDeleteView);
				holder.delImgView.setImageResource(R.drawable.camera_delete);
				holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			holder.imageView.setImageBitmap(photos.get(position).getBitmap());
			// The listener is replaced on every bind so that it captures the current position. The
			// file is deleted first, and both lists shrink only when the delete succeeds, keeping
			// them aligned with the disk and with each other.
			holder.delImgView.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(android.view.View v) {
					File file = new File(photoPaths.get(position));
					if(file.exists()){
						boolean isSuccess = file.delete();
						if(isSuccess){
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
			public ImageView delImgView;
		}

	}
	
	
	public String getName() {
		return name_;
	}
	
	public String getID() {
		return id_;
	}
	
	/**
	 * Counts paths found by the last scan, whether or not their bitmaps have loaded.
	 */
	public int getLength(){
		return photoPaths!=null ? photoPaths.size() : 0;
	}
	
	/**
	 * Expects a non-empty rootPath of at least six characters and drops its last six. For example,
	 * "abc/images" gives "abc/".
	 */
	public String getRootPath(){
		return "".equals(rootPath)?"":rootPath.substring(0, rootPath.length()-6);
	}
	
	/**
	 * Returns the live list, not a copy, so a caller's changes alter the view's data.
	 */
	public ArrayList<String> getFilePaths(){
		if(photoPaths==null){
			photoPaths = new ArrayList<String>();
		}
		return photoPaths;
	}
	
	/**
	 * Throws for an index outside photoPaths.
	 */
	public File getFile(int index){
		String tPath = photoPaths.get(index);
		return new File(tPath);
	}
	
	public boolean getShowdialog(){
		return isShowDialog;
	}
	
	public void setShowdialog(boolean b){
		isShowDialog = b;
	}
	
	/**
	 * Takes effect at the next count refresh and the next album launch.
	 */
	public void setMaxSize(int num){
		maxsize=num;
	}
	
	public int getMaxSize(){
		return maxsize;
	}
	
	/**
	 * Only views inflated after this call use the new width; recycled views keep the old one.
	 */
	public void setShowSize(int size){
		showsize = size;
	}
	
	public int getShowSize(){
		return showsize;
	}
	
	@Override
	public void release()
	{
		super.release();
		if(photoPaths!=null)
		{
			photoPaths.clear();			
		}
		// A load still running would otherwise reach addImage after the adapter is gone.
		if(loadTask!=null) loadTask.cancel(false);
		// After this, getView builds a fresh view, and notifyDataChange fails until it has.
		imageAdapter=null;
		myPhotoview=null;
	}
	
	/**
	 * The top activity must exist, because it hosts both the dialog and the launched activity.
	 * Choice 0 opens the camera, and choice 1 opens the album with maxsize as the selection limit.
	 * Without the dialog flag, the camera opens directly.
	 */
	public void checkPhotos(){
		Activity context = AppActivityManager.getTopActivity();
		if(isShowDialog){
			
			final CharSequence[] items = { "直接拍照获取", "从相册中选取" }; 
			final Activity ct = context;
			AlertDialog.Builder builder = new AlertDialog.Builder(context);  
	        builder.setTitle("选取照片");  
	        builder.setItems(items, new DialogInterface.OnClickListener() 
	        {  
				@Override
				public void onClick(DialogInterface dialog, int item) {
					switch(item){
					case 0:
						toStartCamera(ct,pwidth);
						break;
					case 1:
						toOpenAlbum(ct,pwidth,maxsize);
						break;
					default:
						break;
					}
				}  
	        });  
	        builder.show();    
		}else{
			toStartCamera(context,pwidth);
		}

	}
	
	/**
	 * The context must be an Activity, because of the cast below. If storage is not mounted, a
	 * toast appears and nothing launches. viewId serves as the request code so that the result can
	 * be matched back to this view.
	 */
	private void toStartCamera(Context context,int pwidth){
		// 判断存储卡是否可以用
		String sdState = Environment.getExternalStorageState();
		if (!sdState.equals(Environment.MEDIA_MOUNTED)) {
			String RES_SDCARD_NOTEXIST = StringUtil
					.getResourceString("res_sdcard_notexist", context);
			Toast.makeText(context, RES_SDCARD_NOTEXIST, Toast.LENGTH_LONG)
					.show();
			return;
		}
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("pwidth", pwidth);
    	bundle.putInt("viewId",viewId);
    	ActivityUtil.getMemoryInfo(context,true);
    	intent.setClass(context, ContinueCameraActivity.class);
    	intent.putExtras(bundle);
    	((Activity)context).startActivityForResult(intent, viewId);
	}
	
	/**
	 * Unlike the camera path, this makes no storage check. It passes maxsize as "nums" along with
	 * the capture width and viewId.
	 */
	private void toOpenAlbum(Context context,int pwidth,int nums){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("pwidth", pwidth); 
		bundle.putInt("nums", nums);
		bundle.putInt("viewId",viewId);
		intent.setClass(context, CameraAlbumActivity.class);
		intent.putExtras(bundle);
		((Activity)context).startActivityForResult(intent, viewId); 
	}
	
	
	}
