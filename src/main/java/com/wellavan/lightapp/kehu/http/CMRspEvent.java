package com.wellavan.lightapp.kehu.http;

/**
 * 客户管理http  响应 类
 */
public class CMRspEvent {
	//新建打开编辑
	public static final int CM_RSP_CUSTOMER_EDIT = 101;
	public static final int CM_RSP_CUSTOMER_SAVE = 102;
	//详情
	public static final int CM_RSP_CUSTOMER_DETAIL = 103;
	//联系人列表
	public static final int CM_RSP_LINKMAN_LIST = 104;
	//编辑保存联系人
	public static final int CM_RSP_LINKMAN_SAVE = 105;
	//删除联系人
	public static final int CM_RSP_LINKMAN_DELETE = 106;
	//共享
	public static final int CM_RSP_CUSTOMER_SHARE = 107;
	//客户定位

    public static final int CM_RSP_CUSTOMER_LOCATION = 108;
    //客户定位状态

    public static final int CM_RSP_CUSTOMER_LOCATIONSTATUS = 109;
	
	protected int cmdTag;
	private int type;
	/**
	 * This starts true, but doPostEvent always overwrites it before returning.
	 */
	protected boolean isValid = true; // 是否返回有效数据
	/**
	 * It is set only on UnknownHostException and is read by CMHttpThread to choose the backup
	 * address.
	 */
	protected boolean isUnknownHost =false;//判断是否是组织域名错误

	/**
	 * 功能描述：构造器
	 */
	public CMRspEvent(int type) {
		this.type = type;
	}

	/**
	 *　功能描述:解析响应数据
	 * @param inputStr 响应的Json
	 * @return 是否成功
	 */
	public boolean parserResponse(String inputStr){
		// A response type that does not override this is always treated as invalid.
		return false;
	}
	
	/**
	 *　功能描述:是否获取有效的响应数据
	 * @return 是否有效
	 */
	public boolean isValidResult(){
		return isValid;
	}
	
	/**
	 *　功能描述:设置是否获取有效的响应数据
	 * @param isValid_ 是否有效
	 */
	public void setisValid(boolean isValid_){
		isValid = isValid_;
	}

	/**
	 *　功能描述:获取响应类型
	 * @return 类型
	 */
	public int getType(){
		return type;
	}


	/**
	 *　功能描述:设置cmdTag
	 * @param cmdTag_ cmdTag
	 */
	public void setCmdTag(int cmdTag_) {
		this.cmdTag = cmdTag_;
	}

	/**
	 *　功能描述:获取cmdTag
	 * @return cmdTag
	 */
	public int getCmdTag() {
		return cmdTag;
	}

}
