/*
 * Request to follow a link, with its target, window choice, app and push identifiers, and any page
 * parameters.
 */
package com.welmerex.gaea.client.core.event;

import java.util.HashMap;

public class OpenLinkEvent extends EventObj {
	public String href_;
	public boolean isNetConnect_ = false;							//是否连接通道
	public String pageLocation_;
	public int target_;
	public boolean isNewWindow_ = false;
	public String appId; // 跳转的页面所属应用的appid
	public String pushidentifier_ = "";                // 跳转的页面所属的推送应用
	/**
	 * Created empty, so parameters can be put in without a null check.
	 */
	public HashMap<String,String> pageParameters_ = new HashMap<String,String>();		// 跳转时携带的参数

	public OpenLinkEvent() {
		super(12);
	}
}
