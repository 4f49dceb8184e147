/*
 * Holds the capture settings and the outcome shared by script CameraWindow objects, and launches
 * the capture activity. Scripts set mode, quality, path, file name and width through
 * JSCameraWindowValue. startCamera then picks a video activity, the system image-capture intent or
 * a custom camera activity, and stores this holder on the current page. afterReturn records the
 * success flag and value and runs the script callback; a failure before launch runs the callback
 * at once with success false. The callback needs both onCallback and thisObj, and the script side
 * sets them together.
 */
package com.welmerex.gaea.client.html.js;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.base.engine.EngineUtils;
import com.welmerex.gaea.client.base.engine.view.HtmlPageViewAdapter;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.AlertPage;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.CustCameraActivity;
import com.welmerex.gaea.client.html.activity.VideoActivity;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.util.Utils;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

/**
 * JSCameraWindowHolder对应CameraWindow
 */
public class JSCameraWindowHolder {
	/**
	 * Script function run on completion; while it is null no callback is made.
	 */
	protected Function onCallback;
	protected Scriptable thisObj;
	
	private boolean isSuccess_ = false;
	
	protected String mode_="still";
	protected String quality_="normal";
	/**
	 * Default save folder, which setPath restores when given a null or empty path; both this
	 * default and every path set by setPath end with a slash.
	 */
	protected String path_= EventObj.SYSTEM_DIRECTORY_DATA_TMP+"/";
	protected String value_="";
	protected String fileName_;
	/**
	 * Target picture width, passed only to the custom camera activity; 0 is the default.
	 */
	public int dstWidth_ = 0;
	
	/**
	 * Finds the page through the script object's parent scope, which must be a JSWindowValue, then
	 * calls onCallback with thisObj as this and no arguments. Any exception, including a null
	 * thisObj or a scope of the wrong type, is logged and swallowed so the caller continues.
	 */
	private void executeonCallback() {
		Log.i("start to execute camerawindow callback");

		try {
			JSWindowValue win = (JSWindowValue) thisObj.getParentScope();
			HtmlPage htmlPage = win.getWindow();
			
			if(onCallback!=null&&htmlPage!=null){
				
				onCallback.call(JScript.js_context_,htmlPage.js_.glob_, thisObj, new Object[]{});
			}
		} catch (Exception e) {
			Log.e("JSCameraWindowHolder.executeonCallback() = " + e.getMessage());
		}
	}
	
	/**
	 * The callback runs here only when storage is missing or an exception is caught. After a
	 * successful launch, afterReturn is the only other place in this class that runs it.
	 */
	public void startCamera(){
		try {
			Activity activity = AppActivityManager.getTopActivity();
			HtmlPageViewAdapter pageAdapter = EngineUtils.getPageAdapter(activity);
			String state = Environment.getExternalStorageState();
			// 检测 SD 是否可用
			if (!state.equals(Environment.MEDIA_MOUNTED)) {
				String RES_SDCARD_NOTEXIST = StringUtil.getResourceString("res_sdcard_notexist", activity);
				Toast.makeText(activity, RES_SDCARD_NOTEXIST, Toast.LENGTH_LONG)
						.show();
				isSuccess_ = false;
				executeonCallback();
			}else{
				if( mode_.equalsIgnoreCase("video")||mode_.equalsIgnoreCase("videoaudio")){
					Intent videoIntent = new Intent();
					Bundle bundle = new Bundle();
					ActivityUtil.getMemoryInfo(activity, true);
					bundle.putString("path",path_);
					// Mode is passed as 1 for video and 2 for videoaudio, ignoring case, so
					// "VIDEO" gives 1.
					bundle.putInt("mode", mode_.equalsIgnoreCase("video")?1:2);
					videoIntent.setClass(activity, VideoActivity.class);
					videoIntent.putExtras(bundle);
					activity.startActivityForResult(videoIntent, 1001908);
					pageAdapter.getPage().jsCameraWindowHolder = this;
				}else{
					
					int availabSize = ActivityUtil.getAvailMemory(activity);
					boolean isCust = ActivityUtil.getPreference(activity, "useCustomCamera", false);
					// The system camera is used only when the available-memory figure is above 50,
					// the custom camera preference is off, and the phone model matches none of the
					// three listed ones; otherwise the custom camera activity is launched with the
					// same request code.
					if(availabSize>50&&!isCust&&
						!Global.getGlobal().getPhoneModel().equalsIgnoreCase("huawei c8813")&&		
						!Global.getGlobal().getPhoneModel().equalsIgnoreCase("7266")&&
							!Global.getGlobal().getPhoneModel().equalsIgnoreCase("7260a")){
					
						Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// Quality "low" maps to 0 and any other text maps to 1, compared
						// case-sensitively.
						takePhotoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,quality_.equals("low")?0:1);
						
						// Cleared first so that, if the insert below throws, no earlier URI is
						// left in place.
						Global.photoUri = null;
						
						ContentValues cv = new ContentValues();

						Global.currentTimeMillis = System.currentTimeMillis();
						
						cv.put(MediaStore.Images.ImageColumns.DATE_TAKEN, Global.currentTimeMillis);
						
						// Inserts an image row stamped with the capture time and hands its URI to
						// the camera as the output target. The URI, the time, the path and the
						// file name are all kept in Global statics rather than on this holder.
						Global.photoUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
						
						takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT,Global.photoUri);

						Global.cameraSavepath =path_;
						Global.cameraSaveFileName = fileName_;
						
						if (null != activity) {
							ActivityUtil.getMemoryInfo(activity, true);
							activity.startActivityForResult(takePhotoIntent, 1001907);
							pageAdapter.getPage().jsCameraWindowHolder = this;
						}
					}else{
						
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						ActivityUtil.getMemoryInfo(activity, true);
						bundle.putString("path", path_);
						bundle.putInt("pwidth", dstWidth_);

						intent.setClass(activity, CustCameraActivity.class);
						intent.putExtras(bundle);
						activity.startActivityForResult(intent, 1001907);
						pageAdapter.getPage().jsCameraWindowHolder = this;
					}
				}
			}		 
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess_ = false;
			executeonCallback();
		}
	}
	
	/**
	 * The flag and value are stored before the callback runs, so a script reading isSuccess or
	 * value inside the callback sees the new result.
	 */
	public void afterReturn(boolean isSuc,String value){
		isSuccess_ = isSuc;
		value_ = value;
		executeonCallback();
	}
	
	
	/**
	 * A non-empty path is resolved against the topmost page that is not an AlertPage, and any
	 * AlertPages found above it are removed from the window. Separators are then normalised: a
	 * resolved "x\y//z" becomes "x/y/z/". If every page is an AlertPage, all of them are removed
	 * and the bottom one is still used for resolving.
	 */
	protected void setPath(String path) {
		if(path != null && path.length() > 0){
			
			WinManagerModule module = (WinManagerModule) EventManager
					.getInstance().getModule(Module.MODULE_WINMANAGER);
			Window win = module.getActiveWindow();
			HtmlPage currPage = null;
			for (int i = win.getHtmlPages().size() - 1; i >= 0; i--) {
				currPage = win.getHtmlPages().get(i);
				if (currPage instanceof AlertPage) {
					win.removePage(currPage);
					continue;
				}
				break;
			}
			path_ = Utils.getFileFullPath(currPage.appid_, path,
					currPage.pageLocation_, currPage.pushidentifier_);
			path_ = path_.replace("//", "/");
			path_ = path_.replace("\\", "/");
			if (!path_.endsWith("/")) {
				path_ += "/";
			}
			
		}else{
			path_= EventObj.SYSTEM_DIRECTORY_DATA_TMP+"/";
		}
	}
	
	protected void setFileName(String filename){
		fileName_ = filename;
	}
	
	public boolean isSuccess(){
		return isSuccess_;
	}

}
