/*
 * Shows the image files in a folder as a swipeable gallery with a row of position dots, a delete
 * button and a placeholder for when the folder has none. setPhotos lists and sorts the folder,
 * then a background task decodes each image and passes it to the UI thread. There, addImage
 * appends it to both adapters at the same index as its path in photoPaths. Selection changes are
 * debounced before the page's onscroll script runs, and deletions remove the file, its path and
 * both adapter entries together. Per-photo descriptions are kept as text files in a parallel
 * "infos" tree.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.PhotoUpUtils;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CustomGallery;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class PhotoUploadView extends View{

	/**
	 * Adapter kinds: PHOTO draws full bitmaps in the gallery, POINT draws the small position dots.
	 */
	private static int PHOTO = 1;
	private static int POINT = 2;
	private MyPhotoUploadView myPhotoview;
	private ImageAdapter imageAdapter;
	private ImageAdapter pointAdapter;
	private AsyncLoadedImage loadTask;
	private ArrayList<String> photoPaths = new ArrayList<String>();
	/**
	 * Index of the gallery's current selection; the delete button and the dot highlighting both
	 * read it.
	 */
	private int mPositon = 0;
	private String rootPath = "";
	public Object callBackFun_ = null;
	private String name_;
	private String id_;
	private String onscroll;
	private String ondelete;
	private String onback;
	/**
	 * Last index the debounced selection handler acted on; -1 after setPhotos so the next settled
	 * selection counts as new.
	 */
	int showingIndex=-1;
	/**
	 * False until the first settled selection after setPhotos, so that initial selection does not
	 * fire onscroll.
	 */
	private boolean isToScroll;
	
	public PhotoUploadView(Element pElem) {
		super(pElem);
		setPropertiesFromAttributes();
	}
	
	private void setPropertiesFromAttributes(){
        AttributeSet  attr = getAttributes();
        id_ = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ID), "");
        name_ = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), "");
        
        onscroll = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ONSCROLL), "");
        // Starts as the onscroll script text; being a public Object, it may also hold a JavaScript
        // function, which onSrcoll calls directly.
        callBackFun_ = onscroll;
        
        ondelete = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ONDELETE), "");
        onback = attr.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ONBACK), "");
	}
	
	
	/**
	 * Resets the selection tracking, empties both adapters and refreshes the view before scanning,
	 * so old photos vanish even if the folder is missing.
	 */
	public void setPhotos(String path){
		this.isToScroll = false;
		this.showingIndex = -1;

		rootPath = path;
		File photoDir = new File(path);
		photoPaths = new ArrayList<String>();
		if(imageAdapter != null) imageAdapter.clearPhoto();
		if(pointAdapter != null) pointAdapter.clearPhoto();
		notifyDataChange();
		if (photoDir.exists() && photoDir.isDirectory()){
			File[] fs;

			fs =photoDir.listFiles(new FilenameFilter(){
				@Override
				public boolean accept(File dir, String filename) {
					// Only names containing "_CAMERA" or "_ALBUM" are listed; the extension is
					// checked later.
					return (filename.contains("_CAMERA") || filename.contains("_ALBUM"));
				}});
			// A folder that cannot be read (no storage permission) lists as null and shows no photos.
			if(fs == null) fs = new File[0];

			FileWrapper[] fileWrappers = new FileWrapper[fs.length];
			for (int i=0;i<fs.length;i++){
				fileWrappers[i] = new FileWrapper(fs[i]);
			}
			// Files are ordered through FileWrapper's ordering, then unwrapped back into fs.
			Arrays.sort(fileWrappers);
			for (int i=0;i<fs.length;i++){
				fs[i] = fileWrappers[i].getFile();
			}
			
			for(int i=0;i<fs.length;i++){
				String fileName = fs[i].getAbsolutePath();
                // Case-insensitive suffix test with no dot required, so "x_CAMERA.JPG" and
                // "x_ALBUMpng" both pass.
                if(fileName.toLowerCase().endsWith("jpg")||fileName.toLowerCase().endsWith("png")){
                	photoPaths.add(fileName);
                }
			}
		}
		// cancel(false) lets a running decode finish, but its onProgressUpdate then sees
		// isCancelled() and drops the bitmap, so only the newest task fills the adapters.
		if(loadTask != null) loadTask.cancel(false);
		loadTask = new AsyncLoadedImage();
		loadTask.execute();
	}
	

	
	@Override
	public int getPreferredSpan(int axis,Context rstContext) {
		switch (axis) {
		case 0:
			// Width is the CSS width clamped to the screen, or the full screen width when unset;
			// e.g. a style width of 2000 on a 1080-wide screen gives 1080.
			int styleWidth=this.cssTable_.getStyleWidth(Global.screenWidth_);
			if(styleWidth>0) {
				if(styleWidth> Global.screenWidth_) {
					size.width_ =Global.screenWidth_;
				}else {
					size.width_ =styleWidth;
				}
			}else {
				size.width_ =Global.screenWidth_;
			}
			return size.width_;
		case 1:
			// Height is the CSS height, or -1 when unset. size is also read by the decode task to
			// choose a sample size.
			int styleHeight=this.cssTable_.getStyleHeight(0);
			if(styleHeight>0) {
				size.height_=styleHeight;
			}else {
				size.height_=-1;
			}
			return size.height_;
		}
		return 0;
	}
	
	
	@Override
	public android.view.View getView(Context curContext) {
        myPhotoview = new MyPhotoUploadView(curContext);
        myPhotoview.setId(viewId);
        Drawable drawBack = null;
        String backGround=this.cssTable_.getBackgroundImage();
        if (backGround != null &&  backGround.length()>0) {
	        // Backgrounds starting with "sys" resolve through Utils.getUrlImgPath; others resolve
	        // relative to the page. If none loads, the CSS colour (default light grey) is used.
	        if (backGround.trim().toLowerCase().startsWith("sys")){
				backGround = Utils.getUrlImgPath(backGround);
			}else{
				backGround =getUrlPath(backGround);
			}
	        drawBack = FileUtil.getDrawable(backGround, curContext);
        }
        if(drawBack!=null){
        	myPhotoview.setBackgroundDrawable(drawBack);
        }else{
        	int bgColor = this.cssTable_.getBackgroundColor(0xffdadada);
        	myPhotoview.setBackgroundColor(bgColor);
        }
		return myPhotoview;
	}
	
	/**
	 * Each image goes into both adapters so gallery and dot positions stay matched to photoPaths
	 * indices.
	 */
	private void addImage(LoadedImage... value){
		for (LoadedImage image : value) {
			if(imageAdapter != null) imageAdapter.addPhoto(image);
			if(pointAdapter != null) pointAdapter.addPhoto(image);
			notifyDataChange();
		}
	}


	private void notifyDataChange(){
		if(photoPaths != null && photoPaths.size() > 0){
			if(myPhotoview != null){
				myPhotoview.setVisable(true);
				// One dot column per path, so the dot strip grows to the full count before every
				// bitmap has arrived.
				myPhotoview.setNumColumns(photoPaths.size());
			}
		}else{
			if(myPhotoview != null) myPhotoview.setVisable(false);
		}
		if(imageAdapter != null) imageAdapter.notifyDataSetChanged();
		if(pointAdapter != null) pointAdapter.notifyDataSetChanged();
	}
	
	@Override
	public String getName(){
	    return name_;
	}

	@Override
	public String getID(){
	    return id_;
	}
	
	public int getLength(){
		return photoPaths != null ? photoPaths.size() : 0; 
	}
	
	public int getSelected(){
		return mPositon;
	}
	
	public String getRootPath(){
		if("".equals(rootPath)) return "";
		// Drops the last six characters of the stored folder path; expects a non-empty root to be
		// at least that long.
		return rootPath.substring(0,rootPath.length()-6);
	}
	public ArrayList<String> getFilePaths(){
		if(photoPaths == null) photoPaths = new ArrayList<String>();
		return photoPaths;
	}
	public File getFile(int index){
		String filepath = photoPaths.get(index);
		return new File(filepath);
	}

	public String getDescribe(int index){
		String str = "";
		if(photoPaths != null && photoPaths.size() > index){
			String filepath = photoPaths.get(index);
		    if(filepath == null || filepath.length() == 0) return str;
		    // "files" and "infos" have the same length, so the original length still applies and
		    // the last four characters (the extension) are cut: "/d/files/a_CAMERA.jpg" becomes
		    // "/d/infos/a_CAMERA". Every "files" in the path is replaced.
		    filepath=filepath.replace("files","infos").substring(0,filepath.length()-4);
		    
		    File file = new File(filepath);
		    if (file.exists()) {
		    	Activity topAct = AppActivityManager.getTopActivity();
			    str = FileUtil.readFile(filepath, topAct);
			}
		}
		return str;
	}
	
	/**
	 * Makes the "infos" counterpart of the folder first, then writes the description into the
	 * per-photo file named as in getDescribe. An index past the end writes nothing.
	 */
	public void setDescribe(int index, String desc){
		File infofile = new File(rootPath.replace("files", "infos"));
		if(!infofile.exists()){
			infofile.mkdirs();
		}
		if(photoPaths != null && photoPaths.size() > index){
			String filepath = photoPaths.get(index);
			infofile = new File(filepath.replace("files","infos").substring(0,filepath.length()-4));
			if(!infofile.exists()){
				try {
					infofile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			FileUtil.writeFile(infofile.getAbsolutePath(), desc);
		}
	}
	public ArrayList<String> getAllDescribes(){
		ArrayList<String> descs = new ArrayList<String>(photoPaths.size());
		for(int i = 0 ; i < photoPaths.size() ; i++){
			descs.add(getDescribe(i));
		}
		return descs;
	}
	
	public String getSummary(int index){
		String filepath = photoPaths.get(index);
		File file = new File(filepath);
		String summary = "";
		if (file.exists()) {
			// The summary is the MD5 of "name_length", e.g. "a_CAMERA.jpg_2048" for a 2048-byte
			// file; a missing file gives "".
			String source = String.format("%s_%d", file.getName(),file.length());
			summary = Utils.md5(source);
		}
		return summary;
	}
	
	/**
	 * Runs the scroll callback through the page's script engine, either as a function or as script
	 * text; does nothing without a page or engine.
	 */
	public void onSrcoll(){
		HtmlPage hp = getPage();
		if(callBackFun_ != null){
			if(callBackFun_ instanceof org.mozilla.javascript.Function){
				if (hp != null && hp.js_ != null)
					hp.js_.callJSFunction((org.mozilla.javascript.Function)callBackFun_, new Object[0]);
			}else if(callBackFun_ instanceof String){
				if(hp != null && hp.js_ != null)
					hp.js_.parseScript(String.valueOf(callBackFun_), false);
			}
		}
	}
	
	private void onDelete(){
		if(!ondelete.equals("")){
			HtmlPage hp = getPage();
			if (hp != null && hp.js_ != null)
				hp.js_.parseScript(String.valueOf(ondelete), false);
		}

	}
	
	public void onBack(){
		if(!onback.equals("")){
			HtmlPage hp = getPage();
			if (hp != null && hp.js_ != null)
				hp.js_.parseScript(String.valueOf(onback), false);
		}
	}
	private static class LoadedImage{
		LoadedImage(Bitmap bitmap){this.mBitmap = bitmap;}
		public Bitmap getBitmap() {  return mBitmap;}
		
		Bitmap mBitmap;
	}
	
	class AsyncLoadedImage extends AsyncTask<Object, LoadedImage, Object>{
		// Copied on the UI thread when the task is made, so a delete or setPhotos there never changes it.
		private final ArrayList<String> paths = new ArrayList<String>(photoPaths);

		@Override
		protected Object doInBackground(Object... arg0) {
			if(paths.size() > 0){
				
				for(int i = 0 ; i < paths.size() ; i++){		
				    BitmapFactory.Options opts = new BitmapFactory.Options();
				    opts.inJustDecodeBounds = true;
				    BitmapFactory.decodeFile(paths.get(i), opts);
				    opts.inSampleSize = PhotoUpUtils.computeSampleSize(opts, -1, size.width_*(size.height_-40));
				    opts.inJustDecodeBounds=false;
		            Bitmap bitmap = null;
	                try {
	                	bitmap = BitmapFactory.decodeFile(paths.get(i), opts);
	                } catch (OutOfMemoryError e) {
					    try{
					    	// One retry with a coarser sample. If that also runs out of memory,
					    	// bitmap stays null.
					    	opts.inSampleSize=opts.inSampleSize+2;
				        	bitmap = BitmapFactory.decodeFile(paths.get(i), opts);
					    } catch (OutOfMemoryError e1) {
					    	Log.e("内存溢出!");
					    } 
				    }
	                // Each bitmap is handed over as soon as it is decoded. addImage then runs on
	                // the UI thread through onProgressUpdate. A failed decode is handed over empty,
	                // so the adapters stay aligned with photoPaths.
	                publishProgress(new LoadedImage(bitmap));
				}
			}
			return null;
		}
		@Override
		public void onProgressUpdate(LoadedImage... value)
		{
			if(!isCancelled()) addImage(value);
		}
		@Override
		protected void onPostExecute(Object result) {}
	}
	
	/**
	 * One class serves both lists; mtype picks the gallery image or the dot view. The list holds
	 * only decoded images, so it can be shorter than photoPaths while loading.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;
		private int mtype;
		private ArrayList<LoadedImage> photos = new ArrayList<LoadedImage>();

	    public ImageAdapter(Context c,int type) {
	        mContext = c;
	        mtype = type;
	    }

	    public void clearPhoto(){photos.clear();}
	    public void addPhoto(LoadedImage photo){ photos.add(photo);}
	    /**
	     * Ignores removal from an empty list; an index past the end of a non-empty list still
	     * throws.
	     */
	    public void removePhoto(int position){if(photos.size() > 0) photos.remove(position);}
	    public int getCount() { return photos.size();}
	    public Object getItem(int position) { return photos.get(position);}
	    public long getItemId(int position) { return position;}

	    public android.view.View getView(int position, android.view.View convertView, ViewGroup parent) {  
	        ImageView i;
	        if(mtype == POINT){
	        	if (convertView == null) {
	               i = new ImageView(mContext);
	               i.setLayoutParams(new AbsListView.LayoutParams(Utils.getRealPixel(10), Utils.getRealPixel(10)));
	               i.setScaleType(ImageView.ScaleType.CENTER);
				} else i = (ImageView) convertView;
	        	// The dot at the selected position gets the "current" drawable, so the dots are
	        	// redrawn whenever mPositon changes.
	        	if(mPositon == position)
	        		i.setImageResource(R.drawable.feature_point_cur);
	        	else
	        		i.setImageResource(R.drawable.feature_point);
	        }else{
	        	 if (convertView == null) {
	               i = new ImageView(mContext);
	               i.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
	               i.setScaleType(ImageView.ScaleType.FIT_CENTER);
	            }else i = (ImageView) convertView;
	        	// The bitmap may be null when decoding failed twice, which leaves the cell blank.
	        	i.setImageBitmap(photos.get(position).getBitmap());
	        }
	        return i;
	    }
	}
	
	@Override
	public void  release(){
	    super.release();
	    // Dropping the adapters and the view makes later addImage and notifyDataChange calls skip
	    // them, since both check for null.
	    if(photoPaths != null) photoPaths.clear();
	    imageAdapter=null;
	    pointAdapter=null;
	    myPhotoview=null;
	}

 
	/**
	 * Stacks four children in add order: the gallery, the dot strip at the bottom, the delete icon
	 * at top right and the "no picture" placeholder. Constructing it also creates both adapters.
	 */
	private class MyPhotoUploadView extends FrameLayout{
		private GridView pointGridView;
		private Gallery gallery;
		private ImageView delImageView;
		private ImageView noImageView;
		public MyPhotoUploadView(Context context) {
			super(context);
			delImageView = new ImageView(context);
			delImageView.setImageResource(R.drawable.camera_delete);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.RIGHT;
			delImageView.setLayoutParams(layoutParams);
			delImageView.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(android.view.View v) {
					Log.i("del positon="+mPositon);
					// Deletes the selected file; only a successful delete removes the same index
					// from photoPaths and both adapters and then runs the ondelete script.
					File file = new File(photoPaths.get(mPositon)); 
					if (file.exists()){
						boolean b = file.delete();
						if(b){
							photoPaths.remove(mPositon);
							imageAdapter.removePhoto(mPositon);
							pointAdapter.removePhoto(mPositon);
							notifyDataChange();
							onDelete();
						}
					}
				}
			});
			noImageView =new ImageView(context);
			noImageView.setImageResource(R.drawable.photo_big_nopicture);
			noImageView.setVisibility(android.view.View.GONE);
			if(photoPaths == null | photoPaths.size() == 0){
				delImageView.setVisibility(android.view.View.GONE);
				noImageView.setVisibility(android.view.View.VISIBLE);
			}
			
			gallery = new CustomGallery(context);
			FrameLayout.LayoutParams layoutPhotoParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// The 40-pixel bottom margin leaves room for the dot strip, which is 40 high and
			// bottom-aligned.
			layoutPhotoParam.setMargins(0, 0, 0,Utils.getRealPixel(40));
			gallery.setLayoutParams(layoutPhotoParam);
			imageAdapter = new ImageAdapter(context,PHOTO);
			gallery.setSpacing(3);
			gallery.setAdapter(imageAdapter);
			gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

				@Override
				public void onItemSelected(AdapterView<?> parent,
						android.view.View view, int position, long id) {
					if(position >= 0){
						mPositon = position; 
						pointAdapter.notifyDataSetChanged();
						// Created inside the selection callback on the UI thread, so handleMessage
						// and the script call run on the UI thread.
						Handler handler=new Handler(){
							public void handleMessage(Message msg) {
								if(showingIndex!=mPositon){
									showingIndex=mPositon;
									if(isToScroll){
										onSrcoll();
									}else {
										isToScroll=true;
									}
								}
								
							}
						};
						// Debounce: each selection starts a thread that waits 500 ms and posts
						// only if the selection has not moved since, so a fast swipe fires once.
						Thread selectChange=new Thread() {
							public void run() {
								int myIndex=mPositon;
								try {
									sleep(500);
									//防止滑动只涉及一项时连续调用
									if(myIndex==mPositon){
										handler.sendEmptyMessage(0);
									}
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							};
						};
						selectChange.start();
					}
					
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}});
			
			pointGridView = new GridView(context);
			FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel(40));
			layoutParam.setMargins(0, 0, 0, 0);
			// Strip width is 15 scaled pixels per photo (a 10-pixel dot plus 5 spacing); e.g. 4
			// photos give 60.
			layoutParam.width = photoPaths.size()*Utils.getRealPixel(15);
			layoutParam.gravity = Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
			pointGridView.setLayoutParams(layoutParam);
			pointGridView.setPadding(0,Utils.getRealPixel(15), 0, 0);
			pointGridView.setNumColumns(photoPaths.size());
			pointGridView.setColumnWidth(Utils.getRealPixel(10));
			pointGridView.setHorizontalSpacing(Utils.getRealPixel(5));
			pointGridView.setGravity(Gravity.CENTER);

			pointAdapter = new ImageAdapter(context ,POINT);
			pointGridView.setAdapter(pointAdapter);
		    
		    addView(gallery);
		    addView(pointGridView);
		    addView(delImageView);
		    addView(noImageView);
		}

	    @Override
	    public boolean dispatchTouchEvent(MotionEvent ev) {
	        return super.dispatchTouchEvent(ev);
	    }
	    /**
	     * True shows the delete icon and hides the placeholder; false does the reverse.
	     */
	    public void setVisable(boolean isShow){
	    	if(isShow){
	    		delImageView.setVisibility(android.view.View.VISIBLE);
				noImageView.setVisibility(android.view.View.GONE);
	    	}else{
	    		delImageView.setVisibility(android.view.View.GONE);
				noImageView.setVisibility(android.view.View.VISIBLE);
	    	}
	    }
		public void setNumColumns(int length) {
			pointGridView.setNumColumns(length);
			FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel(40));
			// Width uses the current photoPaths size, not the length argument, which only sets the
			// column count.
			layoutParam.width = photoPaths.size()*Utils.getRealPixel(15);
			layoutParam.gravity = Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
			pointGridView.setLayoutParams(layoutParam);
		}
	}

}
