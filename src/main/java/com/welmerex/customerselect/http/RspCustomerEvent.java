package com.welmerex.customerselect.http;

/**
 * Base reply for a customer request, holding a validity flag, a type code, the echoed tag and an
 * unknown-host flag. isValid starts true, but doPostEvent always sets it, and parserResponse here
 * returns false, so only a subclass that overrides it can report success.
 */
public class RspCustomerEvent {

	/**
	 * 查询数据接口返回 
	 */
	public static final int CUSTOMER_RSP_QUERYDATA = 101;
	
	/**
	 * 获取筛选项接口返回 
	 */
	public static final int CUSTOMER_RSP_FILTERTYPE= 102;
	
	
	protected boolean isValid = true;
	private int type;

	protected int cmdTag;

	/**
	 * doPostEvent sets this on UnknownHostException, and CustomerHttpThread reads it to choose the
	 * retry URL.
	 */
	protected boolean isUnknownHost = false; // 位置域名解析地址

	public RspCustomerEvent(int cmdtype) {
		type = cmdtype;
	}

	public boolean parserResponse(String strResult) {
		return false;
	}

	public boolean isValidResult() {
		return isValid;
	}

	public void setisValid(boolean valid) {
		isValid = valid;
	}

	public int getType() {
		return type;
	}

	public void setCmdTag(int _cmdTag) {
		cmdTag = _cmdTag;
	}

	public int getCmdTag() {
		return cmdTag;
	}

}
