/*
 * Mutable carrier for one outgoing request: command and dialog ids, app identifiers, business and
 * form data, a picture URL with its target view, send and retry state, and callback objects.
 * ConnectUtil.convertHttpReqEvent fills a subset of these fields from a GaeaReqEvent.
 * PictureHttpManager reads picUrl and rewrites it in place when it starts with the placeholder
 * host. Every field is public and unsynchronized, so any holder of the object can change it.
 */
package com.welmerex.gaea.client.core.conn;

import android.content.Context;

import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.SubmitFormEvent;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.html.view.image.ImageViewE;
import com.welmerex.gaea.client.os.LinkeHashMap;

import java.util.ArrayList;
import java.util.HashMap;

//Web请求结构对象
public class HttpReqInfo {
	//短信或电子邮件URI列表
    public	ArrayList<String> param_ = new ArrayList<String>();//用于sms/mail/tel/map
    
    /** sms/mail(HttpReqEvent GaeaReqEvent) */
    public HashMap<String,String> headers = new HashMap<String,String>();
    /** 图片显示ImageViewE或ImageViewE2 */
    public View refreshImg = null;
    public int index=0;
    /**
     * 用于listView区分上一张还是下一张,
     * true  上一张, 
     * false 下一张
     * */
    public boolean isWhich=false;
    // 标记命令是否正在发送
	public boolean isSending_ = false;
	// 重发次数
	public int retrySendNum_ = 0;
	// 标记是否打开下载文件
	public boolean isOpenFile = false;
	// 标记是否后台连接
	public boolean bgconn_ = false;
	// 最新客户端记录多服务器标识
	public boolean isDefaultLatestClient_ = false;
	// 是否点击手机首页上的图标
	public boolean isHomepageUseNet_ = false;
	// 是否在后台预览
	public boolean isBackGroundPreview_ = false;
	//设置后端服务版本
	public String serverVersion_;
	/**
	 * Stays null unless convertHttpReqEvent copies a value from the event.
	 */
	public String downloadFilename_ = null;
	
	public Object pEvent_ = null;//回调指针类型 Object=null;
	/**
	 * A boxed Short, auto-boxed from 0, so it is never null by default.
	 */
	public Short transId = 0;//用于remote服务推送数据
	
	/**发送命令*/
	public int command_;
	/**请求的对话框ID*/
	public int dlgid_;
	/**申请资源ID*/
	public String appid_ = "";
	/**申请资源的版本号*/
	public String appVersion_ = "";
	/**用于webView加载图片地址*/
	public String picUrl = "";
	/**业务数据hash*/
	public LinkeHashMap hashMap_ = new LinkeHashMap();
	
	// 有序
	public LinkeHashMap formData_ = new LinkeHashMap();
	
	// 来源模块 图片上传 0 新建/修改帖子 1 回复 2
	public int srcModule_ = 0;
	
	/**
	 * convertHttpReqEvent does not set this field, so a converted request starts with an empty map
	 * here.
	 */
	public LinkeHashMap specialFormData_ = new LinkeHashMap();
	/** 文件总大小 */
	public int fileTotalSize_;
	/**私有数据存储*/
	public Object spData_;
	// 请求包数据
	public byte[] pData_;
	/** 帖子ID结构(几个请求共用这个缓存做命令配置) 记录当前的第几页 */
 	public ArrayList<String> setList_ = new ArrayList<String>(0);
	
	/**输入类型结构业务传递过来的指针*/
	public SubmitFormEvent submitFormEvent_ = null;
	
	public String pushidentifier_ = "";// 用于反馈和推送的钩子
	/**
	 * Starts at -1.
	 */
	public int wParam_ = -1;// 文件下载拦截状态 
	/**
	 * Null by default, so any dialog shown from a request needs this set first.
	 */
	public Context context = null; // 用于弹框报错于此
	public EventObj msg;
	public ImageViewE listImageView;
	public boolean isPreview = false;
	public String htmlPageUniqueIdentifier_;
	public int preModule = 0;
	// 增量更新标识
	public boolean isIncUpdata = false;
	// 客户触点
	public boolean isCTProcess = false;
	//是否指定url链接（区别行业）
	public boolean isAppointUrl = false;
	
}
