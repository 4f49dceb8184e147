/*
 * Base response type. It holds the VISIT_RSP_* type, a validity flag that VisitHttpThread checks
 * to decide success, and an unknown-host flag that the thread passes into its retry. Subclasses
 * override parserResponse to fill their fields from JSON text.
 */
package com.wellavan.lightapp.visit.http;

public class VisitRspEvent {
	public static final int VISIT_RSP_PLAN_LIST = 101; // 拜访计划接口
	public static final int VISIT_RSP_SAVE = 102; // 新增拜访记录接口
	public static final int VISIT_RSP_CHECK_VISIT_STATUS = 103; // 检查拜访状态接口
	public static final int VISIT_RSP_GET_PHOTO_PARAMETER = 104; // 获取图片服务器相关参数

	private int type;

	/**
	 * Starts true, so a response counts as valid unless setisValid(false) is called.
	 */
	protected boolean isValid = true;
	protected boolean isUnknownHost = false;
	protected int cmdTag;

	public VisitRspEvent(int _type) {
		this.type = _type;
	}

	/**
	 * The base version reads nothing and reports failure; subclasses return true once the JSON has
	 * been read.
	 */
	public boolean parserResponse(String jsonStr) {
		return false;
	}

	public boolean isValidResult() {
		return this.isValid;
	}

	public void setisValid(boolean isValid_) {
		this.isValid = isValid_;
	}

	public int getType() {
		return this.type;
	}

	public void setCmdTag(int value) {
		this.cmdTag = value;
	}

	public int getCmdTag() {
		return this.cmdTag;
	}
}
