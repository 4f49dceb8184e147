/*
 * Exposes device, file, messaging, media, location, push-message and app-launch services to page
 * scripts as one Rhino host object, whose jsFunction_ methods Rhino makes callable from script.
 * Most methods first resolve either the current page through Utils.getPageButAlertPage or the top
 * activity from AppActivityManager, then call a platform service or a helper class. Methods that
 * start an activity for a result store the calling object and the script callback in static
 * fields. The matching static method (setPhotoPath, setContacts or setSelectedCustomer) later
 * calls that callback and clears the fields. Because these fields are static and shared, a newer
 * request replaces any earlier one that is still waiting. Values handed back to script are built
 * as new JS objects or arrays through JScript.js_context_ and JScript.js_global.
 */
package com.welmerex.gaea.client.html.js;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.view.Display;
import android.widget.ScrollView;
import android.widget.Toast;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaSocialShare;
import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.welmerex.TAH.client.R;
import com.welmerex.baidushare.AuthorizeActivity;
import com.welmerex.baidushare.DefaultListener;
import com.welmerex.customerselect.SelectCustomerActivity;
import com.welmerex.customerselect.model.CustomerConfig;
import com.welmerex.dailyreport.DailyReportActivity;
import com.welmerex.dailyreport.DailyReportCountActivity;
import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.base.engine.EngineUtils;
import com.welmerex.gaea.client.base.engine.view.HtmlPageViewAdapter;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.ExecuteScriptEvent;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.BaseActivity;
import com.welmerex.gaea.client.html.activity.CameraAlbumActivity;
import com.welmerex.gaea.client.html.activity.ContinueCameraActivity;
import com.welmerex.gaea.client.html.activity.CustCameraActivity;
import com.welmerex.gaea.client.html.activity.GMapActivity;
import com.welmerex.gaea.client.html.activity.VideoActivity;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.view.ContextMenuView;
import com.welmerex.gaea.client.html.view.GmapView;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.manager.DownLoadInfo;
import com.welmerex.gaea.client.manager.DownLoadInfoManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.SettingInfo;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.os.db.BasicDataBase;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.ApnAdapter;
import com.welmerex.gaea.client.util.CallRecordUtil;
import com.welmerex.gaea.client.util.DrawableUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.KAesUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.NetworkUtil;
import com.welmerex.gaea.client.util.PackageUtil;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.util.VcardUtil;
import com.welmerex.gaea.client.util.location.CellIDInfo;
import com.welmerex.gaea.client.util.location.CellIDInfoManager;
import com.welmerex.gaea.client.view.WidgetItem;
import com.welmerex.xpush.framework.util.IOUtil;
import com.welmerex.xpush.manager.Services;
import com.welmerex.xpush.valueobj.DocInfo;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * 类库集合
 */
public class JSUtil extends ScriptableObject {
	private static final long serialVersionUID = 112312321312l;
	/**
	 * Holds the database of the window matched by jsFunction_getAppDb. The field is static, so
	 * each successful lookup replaces the value left by the previous one.
	 */
	public static BasicDataBase tempDataBase;
	
	/**
	 * The JSUtil object that issued the latest pick request. The static result methods cast it to
	 * JSUtil to reach executeonCallback, and null it after each delivery.
	 */
	private static Scriptable tempthisObj;
	/**
	 * Script callback from jsFunction_selectCameraPhoto. setPhotoPath consumes it and resets it to
	 * null.
	 */
	private static Function onCallback; 
	
	/**
	 * Rhino uses this value as the script-side class name of the host object.
	 */
	public String getClassName() {
		return "JSUtil";
	}
	
	/**
	 * Gives an int in [min, max): Math.random() is below 1, so the top value is never reached.
	 * Example: min 5, max 10 gives 5 + r*5, and truncation yields 5 through 9.
	 */
	public int jsFunction_random(int min, int max) {
		return (int) (min + Math.random() * (max - min));
	}
	
	public String jsFunction_base64Encode(String idata) {
		return Utils.base64Encode(idata);
	}
	
	public String jsFunction_base64Decode(String idata) {
		return Utils.base64Decode(idata);
	}
	
	public String jsFunction_md5(String idata) {
		return Utils.md5(idata);
	}
	
	public String jsFunction_getEsn() {
		return Global.getGlobal().getIMEI();
	}
	
	public String jsFunction_getImsi() {
		return Global.getGlobal().getIMSI();
	}
	
	/**
	 * Builds the string from the platform release, e.g. "Android " + "4.4" gives "Android 4.4".
	 */
	public String jsFunction_getOs() {
		return "Android " + Build.VERSION.RELEASE;
	}
	
	public String jsFunction_getPhoneModel() {
		return Global.getGlobal().getPhoneModel();
	}
	
	/**
	 * 新启动浏览器打开url对应的页面
	 * @param url  打开的页面链接
	 */
	public void jsFunction_browser(String url) {
		// Fires a generic VIEW intent so the system chooses an app that handles the URL's scheme.
		// The top activity must exist, and an unhandled scheme makes startActivity throw back to
		// the script.
		Intent myIntent=new Intent("android.intent.action.VIEW",Uri.parse(url));
		AppActivityManager.getTopActivity().startActivity(myIntent); 
	}
	
	public void jsFunction_shell(String exePath, String exeParam) {
	}
	
	/**
	 * Opens a stored push message by docid. If the message row has a push identifier and its page
	 * value starts a "push:" reference, the target is resolved under newpushfile/<identifier>/.
	 * Example: value "push:a.xhtml" with identifier "p1" reads the text of root +
	 * "newpushfile/p1/a.xhtml" and opens that content. A "push:" value not ending in .xhtml
	 * instead becomes an "open:<path>" script event for the logic manager. All other messages go
	 * to the window manager as an OpenPageEvent. An unknown docid does nothing beyond clearing the
	 * notification.
	 */
	public void jsFunction_openPushPage(int docid,String appid) {
		//取消推送提醒
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager nManager = (NotificationManager) AppActivityManager.getTopActivity().getSystemService(ns);  
		// Cancelling by the drawable id only removes a notification that was posted under that
		// same id.
		nManager.cancel(R.drawable.xpush_logo);

		OpenPageEvent event = new OpenPageEvent();
		ExecuteScriptEvent events = null;

		String[] result = Services.docMng.seleteByDocidMessage(docid);
		if (result != null) {
			event.appId = appid;
			event.xhtml_ = result[1];

			// A row counts as a push-package message only with at least five columns and a
			// non-null fifth column. Shorter rows open result[1] as it stands.
			if (result.length >= 5 && result[4] != null) {
				event.pushidentifier_ = result[4];
				event.winPush_ = "pushidentifier";
				if (event.xhtml_.indexOf("push:") >= 0 && event.xhtml_.endsWith(".xhtml")) {
					try {
						// Takes the file name after the last colon. If reading fails, xhtml_ keeps
						// the raw "push:..." value and is opened as such.
						String listXml = IOUtil.readTextFile(Global.getGlobal().getFileRootPath() + "newpushfile/" + event.pushidentifier_ + "/" + event.xhtml_.substring(event.xhtml_.lastIndexOf(":") + 1));
						event.xhtml_ = listXml;
					} catch (Exception e) {
						Log.e("open:push: read fail");
					}
				} else if (event.xhtml_.indexOf("push:") >= 0) {
					String filepath = Global.getGlobal().getFileRootPath() + "newpushfile/" + event.pushidentifier_ + "/" + event.xhtml_.substring(event.xhtml_.lastIndexOf(":") + 1);
					events = new ExecuteScriptEvent();
					events.script_ = "open:" + filepath;
				}
			}

			event.isNewWindow_ = false;
			event.target_ = 1;

			// events is non-null only on the non-.xhtml "push:" branch, so exactly one of the two
			// modules receives an event.
			if (events == null) {
				EventManager.getInstance().postEvent(Module.MODULE_WINMANAGER, event, AppActivityManager.getTopActivity());
			} else {
				EventManager.getInstance().postEvent(Module.MODULE_LOGICMANAGER, events, AppActivityManager.getTopActivity());
			}
		}
	}
	
	/**
	 * 立即发送短信内容
	 * @param phone  短信号码
	 * @param contentMessage  短信内容
	 * @return boolen
	 */
	public boolean jsFunction_sendSms(String phone, String contentMessage) {
		// Returns false without sending when the number or the text is blank after trimming, or
		// when there is no top activity. true only means every part was handed to SmsManager;
		// delivery status is reported through the "SMS_SEND" broadcast. The first exception stops
		// the remaining numbers, shows a toast and returns false.
		boolean bRt = true;

		if (phone == null || phone.trim().length() <= 0)
			return false;

		if (contentMessage == null || contentMessage.trim().length() <= 0)
			return false;

		Activity context = AppActivityManager.getTopActivity();
		if (context == null)
			return false;

		HtmlPage htmlPage = Utils.getPageButAlertPage();
		// The page's lastLink is cleared before sending, whatever the outcome.
		htmlPage.lastLink = null;

		Intent intent = new Intent("SMS_SEND");
		// A single broadcast PendingIntent, request code 0, is shared by every part and every
		// recipient. The sent broadcasts therefore do not tell messages apart.
		PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, intent, 0);
		try {
			SmsManager m = SmsManager.getDefault();
			ArrayList<String> phones = new ArrayList<String>();
			// Several recipients may be given separated by commas, e.g. "111, 222" gives two
			// entries, each trimmed when it is sent.
			Utils.splitStr(phone, ',', phones);
			for (int i = 0; i < phones.size(); i++) {
				// Texts longer than 70 characters are cut by divideMessage, and each part is sent
				// on its own to the same number.
				if(contentMessage.length() > 70) {
					ArrayList<String> msgList = m.divideMessage(contentMessage);
			        for(String msg : msgList){
			        	m.sendTextMessage(phones.get(i).trim(), null, msg, sentPI, null);
			        } 
			    }else{
			    	m.sendTextMessage(phones.get(i).trim(), null, contentMessage, sentPI, null);
			    }
			}
		} catch (Exception e) {
			e.printStackTrace();
			bRt = false;

			Toast.makeText(context, "短信发送失败", Toast.LENGTH_LONG).show();
		}

		return bRt;
	}
	
	/**
	 * 立即发送短信内容并且保存到发件箱
	 * @param phone  短信号码
	 * @param contentMessage  短信内容
	 * @return boolen
	 */
	public boolean jsFunction_sendSmsToSave(String phone, String contentMessage) {
		// Behaves like jsFunction_sendSms, but also records each sent part in the sent box through
		// the SMS content provider. A failed insert is only logged and does not change the
		// returned value.
		boolean bRt = true;

		if (phone == null || phone.trim().length() <= 0)
			return false;

		if (contentMessage == null || contentMessage.trim().length() <= 0)
			return false;

		Activity context = AppActivityManager.getTopActivity();
		if (context == null)
			return false;

		HtmlPage htmlPage = Utils.getPageButAlertPage();
		htmlPage.lastLink = null;

		Intent intent = new Intent("SMS_SEND");
		PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, intent, 0);
		try {
			SmsManager m = SmsManager.getDefault();
			ArrayList<String> phones = new ArrayList<String>();
			Utils.splitStr(phone, ',', phones);
			for (int i = 0; i < phones.size(); i++) {
				// One ContentValues per recipient is reused across the parts. put replaces address
				// and body, so each insert carries the part just sent.
				ContentValues values = new ContentValues();
				if(contentMessage.length() > 70) {
					ArrayList<String> msgList = m.divideMessage(contentMessage);
			        for(String msg : msgList){
			        	m.sendTextMessage(phones.get(i).trim(), null, msg, sentPI, null);
			        	values.put("address", phones.get(i).trim());
						values.put("body", msg);
						try{
							// This insert has its own try block, so a provider failure does not
							// stop sending the other parts or numbers.
							context.getContentResolver().insert(Uri.parse("content://sms/sent"), values);
						}catch(Exception e){
							Log.e("保存发件箱失败="+e.getMessage());
							e.printStackTrace();
						}
			        } 
			    }else{
			    	m.sendTextMessage(phones.get(i).trim(), null, contentMessage, sentPI, null);
					values.put("address", phones.get(i).trim());
					values.put("body", contentMessage);
					try{
						context.getContentResolver().insert(Uri.parse("content://sms/sent"), values);
					}catch(Exception e){
						Log.e("保存发件箱失败="+e.getMessage());
						e.printStackTrace();
					}
			    }
			}
		} catch (Exception e) {
			e.printStackTrace();
			bRt = false;

			Toast.makeText(context, "短信发送失败", Toast.LENGTH_LONG).show();
		}

		return bRt;
	}
	

	/**
	 * Ignores null, empty and the literal text "null" in any case. A missing "tel:" prefix is
	 * added, e.g. "12345" becomes "tel:12345". ACTION_CALL dials at once instead of opening the
	 * dialer.
	 */
	public void jsFunction_tel(String phone) {
		if(phone == null || phone.length() == 0 || phone.equalsIgnoreCase("null"))
			return;
		
		Uri uri;
		if (!phone.startsWith("tel:"))
			phone = "tel:" + phone;
		uri = Uri.parse(phone);
		Intent it = new Intent("android.intent.action.CALL", uri);
		AppActivityManager.getTopActivity().startActivity(it);
	}
	
	/**
	 * Resolves path against the current page and appends "/" so that it names a directory. Video
	 * modes open VideoActivity under request code 1001906. Photos open either the system camera or
	 * CustCameraActivity, both under request code 1001905. Returns true once an activity has been
	 * started; any exception is swallowed and gives false. index is not read.
	 */
	public boolean jsFunction_startCamera(String mode, String path, String index) {
		boolean bRt = false;

		try {
			Activity context = AppActivityManager.getTopActivity();

			HtmlPageViewAdapter adapter = EngineUtils.getPageAdapter(context);
			HtmlPage htmlPage = adapter.getPage();

			String fileName = Utils.getFileFullPath(htmlPage.appid_, path, htmlPage.pageLocation_, htmlPage.pushidentifier_);
			if(!fileName.endsWith("/")){
				fileName = fileName + "/";
			}
			// Case-insensitive: "video" maps to mode 1 and "videoaudio" to mode 2. A null or any
			// other mode takes the photo path.
			if(mode != null && (mode.equalsIgnoreCase("video") || mode.equalsIgnoreCase("videoaudio"))) {
				Intent intent = new Intent();
	  			Bundle bundle = new Bundle();
	  			bundle.putString("path", fileName);
	  			bundle.putInt("mode", mode.equalsIgnoreCase("video")?1:2);
	  			intent.setClass(context, VideoActivity.class);
	  			intent.putExtras(bundle);
	  			context.startActivityForResult(intent, 1001906);
			} else {
				// The system camera is used only when getAvailMemory exceeds 50, the
				// useCustomCamera preference is false, and the phone model matches none of the
				// three listed names, ignoring case. Otherwise the built-in camera activity is
				// started.
				int availmem = ActivityUtil.getAvailMemory(context);
				boolean isSetCust = ActivityUtil.getPreference(context, "useCustomCamera", false);
				
				if(availmem > 50 && !isSetCust && !Global.getGlobal().getPhoneModel().equalsIgnoreCase("huawei c8813")&& !Global.getGlobal().getPhoneModel().equalsIgnoreCase("7266")&& !Global.getGlobal().getPhoneModel().equalsIgnoreCase("7260a")) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// Reset first, so a failed MediaStore insert cannot leave the Uri of an
					// earlier capture in place.
					Global.photoUri = null;
					
					// 保存图片到sd卡的代码.
		            ContentValues cv = new ContentValues();
					// A new external-images row stamped with DATE_TAKEN gives the Uri passed as
					// EXTRA_OUTPUT, so the camera writes the full image there. The Uri, the time
					// and the target directory are kept in Global statics so that they outlive
					// this call.
					Global.currentTimeMillis = System.currentTimeMillis();
		            cv.put(MediaStore.MediaColumns.DATE_TAKEN, Global.currentTimeMillis);

		            Global.photoUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Global.photoUri);
					Global.cameraSavepath = fileName;

					if (context != null) {
						ActivityUtil.getMemoryInfo(context, true);
						context.startActivityForResult(intent, 1001905);
					}
				} else {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					
					ActivityUtil.getMemoryInfo(context, true);
					bundle.putString("path", fileName);
					bundle.putInt("pwidth", 0);
					intent.setClass(context, CustCameraActivity.class);
					intent.putExtras(bundle);
					context.startActivityForResult(intent, 1001905);
				}
			}
			
			bRt = true;
		} catch (Exception e) {
		}

		return bRt;
	}

	/**
	 * With needdialog true, shows a two-item chooser. Item 0 opens the continuous camera and item
	 * 1 the album picker with the nums limit. With needdialog false, the camera opens straight
	 * away. The page context must be an Activity, because both helpers cast it to start for a
	 * result.
	 */
	public void jsFunction_openCameraUpload(boolean needdialog, final int pwidth, final int nums) {
		HtmlPage htmlPage = Utils.getPageButAlertPage();
		htmlPage.lastLink = null;

		final Context context = htmlPage.context;
		
		if(needdialog){
			//弹出对话框
			final CharSequence[] items = { "直接拍照获取", "从相册中选取"};
			AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			dialog.setTitle("选取照片")
			.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// item follows the order of the items array. Dismissing the dialog picks neither
				// entry, so nothing starts.
				switch (item) {
					case 0:
						toStartCamera(context, pwidth);
						break;
					case 1:
						toOpenAlbum(context, pwidth, nums);
						break;
					}
				}
			}).show();
		}else{
			toStartCamera(context, pwidth);
		}
	}
	
	/****************start camera activity*****************/
	private void toStartCamera(Context context, int pwidth){
		// Needs external storage in the MEDIA_MOUNTED state. Otherwise it shows the localized "no
		// SD card" toast and returns without launching. The result arrives under request code
		// 1001911, the same code the album picker uses.
		boolean isSdcard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if(!isSdcard){
			String RES_SDCARD_NOTEXIST = StringUtil.getResourceString("res_sdcard_notexist",context);
			Toast.makeText(context, RES_SDCARD_NOTEXIST, Toast.LENGTH_LONG).show();
			return;
		}
		
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("pwidth", pwidth);
		ActivityUtil.getMemoryInfo(context, true);
		intent.setClass(context, ContinueCameraActivity.class);
		intent.putExtras(bundle);
		((Activity)context).startActivityForResult(intent, 1001911);
	}
	
	/****************start camera album activity*****************/
	private void toOpenAlbum(Context context, int pwidth, int nums){
		// Passes pwidth and nums through unchanged to CameraAlbumActivity, under request code
		// 1001911 like the camera.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("pwidth", pwidth);
		bundle.putInt("nums", nums);
		intent.setClass(context, CameraAlbumActivity.class);
		intent.putExtras(bundle);
		((Activity)context).startActivityForResult(intent, 1001911);
	}

	/**
	 * Rhino varargs form, in which the second parameter carries the calling JSUtil object. Accepts
	 * (callback) or (callback, width). The callback is kept only when its string form is non-empty
	 * and not "undefined". Starts the image picker under request code 1001910, and setPhotoPath
	 * later delivers the chosen path.
	 */
	public static void jsFunction_selectCameraPhoto(org.mozilla.javascript.Context cx,
			Scriptable scope, Object[] args, Function funObj) {
		tempthisObj  = scope;
		// Reset on every call so an earlier width is never reused.
		pwidth = 0;
		if(args.length == 1){
			String callfunction = String.valueOf(args[0]);
			if(callfunction != null && callfunction.length() > 0 &&  !"undefined".equalsIgnoreCase(callfunction)){
				onCallback = (Function) args[0];
			}
		}else if(args.length == 2){
			String callfunction = String.valueOf(args[0]);
			if(callfunction != null && callfunction.length() > 0 &&  !"undefined".equalsIgnoreCase(callfunction)){
				onCallback = (Function) args[0];
			}
			try{
				// Parsed through double, so "640.7" or 640 both give 640. Any non-numeric value
				// falls back to 0.
				pwidth = (int) Double.parseDouble(args[1].toString());
			}catch(Exception e){
				pwidth = 0;
			}
		}
		Activity context = AppActivityManager.getTopActivity();
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		context.startActivityForResult(intent, 1001910);
		
		HtmlPageViewAdapter adapter = EngineUtils.getPageAdapter(context);
		HtmlPage htmlPage = adapter.getPage();
		htmlPage.lastLink = null;
	}
	
	/**
	 * Width from the latest jsFunction_selectCameraPhoto call: 0 when absent or unparsable.
	 */
	public static int pwidth = 0;
	/**
	 * Calls the stored callback with the path as its only argument, through the saved JSUtil
	 * object. Both fields are cleared even when no callback was set, so a second call does
	 * nothing.
	 */
	public static void setPhotoPath(String path){
		if(tempthisObj != null){
			if(onCallback != null){
				Object[] obj = new Object[1];
				obj[0] = path;
				((JSUtil)tempthisObj).executeonCallback(onCallback, tempthisObj, obj);
			}
		}
		tempthisObj = null;
		onCallback = null;
	}
	
	/**
	 * Returns a JS array of APN names in the order ApnAdapter lists them. On an exception it
	 * returns whatever was collected so far, possibly an empty array.
	 */
	public Object jsFunction_getApns() {
		ArrayList<String> apn = new ArrayList<String>();
		try {
			Activity context = AppActivityManager.getTopActivity();
			ArrayList<ApnAdapter.ApnInformation> apninfor = ApnAdapter.getApnList(context);
			for (int i = 0; i < apninfor.size(); i++) {
				apn.add(apninfor.get(i).apn);
			}
		} catch (Exception e) {
			
		}
		return JScript.js_context_.newArray(JScript.js_global, apn.toArray());
	}
	
	/**
	 * Returns the name of the APN whose parsed id equals the preferred id, or "" when none matches
	 * or an error occurs. Ids that fail to parse become -1, and the id != -1 check keeps them from
	 * matching. If several entries match, the last one wins.
	 */
	public String jsFunction_getSelectApn() {
		String selectApn = "";
		try {
			Activity context = AppActivityManager.getTopActivity();
			long id = ApnAdapter.getPreferVpnId(context);
			ArrayList<ApnAdapter.ApnInformation> apninfor = ApnAdapter.getApnList(context);
			for (int i = 0; i < apninfor.size(); i++) {
				long apnid = Utils.parseToInt(apninfor.get(i).id, -1);
				if(id == apnid && id != -1) {
					selectApn = apninfor.get(i).apn;
				}
			}
		} catch (Exception e) {
			
		}
		return selectApn;
	}
	
	/**
	 * Restores as preferred the first APN whose name equals selApn exactly, case-sensitive. A null
	 * or unmatched name changes nothing.
	 */
	public void jsFunction_setSelectApn(String selApn) {
		try {
			Activity context = AppActivityManager.getTopActivity();
			ArrayList<ApnAdapter.ApnInformation> apninfor = ApnAdapter.getApnList(context);
			for (int i = 0; i < apninfor.size(); i++) {
				if(selApn != null && selApn.equals(apninfor.get(i).apn)) {
					long id = Utils.parseToInt(apninfor.get(i).id, -1);
					ApnAdapter.restorePreferredApn(id,context);
					return;
				}
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Maps a 0–10 scale onto the ring stream. Values outside that range are ignored. Example:
	 * stream maximum 7 gives a step of 0.7, so level 5 gives round(3.5) = 4. FLAG_SHOW_UI brings
	 * up the system volume panel.
	 */
	public void jsFunction_setVolume(int dwVolume) {
		if (dwVolume < 0 || dwVolume > 10)
			return;
		
		try {
			AudioManager audio = (AudioManager) AppActivityManager.getTopActivity().getSystemService(Context.AUDIO_SERVICE);
			int max = audio.getStreamMaxVolume(AudioManager.STREAM_RING);// 获取系统最大音量
			double increment = max / 10.0; // 每格音量
			int dbVolume = (int) Math.round(increment * dwVolume);
			audio.setStreamVolume(AudioManager.STREAM_RING, dbVolume, AudioManager.FLAG_SHOW_UI);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Copies name, mobile, email and address into a new contact and inserts it. A null vcard or an
	 * exception gives false.
	 */
	public boolean jsFunction_addVcard(JSVcardValue vcard) {
		boolean addsuccess = false;
		if(vcard != null){
			try{
				VcardUtil.PhoneVcards addV = new VcardUtil.PhoneVcards();
				addV.name_ = vcard.jsGet_name();
				addV.phone_ = vcard.jsGet_mobile();
				addV.homeEmail_ = vcard.jsGet_email();
				addV.homeAddress_ = vcard.jsGet_address();
				addsuccess = VcardUtil.insertVcard(addV);
			}catch(Exception e){
			
			}
		}
		
		return addsuccess;
	}
	
	/**
	 * Returns what deleteVcard reports, or false if it throws.
	 */
	public boolean jsFunction_removeVcard(String name) {
		boolean removesuccess = false;
		try{
			removesuccess = VcardUtil.deleteVcard(name);
		}catch(Exception e){
			
		}
		
		return removesuccess;
	}
	
	/**
	 * Every contact whose name equals name gets the non-null fields of vcard written over its own.
	 * All contacts with that name are then deleted and the updated ones inserted again. Example:
	 * two contacts named "A" with a vcard holding only a mobile both come back with that mobile
	 * and their other fields unchanged. With no match, or a null name, vcard is inserted as a new
	 * contact. The result is the outcome of the last insert, or false on an exception.
	 */
	public boolean jsFunction_setVcard(String name,JSVcardValue vcard) {
		boolean setsuccess = false;
		boolean hasvcard = false;
		try{
			Activity context = AppActivityManager.getTopActivity();		
			ArrayList<VcardUtil.PhoneVcards> conts = VcardUtil.getVcards(context);
			ArrayList<VcardUtil.PhoneVcards> matched = new ArrayList<VcardUtil.PhoneVcards>();
			
			int Count = conts.size();
			for (int i = 0; i < Count; i++) {
				VcardUtil.PhoneVcards pv = conts.get(i);
				String jsname = vcard.jsGet_name();
				String jsmobile = vcard.jsGet_mobile();
				String jsaddress = vcard.jsGet_address();
				String jsemail = vcard.jsGet_email();
				if(name != null && pv != null && pv.name_ != null && name.equals(pv.name_)){
					if(jsname != null){
						pv.name_ = jsname;
					}
					if(jsmobile != null){
						pv.phone_ = jsmobile;
					}
					if(jsaddress != null){
						pv.homeAddress_ = jsaddress;
					}
					if(jsemail != null){
						pv.homeEmail_ = jsemail;
					}
					hasvcard = true;
					matched.add(pv);
				}
			}
			
			// Deletion happens by name only after all edits are collected in memory, because
			// deleteVcard removes every contact with that name.
			if(name != null && hasvcard){
				VcardUtil.deleteVcard(name);
				for (int i = 0; i < Count; i++) {
					VcardUtil.PhoneVcards pv = conts.get(i);
					// Only entries gathered in matched are inserted again, in their original list
					// order.
					if(pv != null && matched.contains(pv))
					{
						setsuccess = VcardUtil.insertVcard(pv);
					}
				}
				
			}else{
				VcardUtil.PhoneVcards pv = new VcardUtil.PhoneVcards();
				pv.name_ = vcard.jsGet_name();
				pv.phone_ = vcard.jsGet_mobile();
				pv.homeAddress_ = vcard.jsGet_address();
				pv.homeEmail_ = vcard.jsGet_email();
				setsuccess = VcardUtil.insertVcard(pv);
			}
		}catch(Exception e){
			setsuccess = false;
		}
		
		return setsuccess;
	}
	
	public Object jsFunction_getVcard(String name) {
		// Returns the first contact whose name equals name. If nothing matches, or name is null,
		// it returns an empty Vcard object, never null.
		JSVcardValue jsValue = (JSVcardValue) JScript.js_context_.newObject(JScript.js_global, "Vcard", new Object[] {});
		if(name != null){
			try{
				Activity context = AppActivityManager.getTopActivity();		
				ArrayList<VcardUtil.PhoneVcards> conts = VcardUtil.getVcards(context);
				
				int Count = conts.size();
				for (int i = 0; i < Count; i++) {
					VcardUtil.PhoneVcards pv = conts.get(i);
					if(name != null && name.equals(pv.name_)){
						jsValue.jsSet_name(pv.name_);
						// The mobile field comes from phone_ when type_ is 1 and from mobile_
						// otherwise, the same rule jsFunction_getVcards uses.
						if(pv.type_ == 1){
							jsValue.jsSet_mobile(pv.phone_);
						}else{
							jsValue.jsSet_mobile(pv.mobile_);
						}
						jsValue.jsSet_address(pv.homeAddress_);
						jsValue.jsSet_email(pv.homeEmail_);
						return jsValue;
					}
				}
			}catch(Exception e){
			
			}
		}
		
		return jsValue;
	}
	
	/**
	 * Passes callType through to CallRecordUtil and maps each record to a CallRecord object. On an
	 * exception it returns the records built so far.
	 */
	public Object jsFunction_getCallRecords(int callType) {
		ArrayList<JSCallRecordValue> jcall = new ArrayList<JSCallRecordValue>();
		try{
			ArrayList<CallRecordUtil.CallRecord> conts = CallRecordUtil.getCallRecord(callType);
			
			int Count = conts.size();
			for (int i = 0; i < Count; i++) {
				CallRecordUtil.CallRecord callrd = conts.get(i);
				JSCallRecordValue jsValue = (JSCallRecordValue) JScript.js_context_.newObject(JScript.js_global,"CallRecord", new Object[] {});
				jsValue.jsSet_phoneNumber(callrd.phoneNumber);
				jsValue.jsSet_name(callrd.name);
				jsValue.jsSet_startTime(callrd.startTime);
				jsValue.jsSet_endTime(callrd.endTime);
				jsValue.jsSet_callType(callrd.callType);
				jcall.add(jsValue);
			}
		}catch(Exception e){
		
		}
		
		return JScript.js_context_.newArray(JScript.js_global, jcall.toArray());
	}
	
	/**
	 * Builds one Vcard per contact, choosing the mobile field by type_ as in jsFunction_getVcard.
	 * On an exception it returns the contacts built so far.
	 */
	public Object jsFunction_getVcards() {	
		ArrayList<JSVcardValue> jvcard= new ArrayList<JSVcardValue>();
		try{
			Activity context = AppActivityManager.getTopActivity();			
			ArrayList<VcardUtil.PhoneVcards> conts = VcardUtil.getVcards(context);
			
			int Count = conts.size();
			for (int i = 0; i < Count; i++) {
				VcardUtil.PhoneVcards pv = conts.get(i);
				JSVcardValue jsValue = (JSVcardValue) JScript.js_context_.newObject(JScript.js_global,"Vcard", new Object[] {});
				jsValue.jsSet_name(pv.name_);
				if(pv.type_ == 1){
					jsValue.jsSet_mobile(pv.phone_);
				}else{
					jsValue.jsSet_mobile(pv.mobile_);
				}
				jsValue.jsSet_address(pv.homeAddress_);
				jsValue.jsSet_email(pv.homeEmail_);
				jvcard.add(jsValue);
			}
		}catch(Exception e){
		
		}
		
		return JScript.js_context_.newArray(JScript.js_global, jvcard.toArray());
	}
	
	/**
	 * 读取指定文件的内容
	 * @param filepath  文件路径
	 * @return String
	 */
	public String jsFunction_readFile(String filepath) {
		// Resolves filepath against the current page. Returns "" when there is no page, the file
		// does not exist, or opening fails. An IOException while reading keeps the bytes already
		// read. The bytes are decoded with the platform default charset.
		HtmlPage htmlPage = Utils.getPageButAlertPage();
		
		String content = "";
		if (htmlPage != null) {
			String fileName = Utils.getFileFullPath(htmlPage.appid_, filepath, htmlPage.pageLocation_, htmlPage.pushidentifier_);
			
			File file = new File(fileName);
			if (!file.exists())
				return content;
			
			InputStream is = null;
			try {
				is = new FileInputStream(file);
				if (is != null) {
					byte[] data = new byte[1024];
					ByteArrayOutputStream sb = new ByteArrayOutputStream(1024);
					int l = 0;
					try {
						// Copies in 1024-byte chunks until read returns -1, writing only the l
						// bytes actually read each time.
						while ((l = is.read(data)) != -1) {
							sb.write(data, 0, l);
						}

						is.close();
					} catch (IOException e) {
					}
					content = sb.toString();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return content;
	}
	
	/**
	 * 将内容写入指定文件
	 * @param filepath  文件路径
	 * @param content  文件内容
	 * @return boolen
	 */
	public boolean jsFunction_writeFile(String filepath, String content) {
		// Resolves filepath against the current page and replaces the whole file content. Returns
		// false when there is no page, or when creation or writing throws. For example, a missing
		// parent directory makes createNewFile throw.
		boolean bRt = true;

		HtmlPage htmlPage = Utils.getPageButAlertPage();
		if (htmlPage == null)
			return false;
		
		String fileName = Utils.getFileFullPath(htmlPage.appid_, filepath, htmlPage.pageLocation_, htmlPage.pushidentifier_);
		File f = new File(fileName);
		
		BufferedWriter bw = null;
		try {
			if (!f.exists()){
				f.createNewFile();
			}
			
			bw = new BufferedWriter(new FileWriter(f));
			bw.write(content);
		} catch (Exception e) {
			e.printStackTrace();
			bRt = false;
		} finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}

		return bRt;
	}
	
	/**
	 * 将内容追加到指定文件
	 * @param filepath  文件路径
	 * @param content  文件内容
	 * @return boolen
	 */
	public boolean jsFunction_appendFile(String filepath, String content) {
		// Same path and error rules as jsFunction_writeFile. The FileWriter opens in append mode,
		// so content is added after the existing bytes.
		boolean bRt = true;

		HtmlPage htmlPage = Utils.getPageButAlertPage();
		if (htmlPage == null)
			return false;
		
		String fileName = Utils.getFileFullPath(htmlPage.appid_, filepath, htmlPage.pageLocation_, htmlPage.pushidentifier_);
		File f = new File(fileName);
		
		BufferedWriter bw = null;
		try {
			if (!f.exists()){
				f.createNewFile();
			}
			
			bw = new BufferedWriter(new FileWriter(f, true));
			bw.write(content);
		} catch (Exception e) {
			e.printStackTrace();
			bRt = false;
		} finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}

		return bRt;
	}
	
	/**
	 * urlType 1 encodes as UTF-8; every other value uses GB2312. If the chosen charset is
	 * unsupported it retries with GB2312, and returns "" if that fails too. URLEncoder turns
	 * spaces into "+".
	 */
	public String jsFunction_urlEncode(String url, int urlType) {
		String rt = "";
		try {
			if(urlType == 1) rt = URLEncoder.encode(url, "utf-8");
			else rt = URLEncoder.encode(url, "gb2312");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			try {
				rt = URLEncoder.encode(url, "gb2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		return rt;
	}
	

	/**
	 * Fills the returned CellIdInfo from the first cell whose cellId is 0 or more. When no cell
	 * qualifies, or lookup fails, the object stays in its default state instead of being null.
	 */
	public Object jsFunction_getCellIdInfo(){ //返回CellIdInfo
		JSCellIdInfo jsValue = (JSCellIdInfo) JScript.js_context_.newObject(JScript.js_global, "CellIdInfo", new Object[] {});
		try{
			Activity context = AppActivityManager.getTopActivity();
			
			CellIDInfoManager cell = CellIDInfoManager.getCellInstance();
			ArrayList<CellIDInfo> cellInfo = cell.getCellIDInfo(context);
			CellIDInfo cellId = null;
			if(cellInfo != null && cellInfo.size() > 0){
				Log.debugLocMessage("CELLID:cellid获取成功！");
				int Count = cellInfo.size();
				for (int i = 0; i < Count; i++) {
					cellId = cellInfo.get(i);
					int cid = cellId.cellId;
					if(cid >= 0){
						jsValue.setCellIdInfo(cellId);
						break;
					}
				}
			}else{
				Log.debugLocMessage("CELLID:cellid获取失败！");
			}
		}catch(Exception e){
			Log.debugLocMessage("CELLID:cellid获取异常="+e.getMessage());
			e.printStackTrace();
		}
		return jsValue;
	}
	
	public JSSettingInfo jsFunction_getSetting() {
		return (JSSettingInfo) JScript.js_context_.newObject(JScript.js_global, "SettingInfo", new Object[] {});
	}
	
	public void jsFunction_saveSetting(JSSettingInfo settinginfo) {
		Utils.changeSetting();
	}
	
	public JSRegisterInfo jsFunction_getRegister() {
		return (JSRegisterInfo) JScript.js_context_.newObject(JScript.js_global, "RegisterInfo", new Object[] {});
	}
	
	public void jsFunction_setRegister(JSRegisterInfo registerinfo) {
		// jsFunction_setRegister and jsFunction_saveRegister differ only in the flag passed to
		// Utils.changeUserInfo: true here, false there.
		Utils.changeUserInfo(true);
	}
	
	public void jsFunction_saveRegister(JSRegisterInfo registerinfo) {
		Utils.changeUserInfo(false);
	}
	
	/**
	 * Searches windows from the top, the last index, downward. The first window with a matching
	 * appId and a non-null database wins. That database is stored in tempDataBase before the
	 * DataBase object is created. Returns null when no window matches.
	 */
	public JSDateBaseValue jsFunction_getAppDb(String appid) {
		JSDateBaseValue value = null;
		WinManagerModule winMod = (WinManagerModule) EventManager.getInstance()
				.getModule(Module.MODULE_WINMANAGER);
		ArrayList<Window> wins = winMod.getWindows();
		
		int winsize = winMod.getWindowsCount();

		for (int i = winsize - 1; i >= 0; i--) {
			Window win = wins.get(i);
			if (win.appId_.equals(appid) && win.appDateBase_ != null) {
				tempDataBase = win.appDateBase_;
				value = (JSDateBaseValue) JScript.js_context_.newObject(
						JScript.js_global, "DataBase", new Object[] {});
				return value;
			}
		}

		return value;
	}
	
	/**
	 * The trimmed key must be 16, 24 or 32 characters long. Otherwise an alert is shown and "" is
	 * returned. The UTF-8 bytes of data are encrypted and then base64-encoded. Any exception
	 * returns null, so "" means a rejected key and null means a failed encryption.
	 */
	public String jsFunction_aesbase64Encode(String data, String key) {
		String enData = null;
		try {
			key = key.trim();
			if(key.length() != 16 && key.length() != 24 && key.length() != 32){
				Activity context = AppActivityManager.getTopActivity();
				String RES_MSG_TIP = StringUtil.getResourceString("res_msg_tip",context);
				String RES_MSG_AESERROR = StringUtil.getResourceString("res_msg_aeserror",context);
				Utils.showAlert(UIbase.AlertType.ALERT_INFO, RES_MSG_TIP, RES_MSG_AESERROR,"", context, null);
				return "";
			}
			//进行加密
			byte[] a = KAesUtil.encrypt(key.getBytes("UTF-8"), data.getBytes("UTF-8"));
			
			enData = Utils.base64Encode(a);   
		} catch (Exception e) {
			
		}
		return enData;
	}
	
	/**
	 * Same key rule and return rules as jsFunction_aesbase64Encode, in reverse order:
	 * base64-decode, then decrypt. The plain bytes are turned into a String with the platform
	 * default charset.
	 */
	public String jsFunction_base64aesDecode(String data, String key) {
		String enData = null;
		try {
			key = key.trim();
			if(key.length() != 16 && key.length() != 24 && key.length() != 32){
				Activity context = AppActivityManager.getTopActivity();
				String RES_MSG_TIP = StringUtil.getResourceString("res_msg_tip",context);
				String RES_MSG_AESERROR = StringUtil.getResourceString("res_msg_aeserror",context);
				Utils.showAlert(UIbase.AlertType.ALERT_INFO, RES_MSG_TIP, RES_MSG_AESERROR,"", context, null);
				return "";
			}
			//进行解密
			byte[] a = KAesUtil.decrypt(key.getBytes("UTF-8"), Utils.base64DecodeBytes(data));
			
			enData = new String(a);
		} catch (Exception e) {
			
		}
		return enData;
	}
	
	public int jsFunction_getScreenWidth() {
		return Global.screenWidth_;
	}
	
	public int jsFunction_getScreenHeight() {
		return Global.screenHeight_;
	}
	
	public int jsFunction_getNotifyBarHeight() {
		return Global.getGlobal().taskBarHeight_;
	}
	
	// port 或者 land
	public String jsFunction_getScreenOrientation() {
		// "land" when Global flags landscape, otherwise "port".
		return Global.getGlobal().isLandscape?"land":"port";
	}
	
	/**
	 * "script:popmenu(id)" opens the context menu with that element id. The id lies between the
	 * first '(' and the next ')', e.g. "script:popmenu(m1)" gives "m1". If the element is missing
	 * or is not a context menu, nothing happens. Any other value is posted to the logic manager as
	 * a script event.
	 */
	public void jsFunction_execScript(String value) {
		HtmlPage htmlPage = Utils.getPageButAlertPage();
		if(value != null && value.startsWith("script:popmenu(")){
			int pos = value.indexOf('(');
			pos++;
			int posend = value.indexOf(')',pos);
			String id = value.substring(pos,posend);
			
			View pView = htmlPage.getElementById(id);
			if(pView != null && pView.getElement() != null && pView.getTagType() == HtmlConst.TAG_CONTEXTMENU) {
				ContextMenuView menu = (ContextMenuView) pView;
				menu.contextMenuDialog(htmlPage.context);
			}
		}else{
			ExecuteScriptEvent event = new ExecuteScriptEvent();
			event.script_ = value;
			EventManager.getInstance().postEvent(Module.MODULE_LOGICMANAGER, event, htmlPage.context);
		}
	}
	
	public String jsFunction_unescapexml(String src) {
		return Utils.unescapeXml(src);
	}
	
	public String jsFunction_escapexml(String value) {
		return Utils.escapexml(value);
	}
	
	public JSRecordWindowValue jsFunction_getRecord() {
		return (JSRecordWindowValue) JScript.js_context_.newObject(JScript.js_global, "Record", new Object[] {});
	}
	
	public JSAudioPlayerValue jsFunction_getAudioPlayer() {
		return (JSAudioPlayerValue) JScript.js_context_.newObject(JScript.js_global, "AudioPlayer", new Object[] {});
	}
	
	public String jsFunction_getVersion() {
		return Global.getGlobal().getSoftwareVersion();
	}

	/**
	 * Wraps each installed widget in an ApplicationInfo object. On an exception it returns those
	 * wrapped so far.
	 */
	public Object jsFunction_getApplicationInfos() {
		ArrayList<JSApplicationValue> jsApplicationValues = new ArrayList<JSApplicationValue>();
		try {
			ArrayList<WidgetItem>	Widgets = AppManager.getInstance().getInstalledWidgets();
			for(int i=0;i<Widgets.size();i++){
				JSApplicationValue jsApplicationValue = (JSApplicationValue) JScript.js_context_.newObject(JScript.js_global, "ApplicationInfo", new Object[] {});
				jsApplicationValue.info_ = Widgets.get(i);
				jsApplicationValues.add(jsApplicationValue);
			}
		} catch (Exception e) {
			
		}
		return JScript.js_context_.newArray(JScript.js_global, jsApplicationValues.toArray());
	}
	
	/**
	 * Wraps each stored push message in a PushInfo object. On an exception it returns those
	 * wrapped so far.
	 */
	public Object jsFunction_getPushInfos() {
		ArrayList<JSPushInfo> jsPushInfos = new ArrayList<JSPushInfo>();
		 try {
			ArrayList<DocInfo> pushInfoList = Services.docMng.getPushInfoList();
			for(int i=0;i<pushInfoList.size();i++){
				JSPushInfo jsPushInfo = (JSPushInfo) JScript.js_context_.newObject(JScript.js_global, "PushInfo", new Object[] {});
				jsPushInfo.pushInfo = pushInfoList.get(i);
				jsPushInfos.add(jsPushInfo);
			}
		} catch (Exception e) {
			
		}
		return JScript.js_context_.newArray(JScript.js_global, jsPushInfos.toArray());
	}

	/**
	 * Clears the push notification first, then returns the result of deleting the message with
	 * that docid.
	 */
	public boolean jsFunction_deletePushInfo(String docid) {
		//取消推送提醒
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager nManager = (NotificationManager) AppActivityManager.getTopActivity().getSystemService(ns);  
		nManager.cancel(R.drawable.xpush_logo);
		
		return Services.docMng.deleteMessagebyDocId(docid);
	}
	public boolean jsFunction_deletePushInfos() {
		//取消推送提醒
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager nManager = (NotificationManager) AppActivityManager.getTopActivity().getSystemService(ns);  
		nManager.cancel(R.drawable.xpush_logo);
		
		// Returns true only when deleteAllMessage returns 0.
		int res = Services.docMng.deleteAllMessage();
		return res == 0?true:false;
	}
	
	/**
	 * Both lists are fetched on every call. Argument 0 returns the entries of getDownLoadInfos(1),
	 * and 1 returns those of getDownLoadInfos(0). Argument 2 returns both, the getDownLoadInfos(1)
	 * entries first. Any other value gives an empty array.
	 */
	public Object jsFunction_getDownloadInfos(int downloadStatue) {
		ArrayList<JSDownloadInfo> jSDownloadInfos = new ArrayList<JSDownloadInfo>();
		DownLoadInfoManager dInfoManager= DownLoadInfoManager.getInstance();
		ArrayList<DownLoadInfo> downLoadingInfos = dInfoManager.getDownLoadInfos(0);
		ArrayList<DownLoadInfo> donwLoadedInfos = dInfoManager.getDownLoadInfos(1);
		switch (downloadStatue) {
		case 0:
			for (int i = 0; i < donwLoadedInfos.size(); i++) {
				JSDownloadInfo jsDownloadInfo = (JSDownloadInfo) JScript.js_context_.newObject(JScript.js_global, "DownloadInfo", new Object[] {});
				jsDownloadInfo.downloadInfo_ = donwLoadedInfos.get(i);
				jSDownloadInfos.add(jsDownloadInfo);
			}
			break;
		case 1:
			for (int i = 0; i < downLoadingInfos.size(); i++) {
				JSDownloadInfo jsDownloadInfo = (JSDownloadInfo) JScript.js_context_.newObject(JScript.js_global, "DownloadInfo", new Object[] {});
				jsDownloadInfo.downloadInfo_ = downLoadingInfos.get(i);
				jSDownloadInfos.add(jsDownloadInfo);
			}
			break;
		case 2:
			for (int i = 0; i < donwLoadedInfos.size(); i++) {
				JSDownloadInfo jsDownloadInfo = (JSDownloadInfo) JScript.js_context_.newObject(JScript.js_global, "DownloadInfo", new Object[] {});
				jsDownloadInfo.downloadInfo_ = donwLoadedInfos.get(i);
				jSDownloadInfos.add(jsDownloadInfo);
			}
			for (int i = 0; i < downLoadingInfos.size(); i++) {
				JSDownloadInfo jsDownloadInfo = (JSDownloadInfo) JScript.js_context_.newObject(JScript.js_global, "DownloadInfo", new Object[] {});
				jsDownloadInfo.downloadInfo_ = downLoadingInfos.get(i);
				jSDownloadInfos.add(jsDownloadInfo);
			}
			break;

		default:
			break;
		}
		return JScript.js_context_.newArray(JScript.js_global, jSDownloadInfos.toArray());
	}
	
	/**
	 * 按页面标识获取已打开的页面
	 *          
	 * @param   winId 页面唯一标识
	 * @return  JSWindowValue
	 * 
	 */
	public JSWindowValue jsFunction_getWindowById(String winId) {
		// Searches windows from the top downward, and the pages of each window in order. It
		// compares pageUniqueIdentifier_ ignoring case and returns that page's script window
		// value. Returns null for a null or empty id, a missing window manager, or no match.
		JSWindowValue val = null;
		if(winId == null || winId.length() <= 0){
			return val;
		}
		
		WinManagerModule wmm = (WinManagerModule) EventManager.getInstance().getModule(Module.MODULE_WINMANAGER);
		if(wmm == null) return val;
		ArrayList<Window> windows = wmm.getWindows();
		Window window = null;
		for (int i = windows.size() - 1; i >= 0; i--) { // 从最顶层window开始查找
			window = windows.get(i);
			ArrayList<HtmlPage> pages = window.getHtmlPages();
			for(int j=0;j<pages.size();j++){
				HtmlPage page = pages.get(j);
				if(page.pageUniqueIdentifier_.equalsIgnoreCase(winId)){
					return page.getJS().getWindowValue();
				}
			}
		}
		return val;
	}
	
	/**
	 * 功能  : 获取外网设置，网络类型是否已经打开
	 * 用法  : Util.getConnectState();
	 * 参数  : 
			   (1)无 默认判断外网设置
				(2)net_type  网络类型
	 * 示例  : 判断外网设置的网络网络状态  var falg=Util.getConnectState();
				判断指定类型的网络状态
					var falg=Util.getConnectState(net_type);
	 **/
	public static boolean jsFunction_getConnectState(org.mozilla.javascript.Context cx,
			Scriptable scope, Object[] args, Function funObj) {
		// Rhino varargs form. With exactly one argument that parses as a number other than -1, it
		// checks that specific network type. For example, 1 or "1" calls
		// isNetworkAvailable(context, true, 1). With no arguments, or an unparsable or -1
		// argument, it falls back to the general check. Returns false when there is no top
		// activity.
		Activity context = AppActivityManager.getTopActivity();

		if (context == null)
			return false;
		
		int net_type = -1;
		if (1 == args.length) {
			try{
				net_type = (int) Double.parseDouble(args[0].toString());
			}catch(Exception e){
				net_type = -1;
			}
		}
		if(1 == args.length && -1 != net_type){
			return NetworkUtil.isNetworkAvailable(context,true,net_type);
		} else {
			return NetworkUtil.isNetworkAvailable(context,false,-1);
		}
		
	}
	
	/**
	 * 功能  : 打开系统网络设置
	 * 用法  : Util.startConnectSetting();
	 * 参数  : 无
	 * 示例  : Util.startConnectSetting();
	 * 返回值: true:打开成功  false:打开失败
	 **/
	public boolean jsFunction_startConnectSetting() {
		// Above SDK 10 opens the general settings screen; on older versions it opens the wireless
		// settings. Returns false when there is no top activity or the launch throws.
		Activity context = AppActivityManager.getTopActivity();
		if (context == null)
			return false;
		boolean bRt = true;
		try {
			if (Build.VERSION.SDK_INT > 10) {
				context.startActivity(new Intent(Settings.ACTION_SETTINGS));
			} else {
				context.startActivity(new Intent(
						Settings.ACTION_WIRELESS_SETTINGS));
			}
		} catch (Exception e) {
			bRt = false;
		}

		return bRt;
	}
	
	/**
	 * 功能  : 获得GPS开关是否开启
	 * 用法  : Util.getGpsState();
	 * 参数  : 无
	 * 示例  : Util.getGpsState();
	 * 返回值: true:已开启  false：未开启
	 **/
	public boolean jsFunction_getGpsState() {
		// Returns the enabled state of the GPS provider, or false when there is no activity or no
		// location service.
		Activity context = AppActivityManager.getTopActivity();
		if (context == null)
			return false;

		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean flag = false;
		if (null != lm) {
			flag = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}
		return flag;
	}
	
	/**
	 * 功能  : 获得网络定位开关是否开启
	 * 用法  : Util.getNetGpsState();
	 * 参数  : 无
	 * 示例  : Util.getNetGpsState();
	 * 返回值: true:已开启  false：未开启
	 **/
	public boolean jsFunction_getNetGpsState() {
		// Returns the enabled state of the network location provider, or false when there is no
		// activity or no location service.
		Activity context = AppActivityManager.getTopActivity();
		if (context == null)
			return false;

		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean flag = false;
		if (null != lm) {
			flag = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		}
		return flag;
	}
	
	/**
	 * 功能  : 打开GPS开关设置
	 * 用法  : Util.startGpsSetting();
	 * 参数  : 无
	 * 示例  : Util.startGpsSetting();
	 * 返回值: true:打开成功  false:打开失败
	 **/
	public boolean jsFunction_startGpsSetting() {
		// Opens the location-source settings screen. If that fails it shows a toast and returns
		// false.
		Activity context = AppActivityManager.getTopActivity();
		if (context == null)
			return false;

		boolean bRt = true;
		try {
			context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		} catch (Exception e) {
			bRt = false;
			Toast.makeText(context, "打开位置设置失败，请到系统设置中打开!",
					Toast.LENGTH_SHORT).show();
		}

		return bRt;
	}
	
	/**
	 * 功能  : 提前开启GPS定位
	 * 用法  : Util.preOpenGps(int timeout);
	 * 参数  : (1)timeout : int 形 毫秒 
	 * 示例  : Util.preOpenGps(15000);
	 * 返回值: true:发送GPS信号请求定位  false:无法发送GPS信号进行定位
	 **/
	public boolean jsFunction_preOpenGps(int timeout) {
		// If the secure settings do not list gps, it first calls the two NetworkUtil switches. It
		// then registers GPS updates every 6000 ms, with no minimum distance, so the provider
		// starts getting a fix before it is needed. A Timer removes that registration after
		// timeout milliseconds. Returns true once the request is registered, and false on an
		// exception or when there is no activity.
		Activity context = AppActivityManager.getTopActivity();
		if (context == null)
			return false;
		
		if (!this.isGPSEnable(context)) {
			NetworkUtil.openGstate(context);
			NetworkUtil.openSGstate(context);
		}
		
		final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean boo = false;
		try {
			Timer mTimer = new Timer();
	        // The task removes the same mLocationListener instance that is registered below, so
	        // only this object's request ends.
	        mTimer.schedule(new TimerTask() {
	            public void run() {
	            	Log.i("preOpenGps方法回调");
	                if (locationManager != null) {
						locationManager.removeUpdates(mLocationListener);
					}
	            }
	        }, timeout);
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 6000, 0, mLocationListener);
			boo = true;
		} catch (Exception e) {
			boo = false;
		}
		return boo;
	}
	
	/**
	 * Does nothing with the updates it receives; it exists to hold the GPS request open. It is an
	 * instance field, so each JSUtil registers and removes its own listener.
	 */
	private final LocationListener mLocationListener = new LocationListener() {
	    @Override
	    public void onLocationChanged(Location location) {
	    }

	    @Override
	    public void onProviderDisabled(String provider) {
	    }

	    @Override
	    public void onProviderEnabled(String provider) {
	    }

	    @Override
	    public void onStatusChanged(String provider, int status, Bundle extras) {
	    }
	};
	
	/**
	 * LOCATION_PROVIDERS_ALLOWED holds a comma-separated list, e.g. "network,gps" contains "gps"
	 * and gives true. A null setting gives false.
	 */
	private boolean isGPSEnable(Context context) {
        String str = Settings.Secure.getString(context.getContentResolver(), 
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        Log.i("GPS=" + str);
        if (str != null) {
            return str.contains("gps");
        } else {
            return false;
        }
    }
	
	/**
	 * 功能  : 获得外网可用的Apn信息
	 * 用法  : Util.getApnTypes();
	 * 参数  : 无
	 * 示例  : Util.getApnTypes();
	 * 返回值: 外网可用的Apn类型String用,分割
	 **/
	public String jsFunction_getApnTypes() {
		// Returns what ApnAdapter.getApnTypes reports. It returns "" when there is no top activity
		// or the call throws.
		Activity context = AppActivityManager.getTopActivity();
		if (context == null)
			return "";

		String result = "";
		try {
			result = ApnAdapter.getApnTypes(context);  
		} catch (Exception e) {  

		}
		return result;
	}
	
	/**
	 * 功能  : 打开系统短信
	 * 用法  : Util.openSystemSms();
	 * 参数  : 无
	 * 示例  : Util.openSystemSms();
	 * 返回值: 无
	 **/
	public void jsFunction_openSystemSms() {
		Activity context = AppActivityManager.getTopActivity();
		if (context == null)
			return;

		try {
			// setType replaces the intent's data Uri, so the intent is resolved by the SMS MIME
			// type alone. Launch failures are ignored.
			Uri smsUri = Uri.parse("smsto:");
		    Intent intent = new Intent(Intent.ACTION_VIEW, smsUri);
		    intent.setType("vnd.android-dir/mms-sms");
		    context.startActivity(intent);
		} catch (Exception e) {  

		}
	}
	
	/**
	 * 功能  : 打开系统联系人
	 * 用法  : Util.openSystemContact();
	 * 参数  : 无
	 * 示例  : Util.openSystemContact();
	 * 返回值: 无
	 **/
	public void jsFunction_openSystemContact() {
		Activity context = AppActivityManager.getTopActivity();
		if (context == null)
			return;

		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI);
			context.startActivity(intent);
		} catch (Exception e) {  

		}
	}
	
	/**
	 * 功能  : 打开系统电话拨出
	 * 用法  : Util.openSystemDial();
	 * 参数  : 无
	 * 示例  : Util.openSystemDial();
	 * 返回值: 无
	 **/
	public void jsFunction_openSystemDial() {
		Activity context = AppActivityManager.getTopActivity();
		if (context == null)
			return;

		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"));
			context.startActivity(intent);
		} catch (Exception e) {  

		}
	}
	
	
	/**
	 * 功能  : 图片压缩
	 * 用法  : Util.scale(ResPathName,ToPathName,100,60,80);
	 * 参数  : (1)ResPathName : 原图片路径
			   (2)ToPathName : 目标图片路径
			   (3)width  缩放成图片宽度
			   (4)height  缩放成图片高度
			   (5)quality: 图片质量 0-100 
	 * 示例  : Util.scale(ResPathName,ToPathName,100,60,80);
	 * 返回值: false:失败  true:成功
	 **/
	public static boolean jsFunction_scale(org.mozilla.javascript.Context cx,
			Scriptable scope, Object[] args, Function funObj) {
		// Rhino varargs form: (src, dest, width[, height[, quality]]). Both paths are resolved
		// against the current page. With three arguments height is 0, and quality is passed only
		// with five. Example: ("a.jpg", "b.jpg", 100) calls scaleAndSaveBitmap(fullA, fullB, 100,
		// 0). Any other argument count does no work and returns false. lastLink is cleared
		// whenever a page exists.
		boolean bRt = false;
		
		HtmlPage htmlPage = Utils.getPageButAlertPage();
		if (htmlPage == null)
			return bRt;
		
		switch (args.length) {
		case 3:
			// ScriptRuntime conversions accept strings too, e.g. "100" becomes 100 through
			// toInt32.
			String ResPathName = ScriptRuntime.toString(args[0]);
			String ToPathName = ScriptRuntime.toString(args[1]);
			int width = ScriptRuntime.toInt32(args[2]);
			int height = 0;
			
			ToPathName = Utils.getFileFullPath(htmlPage.appid_, ToPathName,
					htmlPage.pageLocation_, htmlPage.pushidentifier_);

			ResPathName = Utils.getFileFullPath(htmlPage.appid_, ResPathName,
					htmlPage.pageLocation_, htmlPage.pushidentifier_);
			
			bRt = com.welmerex.gaea.client.util.DrawableUtil.scaleAndSaveBitmap(ResPathName,ToPathName,width,height);
			break;
		case 4:
			ResPathName = ScriptRuntime.toString(args[0]);
			ToPathName = ScriptRuntime.toString(args[1]);
			width = ScriptRuntime.toInt32(args[2]);
			height = ScriptRuntime.toInt32(args[3]);
			
			ToPathName = Utils.getFileFullPath(htmlPage.appid_, ToPathName,
					htmlPage.pageLocation_, htmlPage.pushidentifier_);

			ResPathName = Utils.getFileFullPath(htmlPage.appid_, ResPathName,
					htmlPage.pageLocation_, htmlPage.pushidentifier_);
	
			bRt = com.welmerex.gaea.client.util.DrawableUtil.scaleAndSaveBitmap(ResPathName,ToPathName,width,height);
			break;
		case 5:
			ResPathName = ScriptRuntime.toString(args[0]);
			ToPathName = ScriptRuntime.toString(args[1]);
			width = ScriptRuntime.toInt32(args[2]);
			height = ScriptRuntime.toInt32(args[3]);
			int quality = ScriptRuntime.toInt32(args[4]);
			
			ToPathName = Utils.getFileFullPath(htmlPage.appid_, ToPathName,
					htmlPage.pageLocation_, htmlPage.pushidentifier_);

			ResPathName = Utils.getFileFullPath(htmlPage.appid_, ResPathName,
					htmlPage.pageLocation_, htmlPage.pushidentifier_);
			
			bRt = com.welmerex.gaea.client.util.DrawableUtil.scaleAndSaveBitmap(ResPathName,ToPathName,width,height,quality);
			break;
		default:
		}

		htmlPage.lastLink = null;

		return bRt;
	}
	/**
	 * 功能  : 与原图片进行压缩
	 * 用法  : Util.scaleSelf(ResPathName,100,60,80);
	 * 参数  : (1)ResPathName : 原图片路径
			   (2)width  缩放成图片宽度
			   (3)height  缩放成图片高度
			   (4)quality: 图片质量 0-100 
	 * 示例  : Util.scaleSelf(ResPathName,100,60,80);
	 * 返回值: false:失败  true:成功
	 **/
	public static boolean jsFunction_scaleSelf(org.mozilla.javascript.Context cx,
			Scriptable scope, Object[] args, Function funObj) {
		// Same as jsFunction_scale, but the source path is also the destination, so the original
		// image file is overwritten. Argument forms are (src, width[, height[, quality]]). Any
		// other count returns false.
		boolean bRt = false;
		
		HtmlPage htmlPage = Utils.getPageButAlertPage();
		if (htmlPage == null)
			return bRt;
		
		switch (args.length) {
		case 2:
			String ResPathName = ScriptRuntime.toString(args[0]);
			int width = ScriptRuntime.toInt32(args[1]);
			int height = 0;
			
			ResPathName = Utils.getFileFullPath(htmlPage.appid_, ResPathName,
					htmlPage.pageLocation_, htmlPage.pushidentifier_);
			
			bRt = com.welmerex.gaea.client.util.DrawableUtil.scaleAndSaveBitmap(ResPathName,ResPathName,width,height);
			break;
		case 3:
			ResPathName = ScriptRuntime.toString(args[0]);
			width = ScriptRuntime.toInt32(args[1]);
			height = ScriptRuntime.toInt32(args[2]);
			
			ResPathName = Utils.getFileFullPath(htmlPage.appid_, ResPathName,
					htmlPage.pageLocation_, htmlPage.pushidentifier_);
	
			bRt = com.welmerex.gaea.client.util.DrawableUtil.scaleAndSaveBitmap(ResPathName,ResPathName,width,height);
			break;
		case 4:
			ResPathName = ScriptRuntime.toString(args[0]);
			width = ScriptRuntime.toInt32(args[1]);
			height = ScriptRuntime.toInt32(args[2]);
			int quality = ScriptRuntime.toInt32(args[3]);
			
			ResPathName = Utils.getFileFullPath(htmlPage.appid_, ResPathName,
					htmlPage.pageLocation_, htmlPage.pushidentifier_);
			
			bRt = com.welmerex.gaea.client.util.DrawableUtil.scaleAndSaveBitmap(ResPathName,ResPathName,width,height,quality);
			break;
		default:
		}

		htmlPage.lastLink = null;

		return bRt;
	}
	
	/**
	 * 功能  : 图片压缩
	 * 用法  : Util.scaleByRate(ResPathName,ToPathName,0.5);
	 * 参数  : (1)ResPathName : 原图片路径
			   (2)ToPathName : 目标图片路径
			   (3)rate 缩放比例
	 * 示例  : Util.scaleByRate(ResPathName,ToPathName,0.5);
	 * 返回值: false:失败  true:成功
	 **/
	public static boolean jsFunction_scaleByRate(String ResPathName,
			String ToPathName,Object rate) {
		// rate goes through ScriptRuntime.toNumber, so 0.5 and "0.5" both give 0.5f. Quality is
		// fixed at 80. Returns false when there is no current page.
		boolean bRt = false;
		
		HtmlPage htmlPage = Utils.getPageButAlertPage();
		if (htmlPage == null)
			return bRt;
		
		ResPathName = Utils.getFileFullPath(htmlPage.appid_, ResPathName,
				htmlPage.pageLocation_, htmlPage.pushidentifier_);

		ToPathName = Utils.getFileFullPath(htmlPage.appid_, ToPathName,
				htmlPage.pageLocation_, htmlPage.pushidentifier_);
		
		double dRate = ScriptRuntime.toNumber(rate);
		float fRate = (float)dRate;
		bRt = com.welmerex.gaea.client.util.DrawableUtil.scaleAndSaveBitmapByRate(ResPathName,ToPathName,fRate,80);
		htmlPage.lastLink = null;

		return bRt;
	}
	/**
	 * 功能  : 与原图进行压缩
	 * 用法  : Util.scaleSelfByRate(ResPathName,0.5);
	 * 参数  : (1)ResPathName : 原图片路径
			   (2)rate 缩放比例
	 * 示例  : Util.scaleSelfByRate(ResPathName,0.5);
	 * 返回值: false:失败  true:成功
	 **/
	public static boolean jsFunction_scaleSelfByRate(String ResPathName,
			Object rate) {
		// In-place form of jsFunction_scaleByRate: the resized image replaces the source, with
		// quality fixed at 80.
		boolean bRt = false;
		
		HtmlPage htmlPage = Utils.getPageButAlertPage();
		if (htmlPage == null)
			return bRt;
		
		ResPathName = Utils.getFileFullPath(htmlPage.appid_, ResPathName,
				htmlPage.pageLocation_, htmlPage.pushidentifier_);
		
		double dRate = ScriptRuntime.toNumber(rate);
		float fRate = (float)dRate;
		bRt = com.welmerex.gaea.client.util.DrawableUtil.scaleAndSaveBitmapByRate(ResPathName,fRate,80);
		htmlPage.lastLink = null;

		return bRt;
	}
	
	/**
	 * 功能  : 按文件大小压缩
	 * 用法  : Util.scaleBySize(ResPathName,ToPathName,512);
	 * 参数  : (1)ResPathName : 原图片路径
			   (2)ToPathName : 目标图片路径
			   (3)size 文件大小
	 * 示例  : Util.scaleBySize(ResPathName,ToPathName,512);
	 * 返回值: false:失败  true:成功
	 **/
	public static boolean jsFunction_scaleBySize(String ResPathName,
			String ToPathName,int size) {
		// Passes size unchanged to scaleAndSaveBitmapBySize, with both paths resolved against the
		// current page.
		boolean bRt = false;
		
		HtmlPage htmlPage = Utils.getPageButAlertPage();
		if (htmlPage == null)
			return bRt;
		
		ResPathName = Utils.getFileFullPath(htmlPage.appid_, ResPathName,
				htmlPage.pageLocation_, htmlPage.pushidentifier_);

		ToPathName = Utils.getFileFullPath(htmlPage.appid_, ToPathName,
				htmlPage.pageLocation_, htmlPage.pushidentifier_);
		
		
		bRt = com.welmerex.gaea.client.util.DrawableUtil.scaleAndSaveBitmapBySize(ResPathName,ToPathName,size);
		htmlPage.lastLink = null;

		return bRt;
	}
	
	/**
	 * 功能  : 与原图片按文件大小压缩
	 * 用法  : Util.scaleSelfBySize(ResPathName,512);
	 * 参数  : (1)ResPathName : 原图片路径
			   (2)size 文件大小
	 * 示例  : Util.scaleSelfBySize(ResPathName,512);
	 * 返回值: false:失败  true:成功
	 **/
	public static boolean jsFunction_scaleSelfBySize(String ResPathName,
			int size) {
		// In-place form of jsFunction_scaleBySize, writing back to the source path.
		boolean bRt = false;

		HtmlPage htmlPage = Utils.getPageButAlertPage();
		if (htmlPage == null)
			return bRt;
		
		ResPathName = Utils.getFileFullPath(htmlPage.appid_, ResPathName,
				htmlPage.pageLocation_, htmlPage.pushidentifier_);
		
		bRt = com.welmerex.gaea.client.util.DrawableUtil.scaleAndSaveBitmapBySize(ResPathName,size);
		htmlPage.lastLink = null;

		return bRt;
	}
	
	/**
	 * Reloads the push server version, the push URL and the subscription flag from the
	 * package-named preferences into Services statics. jsFunction_getServiceInfo reads those
	 * statics later. Returns true only when the version is non-empty and its first character
	 * parses to 4 or more. Example: "4.1" gives true and "3.9" gives false. A non-digit first
	 * character makes parseInt throw.
	 */
	public static boolean jsFunction_isNewPushType() {
		Global.getOaSetInfo();
		Context context = Utils.getPageButAlertPage().context;
		SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		Services.pushServerVersion = settings.getString("pushServerVersion", "");
		Services.pushPNSUrl = settings.getString("pushPNSUrl", "");
		Services.pushSubscribed = settings.getBoolean("pushSubscribed", false);
		if(Services.pushServerVersion == null || Services.pushServerVersion.length() == 0) return false;
		else if(Services.pushServerVersion.length() > 0 && Integer.parseInt(Services.pushServerVersion.substring(0, 1)) < 4) return false;
		return true;
	}
	
	/**
	 * 功能  : 当isNewPushType为true时，获取推送服务信息
	 * 用法  : Util.getServiceInfo();
	 * 参数  : 无
	 * 示例  : Util.getServiceInfo();
	 * 返回值: PushServiceInfo
	 **/
	public static Object jsFunction_getServiceInfo() {
		SettingInfo oaSetInfo = Global.getOaSetInfo();
		StringBuilder xmlUrl = new StringBuilder();
		if(oaSetInfo.isPNSPush_){
			xmlUrl.append(oaSetInfo.pnsServiceUrl_);
		}
		else {
			if(oaSetInfo.useHttps_)
				xmlUrl.append("https://").append(oaSetInfo.ip_).append(":")
				.append(oaSetInfo.sslPort_);
		    else
				xmlUrl.append("http://").append(oaSetInfo.ip_).append(":")
				.append(oaSetInfo.port_);
		}
		JSPushServiceInfoValue info = (JSPushServiceInfoValue) JScript.js_context_.newObject(JScript.js_global, "PushServiceInfo", new Object[] {});
		// Loads the stored push values only while pushPNSUrl is still null, for instance before
		// jsFunction_isNewPushType has run.
		if(Services.pushPNSUrl == null) {
			Context context = Utils.getPageButAlertPage().context;
			SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			Services.pushServerVersion = settings.getString("pushServerVersion", "");
			Services.pushPNSUrl = settings.getString("pushPNSUrl", "");
			Services.pushSubscribed = settings.getBoolean("pushSubscribed", false);
		}
		info.pushserviceurl=(Services.pushPNSUrl !=null && Services.pushPNSUrl.length()!=0)?Services.pushPNSUrl:xmlUrl.toString();
		info.isSubscribed = Services.pushSubscribed;
		return info;
	}
	
	/**
	 * 功能  : 获取当前终端支持的推送类型
	 * 用法  : Util.getPushTypes();
	 * 参数  : 无
	 * 示例  : Util.getPushTypes();
	 * 返回值: PushTypeInfo[]
	 **/
	public static Object jsFunction_getPushTypes() {
		// Copies type and parameter from each Utils.getClientPushType entry into a newly created
		// PushTypeInfo object, then returns them as a JS array.
		ArrayList<JSPushTypeInfoValue> list = Utils.getClientPushType();
		ArrayList<JSPushTypeInfoValue>  pushTypeList = new ArrayList<JSPushTypeInfoValue>(0);
		for(int i=0;i<list.size();i++){
			JSPushTypeInfoValue jsPushTypeInfoValue = list.get(i);
			JSPushTypeInfoValue jsPushInfo = (JSPushTypeInfoValue)JScript.js_context_.newObject(JScript.js_global, "PushTypeInfo", new Object[] {});
			jsPushInfo.type = jsPushTypeInfoValue.type;
			jsPushInfo.parameter = jsPushTypeInfoValue.parameter;
			pushTypeList.add(jsPushInfo);
		}
		return JScript.js_context_.newArray(JScript.js_global, pushTypeList.toArray());
	}
	
	/**
	 * 功能  : 当isNewPushType为true时，获取已选择的推送类型
	 * 用法  : Util.getSelectedPushType();
	 * 参数  : 无
	 * 示例  : Util.getSelectedPushType();
	 * 返回值: String
	 **/
	public static String jsFunction_getSelectedPushType() {
        // Returns the push type saved in the OA settings.
        SettingInfo oaSetInfo = Global.getOaSetInfo();
		return oaSetInfo.pnspushType_;
	}
	
	public String jsFunction_getAppId() {
		HtmlPage htmlPage = Utils.getPageButAlertPage();
		return htmlPage.appid_;
	}

	public String jsFunction_getPushidentifier() {
		HtmlPage htmlPage = Utils.getPageButAlertPage();
		return htmlPage.pushidentifier_;
	}
	
	/**
	 * Rhino varargs form taking 2 to 5 arguments. They are turned into strings in params[0..3],
	 * with unused slots left null. A fourth argument that trims and parses to exactly 1 selects
	 * the false flag for jsStartActivity; anything else, including parse failure, selects true.
	 * Example: (a, b, c, "1") starts with flag false. Other argument counts show the parameter
	 * alert and return.
	 */
	public static void jsFunction_startActivity(org.mozilla.javascript.Context cx,
			Scriptable thisObj, Object[] args, Function funObj) {
		HtmlPage htmlPage = Utils.getPageButAlertPage();
		String[] params = new String[4];
		Function errorCallback = null;
		double isSetview = 0;
		switch (args.length) {
		case 2:	
			params[0] = String.valueOf(args[0]);
			params[1] = String.valueOf(args[1]);
			break;
		case 3:
			params[0] = String.valueOf(args[0]);
			params[1] = String.valueOf(args[1]);
			params[2] = String.valueOf(args[2]);
			break;
		case 4:
			params[0] = String.valueOf(args[0]);
			params[1] = String.valueOf(args[1]);
			params[2] = String.valueOf(args[2]);
			params[3] = String.valueOf(args[3]);
			break;
			 
		case 5:
			params[0] = String.valueOf(args[0]);
			params[1] = String.valueOf(args[1]);
			params[2] = String.valueOf(args[2]);
			params[3] = String.valueOf(args[3]);
			String errfunction = String.valueOf(args[4]);
			// The fifth argument is kept as a callback unless its string form is "undefined".
			if(errfunction != null && !"undefined".equalsIgnoreCase(errfunction)){
				errorCallback = (Function) args[4];
			}else{
				errorCallback = null;
			}
			break;
		default:
			JSWindowValue.win_alert(htmlPage.context, "请求参数不正确");
			return;
		}

		if(args.length == 4 || args.length == 5) {
			try{
				isSetview = Double.valueOf(params[3].trim());
			}catch (Exception e) {
				
			}
		}
		
		int statue = 0;
		if(isSetview == 1) {
			statue = ActivityUtil.jsStartActivity(htmlPage.context, params, false);
		} else {
			statue = ActivityUtil.jsStartActivity(htmlPage.context, params, true);
		}
		
		// Status -1 shows the parameter alert and skips the callback. Any other status, success
		// included, is passed to the callback, and lastLink is cleared.
		if(statue == -1) {
			JSWindowValue.win_alert(htmlPage.context, "请求参数不正确");
		} else {
			if(errorCallback != null){
				Object[] obj = new Object[1];
				obj[0] = statue;
				((JSUtil)thisObj).executeonCallback(errorCallback, thisObj, obj);
			}
			htmlPage.lastLink = null;
		}
	}
	
	/**
	 * Uses thisObj as the call scope and the function itself as this. Exceptions thrown by the
	 * script are logged and swallowed, so callers never see them.
	 */
	private void executeonCallback(Function onCallback, Scriptable thisObj, Object[] args) {
		if (onCallback != null) {
			try {
				onCallback.call(JScript.js_context_, thisObj, onCallback, args);
			} catch (Exception e) {
				Log.e("JSUtilValue.executeonCallback() = " + e.getMessage());
			}
		}
	}
	
	/**
	 * 功能  : 隐藏软键盘
	 * 用法  : Util.hideSip();
	 * 参数  : 无
	 * 示例  : Util.hideSip();
	 * 返回值: 无
	 **/
	public void jsFunction_hideSip() {
		// Hides the soft keyboard through Utils.hideSip.
		Utils.hideSip();
	}
	
	public static String jsFunction_getNetIp() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface netinfo = en.nextElement();
				for (Enumeration<InetAddress> ipAdd = netinfo.getInetAddresses(); ipAdd.hasMoreElements();) {
					InetAddress inetAddress = ipAdd.nextElement();
					if (inetAddress instanceof Inet6Address||inetAddress.isLoopbackAddress())
						continue;
					String hostAddress = inetAddress.getHostAddress();
					return hostAddress != null ? hostAddress : "";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public long jsFunction_getPushFrequency() {
		SettingInfo oa = Global.getOaSetInfo();
		return oa.pushFrequency_;
	}
	
	/**
	 * Updates the in-memory setting first, then returns whether saveSetting persisted it.
	 */
	public boolean jsFunction_setPushFrequency(int frequency) {
		SettingInfo oa = Global.getOaSetInfo();
		oa.pushFrequency_ = frequency;
		return oa.saveSetting();
	}
	
	public String jsFunction_getClientId() {
		// Prefixes the series number, e.g. series "ABC" gives "gaeaclient-android-ABC".
		return "gaeaclient-android-" + Global.getGlobal().getSeriesNum();
	}
	
	/**
	 * Compares package names ignoring case and stops at the first match. Returns false when the
	 * page context is null.
	 */
	public boolean jsFunction_isExistApp(String pkgname) {
		boolean isExit = false;
		Context context = Utils.getPageButAlertPage().context;
		if(context != null) {
			List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
			for(int i = 0; i < packages.size(); i ++) {
				PackageInfo packageInfo = packages.get(i);
				if(pkgname.equalsIgnoreCase(packageInfo.packageName)) {
					isExit = true;
					break;
				}
			}
		}
		return isExit;
		
	}
	
	public void jsFunction_uninstallApp(String pkgname) {
		Context context = Utils.getPageButAlertPage().context;
		if(context != null) {
			PackageUtil.uninstallPackage(context, pkgname);
		}
	}
	
	/**
	 * Deletes only folders whose canonical path lies strictly inside the file root. A null path, a
	 * path outside the root, or a failed canonicalization returns without deleting anything.
	 */
	public void jsFunction_deleteFolder(String fileDir) {
		if (fileDir == null)
			return;
		File folder = new File(fileDir);
		try {
			if (!isInsideFolder(folder, Global.getGlobal().getFileRootPath()))
				return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		FileUtil.deleteFolder(folder);
	}
	
	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. The trailing separator
	 * keeps a sibling with the same prefix out, e.g. base "/data/app" becomes "/data/app/". With
	 * that base, "/data/appx" is rejected and so is "/data/app/../x". The root itself, whose
	 * canonical form has no trailing separator, is rejected too. A null base is treated as "".
	 */
	private static boolean isInsideFolder(File file, String base) throws IOException {
		String basePath = new File(base == null ? "" : base).getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}
	
	/**
	 * Launches the first installed package whose name contains "clock" but not "widget", and which
	 * is a system or updated system app with a launch intent. Packages are checked in the order
	 * the package manager returns them. If none qualifies, nothing happens.
	 */
	public void jsFunction_openAlarm() {
		Context context = Utils.getPageButAlertPage().context;
		List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(0);
		for(int i=0;i<packs.size();i++){ 
            PackageInfo p = packs.get(i); 
            String packageName = p.packageName;
            if(packageName.indexOf("clock") != -1 && packageName.indexOf("widget") == -1) {
            	ApplicationInfo appInfo = p.applicationInfo;
            	// 只打开系统自带的闹钟程序
                if((appInfo.flags &
                        ApplicationInfo.FLAG_SYSTEM) != 0 || ((appInfo.flags &ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)){
                	Log.d("系统闹钟包名:" + packageName);
                	Intent it = context.getPackageManager().getLaunchIntentForPackage(packageName);
                	if(it != null) {
                		context.startActivity(it);
                		break;
                	}
                }
            }
		}
	}
	
	 /****************select contacts constant*****************/
	private static Function contactsCallback; 
	/**
	 * 获取手机通讯录联系人
	 */
	public static void jsFunction_pickContacts(org.mozilla.javascript.Context cx,
			Scriptable scope, Object[] args, Function funObj) {
		// Rhino varargs form. The callback is stored only when exactly one argument is given, in
		// the static contactsCallback that jsFunction_selectCustomer shares. Opens the contact
		// picker under request code 1001912, and setContacts later delivers the chosen contact.
		tempthisObj  = scope;
		if(args.length == 1){
			contactsCallback = (Function) args[0];
		}
		Activity activity = AppActivityManager.getTopActivity();
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		activity.startActivityForResult(intent, 1001912);
	}
	
	/**
	 * Reads the picked contact's display name and _ID, then the first phone, email and formatted
	 * postal address recorded for that contact id. Fields that have no entry stay unset. The
	 * resulting Vcard goes to contactsCallback, and both callback fields are cleared afterwards.
	 */
	public static void setContacts(Uri contactData){
		Activity activity = AppActivityManager.getTopActivity();
		ContentResolver cr = activity.getContentResolver();  
		Cursor cursor = cr.query(contactData,null,null,null,null);
		cursor.moveToFirst();
		JSVcardValue jsValue = (JSVcardValue) JScript.js_context_.newObject(JScript.js_global, "Vcard", new Object[] {});
		String name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
		jsValue.jsSet_name(name);
		String contactId = cursor.getString(cursor.getColumnIndex(Phone._ID));  
		//得到联系人电话号码的cursor;  
		Cursor phones = cr.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = " + contactId, null, null);    
		if (phones.moveToNext()) {   
		    String strPhoneNumber = phones.getString(phones.getColumnIndex(Phone.NUMBER));   
			jsValue.jsSet_mobile(strPhoneNumber);
		}    
		phones.close();  
		//得到联系人邮箱的cursor;  
		Cursor emails = cr.query(Email.CONTENT_URI, null, Email.CONTACT_ID + " = " + contactId, null, null); 
		if (emails.moveToNext()) {   
		    String email = emails.getString(emails.getColumnIndex(Email.DATA));   
		    jsValue.jsSet_email(email);
		}   
		emails.close();
		//得到联系人地址的cursor;
		Cursor address = cr.query(StructuredPostal.CONTENT_URI, null, StructuredPostal.CONTACT_ID + " = " + contactId, null, null); 
		if (address.moveToNext()) {   
			String formatAddress = address.getString(address.getColumnIndex(StructuredPostal.FORMATTED_ADDRESS));
		    jsValue.jsSet_address(formatAddress);
		}
		address.close();
		cursor.close();
		if(tempthisObj != null){
			if(contactsCallback != null){
				Object[] obj = new Object[1];
				obj[0] = jsValue;
				((JSUtil)tempthisObj).executeonCallback(contactsCallback, tempthisObj, obj);
			}
		}
		tempthisObj = null;
		contactsCallback = null;
	}
	  
	/**
	 * 将值存入配置文件
	 * @param key
	 * @param value
	 */
    public static void jsFunction_setKeyValue(String key, boolean value) {
    	// Saves a boolean preference through ActivityUtil, using the top activity as the context.
    	Activity activity = AppActivityManager.getTopActivity();
    	ActivityUtil.savePreference(activity, key, value);
    }
    
	/**
	 * 获取配置文件中的值
	 * @param key
	 * @param defvalue
	 * @return
	 */
    public static boolean jsFunction_getKeyValue(String key, boolean defvalue) {
    	// Reads a boolean preference through ActivityUtil, returning defvalue when it is unset.
    	Activity activity = AppActivityManager.getTopActivity();
    	return ActivityUtil.getPreference(activity, key, defvalue);
    }
    
    /**
     * 经纬度转百度经纬度
     * @param latitude 纬度
     * @param longitude 经度
     * @param type 1为常规经纬度，其他为gps经纬度
     * @return
     */
    public Object jsFunction_convertToBaidu(double latitude, double longitude, int type) {
		// type 1 converts from the COMMON coordinate type and any other value from GPS, using the
		// map SDK's CoordinateConverter. The result is a two-element JS array, [latitude,
		// longitude].
		final LatLng pt = new LatLng(latitude, longitude);
		CoordinateConverter ct = new CoordinateConverter();
		ct.coord(pt);
		if(type == 1) {// 常规经纬度
			ct.from(CoordinateConverter.CoordType.COMMON);
		} else {// gps经纬度
			ct.from(CoordinateConverter.CoordType.GPS);
		}
		LatLng convertpt = ct.convert();
		ArrayList<Double> list = new ArrayList<Double>();
		list.add(convertpt.latitude);
		list.add(convertpt.longitude);
    	return JScript.js_context_.newArray(JScript.js_global, list.toArray());
    }
    
    /**
     * 打开日报界面
     * @param index
     */
    public void jsFunction_openDailyReport(String index) {
		// Index "1" or "2" is passed on with isfromPush true. Any other value, null included,
		// sends isfromPush false and refreshIndex "1". FLAG_ACTIVITY_CLEAR_TOP reuses an existing
		// instance by clearing the activities above it.
		Activity activity = AppActivityManager.getTopActivity();
        Intent intent = new Intent(activity, DailyReportActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if("1".equals(index) || "2".equals(index)) {
			intent.putExtra("isfromPush", true);
			intent.putExtra("refreshIndex", index);
		} else {
			intent.putExtra("isfromPush", false);
			intent.putExtra("refreshIndex", "1");
		}
		activity.startActivity(intent);
    }
    
    /**
     * 打开统计界面
     */
    public void jsFunction_openStatistics() {
		// Opens the statistics screen with FLAG_ACTIVITY_CLEAR_TOP, like
		// jsFunction_openDailyReport.
		Activity activity = AppActivityManager.getTopActivity();
		Intent intent = new Intent(activity, DailyReportCountActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
    }
    
    /**
     * 获取当前程序的截屏的地址
     * @param type  custom:自定义截屏，native原生截屏
     * @return bitmap地址
     */
    public String jsFunction_captureScreen(String type) {
    	// Names the file after the current time in yyyyMMddHHmmssSSS form, with .png, in the temp
    	// data directory. A BaseActivity with type "custom" captures the whole scrolled page. A
    	// map activity, whatever type is given, saves a map snapshot asynchronously. Everything
    	// else captures the window's decor view.
    	String path = "";
		Activity activity = AppActivityManager.getTopActivity();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		String tempDate = sdf.format(Calendar.getInstance().getTime());
		path = EventObj.SYSTEM_DIRECTORY_DATA_TMP + "/" + tempDate + ".png" ;
		if((activity instanceof BaseActivity) && "custom".equals(type)) {
			ScrollView scollview = ((BaseActivity)activity).getPageAdapter().getScrollView();
			path = getBitmapByView(scollview, path);
		}  else if(activity instanceof GMapActivity) {
			final String capturePath = path;
			GMapActivity gmapAct = (GMapActivity)activity;
			GmapView gmapview = gmapAct.getGmapView();
			BaiduMap bmap = gmapview.getMapView().getMap();
			// The snapshot arrives in a callback, so the path is returned before the file exists,
			// and a failed write still leaves that path.
			bmap.snapshot(new BaiduMap.SnapshotReadyCallback() {
				public void onSnapshotReady(Bitmap snapshot) {
					File file = new File(capturePath);
					FileOutputStream out;
					try {
						out = new FileOutputStream(file);
						if (snapshot.compress(Bitmap.CompressFormat.PNG, 100, out)) {
							out.flush();
							out.close();
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			android.view.View view = activity.getWindow().getDecorView();
			Display display = activity.getWindowManager().getDefaultDisplay();
			// Lays out the decor view at full display size before enabling its drawing cache, so
			// the cached bitmap covers the screen. A failed save returns "".
			view.layout(0, 0, display.getWidth(), display.getHeight());
			view.setDrawingCacheEnabled(true);
			boolean isSuccess = com.welmerex.gaea.client.util.DrawableUtil.saveBitmap(Bitmap.createBitmap(view.getDrawingCache()),100,path);
			if(!isSuccess){
				path = "";
			}
		}
   		return path;
    }
    
	/**
	 * Sums the heights of all children so the bitmap covers the full scrollable content, not just
	 * the visible part. ARGB_8888 takes 4 bytes per pixel, e.g. 720 x 5000 needs about 14.4 MB.
	 * Returns the path, or "" if the file cannot be opened or written.
	 */
	private String getBitmapByView(ScrollView scrollView, String path) {
		int h = 0;
		for (int i = 0; i < scrollView.getChildCount(); i++) {
			h += scrollView.getChildAt(i).getHeight();
		}
		Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(), h,
				Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		scrollView.draw(canvas);
		FileOutputStream out;
		try {
			out = new FileOutputStream(path);
			if (out == null){
				return path;
			}
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				out.close();
			} catch (IOException e) {
				path = "";
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			path = "";
		}
		return path;
	}
	
	/**
	 * 客户端数据分享功能
	 * @param content
	 * @param url
	 * @param imagepath
	 */
	public void jsFunction_openShare(String content,String url, String imagepath) {
		// Initialises the share SDK on every call and registers each share target's client id from
		// string resources. It builds content from the title resource, text, link and image Uri,
		// and shows the light-themed share panel over the decor view. Results go to
		// DefaultListener. The WX media type and QQ request type codes are passed as given.
		Activity activity = AppActivityManager.getTopActivity();
		DefaultListener mDefaultListener = new DefaultListener(activity);
		Frontia.init(activity.getApplicationContext(), activity.getString(R.string.key_baidu));
		final FrontiaSocialShare mSocialShare = Frontia.getSocialShare();
		mSocialShare.setContext(activity);
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.SINAWEIBO.toString(), activity.getString(R.string.key_sinaweibo));
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.QZONE.toString(), activity.getString(R.string.key_qqzone));
        mSocialShare.setClientId(FrontiaAuthorization.MediaType.QQFRIEND.toString(), activity.getString(R.string.key_qqfriend));
        mSocialShare.setClientName(FrontiaAuthorization.MediaType.QQFRIEND.toString(), activity.getString(R.string.name_qqfriend));
        mSocialShare.setClientId(FrontiaAuthorization.MediaType.WEIXIN.toString(), activity.getString(R.string.key_weixin));
		
		FrontiaSocialShareContent mImageContent = new FrontiaSocialShareContent();
        mImageContent.setTitle(activity.getString(R.string.title_baidu));
        mImageContent.setContent(content);
        mImageContent.setLinkUrl(url);
        mImageContent.setImageUri(Uri.parse(imagepath));
        mImageContent.setWXMediaObjectType(2);
        mImageContent.setQQRequestType(5);
        mSocialShare.show(activity.getWindow().getDecorView(),
                mImageContent, FrontiaSocialShare.FrontiaTheme.LIGHT, mDefaultListener);
	}
	
	/**
	 * 客户端百度数据授权功能
	 */
	public void jsFunction_openAuthorize() {
		// Opens AuthorizeActivity with FLAG_ACTIVITY_CLEAR_TOP.
		Activity activity = AppActivityManager.getTopActivity();
		Intent intent = new Intent(activity, AuthorizeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}
	
	/**
	 * Rhino varargs form. args[0] is required and cast to a Function stored in the shared
	 * contactsCallback. An optional second argument, a JSON string, is passed to the picker; the
	 * default is "{}". Any existing filter-data file under the file root is deleted before
	 * SelectCustomerActivity starts under request code 1001917.
	 */
	public static void jsFunction_selectCustomer(org.mozilla.javascript.Context cx,
			Scriptable scope, Object[] args, Function funObj) {
		tempthisObj  = scope;
		contactsCallback = (Function) args[0];
		String jsonStr = "{}";
		if(args.length == 2){
			jsonStr = (String) args[1];
		}
		String delpath = Global.getGlobal().getFileRootPath() +  CustomerConfig.PATH_FILTERDATA;
		File delFile = new File(delpath);
		if(delFile.exists()){
			delFile.delete();
		}
		
		Activity activity = AppActivityManager.getTopActivity();
		Intent intent = new Intent(activity, SelectCustomerActivity.class);
		intent.putExtra("jsonStr", jsonStr);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivityForResult(intent, 1001917);
	}
	
	/**
	 * Wraps the chosen id and name in a CustomerSelect object and hands it to contactsCallback.
	 * Then it clears both callback fields, so one selection is delivered at most once.
	 */
	public static void setSelectedCustomer(String cmid,String name){
		JSCustomerValue jsValue = (JSCustomerValue) JScript.js_context_.newObject(JScript.js_global, "CustomerSelect", new Object[] {});
		jsValue.jsSet_name(name);
		jsValue.jsSet_cmid(cmid);
		if(tempthisObj != null){
			if(contactsCallback != null){
				Object[] obj = new Object[1];
				obj[0] = jsValue;
				((JSUtil)tempthisObj).executeonCallback(contactsCallback, tempthisObj, obj);
			}
		}
		tempthisObj = null;
		contactsCallback = null;
	}
	
	/**
	 * androidStr must split on '#' into exactly four parts, as package#p1#p2#p3. If the package is
	 * installed, it starts with [package, p1, p3] and flag false. If not, p2, when non-empty, is
	 * opened in the browser. Example: "pkg#act#page#extra" starts [pkg, act, extra] when pkg is
	 * installed. Any other part count, or a null string, shows the parameter alert.
	 */
	public void jsFunction_startThirdApp(String androidStr, String iphoneStr) {
		HtmlPage htmlPage = Utils.getPageButAlertPage();
		if (androidStr != null) {
			ArrayList<String> splitStrs = new ArrayList<String>();
			Utils.splitStr(androidStr, '#', splitStrs);
			if(splitStrs.size() == 4) { // 共4段参数
				if(jsFunction_isExistApp(splitStrs.get(0))) {
					String[] newStrs = new String[3]; // 构造前3个参数
					newStrs[0] = splitStrs.get(0);
					newStrs[1] = splitStrs.get(1);
					newStrs[2] = splitStrs.get(3); // 第三个参数直接来自第四个参数
					ActivityUtil.jsStartActivity(htmlPage.context, newStrs, false);
				} else {
					if(splitStrs.get(2).length() > 0) {
						jsFunction_browser(splitStrs.get(2));
					}
				}
			} else {
				JSWindowValue.win_alert(htmlPage.context, "请求参数不正确=" + androidStr);
			}
		} else {
			JSWindowValue.win_alert(htmlPage.context, "请求参数不正确=" + androidStr);
		}
	}
}
