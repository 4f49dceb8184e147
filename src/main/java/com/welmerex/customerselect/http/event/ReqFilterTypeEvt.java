/*
 * Builds the HTTP request that fetches filter conditions, with the filter action path, a
 * form-urlencoded content type and the given auth code as headers.
 */
package com.welmerex.customerselect.http.event;

import com.welmerex.customerselect.http.ReqCustomerEvent;

/**
 * 获取筛选条件的http请求
 *
 */
public class ReqFilterTypeEvt extends ReqCustomerEvent{

	
	public ReqFilterTypeEvt(String auth_code) {
		super(CUSTOMER_REQ_FILTERTYPE);
		cmdAction = "/app/cm/client/cmdlg_getFilters.action"; //筛选条件的action
		headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		try {
			headHashMap.put("auth-code", auth_code); //验证码
		} catch (Exception e) {
		}
	}

}
