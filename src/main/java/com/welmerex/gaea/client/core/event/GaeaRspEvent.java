/*
 * Carries the result of a server exchange back to its requester: status code, error text, parsed
 * header and body pairs, raw body bytes, file names for download or preview, and routing data such
 * as command, dialog id and app id. Its fields match HttpRspEvent's, plus preview,
 * incremental-update, version and wParam fields. The constructor creates empty containers, and
 * release() empties and drops them once the event has been consumed.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.os.LinkeHashMap;

import java.util.Hashtable;

public class GaeaRspEvent extends EventObj {
	public Short transId = (short) 0;			//事务ID
	public int resultcode_ = 0; 							//返回的状态信息
	public String httpPageUniqueIdentifier_ = "";
    public String errmsg_;              //错误信息描述
    public Hashtable<String,String> hmHeader_ ; // http协议头数据
    public Hashtable<String,String> hmBody_ ;   // http协议体数据
    public byte[] httpBody; 	// http的body部分内容
    public String cid_;  /* 用于标识链接 */
    public int ct_ = -1;	// 内容格式 
	public Object pData_;	//设置传输过程中需要保存的数据
	public Object pEvent_;	//回传event
    public String tmpFilename_ = "";                //解析出的文件名称
    public String downloadFilename_;                //下载/预览的文件名称
    public boolean isPreview;                       //是下载还是预览文件的标记
    public String pageId_;                          //跳转页面id
    public int command_; // 通讯类型
    public int dlgid_; // 回调窗体的id
    public LinkeHashMap hashMap_;               // 服务返回的键值对信息
	/**
	 * Starts at -99999, so a reader can tell a value that was never set from a set one.
	 */
	public int isForceUpdate_ = -99999;	// 是否强制更新客户端版本
	public boolean isHomepageUseNet_ = false;					//runsetting是否使用网络上的设置信息
	public String appId_; // appid
	public boolean isOpenFile = false;
	public boolean isDefaultLatestClient_ = false;
	public boolean isBackGroundPreview_ = false;
	
	public boolean isIncUpdata = false;
	public boolean isCTProcess = false;
	public int wParam_ = -1;
	public String appVersion_ = "";

	public GaeaRspEvent() {
		super(37);
		hmHeader_ = new Hashtable<String,String> () ;
		hmBody_ = new Hashtable<String,String> () ;
		// An empty array rather than null, so code that reads the body length works before any
		// body has arrived.
		httpBody = new byte [0];
		hashMap_ = new LinkeHashMap();
	}
	
	/**
	 * Call at most once and only after all readers are done: it sets the maps and body to null, so
	 * a second call or a later read throws NullPointerException.
	 */
	public void release(){
		hmHeader_.clear();
		hmHeader_ = null;
		hmBody_.clear();
		hmBody_ = null;
		hashMap_.clear();
		hashMap_ = null;
		httpBody = null;
	}
}
