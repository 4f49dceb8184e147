/*
 * Carries an HTTP response back to its requester: transaction id, status code, error text, header
 * and body maps, raw body bytes, download or preview file names, and the command, dialog id and
 * app id of the request. The constructor creates empty containers, and release() empties and drops
 * them.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.os.LinkeHashMap;

import java.util.Hashtable;

public class HttpRspEvent extends EventObj {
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
	 * Starts at -99999, so an unset value can be told apart from one that was set.
	 */
	public int isForceUpdate_ = -99999;	// 是否强制更新客户端版本
	public boolean isHomepageUseNet_ = false;					//runsetting是否使用网络上的设置信息
	public String appId_; // appid
	public boolean isOpenFile = false;
	public boolean isDefaultLatestClient_ = false; // 是否使用最新的客户端版本

	/**
	 * Passes the same base value, 37, as GaeaRspEvent; the maps and byte array start empty, not
	 * null.
	 */
	public HttpRspEvent() {
		super(37);
		hmHeader_ = new Hashtable<String,String> () ;
		hmBody_ = new Hashtable<String,String> () ;
		httpBody = new byte [0];
		hashMap_ = new LinkeHashMap();
	}
	
	/**
	 * Call at most once and only after all readers are done: the fields become null, so a second
	 * call throws NullPointerException on clear().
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
