/*
 * Describes one customer request for doPostEvent. The type code selects the response class, the
 * action is appended to the server URL, cmdHashMap becomes the form body and headHashMap adds
 * extra headers. The tag is copied into the response so the receiver can match it.
 */
package com.welmerex.customerselect.http;

import java.util.HashMap;

public class ReqCustomerEvent {

	/**
	 * 查询客户接口请求码
	 */
	public static final int CUSTOMER_REQ_QUERYDATA = 1; 

	/**
	 * 获取筛选项接口请求码
	 */
	public static final int CUSTOMER_REQ_FILTERTYPE = 2; 

	
	protected int cmdType;
	protected String cmdAction;

	protected int cmdTag;

	/**
	 * The getters return these live maps, so callers add entries to them directly.
	 */
	protected HashMap<String, String> cmdHashMap = new HashMap<String, String>();
	protected HashMap<String, String> headHashMap = new HashMap<String, String>();
	protected HashMap<String, String> fileHashMap = new HashMap<String, String>();

	public ReqCustomerEvent(int cmdtype) {
		cmdType = cmdtype;
		// Starts empty, so the request goes to the bare server base URL unless this is changed.
		cmdAction = "";
	}

	public int getCmdType() {
		return cmdType;
	}

	public String getCmdAction() {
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

	public void setCmdTag(int _cmdTag) {
		cmdTag = _cmdTag;
	}

	public int getCmdTag() {
		return cmdTag;
	}

}
