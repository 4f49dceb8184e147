/*
 * Renders a form control for capturing a photo or video: a read-only text field that shows the
 * captured file path, next to a camera button. Settings are read once from the element's
 * attributes, and some can be changed later through the setters. getPreferredSpan fills the shared
 * size that the inner MyCameraView and getLayoutParam use. getView builds the Android view and
 * keeps a reference to it, which setDefaultValue, setPath and setValue then use. A click starts a
 * camera, video or gallery activity with viewId as the request code, and the path is shown through
 * setCameraPath.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.activity.CustCameraActivity;
import com.welmerex.gaea.client.html.activity.VideoActivity;
import com.welmerex.gaea.client.html.css.CSSTable;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.LinkeHashMap;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;

public class CameraView extends View {
	private String mPath;
	private String mFileName = "";
	/**
	 * Target picture width taken from the camera-width attribute with any "px" suffix removed. It
	 * is passed to the custom camera activity as "pwidth".
	 */
	public int dstWidth = 0;
	private String mQuality;
	/**
	 * Holds one of the three CAMERACAPTURE_MODE constants below. Unknown or missing input always
	 * falls back to STILL.
	 */
	private int mMode;
	private boolean isShowSelect;
	private boolean isCustom;
	public static final int CAMERACAPTURE_MODE_STILL = 0;
	public static final int CAMERACAPTURE_MODE_VIDEOONLY = 1;
	public static final int CAMERACAPTURE_MODE_VIDEOWITHAUDIO = 2;

	public CameraView(Element elem) {
		super(elem);
		size = new Size(-1, -1);
		setPropertiesFromAttributes();
	}

	/**
	 * Reads every setting from the element's attributes, with a default for each missing one. It
	 * then normalises mPath so that it always ends in a single forward slash.
	 */
	private void setPropertiesFromAttributes() {
		AttributeSet attributeSet = getAttributes();
		id_ = attributeSet.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_ID), "");
		name_ = attributeSet.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), "");
		mPath = attributeSet.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_PATH), "");
		mFileName = attributeSet.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_FILENAME), "");
		mQuality = attributeSet.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_QUALITY), "noraml");
		isReadOnly_ = attributeSet.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_READONLY), false);
		isDisabled_ = attributeSet.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED), false);
		isShowSelect = attributeSet.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_SELECT), false);
		isCustom = attributeSet.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_ISCUSTOM), false);
		String cmode = attributeSet.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_MODE), "");
		String pwidth = attributeSet.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_CAMERAWIDTH), "0");
		value_ = attributeSet.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), "");
		// Example: "320px" becomes "320" and parses to 320. Text that cannot be parsed gets the
		// fallback of 0 passed in here.
		if (pwidth.endsWith("px"))
			pwidth = pwidth.substring(0, pwidth.length() - 2);
		dstWidth = Utils.parseToInt(pwidth, 0);
		if ("still".equalsIgnoreCase(cmode)) {
			mMode = CAMERACAPTURE_MODE_STILL;
		} else if ("video".equalsIgnoreCase(cmode)) {
			mMode = CAMERACAPTURE_MODE_VIDEOONLY;
		} else if ("videoaudio".equalsIgnoreCase(cmode)) {
			mMode = CAMERACAPTURE_MODE_VIDEOWITHAUDIO;
		} else {
			mMode = CAMERACAPTURE_MODE_STILL;
		}
		// An empty path falls back to the system temp data directory. A non-empty path is resolved
		// through getUrlPath.
		if (mPath != null && mPath.length() > 0) {
			mPath = getUrlPath(mPath);
		} else {
			mPath = (EventObj.SYSTEM_DIRECTORY_DATA_TMP) + "/";
		}

		// Example: "data\\tmp" becomes "data/tmp", and then "data/tmp/" after the trailing slash
		// is added.
		mPath = mPath.replace("\\", "/").replace("//", "/");
		if (!mPath.endsWith("/")) mPath += "/";
	}

	@Override
	public int getPreferredSpan(int axis, Context context) {
		int spanPreferred = 0;
		switch (axis) {
		case 0:	
			int spanPreferredX = cssTable_.getStyleWidth(Global.screenWidth_);
			if (spanPreferredX > 0) {
				size.width_ = spanPreferredX;
			} else {
				// With no CSS width, the full screen width less Utils.getScreenWidthNum(1) is
				// used.
				size.width_ = Global.screenWidth_ - Utils.getScreenWidthNum(1);
			}
			spanPreferred = size.width_;
			break;
		case 1:	
			int spanPreferredY = cssTable_.getStyleHeight(0);
			if (spanPreferredY > 0) {
				size.height_ = spanPreferredY;
			} else {

				// With no CSS height, a throwaway EditText holding sample text at the CSS font
				// size is measured. measure(0, 0) passes UNSPECIFIED specs, so the result is its
				// natural single-line height.
				EditText edt = new EditText(context);
				edt.setText("拍摄控件");
				edt.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
				edt.measure(0, 0);
				size.height_ = edt.getMeasuredHeight();
			}
			spanPreferred = size.height_;
			break;
		}

		return spanPreferred;
	}



	@Override
	public void getParagraphPostParams(LinkeHashMap postParams) {
		AttributeSet attributes = getAttributes();
		boolean isDisabled = attributes.getAttribute_Bool(HtmlConst.attrIdToName(HtmlConst.ATTR_DISABLED), false);
		if (!isDisabled) {
			String name = attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_NAME), "");
			String value = attributes.getAttribute_Str(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), "");
			if (name.trim().length() > 0) {
				postParams.add(name, "tempfilepath:" + value);
			}
		}
	}

	/**
	 * Assigned only in getView. setDefaultValue therefore needs getView to have run first, and
	 * setPath and setValue skip the widget while it is null.
	 */
	private MyCameraView view;

	@Override
	public android.view.View getView(Context context) {
		view = new MyCameraView(context, this, viewId, mPath, mFileName);
		view.setId(viewId);
		view.setTag("camera");
		if(value_!=null && value_.length()>0){
			view.setCameraPath(value_);
		}
		return view;
	}
	@Override
	public void setDefaultValue(){
		view.setCameraPath("");
	}

	/**
	 * An inner class, so it reads the outer view's size, cssTable_, value_ and flags directly.
	 * temppath and dstwidth are copies taken when it is built.
	 */
	public class MyCameraView extends RelativeLayout {
		private final Button button;
		private final EditText camera;
		public String temppath;
		public String tempFileName;
		public int dstwidth = 0;
		public boolean isPick;
		public MyCameraView(Context context,CameraView view,int viewId,String path,String fileName) {
			super(context);
			this.temppath = path;
			this.tempFileName = fileName;
			this.dstwidth = view.dstWidth;
			Drawable drawable = context.getResources().getDrawable(R.drawable.camera_button_click);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			
			camera = new EditText(context) ;
			// The text field takes the preferred width minus the button icon's width, so both fit
			// in size.width_.
			camera.setWidth(size.width_-drawable.getIntrinsicWidth());
			camera.setTextSize(cssTable_.getFontSize(Font.FONT_NORMAL));
			camera.setClickable(false);
			camera.setSingleLine(true);
			camera.setFocusable(false);
			camera.setId(viewId);
			
		    if(value_.length()>0){
			   camera.setText(value_);
		    }
			int colorFont = cssTable_.getFontColor(Color.BLACK);
			if (colorFont != Color.BLACK)
				camera.setTextColor(colorFont);
			// Disabled or read-only both turn the field off and give it the greyed background.
			// Disabled alone also forces black text.
			camera.setEnabled(isDisabled_==true||isReadOnly_==true?false:true);
			if(isReadOnly_||isDisabled_){
				camera.setBackgroundResource(R.drawable.edit_dis);
				if(isDisabled_){
					camera.setTextColor(Color.BLACK);
				}
			}
			
			int cssValueWeight =  cssTable_.getFontWeight(0);
			int cssValueStyle = cssTable_.getFontStyle();
			CSSTable.getTextViewByFontWightAndFontStyle(cssValueWeight,cssValueStyle,camera);
				
			button = new Button(context);
			button.setWidth(drawable.getIntrinsicWidth());
			camera.setHeight(size.height_);
			if(!isDisabled_&&!isReadOnly_){
				button.setClickable(true);
				button.setFocusable(true);
				button.setBackgroundDrawable(drawable);
				
			}else{
				button.setClickable(false);
				button.setFocusable(false);
				button.setBackgroundResource(R.drawable.camera_disable);
			}
			
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The button's layout rule refers to the text field by its id, viewId, so the button
			// sits to its right.
			layoutParams.addRule(RelativeLayout.RIGHT_OF, camera.getId());
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			button.setLayoutParams(layoutParams);
			button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(android.view.View v) {
					if(isDisabled_||isReadOnly_) {
						return;
					}
					
					// The source dialog appears only for still mode with the select attribute set.
					// Its item 0 opens the camera and item 1 opens the gallery picker, and the
					// choice is recorded in isPick. Every other case goes straight to the camera.
					if(isShowSelect && mMode == CAMERACAPTURE_MODE_STILL){
						final CharSequence[] items = {"直接拍照获取","从图库中获取"};
						new AlertDialog.Builder(context).setTitle("图片来源").setItems(items,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
												int item) {
										switch(item){
											case 0:
												isPick = false;
												privewCamera(context);
												break;
											case 1:
												isPick = true;//选择从图库中获取图片
												Activity activity = AppActivityManager.getTopActivity();
												Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI); 
												// The gallery result comes back to the top activity
												// under the same viewId request code as the camera
												// results.
												activity.startActivityForResult(photoPickerIntent, CameraView.this.viewId);
												break;
										}
									}
								}) .show();
					}
					else{
						privewCamera(context);
					}
				}

			});
			addView(camera);
			addView(button);
			button.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(android.view.View v) {
					boolean isShow = false;
					String path = camera.getText().toString();
					if(path==null||path.length()==0)
						return isShow;
					File file = new File(path);
					if(file.exists()&&!file.isDirectory()){
						isShow = true;
						Intent it = new Intent();   
						it.setAction("android.intent.action.VIEW");   
						Uri uri = Uri.fromFile(file);   
						it.setDataAndType(uri, "image/*");   
						v.getContext().startActivity(it); 
					}
					return isShow;
				}
			});
		
		}

		/**
		 * Keeps three things in step: the value attribute, value_, and the field text. The cursor
		 * is moved to the end of the text.
		 */
		public void setCameraPath(String filepath){
			AttributeSet attributes = getAttributes();
            attributes.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), filepath);
			value_ = filepath;
			camera.setText(filepath);
			camera.setSelection(filepath.length());
		}

		public String getCameraPath() {
			return camera.getText().toString();
		}
		
		public String getText(){
			return camera.getText().toString();
		}
		
		/**
		 * The context must be an Activity, because the result comes back to it under request code
		 * viewId. Without mounted external storage it only shows a toast. Video modes go to
		 * VideoActivity with the path and mode. Still mode uses the system capture intent or the
		 * custom camera. Any exception is caught and reported with a toast.
		 */
		public void privewCamera(Context context) {
			try{
				// 打开手机照相机
				Activity top = (Activity)context;
				
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					String RES_SDCARD_NOTEXIST = StringUtil
							.getResourceString("res_sdcard_notexist" ,context);


					Toast.makeText(context, RES_SDCARD_NOTEXIST,
							Toast.LENGTH_LONG).show();
				} else if(mMode == CAMERACAPTURE_MODE_VIDEOONLY
						|| mMode == CAMERACAPTURE_MODE_VIDEOWITHAUDIO){
					// 录制视频
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					ActivityUtil.getMemoryInfo(context,true);
					bundle.putString("path",mPath);
					bundle.putInt("mode",mMode);
					intent.setClass(top, VideoActivity.class);
					intent.putExtras(bundle);
					top.startActivityForResult(intent,viewId);	
				}
				else {
					int size = ActivityUtil.getAvailMemory(context);
					boolean isSetCust = ActivityUtil.getPreference(context, "useCustomCamera", false);
					// The system camera is used only when the available memory reported is above
					// 50, custom mode is off in both the attribute and the "useCustomCamera"
					// preference, and the phone model is not one of the three listed. All other
					// cases use CustCameraActivity.
					if(size > 50 && !isCustom && !isSetCust && 
							!Global.getGlobal().getPhoneModel().equalsIgnoreCase("huawei c8813")&& 
							!Global.getGlobal().getPhoneModel().equalsIgnoreCase("7266")&& 
							!Global.getGlobal().getPhoneModel().equalsIgnoreCase("7260a")){
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// Any quality value except "low" maps to 1, including the attribute
						// default.
						intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, "low".equals(mQuality)?0:1);
						Global.photoUri = null;
						//region 设置拍照存储位置
						 ContentValues values = new ContentValues(); 
						 Global.currentTimeMillis = System.currentTimeMillis();
						 values.put(MediaStore.Images.Media.DATE_TAKEN, Global.currentTimeMillis);
						 // A new MediaStore image row stamped with the capture time is inserted
						 // first. Its Uri is passed as EXTRA_OUTPUT, so the camera writes the
						 // picture there. The Uri and the time are also kept in Global's static
						 // fields.
						 Global.photoUri = top.getContentResolver().insert( 
				                   MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values); 
						intent.putExtra(MediaStore.EXTRA_OUTPUT,Global.photoUri ); 
						//endregion
						
						if(top!=null){
							ActivityUtil.getMemoryInfo(context,true);
							top.startActivityForResult(intent, viewId);
						}
					}else{
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						ActivityUtil.getMemoryInfo(context,true);
						bundle.putString("path",mPath);
						bundle.putInt("pwidth",dstwidth);
						intent.setClass(top, CustCameraActivity.class);
						intent.putExtras(bundle);
						top.startActivityForResult(intent,viewId);				
					}
				}
			}catch(Exception e){
				e.printStackTrace();
				Toast.makeText(context, "无法打开相机", Toast.LENGTH_LONG).show();
			}
		}
		public int getMode() {
			return mMode;
		}
	};

	/**
	 * The attribute keeps the raw path, while mPath gets the same resolution and slash
	 * normalisation as at construction. A built widget also has its temppath copy updated.
	 */
	public void setPath(String path) {
		mPath = path;
		AttributeSet attributeSet = getAttributes();
        attributeSet.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_PATH), path);
		if(mPath!=null&&mPath.length()>0){
			mPath = getUrlPath(mPath);
		}else{
			mPath = (EventObj.SYSTEM_DIRECTORY_DATA_TMP)+"/";
		}
		
			mPath = mPath.replace("\\", "/").replace("//", "/");
			if (!mPath.endsWith("/")) mPath += "/";
		
		if(view!=null){
			view.temppath = mPath;
		}
	};
	/**
	 * Mirrors setCameraPath but also works before getView, since the widget text is updated only
	 * when the widget exists.
	 */
	public void setValue(String value) {
		value_ = value;
		AttributeSet attributeSet = getAttributes();
        attributeSet.setAttribute(HtmlConst.attrIdToName(HtmlConst.ATTR_VALUE), value);
        if(view!=null 
        		&& view.camera!=null){
        	view.camera.setText(value);
        	view.camera.setSelection(value.length());
       }
	}

	@Override
	public String getValue() {
		return value_;
	}
	public String getPath() {
		return mPath;
	}
	public void setFileName(String path) {
		mFileName = path;
	}
	public String getFileName() {
		return mFileName;
	}
	public void setPwidth(int path) {
		this.dstWidth = path;
	}
	public int getPwidth() {
		return dstWidth;
	}
	public void setQuality(String path) {
		this.mQuality = path;
	}
	public String getQuality() {
		return mQuality;
	}
	/**
	 * Maps mMode back to the attribute spelling. Any unexpected number reads as "still".
	 */
	public String getMode() {
		String modeStr = "";
		switch(mMode){
			case CAMERACAPTURE_MODE_VIDEOONLY:
				modeStr = "video";
				break;
			case CAMERACAPTURE_MODE_STILL:
				modeStr = "still";
				break;
			case CAMERACAPTURE_MODE_VIDEOWITHAUDIO:
				modeStr = "videoaudio";
				break;
			default:
				modeStr = "still";
				break;
		}
		return modeStr;
	}
	/**
	 * Accepts either an Integer constant or a mode string. Example: 2 gives VIDEOWITHAUDIO and
	 * "Video" gives VIDEOONLY. Any other value gives STILL.
	 */
	public void setMode(Object mode) {
		if(mode instanceof Integer){
			if(Integer.valueOf(mode.toString()) == CAMERACAPTURE_MODE_VIDEOONLY){
				mMode = CAMERACAPTURE_MODE_VIDEOONLY;
			}
			else if(Integer.valueOf(mode.toString()) == CAMERACAPTURE_MODE_VIDEOWITHAUDIO){
				mMode = CAMERACAPTURE_MODE_VIDEOWITHAUDIO;
			}
			else
				mMode = CAMERACAPTURE_MODE_STILL;
		}
		else if("video".equalsIgnoreCase(mode.toString())){
			mMode = CAMERACAPTURE_MODE_VIDEOONLY;
		} 
		else if("videoaudio".equalsIgnoreCase(mode.toString())){
			mMode = CAMERACAPTURE_MODE_VIDEOWITHAUDIO;
		} 
		else
			mMode = CAMERACAPTURE_MODE_STILL;
	}
	@Override
	public ViewGroup.LayoutParams getLayoutParam() {
		// Uses the size computed in getPreferredSpan, so it should be called after both axes have
		// been measured.
		layoutParams_.width = size.width_;
		layoutParams_.height = size.height_;
		return layoutParams_;
	}
	@Override
	public void release() {
		// Drops the widget reference before the base class releases its own state.
		view = null;
		super.release();
	}
}
