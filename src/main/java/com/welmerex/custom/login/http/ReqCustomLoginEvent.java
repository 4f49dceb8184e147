/*
 * Base request description that subclasses fill in their constructors: a fixed command type, a
 * path in cmdAction, and three string maps for form fields, HTTP headers and file parts. The
 * getters return the field maps themselves. A caller can therefore still add entries after
 * construction, as ReqGetCustomRegisterInfoEvt.setRegisterInfo does before the request is posted.
 */
package com.welmerex.custom.login.http;

import java.util.HashMap;

/**
 * ReqCustomLoginEvent HTTP请求事件的父类.<br>
 * //
 * ***********************************************************************<br>
 * 主要功能描述: <br>
 * 1.用于接收登陆相关的请求事件. <br>
 * //
 * ***********************************************************************<br>
 */
public class ReqCustomLoginEvent {
	
	/**
	 * Command type codes, given to the constructor and echoed in Message.what by the request
	 * thread. Code 6 is not defined. The response codes in RspCustomLoginEvent are these plus 100.
	 */
	public static final int GET_CUSTOM_LOGIN_EVENT = 1;
	public static final int GET_CUSTOM_UPDATESTATUS_EVENT = 2;
	public static final int GET_CUSTOM_SENDMENUID_EVENT = 3;
	public static final int GET_CUSTOM_ADVICE_EVENT = 4;
	public static final int GET_CUSTOM_UPLOADLOG_EVENT = 5;
	public static final int GET_CUSTOM_UPDATEFACE_EVENT = 7;
	public static final int GET_CUSTOM_UPDATEPWD_EVENT = 8;
	public static final int GET_CUSTOM_VALIDATECODE_EVENT = 9;
	public static final int GET_CUSTOM_REGISTERINFO_EVENT = 10;
	public static final int GET_CUSTOM_SENDVALIDATECODE_EVENT = 11;
	public static final int GET_CUSTOM_MOBILEBIND_EVENT = 12;
	public static final int GET_CUSTOM_MOBILEUNBIND_EVENT = 13;
	public static final int GET_CUSTOM_RESETPASSWORD_EVENT = 14;
	public static final int GET_CUSTOM_FORGOTPASSWORD_EVENT = 15;
	public static final int GET_CUSTOM_FORGOTPASSWORDTOADMIN_EVENT = 16;
	public static final int GET_CUSTOM_MYDATA_MODIFY_EVENT = 17;
	public static final int GET_CUSTOM_CACHECHECK_EVENT = 18;
	public static final int GET_CUSTOM_CACHEGETDATA_EVENT = 19;	

	protected int cmdType;
	/**
	 * Starts empty, and each subclass in this package replaces it with a request path, sometimes
	 * with a query string already attached.
	 */
	protected String cmdAction;
	protected HashMap<String, String> cmdHashMap = new HashMap<String, String>();
	protected HashMap<String, String> headHashMap = new HashMap<String, String>();
	/**
	 * Maps a form field name to a file value. The face-update request puts its icon string here
	 * under imgUpload.
	 */
	protected HashMap<String, String> fileHashMap = new HashMap<String, String>();
	/**
	 * The constructor does not set it, so it stays 0 until setCmdTag is called.
	 */
	protected int cmdTag;
	
	public ReqCustomLoginEvent(int type){
		cmdType = type;
		cmdAction = "";
	}
	
	public int getCmdType(){
		return cmdType;
	}
	
	public String getCmdAction(){
		return cmdAction;
	}

	public HashMap<String, String> getCmdHashMap() {
		return cmdHashMap;
	}
	
	public HashMap<String, String> getHeadHashMap() {
		return headHashMap;
	}
	
	public HashMap<String, String> getFileHashMap() {
		return fileHashMap;
	}
	
	public void setCmdTag(int value) {
		cmdTag = value;
	}
	
	public int getCmdTag() {
		return cmdTag;
	}
	
}
