/*
 * Shows an HTML image element in one of two ways: as an animated GifView when its source is an
 * existing local file or a delivered file verified as GIF, and otherwise as a stretched
 * ImageViewE. setParent resolves the src attribute and treats it as network or local by whether it
 * contains "http:/" or "https:/". It sizes the box from CSS and fills a missing side from the
 * bitmap's aspect ratio. getPreferredSpan reports that box to layout, and getView builds the
 * widget. setImageBody and setSrc swap the image later and call preferenceChanged to rerun layout.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.view.gif.GifView;
import com.welmerex.gaea.client.html.view.image.ImageViewE;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class GifImgView extends View {
	
	private String alt_, imgUrl_ = "";
	/**
	 * Built by every getView call; its draw thread is stopped before it is dropped or replaced in
	 * release, releaseOnlyView, setImageBody and setSrc.
	 */
	private GifView gf =null;
	private com.welmerex.gaea.client.html.view.image.ImageViewE imgView = null;
	/**
	 * Set only by setImageBody when the delivered file is not a GIF; nothing in this class clears
	 * it.
	 */
	public boolean isGifError = false;
	/**
	 * imageSrc is the resolved source with backslashes turned into slashes, the path given to
	 * BitmapFactory and GifView; defaultsrc is the resolved defsrc attribute, normalized the same
	 * way.
	 */
	public String imageSrc, defaultsrc = "";
	private boolean isLocalFile_ = true;
	private boolean isLocalFileExist_ = false;
	/**
	 * Set when setImageBody finds the delivered file is a GIF; together with isLocalFileExist_ it
	 * decides which widget getView returns.
	 */
	private boolean isCorretNetGif_ = false;
	/**
	 * Box size, where -1 means unknown and is later filled from the bitmap or, in
	 * getPreferredSpan, by a fallback.
	 */
	private int imgViewWidth_ = 0, imgViewHeight_ = 0;
	/**
	 * Link attributes
	 */
	public String href_;
	public short target_;
	
	public GifImgView(Element elem) {
		super(elem);
		size = new Size(-1, -1);
		setPropertiesFromAttributes();
	}
	
	private void setPropertiesFromAttributes() {
		AttributeSet set = getAttributes();
		href_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_HREF), "");
		// This "_blank" default lasts only until setParent rereads the target with an empty
		// default.
		String target = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET), "_blank");
		target_ = Utils.linkTargetType(target);
		id_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ID), "");
		name_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), "");
	}
	
	@Override
	public void setParent(View parent) {
		super.setParent(parent);
		AttributeSet set = getAttributes();
		String target = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET), "");
		target_ = Utils.linkTargetType(target);
		defaultsrc = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_IMG_DEFSRC), "");
		if(defaultsrc.length()>0){
			defaultsrc = getUrlPath(defaultsrc);
			defaultsrc = (defaultsrc.replace('\\', '/'));
		}
		
		// imgUrl_ and imageSrc come from the same trimmed src; imgUrl_ keeps backslashes and is
		// the one checked for existence, while imageSrc gets slashes below and is the one decoded.
		imgUrl_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_SRC), "");
		imgUrl_ = imgUrl_.trim();
		imageSrc = getUrlPath(imgUrl_);
		
		imgUrl_ = getUrlPath(imgUrl_);
		// Any source containing "http:/" or "https:/" counts as network; everything else is taken
		// as a file path.
		isLocalFile_ = !imageSrc.contains("http:/") && !imageSrc.contains("https:/");
		isDisabled_ = set.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED), false);
		// A nonpositive CSS width becomes -1 (unknown), and a larger one is capped, so 2000 on a
		// 1080-wide screen gives 1080; the height gets no cap.
		imgViewWidth_ = cssTable_.getStyleWidth(Global.screenWidth_);
		if(imgViewWidth_ <= 0){
			imgViewWidth_ = -1;
		}
		if(imgViewWidth_ > Global.screenWidth_){
			imgViewWidth_ = Global.screenWidth_;
		}
		imgViewHeight_ = cssTable_.getStyleHeight(0);
		if(imgViewHeight_ <= 0){
			imgViewHeight_ = -1;
		}
		
		imageSrc = imageSrc.replace('\\', '/');
		if (isLocalFile_) {
			File fi = new File(imgUrl_);
			if (fi.exists()) {
				isLocalFileExist_ = true;
			} else {
				isLocalFileExist_ = false;
			}
		}
		if (isLocalFileExist_) {
			Bitmap image_ = null;
			Log.i("get gif bitmap=" + imageSrc);
			try {
				// The bitmap is decoded only to read its natural size; on failure or
				// OutOfMemoryError image_ stays null and the box keeps its CSS values.
				image_ = BitmapFactory.decodeFile(imageSrc);
			} catch (Exception e) {				
				Log.i(e.toString());
			}catch (OutOfMemoryError e){
				System.gc();
			}
			if (image_ != null) {
				int imgWidth_=image_.getWidth();
				int imgHeight_=image_.getHeight();

				// Fills only an unknown side: CSS width 200 with a 400x300 bitmap gives height
				// 200*300/400 = 150; both unknown take 400 and 300; both known stay as set.
				// Integer division truncates.
				if (imgViewWidth_ > 0 && imgViewHeight_ < 0) {
					imgViewHeight_ = imgViewWidth_ * imgHeight_ / imgWidth_;					
				} else if (imgViewWidth_ < 0 && imgViewHeight_ < 0) {
					imgViewWidth_=imgWidth_;
					imgViewHeight_=imgHeight_;	
				}else if (imgViewWidth_ < 0 && imgViewHeight_ > 0) {
					imgViewWidth_ = imgViewHeight_ * imgWidth_ / imgHeight_;			
				}				
			}
		}
		checkBindKey();
	}
	
	@Override
	public int getPreferredSpan(int axis, Context c) {
		switch (axis) {
		case 0:
			int width = cssTable_.getStyleWidth(Global.screenWidth_);
			if(width > 0){
				imgViewWidth_ = width;
				size.width_ = imgViewWidth_;
				return imgViewWidth_;
			}else{
				if(imgViewWidth_ < 0){
					size.width_ = Utils.getAnScreenWidthNum(50);
					return size.width_;
				}else{
					size.width_ = imgViewWidth_;
					return size.width_;
				}
			}
		case 1:
			int height = cssTable_.getStyleHeight(0);
			if(height > 0){
				imgViewHeight_ = height;
				size.height_ = imgViewHeight_;
				return imgViewHeight_;
			}else{
				if(imgViewHeight_ < 0){
					size.height_ = Utils.getAnScreenWidthNum(50);
					return size.height_;
				}else{
					size.height_ = imgViewHeight_;
					return size.height_;
				}
			}
		}
		return 0;
	}
	
	@Override
	public android.view.View getView(final Context context) {
		// gf is built even when the ImageViewE branch is taken, and that branch's click handler
		// takes its Activity from gf's context.
		gf = new GifView(context,imageSrc); 
		if(isLocalFileExist_||isCorretNetGif_){
			gf.setId(viewId);	
			gf.setOnClickListener(new android.view.View.OnClickListener(){
				@Override
				public void onClick(android.view.View arg0) {
					HtmlPage page =  getPage();
					if (href_.length()>0){
						String onClick = getUrlPath(href_);
						// A true result from popContextmenu ends the click without opening the
						// link.
						if (popContextmenu(onClick, gf.getContext()))
							return;
						if (onClick != null) {
							AttributeLink link = new AttributeLink(onClick, target_);
							if (href_.length()>0){
								// The widget's context is cast to Activity, so the view must be
								// built with an Activity context or the click throws
								// ClassCastException.
								page.handleLinkOpen(link, GifImgView.this, false, (Activity)gf.getContext());
							}
						}
					}			
				}
			});	
			return gf;
		}else{
			imgView = new com.welmerex.gaea.client.html.view.image.ImageViewE(context);
			imgView.setImgView(null, this,true);
			imgView.setScaleType(ImageView.ScaleType.FIT_XY);
			imgView.setId(viewId);			
			imgView.setOnClickListener(new android.view.View.OnClickListener(){
				@Override
				public void onClick(android.view.View arg0) {
					HtmlPage page =  getPage();
					if (href_.length()>0){
						String onClick = getUrlPath(href_);
						if (popContextmenu(onClick, context))
							return;
						if (onClick != null) {
							AttributeLink link = new AttributeLink(onClick, target_);
							if (href_.length()>0){
								page.handleLinkOpen(link, GifImgView.this, false, (Activity)gf.getContext());
							}
						}
					}			

				}
				
			});
			return imgView;
		}
	}
	
	@Override
	public void release() {
		if(gf != null){
			gf.stopDrawThread();
			gf = null;
		}
		
		super.release();
	}
	@Override
	public void releaseOnlyView(){
		// Drops both widgets so the next getView builds new ones, while sizes, flags and source
		// stay for that rebuild.
		super.releaseOnlyView();
		if(gf != null){
			gf.stopDrawThread();
			gf = null;
		}
		if(imgView != null){
			imgView=null;
		}
	}
	/*
	 * methods for HTML JavaScript
	 */
	@Override
	public void setImageBody(String imagePath) {
		if(imagePath != null){			
			Bitmap image_ = null;
			imageSrc = imagePath;
			Log.i("get gif bitmap=" + imageSrc);
			try {
				// Measuring fills only box sides that are still unknown, by the same rule as
				// setParent, and the bitmap is recycled right after.
				image_ = BitmapFactory.decodeFile(imageSrc);
			} catch (Exception e) {				
				Log.i(e.toString());
			}catch (OutOfMemoryError e){
				System.gc();
			}
			if (image_ != null) {
				int imgWidth_=image_.getWidth();
				int imgHeight_=image_.getHeight();
				if (imgViewWidth_ > 0 && imgViewHeight_ < 0) {
					imgViewHeight_ = imgViewWidth_ * imgHeight_ / imgWidth_;					
				} else if (imgViewWidth_ < 0 && imgViewHeight_ < 0) {
					imgViewWidth_=imgWidth_;
					imgViewHeight_=imgHeight_;	
				}else if (imgViewWidth_ < 0 && imgViewHeight_ > 0) {
					imgViewWidth_ = imgViewHeight_ * imgWidth_ / imgHeight_;			
				}
				image_.recycle();				
			}
			// The GIF check runs only when getView already built a GifView and the file exists; a
			// GIF replaces gf with a new GifView in the same context and id, while any other type
			// sets isGifError and makes the next getView choose ImageViewE.
			if(gf != null){
				File file=new File(imageSrc);
				if(file.exists()){
					try {
						if ("gif".equals(Utils.getTypeByStream(new FileInputStream(file)))) {
							gf.stopDrawThread();
							gf = new GifView(gf.getContext(),imageSrc); 	
							gf.setId(viewId);					
							isCorretNetGif_=true;
						}else{
							isCorretNetGif_=false;
							isGifError=true;
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
			try{
				// preferenceChanged reruns layout; an exception from it is logged and ignored.
				preferenceChanged(null, 0, 0);
			}catch(Exception e){
				Log.e("Gif error because page is finished.");
			}
		}
		
	}
	
	@Override
	public void setImageBody(byte[] content){
		// The file name starts with the current time in milliseconds and is unique. If writing
		// fails, the method returns without changing the image.
		String path;
		FileOutputStream out;
		try {
			File file=File.createTempFile(String.valueOf(System.currentTimeMillis()), "",
					new File(EventObj.SYSTEM_DIRECTORY_DATA_TMP));
			path=file.getPath();
			out = new FileOutputStream(file);
			try {
				out.write(content);
			} finally {
				out.close();
			}
		} catch (Exception e1) {
			return;
		}
		setImageBody(path);
		
	}

	public String getAlt() {
		return alt_;
	}
	
	/**
	 * These setters also write the value into the element's AttributeSet, so later attribute
	 * reads, such as setSrc refreshing id_ and name_, see it.
	 */
	public void setAlt(String alt) {
		alt_ = alt;
		AttributeSet set = getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_ALT), alt_);
	}
	
	@Override
	public String getID() {
		return id_;
	}
	
	public void setID(String id) {
		id_ = id;
		AttributeSet set = getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_ID), id_);
	}
	
	@Override
	public String getName() {
		return name_;
	}
	
	void setName(String name) {
		name_ = name;
		AttributeSet set = getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), name_);
	}
	
	public String getSrc() {
		return checkUrl(imgUrl_);
	}
	
	public void setSrc(String src) {
		src=src.trim();
		String turl = getUrlPath(src);
		// The resolved new source is compared with the current one ignoring case, so a source
		// differing only in letter case changes nothing at all.
		if (!imgUrl_.equalsIgnoreCase(turl)){
			imgUrl_ = src;
			AttributeSet set = getAttributes();
			set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_SRC), imgUrl_);

			imgUrl_ = getUrlPath(imgUrl_);
			isLocalFile_ = !imgUrl_.contains("http:/") && !imgUrl_.contains("https:/");
			imgViewWidth_ = cssTable_.getStyleWidth(Global.screenWidth_);
			if(imgViewWidth_ <= 0){
				imgViewWidth_ = -1;
			}
			if(imgViewWidth_ > Global.screenWidth_){
				imgViewWidth_ = Global.screenWidth_;
			}
			imgViewHeight_ = cssTable_.getStyleHeight(0);
			if(imgViewHeight_ <= 0){
				imgViewHeight_ = -1;
			}
			String target = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET), "");
			target_ = Utils.linkTargetType(target);
			
			imageSrc = imgUrl_;
			imageSrc = imageSrc.replace('\\', '/');
			// Neither flag of the old source holds for the new one: a network source is no local
			// file, and a GIF downloaded for the old one is not the new one's.
			isCorretNetGif_ = false;
			if (isLocalFile_) {
				File fi = new File(imgUrl_);
				if (fi.exists()) {
					isLocalFileExist_ = true;
				} else {
					isLocalFileExist_ = false;
				}
			} else {
				isLocalFileExist_ = false;
			}
			if (isLocalFileExist_) {
				Bitmap image_ = null;
				Log.i("get gif bitmap=" + imageSrc);
				try {
					image_ = BitmapFactory.decodeFile(imageSrc);
				} catch (Exception e) {				
					Log.i(e.toString());
				}catch (OutOfMemoryError e){
					System.gc();
				}
				if (image_ != null) {
					int nwidth=imgViewWidth_;
					int nheight=imgViewHeight_;
					int imgWidth_ = image_.getWidth();
					int imgHeight_ = image_.getHeight();
					if (imgViewWidth_ > 0 && imgViewHeight_ < 0) {
						imgViewHeight_ = imgViewWidth_ * imgHeight_ / imgWidth_;					
					} else if (imgViewWidth_ < 0 && imgViewHeight_ < 0) {
						imgViewWidth_ = imgWidth_;
						imgViewHeight_ = imgHeight_;	
					}else if (imgViewWidth_ < 0 && imgViewHeight_ > 0) {
						imgViewWidth_ = imgViewHeight_ * imgWidth_ / imgHeight_;			
					}				
					// If the old box already matched the bitmap's natural size, the sizes are
					// unchanged. The relayout still runs so getView puts the new GifView on
					// screen, and the method returns before id_ and name_ are refreshed.
					if(nwidth==imgWidth_ && nheight==imgHeight_){
						image_.recycle();
						if(gf != null){
							gf.stopDrawThread();
							gf = new GifView(gf.getContext(),imageSrc); 	
							gf.setId(viewId);
						}
						preferenceChanged(null, 0, 0);
						return;
					}
					// On this path the old GifView's thread is stopped but no replacement is built
					// here.
					if(gf != null){
						gf.stopDrawThread();
					}
					image_.recycle();
					preferenceChanged(null, 0, 0);
				}
			}
			// Reached on every changed source except the early return above; both come from the
			// AttributeSet, so values set through setID and setName survive.
			id_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ID), "");
			name_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), "");
		}
		
	}
	
	public String getHref() {
		return href_;
	}
	
	public void setHref(String href) {
		href_ = href;
		AttributeSet set = getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_HREF), href_);
	}
	
	public String getTarget() {
		// getTarget and setTarget work on the attribute only; target_, which clicks use, follows
		// only on the next setParent or setSrc.
		AttributeSet set = getAttributes();
		return set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET), "");
	}
	
	public void setTarget(String target) {
		AttributeSet set = getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET), target);
	}


	@Override
	public boolean isLocalFile() {
		return isLocalFile_;
	}

}
