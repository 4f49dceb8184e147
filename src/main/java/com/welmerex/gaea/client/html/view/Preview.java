/*
 * Shows a full-screen image preview element with optional previous/next page buttons. If the src
 * attribute starts with "imgdata:", the constructor writes the page's preview bytes to a temp PNG,
 * and no buttons are shown. Otherwise it reads the nextpage/prevpage attributes and posts a
 * background request for the src URL to the data manager, with this view as ctrlView_.
 * setImageBody writes the bytes it is given to the same temp file and asks for a relayout. getView
 * builds a GeneralImageView whose setContent reads the flags set by setPropertiesFromAttributes,
 * so the constructor must run first.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.core.event.ConnentURLEvent;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.view.image.PreViewImage;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Preview extends View{

	public Preview(Element elem){
		super(elem);
		// Width and height stay -1 until getPreferredSpan fills them in.
		size = new Size(-1, -1);
		
		// Instance field initializers run after super(elem) and before this call, so imgContent_
		// is a fresh stream and all three flags start false here.
		setPropertiesFromAttributes();
	}

	public void setPropertiesFromAttributes(){
		AttributeSet attrs = getAttributes();
		// The empty default lets startsWith and getUrlPath run without a null check.
		imgUrl_ = attrs.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_SRC), "");
		String url = getUrlPath(imgUrl_);
		
		
		if(imgUrl_.startsWith("imgdata:")){//图像数据类型
			HtmlPage htmlpage = this.getPage();
			// The page's stream replaces the field's own stream; closing a ByteArrayOutputStream
			// has no effect, so its bytes stay readable afterwards.
			imgContent_ = htmlpage.previewImgdata_ ; 
			// This is the same fixed path setImageBody writes to, so whichever runs last decides
			// the file's content.
			String tmpfilename = EventObj.SYSTEM_DIRECTORY_DATA_TMP + "/preview.png";
			FileUtil.writeFile(tmpfilename, imgContent_.toByteArray());
			imgUrl_ = tmpfilename ; //本地图片路径
			imgUrl_ = imgUrl_.replace('\\', '/');
			Log.i("start to calu width");
			try {
				imgContent_.close();
			} catch (IOException e) {
				Log.e("normal image data error");
			}
			isShowPng_ = true;
		}else {//url路径
			nextpage_ = attrs.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_NEXTPAGE), "");
			prevpage_ = attrs.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_PREVPAGE), "");
			
			// An empty attribute disables the button; setContent reads these flags to choose
			// between enabled images with listeners and the disabled images.
			if(nextpage_.length() <=0)
				isNextPageBtnDisable_ = true;
			if(prevpage_.length() <=0)
				isLastPageBtnDisable_ = true;

		
			HtmlPage htmlpage = this.getPage();
			// With no page the method returns here, so isShowPng_ stays false and isGridView is
			// not set.
			if(null == htmlpage) return;
			ConnentURLEvent connentEvent = new ConnentURLEvent(htmlpage.appid_, 6);
			// Unlike the button clicks, this request is marked as a background request and
			// explicitly non-HTTP and non-preview.
			connentEvent.isHttpPage_ = false;
			connentEvent.isPreview_ = false;
			connentEvent.isNewWindow_ = false;
			connentEvent.htmlPage_ = htmlpage;
			if(connentEvent.htmlPage_ != null)
				connentEvent.htmlPageUniqueIdentifier_ = connentEvent.htmlPage_.uniqueIdentifier_;
			connentEvent.ctrlView_ = this;
			connentEvent.srcModule_ = 0;
			connentEvent.isBackGroundReq_ = true;
			connentEvent.pushidentifier_ = htmlpage.pushidentifier_;
			
			//设置要请求的url
			connentEvent.formData_.add("url", url);
			// The appid goes in postParam_, while url and charset go in formData_.
			connentEvent.postParam_.add("appid", connentEvent.htmlPage_.appid_);
			
			if(htmlpage.charset_.length()>0){
				connentEvent.formData_.add("charset", htmlpage.charset_);
			}
			
			EventManager.getInstance().postEvent(Module.MODULE_DATAMANAGER, connentEvent, htmlpage.context);
			isShowPng_ = false;
		}
		
		// Both the imgdata branch and the URL branch that has a page reach this line.
		getPage().isGridView = true;
	}
	
	public String imgUrl_;
	
	//像下一页，上一页的请求页面
	private String nextpage_;
	private String prevpage_;
	//imgdata方式的图片数据
	public ByteArrayOutputStream imgContent_ = new ByteArrayOutputStream();
	private boolean isLastPageBtnDisable_ = false; //上一页按钮是否禁用，默认是不禁用
	private boolean isNextPageBtnDisable_ = false; //下一页按钮是否禁用，默认是不禁用
	private boolean isShowPng_ = false;//是否显示按钮

	/**
	 * Axis 0 caches and returns the full screen width; axis 1 caches and returns the drawable
	 * height minus Utils.getAnScreenHeightNum(50). Any other axis returns 0 and leaves size
	 * unchanged.
	 */
	public int getPreferredSpan(int axis, Context context){

		switch (axis) {
		case 0:
			size.width_ = Global.screenWidth_;
			return size.width_;
		case 1:
			size.height_ = Global.screenDrawH - Utils.getAnScreenHeightNum(50);
			return size.height_;
		default:
			break;
		}
		return 0;
	}
	
	public int getAlignment(int axis,int length){
		// The given length is ignored and 0 is always passed on.
		return super.getAlignment(axis, 0);
	}
	/**
	 * 获取显示视图
	 */
	@Override
	public android.view.View getView(Context p_context){
		// Each call builds a new view and replaces imageS, so release acts on the most recent one.
		imageS = new GeneralImageView(p_context);
		imageS.setContent(this, p_context);
		imageS.setId(viewId);
		return imageS;//返回有图片以及前后页面按钮的控件
	}
	
	/***
	 * 直接赋图片的数据
	 * imagebody的数据
	 */
	public void setImageBody(byte[] data){
		String path = EventObj.SYSTEM_DIRECTORY_DATA_TMP + "/preview.png";
		// Each call overwrites the file at the fixed path, and imgUrl_ then points at it whatever
		// mode the view started in.
		FileUtil.writeFile(path, data);
		imgUrl_ = path;//图片路径放在imgUrl——中
		try {
    		 // Any exception from the relayout request is caught and logged as the page having
    		 // finished.
    		 preferenceChanged(this, 0,0);
  	     }catch (Exception e) {
  	    	 Log.e("preview error because page is finished.");
		}
	}
	
	public void release(){
		// imageS is only set by getView, so this call expects getView to have run.
		imageS.recycleImage();
		try {
			if(imgContent_ != null){
				imgContent_.close();
			}
		} catch (Exception e) {
			Log.e("release image error");
		}
		// After this, a repeated release skips the close step.
		imgContent_ = null;
		
		super.release();
	}
	/**
	 *preview view
	 */
	public  GeneralImageView imageS;
	/**
	 * 大图显示视图
	 * 包括图片以及前后页面按钮视图
	 */
	public class GeneralImageView  extends RelativeLayout implements android.view.View.OnTouchListener {
		public Bitmap mBitmap;

		/**
		 * 大图视图
		 */
		PreViewImage imageView;
		
		/**
		 * 上一页，下一页视图的布局
		 */
		LinearLayout preLinearLayout;
		
		ImageView preimageleft;
		ImageView preimageright;
		private static final int WC = RelativeLayout.LayoutParams.WRAP_CONTENT;
		

		public GeneralImageView(Context context) {
			super(context);
			imageView = new PreViewImage(context);
			preLinearLayout = new LinearLayout(context);
			preimageleft = new ImageView(context);
			preimageright = new ImageView(context);
			
			// Both buttons start with the disabled images; setContent swaps in the enabled images
			// only for pages that exist.
			preimageleft.setImageResource(R.drawable.left_preview_disable);
			preimageright.setImageResource(R.drawable.right_preview_disable);
			imageView.setId(4095);//作为按钮布局的定位参照
		}
		
		public PreViewImage getImageView(){
			return imageView;
		}
		
		/**
		 * 图片所占空间以及其他视图的布局设置
		 * @param pview
		 * @param context
		 */
		public void setContent(Preview pview,Context context){
			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			setLayoutParams(params);
			LayoutParams viewParams = new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			// The image is configured before being added, and setPView links it back to this
			// layout at the end.
			imageView.setContent(pview, context);
			

			addView(imageView, viewParams);
			
			
			 // The right button goes to nextpage_. A click posts a foreground request that reuses
			 // this Preview as ctrlView_, so the response is handled through the same view.
			 if(!isNextPageBtnDisable_){
				 preimageright.setImageResource(R.drawable.right_preview);
				 preimageright.setOnClickListener(new android.view.View.OnClickListener() {
					
					public void onClick(android.view.View v) {
						HtmlPage htmlpage = getPage();
						if(htmlpage != null){
			        		ConnentURLEvent connentEvent = new ConnentURLEvent(htmlpage.appid_, 6);
			        		connentEvent.isNewWindow_ = false;
			        		connentEvent.htmlPage_ = htmlpage;
			        		if(connentEvent.htmlPage_ != null)
			        			connentEvent.htmlPageUniqueIdentifier_ = connentEvent.htmlPage_.uniqueIdentifier_;
			        		
			        		// The URL is resolved when the button is clicked, not when it is
			        		// built.
			        		String url = getUrlPath(nextpage_);
			        		connentEvent.ctrlView_ = Preview.this;
			        		connentEvent.srcModule_ = 0;
			        		connentEvent.pushidentifier_ = htmlpage.pushidentifier_;
			        		
			        		//设置要请求的url
			        		connentEvent.formData_.add("url", url);
			        		connentEvent.postParam_.add("appid", connentEvent.htmlPage_.appid_);
			        		
			        		if(htmlpage.charset_.length()>0){
			        			connentEvent.formData_.add("charset", htmlpage.charset_);
			        		}
			        		
			        		EventManager.getInstance().postEvent(Module.MODULE_DATAMANAGER, connentEvent, htmlpage.context);
			        		
			        	}
					}
				});
				 preimageright.setOnTouchListener(new android.view.View.OnTouchListener() {
					
					public boolean onTouch(android.view.View v, MotionEvent event) {
						// Shows the pressed image on DOWN and restores an image on UP or CANCEL.
						// isSelected() here refers to the enclosing GeneralImageView.
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							preimageright.setImageResource(R.drawable.right_previews);
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							if(isSelected())
								preimageright.setImageResource(R.drawable.right_previews);
							else {
								preimageright.setImageResource(R.drawable.right_preview);
							}
							break;
						default:
							break;
						}
						// Returning false leaves the event unconsumed, so the click listener still
						// fires.
						return false;
					}
				});
				 
			}
			 
			 // The left button mirrors the right one for prevpage_, but also sets target_ to 0.
			 if(!isLastPageBtnDisable_){
				 preimageleft.setImageResource(R.drawable.left_preview);
				 preimageleft.setOnClickListener(new android.view.View.OnClickListener() {
					
					public void onClick(android.view.View v) {
						HtmlPage htmlpage = getPage();
						if(htmlpage != null){
			        		ConnentURLEvent connentEvent = new ConnentURLEvent(htmlpage.appid_, 6);
			        		connentEvent.isNewWindow_ = false;
			        		connentEvent.htmlPage_ = htmlpage;
			        		connentEvent.target_ = 0;
			        		if(connentEvent.htmlPage_ != null)
			        			connentEvent.htmlPageUniqueIdentifier_ = connentEvent.htmlPage_.uniqueIdentifier_;		        		
			        		String url = getUrlPath(prevpage_);
			        		connentEvent.ctrlView_ = Preview.this;
			        		connentEvent.srcModule_ = 0;
			        		connentEvent.pushidentifier_ = htmlpage.pushidentifier_;
			        		
			        		//设置要请求的url
			        		connentEvent.formData_.add("url", url);
			        		connentEvent.postParam_.add("appid", connentEvent.htmlPage_.appid_);
			        		
			        		if(htmlpage.charset_.length()>0){
			        			connentEvent.formData_.add("charset", htmlpage.charset_);
			        		}
			        		EventManager.getInstance().postEvent(Module.MODULE_DATAMANAGER, connentEvent, htmlpage.context);
			        		
			        	}
					}
				});
				 preimageleft.setOnTouchListener(new android.view.View.OnTouchListener() {
					
					public boolean onTouch(android.view.View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							preimageleft.setImageResource(R.drawable.left_previews);
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							if(isSelected())
								preimageleft.setImageResource(R.drawable.left_previews);
							else {
								preimageleft.setImageResource(R.drawable.left_preview);
							}
							break;
						default:
							break;
						}
						return false;
					}
				});
			 }
			 // Left then right, side by side, each sized to its image.
			 preLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
			 preLinearLayout.addView(preimageleft, new LinearLayout.LayoutParams(WC, WC));
			 preLinearLayout.addView(preimageright, new LinearLayout.LayoutParams(WC, WC));
			 			 
			 RelativeLayout.LayoutParams preViewParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Anchors the button bar's bottom to the image view's bottom through the id set in the
			// constructor. For CENTER_HORIZONTAL any nonzero value counts as true, so the bar is
			// centered in this layout.
			preViewParams.addRule(ALIGN_BOTTOM,4095);
			preViewParams.addRule(CENTER_HORIZONTAL,4095);

			// Disabled buttons are still added, showing their disabled images without listeners.
			if(!isShowPng_ )//如果是imgdata方式，上一页下一页按钮不显示，如果是url方式，app则显示下一页，上一页按钮
				addView(preLinearLayout, preViewParams);
			imageView.setPView(this);
		}
		
		public void recycleImage(){
			// Only asks the VM to collect garbage; no bitmap is freed here.
			System.gc();
		}
		

		public boolean onTouch(android.view.View v, MotionEvent event) {
			// Pressed background on DOWN; on CANCEL or UP, the focus background if selected,
			// otherwise transparent. Other actions leave it unchanged.
			if(event.getAction()==MotionEvent.ACTION_DOWN){				
				setBackgroundResource(R.drawable.list_selector_background_pressed);
			}
			else if(event.getAction()==MotionEvent.ACTION_CANCEL)
			{
				if(isSelected()){
					setBackgroundResource(R.drawable.list_selector_background_focus);
				}else{
					setBackgroundColor(Color.TRANSPARENT);
				}					
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				if(isSelected()){
					setBackgroundResource(R.drawable.list_selector_background_focus);
				}else{									
					setBackgroundColor(Color.TRANSPARENT);
				}				
			}
			
			return false;
		}
	}
	
}
