/*
 * Describes one outgoing HTTP request: command, app and version, the XML to send, the download and
 * preview options, and the page, control and form that started it. pData_ and pEvent_ carry caller
 * state that the response event also has fields for, so the requester can be found again. The
 * constructor sets flags to false and strings to empty, and creates empty maps and list.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.os.LinkeHashMap;

import java.util.ArrayList;

public class HttpReqEvent extends EventObj {
	public  int command_; // 通讯类型
    public  int action_; // send/receive 转换
    public String xml_; //send to server 需要发送的xml字符串
    public String appid_;
    public String appVersion_;
    public boolean isHomepageUseNet_;
    public boolean isGetImgReq_;
    public boolean isOpenFile;
    public boolean isShowProgress_;
    public boolean bgconn_; // 是否是后台连接
    public String downloadFilename_; // 要下载的文件
    
    public int srcModule_;			//原始模块
    public String serverVersion_;     // 服务器 版本号修改提示消息
    public int dlgid_; // 回调窗体的id
    public boolean isPreview;   //是否需要解析数据
    public int downLoadType_;		//下载的Type
    public LinkeHashMap hashMap_;               // 服务返回的键值对信息
    
    public  View ctrlView_ = null; // 对应的控件
	
	public HtmlPage page_ = null;
		
	public  String htmlPageUniqueIdentifier_;
	
	public Object pData_;	//设置传输过程中需要保存的数据
	
	public Object pEvent_;	//回传event
	
	public LinkeHashMap formData_;		// 提交表单数据缓存
	
	public SubmitFormEvent submitFormEvent_;		// 提交表单参数参考
	
	public ArrayList<String> setList_;      // 待显示的set接口（功能分组）列表
	
	
	
	public void release(){

	}
	
	/**
	 * Fields not set here, such as xml_, page_, ctrlView_, pData_ and pEvent_, stay null, and the
	 * int fields other than command_ and action_ stay 0. Callers must fill in what their command
	 * needs.
	 */
	public HttpReqEvent(String appid, int command) {
		super(38);
		command_ = command;
		action_ = 0;
		appid_ = appid;
		appVersion_ = "";
		isHomepageUseNet_ = false;
		isGetImgReq_ = false;
		isOpenFile = false;
		isShowProgress_ = false;
		bgconn_ = false;
		downloadFilename_ = "";
		hashMap_ = new LinkeHashMap();
		formData_ = new LinkeHashMap();
		
		submitFormEvent_ = null;

		// Created with capacity 0 and not null, so callers can append to it without checking.
		setList_ = new ArrayList<String>(0);
	}

}
