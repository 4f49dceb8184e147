/*
 * Builds the form-encoded request for the cm_getLocTempCmIds action, which carries only the auth
 * code header and no command entries.
 */
package com.wellavan.lightapp.kehu.http.event;

import com.wellavan.lightapp.kehu.http.CMReqEvent;

/**
 * 是否查看未审批客户 
 */
public class CMReqCustomerLocationStatusEvt extends CMReqEvent {
	/**
	 *  是否查看未审批客户
	 * **/
	public CMReqCustomerLocationStatusEvt(String auth_code) {
		super(CMReqEvent.CM_REQ_CUSTOMER_LOCATIONSTATUS);
		this.cmdAction = "/app/cm/client/cm_getLocTempCmIds.action";
		//headers(一般是用户信息)
		this.headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		// An exception while storing the auth code is swallowed, leaving the request without that
		// header.
		try {
			this.headHashMap.put("auth-code", auth_code);
		} catch (Exception e) {
		}
	}

}
