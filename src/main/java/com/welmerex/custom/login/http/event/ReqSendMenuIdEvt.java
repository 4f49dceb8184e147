/*
 * Builds a menu log request. The menu id is appended to the path as the menuId query value, and no
 * form fields are sent, only headers.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.ReqCustomLoginEvent;

public class ReqSendMenuIdEvt extends ReqCustomLoginEvent {

	public ReqSendMenuIdEvt(String auth_code, String menuid) {
		super(GET_CUSTOM_SENDMENUID_EVENT);
		cmdAction = "/onlyRecordMenuLog?menuId=" + menuid;
		headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		try {
			headHashMap.put("auth-code", auth_code);
		} catch( Exception e) {
		}
	}
}
