/*
 * Base response object for login requests. CustomLoginHttpThread uses isValidResult() as its
 * success test and, on a retry, passes isUnknownHost to the request manager. Validity starts true
 * and changes only through setisValid or a subclass, so a bare instance counts as a success.
 * parserResponse here ignores its text and returns false.
 */
package com.welmerex.custom.login.http;

/**
 * RspCustomLoginEvent HTTP响应事件的父类.<br>
 * //
 * ***********************************************************************<br>
 * 主要功能描述: <br>
 * 1.接收登陆相关的响应. <br>
 * //
 * ***********************************************************************<br>
 */
public class RspCustomLoginEvent {

	/**
	 * Each response code is its request code plus 100; for example, GET_CUSTOM_LOGIN_EVENT 1 pairs
	 * with 101. Code 106 is missing, as 6 is among the request codes.
	 */
	public static final int RSP_GET_CUSTOM_LOGIN_EVENT = 101;
	public static final int RSP_GET_CUSTOM_UPDATESTATUS_EVENT = 102;
	public static final int RSP_GET_CUSTOM_SENDMENUID_EVENT = 103;
	public static final int RSP_GET_CUSTOM_ADVICE_EVENT = 104;
	public static final int RSP_GET_CUSTOM_UPLOADLOG_EVENT = 105;
	public static final int RSP_GET_CUSTOM_UPDATEFACE_EVENT = 107;
	public static final int RSP_GET_CUSTOM_UPDATEPWD_EVENT = 108;
	public static final int RSP_GET_CUSTOM_VALIDATECODE_EVENT = 109;
	public static final int RSP_GET_CUSTOM_REGISTERINFO_EVENT = 110;
	public static final int RSP_GET_CUSTOM_SENDVALIDATECODE_EVENT = 111;
	public static final int RSP_GET_CUSTOM_MOBILEBIND_EVENT = 112;
	public static final int RSP_GET_CUSTOM_MOBILEUNBIND_EVENT = 113;
	public static final int RSP_GET_CUSTOM_RESETPASSWORD_EVENT = 114;
	public static final int RSP_GET_CUSTOM_FORGOTPASSWORD_EVENT = 115;
	public static final int RSP_GET_CUSTOM_FORGOTPASSWORDTOADMIN_EVENT = 116;
	public static final int RSP_GET_CUSTOM_MYDATAMODIFY_EVENT = 117;
	public static final int RSP_GET_CUSTOM_CACHECHECK_EVENT = 118;
	public static final int RSP_GET_CUSTOM_CACHEGETDATA_EVENT = 119;
	
	

	protected boolean isValid = true;
	protected boolean isUnknownHost = false;

	protected int cmdTag;

	/**
	 * Public and never assigned here, so it is 0 unless other code writes it.
	 */
	public int netErrorCode;
	/**
	 * The response code given to the constructor. It is separate from the request's cmdType, which
	 * is what the thread puts in Message.what.
	 */
	private int type;

	public RspCustomLoginEvent(int type) {
		this.type = type;
	}

	public boolean parserResponse(String mStr) {
		return false;
	}

	public boolean isValidResult() {
		return isValid;
	}

	public void setisValid(boolean isValid_) {
		isValid = isValid_;
	}

	public int getType() {
		return type;
	}

	public void setCmdTag(int value) {
		cmdTag = value;
	}

	public int getCmdTag() {
		return cmdTag;
	}

}
