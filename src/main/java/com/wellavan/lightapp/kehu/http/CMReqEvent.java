/*
 * Base request for customer-management HTTP calls. It holds the request type, the action path
 * appended to the server address, form parameters, headers, a file map and a caller tag.
 * CMHttpManager reads the action, the parameter map (as the POST body) and the header map, and
 * copies the tag onto the response event. The fields are protected, and the getters return the
 * live maps, so a request is filled in by changing them directly.
 */
package com.wellavan.lightapp.kehu.http;

import java.util.HashMap;

/**
 * 客户管理http  请求 类
 */
public class CMReqEvent {
	//新建打开编辑
	public static final int CM_REQ_CUSTOMER_EDIT = 1;
	/**
	 * These values are what CMHttpManager.buildRspEvent switches on and what CMHttpThread puts in
	 * Message.what.
	 */
	public static final int CM_REQ_CUSTOMER_SAVE = 2;
	
	//详情
	public static final int CM_REQ_CUSTOMER_DETAIL = 3;
	//联系人列表
	public static final int CM_REQ_LINKMAN_LIST = 4;
	//编辑保存联系人
	public static final int CM_REQ_LINKMAN_SAVE = 5;
	//删除联系人
	public static final int CM_REQ_LINKMAN_DELETE = 6;
	//共享
	public static final int CM_REQ_CUSTOMER_SHARE = 7;
	//客户定位

    public static final int CM_REQ_CUSTOMER_LOCATION = 8;
    //客户定位状态
    public static final int CM_REQ_CUSTOMER_LOCATIONSTATUS = 9;
	
	//Http方法的Action
	protected String cmdAction;

	//Http请求方法参数
	protected HashMap<String, String> cmdHashMap = new HashMap<String, String>();

	// http请求标记，用于标记多条同一类型的查询 条件所查询的结果，防止后查询的条件结果被先返回的结果覆盖。
	protected int cmdTag;

	// HTTP请求头
	protected HashMap<String, String> headHashMap = new HashMap<String, String>();

	// HTTP请求附件
	protected HashMap<String, String> fileHashMap = new HashMap<String, String>();

	//http请求类型
	protected int cmdType;


	/**
	 * 功能描述：构造器
	 */
	public CMReqEvent(int cmdtype) {
		// The action starts empty, so the URL is just the server address until cmdAction is
		// assigned.
		cmdType = cmdtype;
		cmdAction = "";
	}

	public int getCmdType() {
		return cmdType;
	}
	public String getCmdAction() {
		return cmdAction;
	}
	/**
	 * This returns the map itself, not a copy; entries put into it become key=value pairs in the
	 * POST body.
	 */
	public HashMap<String, String> getCmdHashMap() {
		return cmdHashMap;
	}
	public HashMap<String, String> getHeadHashMap() {
		return headHashMap;
	}
	public HashMap<String, String> getFileHashMap() {
		return fileHashMap;
	}
	public void setCmdTag(int cmdTag_) {
		this.cmdTag = cmdTag_;
	}
	/**
	 * The tag is not set in the constructor and stays 0 unless setCmdTag is called.
	 */
	public int getCmdTag() {
		return cmdTag;
	}



}
