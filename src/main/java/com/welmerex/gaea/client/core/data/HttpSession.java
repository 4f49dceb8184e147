/*
 * Holds the per-request state that DataManagerModule keeps between sending a network request and
 * handling its response, and it is matched by dlgId_. The package-private constructor sets most
 * string fields to "" and isNeedOpenNewPage_ to true. Only code in this package can create one.
 */
package com.welmerex.gaea.client.core.data;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.View;

public class HttpSession {

	//表单提交	
	public static final int ACTION_SUBMITFORM = 0x01;

	//执行带图片的网络请求.并且还取图片
	public static final int ACTION_GETIMAGE = 0x02;

	//执行网络请求，不用取图片，直接刷新
	public static final int ACTION_REFLASH = 0x03;

	//需要刷新的控件
	public View ctrlView_;

	//HtmlPage	
	public HtmlPage htmlPage_;

	//dlgid	
	public int dlgId_;

	//wndId	
	public int wndId_;

	//需要转向的URL	
	public String url_;

	//是否需要新开页面	
	public boolean isNewWindow_;

	//URL页面唯一标志
	public String htmlPageUniqueIdentifier_;
	
	//页面打开位置
	public int target_;
	
	//APPID
	public String appId_;
	
	//网络请求命令码
	public int command_;
	
	//page_location 
	public String pageLocation_;
	
	//networkevent类型
	public boolean isGetImgReq_;
	
	//needPush
	public String pushidentifier_;
	
	//winType
	public String winType_;
	
	//popupStyle
	public String popupStyle_;
	
	//发送数据发类型，如果是current或view_不为空，为控件发出的请求
	//如果是page页面发出的请求为空	
	public int action_;
	
	//新闻模板，资讯的地址	
	public String text_;
	
    public boolean isPreview_;
	
	/**
	 * Set by the preview handler from the event, after an empty page number has been defaulted to
	 * "1".
	 */
	public String path_;
	public String pageNum_;
	public String type_;
	//预览类型
	public String previewType_;
	//预览的md5
	public String fileMd5_;
	
	public String charset_;
	
	public boolean isNeedOpenNewPage_;
	/**
	 * Starting strings as "" rather than null lets handlers call length() on pushidentifier_
	 * without a null check.
	 */
	HttpSession() {
		ctrlView_ = null;
		htmlPage_ = null;
		isNewWindow_ = false;
		htmlPageUniqueIdentifier_ = "";
		target_ = 0;
		appId_ = "";
		pageLocation_ = "";
		isGetImgReq_ = false;
		
		isPreview_ = false;
		path_ = "";
		pageNum_ = "";
		type_ = "";
		previewType_ = "";
		pushidentifier_ = "";
		winType_ = "";
		popupStyle_ = "";
		charset_ = "";
		isNeedOpenNewPage_ = true;
	}
}
