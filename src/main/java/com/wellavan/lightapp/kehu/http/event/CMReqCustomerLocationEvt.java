/*
 * Builds the form-encoded request submitting customer location data: the auth code goes in the
 * headers and paramHashmap supplies every command entry, as no other command keys are added.
 */
package com.wellavan.lightapp.kehu.http.event;

import com.wellavan.lightapp.kehu.http.CMReqEvent;

import java.util.HashMap;

/**
 * 图钉提交数据
 */
public class CMReqCustomerLocationEvt extends CMReqEvent {
	/**
	 * 图钉提交数据
	 * **/
	public CMReqCustomerLocationEvt(String auth_code,HashMap<String, String> paramHashmap ) {
		super(CMReqEvent.CM_REQ_CUSTOMER_LOCATION);
		this.cmdAction = "/app/cm/client/cm_location.action";
		//headers(一般是用户信息)
		this.headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		try {
			this.headHashMap.put("auth-code", auth_code);
		} catch (Exception e) {
		}
		//cmds（上传数据)
		this.cmdHashMap.putAll(paramHashmap);
	}

}
