/*
 * Message for exiting the client, carrying a list of set names that starts empty.
 */
package com.welmerex.gaea.client.core.event;

import java.util.ArrayList;

public class SendExitClientMsgEvent extends EventObj {
	public ArrayList<String> setList_;	// 要显示的set接口（功能分组）列表

	public SendExitClientMsgEvent() {
		super (40);
		setList_ = new ArrayList<String>(0);
	}

}
