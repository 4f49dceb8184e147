/*
 * Holds distinct integer codes, 0x65 through 0x69, used to tell apart the request and result
 * callbacks exchanged between the share screens.
 */
package com.wellavan.lightapp.kehu.share.model;

public class ShareConfig {

	// 分享界面Activity请求code
	public static final int CUSTOMERSHARE_REQ_BACK = 0x65;

	public static final int SHARESELECTBYDEPARTMENT_REQ_BACK = 0x68;

	public static final int SHAREMANAGER_REQ_BACK = 0x66;

	// 选择职位刷选列表回传
	public static final int SHAREMANAGER_SHAREMANAGERSCREENING_RESULT = 0x67;
	
	public static final int SHAREMANAGER_SHARESELECTBYDEPARTMENT_RESULT = 0x69;

}
