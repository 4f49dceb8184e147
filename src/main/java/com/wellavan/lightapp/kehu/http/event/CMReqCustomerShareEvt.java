/*
 * Builds the form-encoded request for the customer share action, sending the auth code as a header
 * and cmId and shareEmpIds as commands.
 */
package com.wellavan.lightapp.kehu.http.event;

import com.wellavan.lightapp.kehu.http.CMReqEvent;

/**
 * 客户共享
 */
public class CMReqCustomerShareEvt extends CMReqEvent {
	/**
	 * 客户共享
	 * **/
	public CMReqCustomerShareEvt(String auth_code,String cmId,String shareEmpIds) {
		super(CMReqEvent.CM_REQ_CUSTOMER_SHARE);
		this.cmdAction = "/app/cm/client/cm_share.action";
		//headers(一般是用户信息)
		this.headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		try {
			// A failure storing the header is swallowed and the commands are still added.
			this.headHashMap.put("auth-code", auth_code);
		} catch (Exception e) {
		}
		//cmds（上传数据)
		this.cmdHashMap.put("cmId", cmId);
		this.cmdHashMap.put("shareEmpIds", shareEmpIds);
	}

}
