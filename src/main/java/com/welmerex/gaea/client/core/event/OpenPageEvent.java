/*
 * Describes a page to open: its XHTML, target, window and app-switch options, the form page id and
 * location, window type and push values, preview image bytes and page parameters. Most strings
 * start empty rather than null, and release() drops the two large payloads once the page has been
 * built.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.view.View;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public class OpenPageEvent extends EventObj {

	public int reportType_;
	public View reportView_;
	public String xhtml_;
	public int target_;
	public boolean isNewWindow_ = false;		// 是否新打开窗口
	public boolean isSwitchingApplications_ = false; // 是否是切换应用
	public boolean isOpenAppDefaultSrc_ = false;//是否从client.json读取默认页面
	public String appId = ""; // 跳转到的应用id
	/**
	 * Starts at 0 when the sender does not choose a type.
	 */
	public int openType_ = 0;
	public String pageId_ = ""; // form表单提交后页面跳转时使用
	public String pageLocation_ = ""; // form表单提交后页面跳转时使用
	public String baseUrl_ = ""; // 跳转发起方需要对跳转的baseUrl特殊处理才使用该变量
	public String winType_ = ""; // 若跳转发起方有winType字段需要传递则使用该变量
	public String winPush_ = ""; // 若跳转发起方有winPush字段需要传递则使用该变量
	// 预览文件的图片数据
	public ByteArrayOutputStream previewImgData_ = new ByteArrayOutputStream();
	
	/**
	 * Starts empty when no popup style is given.
	 */
	public String popupStyle = "";

	public String xpushPage_ = ""; // xpush要打开的newwindow页面
	
	public String pushidentifier_ = ""; // 跳转到该页面所需推的应用
	
	public HashMap<String, String> pageParameters_ = new HashMap<String, String>();	//页面跳转携带的参数
	
	//预览
	public void release(){
		// Only the preview bytes and the XHTML are set to null; the other fields are kept for
		// later readers.
		previewImgData_ = null;
		xhtml_ = null;
	}

	public OpenPageEvent() {
		super(4);
	}
}
