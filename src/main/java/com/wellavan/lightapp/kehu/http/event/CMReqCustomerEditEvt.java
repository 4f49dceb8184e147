/*
 * Builds the form-encoded request for the customer edit action, carrying the auth code as a header
 * and cmId with caller-supplied fields as commands.
 */
package com.wellavan.lightapp.kehu.http.event;

import com.wellavan.lightapp.kehu.http.CMReqEvent;

import java.util.HashMap;

/**
 * 客户编辑接口
 */
public class CMReqCustomerEditEvt extends CMReqEvent {
	/**
	 * 客户编辑接口
	 * **/
	public CMReqCustomerEditEvt(String auth_code, String cmId, HashMap<String, String> jsonHashmap) {
		super(CMReqEvent.CM_REQ_CUSTOMER_EDIT);
		this.cmdAction = "/app/cm/client/cm_edit.action";
		//headers(一般是用户信息)
		this.headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		try {
			this.headHashMap.put("auth-code", auth_code);
		} catch (Exception e) {
		}
		//cmds（上传数据)
		this.cmdHashMap.put("cmId", cmId);
		// Runs after cmId is stored, so a cmId entry in jsonHashmap wins.
		this.cmdHashMap.putAll(jsonHashmap);
	}

}
