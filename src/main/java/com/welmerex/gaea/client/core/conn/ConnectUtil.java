/*
 * Builds one process-wide map of HTTP request headers from device, app and screen values, and
 * copies the request fields of a GaeaReqEvent into a new HttpReqInfo. The header map is static and
 * filled only on a call to getHeaderHashMap that finds it empty. Every caller then gets that same
 * mutable map back, so a change made by one caller is seen by all later ones.
 */
package com.welmerex.gaea.client.core.conn;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.core.event.GaeaReqEvent;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ActivityUtil;

import java.util.HashMap;

/**
 * 连接工具集
 *
 */
public class ConnectUtil {
	
	// 请求头HashMap
	public static HashMap<String, String> headerhashMap = null;
	
	static {
		// Capacity 16 covers the eleven fixed headers plus auth-code without a resize.
		headerhashMap = new HashMap<String, String>(16);
	}
	
	public static HashMap<String, String> getHeaderHashMap() {
		
		// Filling runs only while the map has no entries. After the first fill the stored values,
		// including the token, are never refreshed. If the token read fails, eleven entries are
		// still present, so auth-code is not retried later.
		if (headerhashMap.isEmpty()) {
		    String esn = Global.getGlobal().getIMEI();
		    String osVersion = Global.getGlobal().getSdkVersion();
		    String softversion = Global.getGlobal().getSoftwareVersion();
		    String platFormId = Global.getGlobal().getPhoneModel();
		    String seriesNum = Global.getGlobal().getSeriesNum();
		    
		    // Values of zero or below become "1": a width of 0 gives "1", while a width of 720
		    // gives "720".
		    String screenWidth = String.valueOf(Global.screenWidth_ > 0 ? Global.screenWidth_ : 1);
		    String screenHeight = String.valueOf(Global.screenHeight_ > 0 ? Global.screenHeight_ : 1);
		    
		    headerhashMap.put("Accept-Language", "zh-cn");
		    headerhashMap.put("User-Agent", "GAEA-Client" );
		    headerhashMap.put("Connection", "keep-alive");
		    headerhashMap.put("esn", esn);
		    headerhashMap.put("os", "android");
		    headerhashMap.put("osversion", osVersion);
		    headerhashMap.put("platformid", platFormId);
		    headerhashMap.put("clientid", "gaeaclient-android-"+seriesNum);
		    headerhashMap.put("clientversion", softversion);
		    headerhashMap.put("screenwidth", screenWidth);
		    headerhashMap.put("screenheight", screenHeight);
		    
		    // If reading the token from the top activity's preferences throws, the exception is
		    // swallowed and the auth-code header is left out.
		    try {
		    	String token = ActivityUtil.getPreference(AppActivityManager.getTopActivity(), "_token", "");
		    	headerhashMap.put("auth-code", token);
		    } catch (Exception e) {}
		}
		
		// The shared map itself is returned, not a copy.
		return headerhashMap;
	}

	
	//把GaeaReqEvent对象转换成HttpReqInfo对象
	public static HttpReqInfo convertHttpReqEvent(GaeaReqEvent gaeaEvent)
	{
		// hashMap_ and formData_ are assigned by reference, so the event and the new request share
		// those maps. Fields not copied keep their HttpReqInfo defaults, such as picUrl "" and
		// retrySendNum_ 0.
		HttpReqInfo httpReqInfo = new HttpReqInfo();
		httpReqInfo.command_=gaeaEvent.command_;
		httpReqInfo.dlgid_=gaeaEvent.dlgid_;
		httpReqInfo.appid_=gaeaEvent.appId_;
		httpReqInfo.appVersion_=gaeaEvent.appVersion_;
		httpReqInfo.pEvent_=gaeaEvent.pEvent_;
		httpReqInfo.isHomepageUseNet_=gaeaEvent.isHomepageUseNet_;
		httpReqInfo.hashMap_=gaeaEvent.hashMap_;
		httpReqInfo.formData_=gaeaEvent.formData_;
		httpReqInfo.srcModule_=gaeaEvent.srcModule_;
		httpReqInfo.downloadFilename_=gaeaEvent.downloadFilename_;
		httpReqInfo.isPreview=gaeaEvent.isPreview;
		httpReqInfo.isOpenFile=gaeaEvent.isOpenFile;
		httpReqInfo.htmlPageUniqueIdentifier_=gaeaEvent.htmlPageUniqueIdentifier_;
		httpReqInfo.isBackGroundPreview_=gaeaEvent.isBackGroundPreview_;
		httpReqInfo.submitFormEvent_=gaeaEvent.submitFormEvent_;
		httpReqInfo.pushidentifier_=gaeaEvent.pushidentifier_;
		
		return httpReqInfo;
	}
}
