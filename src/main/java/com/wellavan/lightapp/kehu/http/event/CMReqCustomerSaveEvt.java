/*
 * Builds the form-encoded request for the customer save action; the auth code becomes a header and
 * paramHashmap's entries are the whole command payload.
 */
package com.wellavan.lightapp.kehu.http.event;

import com.wellavan.lightapp.kehu.http.CMReqEvent;

import java.util.HashMap;

/**
 * 客户提交接口   保存
 */
public class CMReqCustomerSaveEvt extends CMReqEvent {
	
	/**
	 * 客户提交接口
	 * **/
	public CMReqCustomerSaveEvt(String auth_code,HashMap<String, String> paramHashmap ) {
		super(CMReqEvent.CM_REQ_CUSTOMER_SAVE);
		this.cmdAction = "/app/cm/client/cm_save.action";
		//headers(一般是用户信息)
		this.headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		// Exceptions here are ignored, so a failure storing the header does not stop the event
		// being built.
		try {
			this.headHashMap.put("auth-code", auth_code);
		} catch (Exception e) {
		}
		//cmds（上传数据)
		this.cmdHashMap.putAll(paramHashmap);
	}

}
