/*
 * Message for closing one app, carrying its id and a list of set names.
 */
package com.welmerex.gaea.client.core.event;

import java.util.ArrayList;

public class SendCloseAppMsgEvent extends EventObj{
	public String appid_;
	public ArrayList<String> setList_;	// 要显示的set接口（功能分组）列表
	
	public SendCloseAppMsgEvent(String appid) {
		super(39);
		this.appid_ = appid;
		// Empty but not null, so it can be filled without a check.
		setList_ = new ArrayList<String>(0);
	}

}
