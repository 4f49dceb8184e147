/*
 * Base request description. It holds a command type from the VISIT_REQ_* constants, a server path
 * in cmdAction, and three string maps for form fields, headers and files, which subclasses fill in
 * their constructors. The getters return the live maps rather than copies, so entries added by
 * callers after construction become part of the request. cmdTag is an extra integer that callers
 * set and read.
 */
package com.wellavan.lightapp.visit.http;

import java.util.HashMap;

public class VisitReqEvent {
	public static final int VISIT_REQ_PLAN_LIST = 1; // 拜访计划接口
	public static final int VISIT_REQ_SAVE = 2; // 新增拜访记录接口接口
	public static final int VISIT_REQ_CHECK_VISIT_STATUS = 3; // 检查拜访状态接口
	public static final int VISIT_REQ_GET_PHOTO_PARAMETER = 4; // 获取图片服务器相关参数

	protected int cmdType;
	protected String cmdAction;
	protected HashMap<String, String> cmdHashMap = new HashMap<String, String>();
	protected HashMap<String, String> headHashMap = new HashMap<String, String>();
	protected HashMap<String, String> fileHashMap = new HashMap<String, String>();
	protected int cmdTag;

	public VisitReqEvent(int _cmdType) {
		this.cmdType = _cmdType;
		// The path stays empty until a subclass constructor assigns it.
		this.cmdAction = "";
	}

	public int getCmdType() {
		return this.cmdType;
	}

	public String getCmdAction() {
		return this.cmdAction;
	}

	public HashMap<String, String> getCmdHashMap() {
		return this.cmdHashMap;
	}

	public HashMap<String, String> getHeadHashMap() {
		return this.headHashMap;
	}

	public HashMap<String, String> getFileHashMap() {
		return this.fileHashMap;
	}

	public void setCmdTag(int value) {
		this.cmdTag = value;
	}
	public int getCmdTag( ) {
		return this.cmdTag;
	}
}
