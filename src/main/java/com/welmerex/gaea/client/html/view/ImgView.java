/*
 * Shows one HTML image element as an Android ImageViewE, and handles its click, touch and
 * long-press links. setParent reads the element's attributes, resolves the image URL, swaps in an
 * existing cache file for a cached remote image, and measures local images. getView builds the
 * widget, or fills the preview activity's ImageView. Downloaded data comes back through
 * setImageBody, which can move it into the cache before decoding. setSrc reloads from a file or
 * posts an HTTP event. setSize and getPreferredSpan size the box from CSS and the
 * imgWidth/imgHeight recorded by the other methods.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.core.event.ConnentURLEvent;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.ImageViewActivity;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.view.image.ImageViewE;
import com.welmerex.gaea.client.manager.ImgCacheManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * html5.图片的处理 是由View启动http获取图片数据, 通过setImageBody(byte[])方法,
 * 再将数据交给ImageViewE 初始化图片。
 * 如果本地已缓存，View直接根据图片文件路径，初始化
 */
public class ImgView extends View implements android.view.View.OnClickListener, android.view.View.OnTouchListener,
		android.view.View.OnLongClickListener {
	
	/** 图片的真实地址，图片解析后可被修改 */
	public String imgUrl = "";
	/** 图片的在页面中真实地址 */
	public String imgSourceUrl;
	
	/**
	 * Android widget built by getView. It is null before that, in preview mode and after release,
	 * so each use checks it.
	 */
	private ImageViewE imgView = null;
	/** 图片的ID值 */
	private String mId;
	/** 图片的超链接 */
	private String mHref;
	/** 图片的链接目标 */
	public short mTarget;

	/** 图片是否完成下载 */
	private final boolean isComplete = false;

	/**
	 * Value of the url attribute. "preview" (any case) switches getView to the preview activity,
	 * enlarges the box in setSize and sets page.previewimage.
	 */
	private String preUrl = "";
	
	/**
	 * Link and target opened on long press. getView registers the long-click listener only when
	 * onlongclick is not blank.
	 */
	private String onlongclick;
	private String longtarget;

	/** 图片默认地址 */
	public String defaultsrc = "";
	/** 默认图片是否设置过 */
	public boolean setdefalutsrc = false;
	/** 判断是否是系统图片 */
	public boolean isSysImg = false;

	/**
	 * Click-state image from the clicksrc attribute, resolved through getUrlPath.
	 */
	public String focussrc = "";

	/** 是否缓存 */
	public boolean cached = false;
	
	/** 是否为本地图片 */
	private boolean isLocalFile = true;

	/**
	 * Pixel size of the last decoded bitmap. It stays 0 until a decode succeeds and becomes -1
	 * when the decoded size is not positive; setSize derives a missing box dimension from these.
	 */
	private int imgWidth = 0;
	private int imgHeight = 0;

	/** imageview实际的宽度 */
	private int imgViewWidth = 0;
	/** imageview实际的高度 */
	private int imgViewHeight = 0;

	/**
	 * 构造
	 */
	public ImgView(Element pElem) {
		// setPropertiesFromAttributes has an empty body; attributes are actually read in
		// setParent.
		super(pElem);
		setPropertiesFromAttributes();
	}
	
	public void setPropertiesFromAttributes() {
	}

	/**
	 * 设置父view
	 */
	public void setParent(View parent) {
		super.setParent(parent);
		AttributeSet set = getAttributes();
		preUrl = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_URL), "");

		this.imgSourceUrl = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_SRC), "");
		imgSourceUrl = imgSourceUrl.trim();
		// imgSourceUrl keeps the trimmed attribute text, while imgUrl holds the resolved path and
		// may later be replaced by a cache or temp file path.
		this.imgUrl = getUrlPath(imgSourceUrl);

		if(imgSourceUrl.startsWith("sys:"))
			isSysImg = true;

		// 元素焦点状态的图片处理
		this.focussrc = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_CLICKSRC), "");
		this.focussrc = getUrlPath(focussrc);

		String target = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET), "_blank");
		mTarget = Utils.linkTargetType(target);

		// A URL counts as remote only if it contains "http:/", "https:/" or "cache@".
		if (imgUrl.contains("http:/") || imgUrl.contains("https:/") || imgUrl.contains("cache@")) {
			isLocalFile = false;
		} else {
			isLocalFile = true;
		}

		this.mHref = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_HREF), "");
		
		this.onlongclick = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ONLONGCLICK), "");
		this.longtarget = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_LONGTARGET), "");
	
		isDisabled_ = set.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED), false);
		
		String cacheString = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_IMG_CACHED), "");

		cached = "true".equalsIgnoreCase(cacheString);

		// 判断缓存是否存在，如果存在就直接使用
		if (!isLocalFile && cached) {
			String path = EventObj.IMG_CACHEDIR;
			String tmpUrl = checkUrl(imgUrl);
			String keyurl = Utils.md5(tmpUrl);;

			path += keyurl;
			File dstFile = new File(path);
			// 如果图片文件存在就直接读取本地文件
			if (dstFile.exists()) {
				// 修改路径为图片的文件路径
				isLocalFile = true;
				imgUrl = path;
			}
		}

		// 检查图片文件是否存在,如果有，获取图片尺寸
		if (isLocalFile) {
			cached = false; // 本地图片不缓存
			imgUrl = imgUrl.replace('\\', '/');
			Bitmap pImage_ = FileUtil.getNoCacheBitmap(imgUrl,
					getPage().context);

			if (pImage_ != null) {
				imgWidth = pImage_.getWidth();
				imgHeight = pImage_.getHeight();
				pImage_.recycle();
			}
		}

		this.mId = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ID), "");
		this.name_ = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), "");
		// 图片默认地址
		this.defaultsrc = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_IMG_DEFSRC), "");
		// The default source counts as set only when its resolved file exists. In that case
		// setImageBody keeps imgUrl and shows no error image on a failed decode.
		if(defaultsrc.length()>0){
			defaultsrc = getUrlPath(defaultsrc);
			defaultsrc = defaultsrc.replace('\\', '/');
			File file = new File(defaultsrc);
			if(file.exists()){
				setdefalutsrc = true;
			}
		}
		
		if(preUrl != null && "preview".equalsIgnoreCase(preUrl)){
			getPage().previewimage = true;
		}
		//图片绑定数据
		checkBindKey();
	}

	/**
	 * 获取指定方向上的首选大小
	 */
	public int getPreferredSpan(int axis,Context context) {
		// Axis 0 is width and axis 1 is height, taken from setSize's results. When these are not
		// positive, both axes fall back to Utils.getScreenWidthNum(50); any other axis gives 0.
		switch (axis) {
			case 0: {
				if(imgViewWidth>0){
					size.width_ = imgViewWidth;
				}else{
					size.width_ = Utils.getScreenWidthNum(50);
				}
				return size.width_; 
			}
			case 1:{
				if(imgViewHeight>0){
					size.height_ = imgViewHeight;
				}else{
					size.height_ = Utils.getScreenWidthNum(50);
				}
				return size.height_;
			}
			default: {
				return 0;
			}
		}
	}


	/**
	 * 获取 Android View 中的View
	 */
	public android.view.View getView(Context context) {
		// In preview mode the context must be an ImageViewActivity. The image goes into its
		// R.id.imageView and the method returns null.
		if(preUrl != null && "preview".equalsIgnoreCase(preUrl)){
			ImageView webview = (ImageView) ((ImageViewActivity)context).findViewById(R.id.imageView);
			if(webview != null)
			{
				// The first pass decodes only bounds to read outWidth. A width over 2000 sets
				// inSampleSize 4, so a 4000-pixel-wide file decodes about 1000 wide.
				android.graphics.BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				Bitmap sBitmap = BitmapFactory.decodeFile(imgUrl, options);
				options.inJustDecodeBounds = false;
				if(options.outWidth > 2000){
					options.inSampleSize = 4;
				}
				
				try{
					sBitmap = BitmapFactory.decodeFile(imgUrl, options);
				}catch (Exception e) {
					Log.e("the sBitmap is not created");
				}
				catch (OutOfMemoryError e) {
					Log.e("the sBitmap is not created because outofmemoryerror");
					// After an OutOfMemoryError the decode is retried once with sampling raised by
					// 4, for example from 4 to 8.
					options.inSampleSize += 4;
					sBitmap = BitmapFactory.decodeFile(imgUrl, options);
				}
				
				if(sBitmap != null){
					webview.setImageBitmap(sBitmap);
				}
			}
		}else{
			// FIT_XY stretches the bitmap to whatever box setSize computed.
			imgView = new ImageViewE(context);
			imgView.setImgView(this,null, false);
			imgView.setId(viewId);
			imgView.setScaleType(ImageView.ScaleType.FIT_XY);
			
			// Views inside a list get no click or touch listener here.
			if(isInList == false){
				imgView.setOnClickListener(this);
				imgView.setOnTouchListener(this);
			}
			if(onlongclick != null  &&!"".equals(onlongclick.trim())){
				imgView.setOnLongClickListener(this);
			}
			return imgView;
		}
		return null;
	}
	/**
	 * 加载图片内容, 将数据写入临时文件后按文件路径加载图片
	 */
	public void setImageBody(byte[] content) {
		// The temp file name starts with the current time in milliseconds and is unique. If the
		// write fails, nothing is loaded.
		String path;
		try {
			// The temp file goes into SYSTEM_DIRECTORY_DATA_TMP with a .png suffix. The path
			// overload may then rename it into the cache.
			File file = File.createTempFile(String.valueOf(System.currentTimeMillis()), ".png",
					new File(EventObj.SYSTEM_DIRECTORY_DATA_TMP));
			path = file.getPath();
			FileOutputStream out= new FileOutputStream(file);
		
			try {
				out.write(content);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			return;
		}
		setImageBody(path);
	}
	

	/**
	 * 加载图片内容，根据文件路径生成本地图片 1\如果是本地图片或者网络地址图片，直接加载本地图片 2\如果是网络图片，生成本地图片，并记录缓存，再加载本地图片。
	 */
	public void setImageBody(String imagePath) {
		// 本地缓存已存在，不创建
		if (cached && imagePath != null) {
			String path = EventObj.IMG_CACHEDIR;
			String tmpUrl = checkUrl(imgUrl);
			String keyurl = Utils.md5(tmpUrl);

			path += keyurl;
			File dstFile = new File(path);

			// 如果当前的文件已经存在，那么比较一下
			if (dstFile.exists() && imagePath.equalsIgnoreCase(path)) {
				Log.i("get one cached image from " + imagePath);
			} else {
				// 如果没有需要将当前文件重命名为图片名称的文件
				File file = new File(imagePath);
				if (file.exists()) {
					// 如果重命名成功，则登记一行缓存记录
					boolean res = file.renameTo(dstFile);

					if (res) {
						ImgCacheManager.getInstance().insertDataBase(keyurl,
								path);

						imagePath = path;
					}
				}
			}

		}
		
		// A null path keeps decoding the current imgUrl.
		if(imagePath!=null)
			imgUrl = imagePath;
		
		Bitmap image_ = null;
		Log.i("get image bitmap setimage body = " + imgUrl);
		
		try {
			image_ = BitmapFactory.decodeFile(imgUrl);
		} catch (Exception e) {
			// Without a valid default source, a decode failure shows the error drawable and points
			// imgUrl at the error image. With one, image_ stays null and nothing is shown here.
			if (imgView != null && !setdefalutsrc) {
				image_ = BitmapFactory.decodeResource(imgView.getContext()
						.getResources(), R.drawable.errorimage);
			}
			if (!setdefalutsrc) {
				imgUrl = "./image/errorimage.png";
			}
		} catch (OutOfMemoryError e) {
			System.gc();
		}

		// 加载图片的时候为了减少OOM的发生，在这里重新判断
		if (image_ == null) {
			if (imgView != null && !setdefalutsrc) {
				image_ = BitmapFactory.decodeResource(imgView.getContext()
						.getResources(), R.drawable.errorimage);
			}
			if (!setdefalutsrc) {
				imgUrl = "./image/errorimage.png";
			}
		}

		// 图片成功
		if (image_ != null) {
			// nwidth/nheight hold the size measured earlier. Example: a remote image measured as
			// 0x0 in setParent that arrives as 300x200 differs, so it is recycled and a relayout
			// is requested instead of being shown.
			int nwidth = imgWidth;
			int nheight = imgHeight;

			// 得到图片的长宽
			imgWidth = image_.getWidth();
			imgHeight = image_.getHeight();

			// 长宽无效时都赋值为-1
			if (imgWidth <= 0 || imgHeight <= 0) {
				imgWidth = -1;
				imgHeight = -1;
			}

			// A remote image whose CSS gives both a positive width and height has a box that does
			// not depend on its own size, so it is shown at once.
			if (!isLocalFile && cssTable_ != null && cssTable_.getStyleWidth(Global.screenWidth_) > 0
					&& cssTable_.getStyleHeight(0) > 0 && imgView != null) {
				imgView.setImageBitmap(image_);
			} else if (nwidth == imgWidth && nheight == imgHeight) {
				if (imgView != null) {
					imgView.setImageBitmap(image_);
				}
			} else {
				// 释放上次的图片资源
				image_.recycle();
				try {
					preferenceChanged(null, 0, 0); // 使用重新布局
				} catch (Exception e) {
					Log.e("Gif error because page is finished.");
				}
			}
		}
	}

	public boolean getComplete() {
		return this.isComplete;
	}
	
	public String getID() {
		return this.mId;
	}
	
	public String getName() {
		return this.name_;
	}
	
	/**
	 * 获取图片的地址
	 */
	public String getSrc() {
		// This can return a cache file path, since setParent may have replaced imgUrl.
		return checkUrl(this.imgUrl);
	}
	
	/**
	 * 设置图片的地址
	 */
	public void setSrc(String src) {
		// Nothing happens when the resolved URL equals the current imgUrl, ignoring case.
		// Otherwise the src attribute is rewritten too.
		String s = src.trim();
		String turl = getUrlPath(s);
		if (!imgUrl.equalsIgnoreCase(turl)) {
			AttributeSet set = getAttributes();
			set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_SRC), s);
			this.imgSourceUrl = s;
			this.imgUrl = s;
			this.imgUrl = getUrlPath(this.imgSourceUrl);;

			// Here only "http:/" or "https:/" marks a remote URL.
			isLocalFile = !imgUrl.contains("http:/") && !imgUrl.contains("https:/") ? true : false;
			if (isLocalFile) {
				cached = false;
			}

			Bitmap image_ = null;
			try {
				// This uses FileUtil.getBitmap, unlike setImageBody, which decodes the file
				// directly.
				image_ = FileUtil.getBitmap(imgUrl, getPage().context);
			} catch (Exception e) {
				Log.i(e.toString());
			} catch (OutOfMemoryError e) {
				System.gc();
			}

			if (image_ != null) {
				int nwidth = imgWidth;
				int nheight = imgHeight;

				// 得到图片的长宽
				imgWidth = image_.getWidth();
				imgHeight = image_.getHeight();

				// 长宽无效时都赋值为-1
				if (imgWidth <= 0 || imgHeight <= 0) {
					imgWidth = -1;
					imgHeight = -1;
				}

				// bp keeps the shown bitmap so onTouch can restore it after showing clickdrawable.
				if (nwidth == imgWidth && nheight == imgHeight) {
					if (imgView != null) {
						imgView.setImageBitmap(image_);
						imgView.bp = image_;
					}
					getPage().lastLink = null;
				} else {
					// The bitmap is recycled only when FileUtil.isCachedBitmap returns false for
					// this URL.
					if(!FileUtil.isCachedBitmap(imgUrl, getPage().context))
						image_.recycle();
					preferenceChanged(null, 0, 0); // 使用重新布局
				}
			} else if (image_ == null && isLocalFile) {
				Bitmap bitmap = BitmapFactory.decodeResource(getPage().context
						.getResources(), R.drawable.errorimage);
				if (imgView != null) {
					imgView.setImageBitmap(bitmap);
					imgView.bp = bitmap;
				}
				getPage().lastLink = null;
			} else {
				// 网络图片，发起http请求获取
				ConnentURLEvent httpevent = new ConnentURLEvent(
						getPage().appid_,
						6);

				httpevent.isPreview_ = false;
				httpevent.isGetImgReq_ = true;

				httpevent.isNewWindow_ = false;

				httpevent.htmlPage_ = getPage();
				if (httpevent.htmlPage_ != null) {
					httpevent.htmlPageUniqueIdentifier_ = httpevent.htmlPage_.uniqueIdentifier_;
				}
				if(httpevent.htmlPage_!=null && httpevent.htmlPage_.pushidentifier_.length()>0){
					httpevent.pushidentifier_ = httpevent.htmlPage_.pushidentifier_;
				}
			

				httpevent.ctrlView_ = this;
				httpevent.srcModule_ = 0;
				httpevent.postParam_.add("url", imgUrl);
				httpevent.postParam_.add("appid", httpevent.htmlPage_.appid_);
				String charset = getPage().charset_;
				// An empty page charset is sent as GB2312.
				if("".equals(charset))
					charset = "GB2312";
				httpevent.formData_.add("charset",charset);

				EventManager.getInstance().postEvent(
						1,
						httpevent, getPage().context);
			}
		}
	}
	
	/**
	 * 获取图片的链接地址
	 */
	public String getHref() {
		return this.mHref;
	}
	
	/**
	 * 设置图片的链接地址
	 */
	public void setHref(String href) {
		this.mHref = href;
		// 设置控件属性
		AttributeSet set = getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_HREF), this.mHref);
		// The click listener is added only for a non-empty href. The touch listener is added
		// whenever the widget exists.
		if (this.mHref != null && this.mHref.length() > 0)
			if(imgView!=null){
				imgView.setOnClickListener(this);
			}
		if(imgView!=null){
			imgView.setOnTouchListener(this);
		}
		
	}
	
	/**
	 * 获取图片链接的打开方式
	 */
	public String getTarget() {
		AttributeSet set = getAttributes();
		String target = set.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET), "");

		// A missing target is written back to the attributes as "_blank", so later reads see it.
		if (target != null && target.length() > 0) {

		} else {
			target = "_blank";
			set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET), target);
		}
		
		return target;
	}
	
	/**
	 * 设置图片链接的打开窗口
	 */
	public void setTarget(String target) {
		if (target == null || target.length() == 0)
			target = "_blank";
		AttributeSet set = getAttributes();
		set.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_TARGET), target);
		mTarget = Utils.linkTargetType(target);
	}
	
	/**
	 * 判断当前图片是否是本地图片
	 */
	public boolean isLocalFile() {
		// This is recomputed from imgUrl, so a cache file path counts as local. Views in a list
		// are always reported local.
		return this.isInList || imgUrl == null || !imgUrl.contains("http:/") && !imgUrl.contains("https:/");
	}
	
	/**
	 * 处理点击事件
	 */
	public void onClick(android.view.View v) {
		// The image's own href opens with mTarget. Otherwise the method walks up the ancestors,
		// and the first BlockView with a non-empty href_ opens its link. The casts expect each
		// ancestor visited to be a BlockView.
		if (mHref.trim().length()>0) {
			HtmlPage page = getPage();
			if (page != null) {
				String onClick = getUrlPath(mHref.trim());
				if(onClick!=null){
					AttributeLink link = new AttributeLink(onClick, mTarget);
					if (link != null && mHref.length() > 0) {
						page.handleLinkOpen(link, (View) this, false,
								(android.app.Activity) v.getContext());
					}
				}
			}
		} else {
			if (getParent() != null) {
				BlockView parView = (BlockView) getParent();
				while (parView != null) {
					if (parView.href_!=null && parView.href_.length() > 0) {
						parView.handleLinkOpen(v.getContext());
						break;
					}
					if (parView.getParent() != null)
						parView = (BlockView) parView.getParent();
					else
						break;
				}
			}
		}

	}

	public boolean onTouch(android.view.View v, MotionEvent event) {
		boolean isReturn = false;
		// No touch handling happens before getView has built the widget or after release.
		if (imgView == null || imgView.imageView == null) {
			return false;
		}
		switch (event.getAction()) {
		case android.view.MotionEvent.ACTION_DOWN:
			// On press, clickdrawable is shown when present. Otherwise a linked image gets a
			// border background.
			if (imgView.clickdrawable != null) {
				imgView.setImageDrawable(imgView.clickdrawable);
			} else {
				if (mHref.length() > 0) {
					GradientDrawable d = (GradientDrawable) imgView
							.getResources().getDrawable(
									R.drawable.img_background_border_color);
					imgView.setBackgroundDrawable(d);
				}
			}
			break;
		case android.view.MotionEvent.ACTION_MOVE:
			float x = event.getX();
			float y = event.getY();
			
			int w = imgView.getWidth();			
			int h = imgView.getHeight();

			// Leaving the bounds cancels the highlight; for example x=120 on a 100-pixel-wide view
			// is outside. A move inside returns true, consuming that event.
			if(x > w || x < 0 || y > h || y < 0){
				if (imgView.clickdrawable != null) {
					imgView.setImageBitmap(imgView.bp);
				} else {
					imgView.setBackgroundColor(Color.TRANSPARENT);
				}
			}else{
				isReturn = true;	
			}
			break;
		case android.view.MotionEvent.ACTION_UP:
			// Release and cancel restore bp or clear the background. They return false, so the
			// widget's own handling of the event still runs.
			if (imgView.clickdrawable != null) {
				imgView.setImageBitmap(imgView.bp);
			} else {
				imgView.setBackgroundColor(Color.TRANSPARENT);
			}
			break;
		case android.view.MotionEvent.ACTION_CANCEL:
			if (imgView.clickdrawable != null) {
				imgView.setImageBitmap(imgView.bp);
			} else {
				imgView.setBackgroundColor(Color.TRANSPARENT);
			}
			break;

		default:
			break;
		}

	
		return isReturn;
	}
	
	/**
	 * 释放资源
	 */
	public void release() {
		// The widget reference is dropped before the base release.
		imgView = null;
		super.release();
	}

	
	public boolean onLongClick(android.view.View v) {
		HtmlPage page = getPage();
		if(page==null) {
			return false;
		}
		// Without its own onlongclick, the image uses the nearest DivView ancestor with a
		// non-blank onlongclick_, opened with that div as the source. If there is none, the method
		// returns false.
		if(onlongclick==null||"".equals(onlongclick.trim())) {
			//image没有onlongclick属性，但div有，则弹操作框 
			View pView = pParentView_;
			while(pView!=null) {
				if(pView instanceof DivView) {
					String tempLongClick_ =  ((DivView)pView).onlongclick_;
					String tempLongTarget = ((DivView)pView).longtarget_;
					if(tempLongClick_ ==null || "".equals(tempLongClick_.trim())) {
					} else {
						AttributeLink link = Utils.linkHref(tempLongTarget, tempLongClick_);
						page.handleLinkOpen(link, (DivView)pView, false, (android.app.Activity) v.getContext());
						return true;
					}
				}
				pView = pView.getParent();
			}
			return false;
		}
		
		// The resolved link is stored back into onlongclick before opening.
		onlongclick = getUrlPath(onlongclick);
		AttributeLink link = Utils.linkHref(longtarget, onlongclick);
		page.handleLinkOpen(link, (View) this, false, (android.app.Activity) v.getContext());
		return true;
	}
	
	/**
	 * 根据样式和图片尺寸计算控件大小
	 */
	public void setSize(int width, int height,Context c) {
		// With a positive CSS width, the box width is the given width argument rather than the CSS
		// value. A non-positive CSS height marks the height as unknown (-1).
		int cssw = cssTable_.getStyleWidth(width);
		
		if (cssw > 0)
			imgViewWidth = width;
		else 
			imgViewWidth = -1;
		
		imgViewHeight = cssTable_.getStyleHeight(0);
		
		if(imgViewHeight <= 0){
			imgViewHeight = -1;
		}
		
		if(imgViewWidth > 0 && imgViewHeight < 0 && imgWidth != 0){
			// With only the width known, the height keeps the aspect ratio: width 300 on a 600x400
			// image gives 200.
			imgViewHeight = imgViewWidth * imgHeight / imgWidth;
			
			if(imgViewHeight <= 0){
				imgViewHeight = imgHeight;
			}
		}else if(imgViewWidth < 0 && imgViewHeight < 0){
			// With neither dimension set, the image's own size is used and shrunk to the width
			// keeping the ratio: 800x600 in width 400 gives 400x300.
			imgViewWidth = imgWidth;
			imgViewHeight = imgHeight;
			
			if (imgViewWidth > width && imgWidth != 0){
				imgViewWidth = width;
				imgViewHeight = imgViewWidth * imgHeight / imgWidth;
				if(imgViewHeight <= 0){
					imgViewHeight = imgHeight;
				}
			}
			
			if(preUrl != null && "preview".equalsIgnoreCase(preUrl)){
				// Preview boxes are at least the screen width wide and screenDrawH minus
				// getAnScreenHeightNum(100) plus 10 high.
				int previewWid = Global.screenWidth_;
				int previewHei = Global.screenDrawH - Utils.getAnScreenHeightNum(100) + 10;// 10的冗余
				if(imgViewWidth < previewWid){
					imgViewWidth = previewWid;
				}
				if(imgViewHeight < previewHei){
					imgViewHeight = previewHei;
				}
			}
		}else if(imgViewWidth < 0 && imgViewHeight > 0 && imgHeight != 0){
			// With only the height known, the width is height times imgWidth over imgHeight.
			imgViewWidth = imgViewHeight * imgWidth / imgHeight;
			
			if(imgViewWidth <= 0){
				imgViewWidth = imgWidth;
			}
		}
		
		size.width_ = imgViewWidth;
		size.height_ = imgViewHeight;
		
		// Any dimension still not positive falls back to Utils.getScreenWidthNum(50).
		if(size.width_ <= 0){
			size.width_ = Utils.getScreenWidthNum(50);
		}
		
		if(size.height_ <= 0){
			size.height_ = Utils.getScreenWidthNum(50);
		}
	}
	
	/**
	 * 将指定地址的图片设置到给定的ImageViewE上
	 */
	public void setSrc(String src,ImageViewE view) {
		// This overload decodes into the given view without changing imgUrl or the attributes, and
		// falls back to the error drawable.
		HtmlPage page = getPage();
		if(page!=null){
			String turl = getUrlPath(src);
			Bitmap image_ = null;
	
			try {
				image_ = FileUtil.getBitmap(turl,page.context);
			} catch (Exception e) {
				Log.i(e.toString());
			}catch (OutOfMemoryError e) {
				System.gc();
			}
		
			if (image_ != null) {
				view.setImageBitmap(image_);
			}else{
				if (image_ == null) {
					view.setImageBitmap(BitmapFactory.decodeResource(
							page.context.getResources(),
							R.drawable.errorimage));
				}
			}
			
			page.lastLink = null;
		}
	}
}
