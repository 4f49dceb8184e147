/*
 * Builds the form-encoded request for the customer detail action, with the auth code as a header
 * and cmId plus caller parameters as commands.
 */
package com.wellavan.lightapp.kehu.http.event;

import com.wellavan.lightapp.kehu.http.CMReqEvent;

import java.util.HashMap;

/**
 * 客户详情信息
 */
public class CMReqCustomerDetailEvt extends CMReqEvent {
	/**
	 * 客户详情信息
	 * **/
	public CMReqCustomerDetailEvt(String auth_code, String cmId,
			HashMap<String, String> jsonhashmap) {
		super(CMReqEvent.CM_REQ_CUSTOMER_DETAIL);
		this.cmdAction = "/app/cm/client/cm_detail.action";
		// headers(一般是用户信息)
		this.headHashMap.put("Content-Type",
				"application/x-www-form-urlencoded");
		try {
			this.headHashMap.put("auth-code", auth_code);
		} catch (Exception e) {
		}
		// cmds（上传数据)
		this.cmdHashMap.put("cmId", cmId);
		// Added after cmId, so a cmId key in jsonhashmap overrides the argument.
		this.cmdHashMap.putAll(jsonhashmap);
	}

}
