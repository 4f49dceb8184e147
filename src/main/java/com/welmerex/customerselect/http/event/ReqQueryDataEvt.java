/*
 * Builds the filtered-query HTTP request with the query action path, a form-urlencoded content
 * type and an auth-code header, and uses the caller's parameter map as its command map.
 */
package com.welmerex.customerselect.http.event;

import com.welmerex.customerselect.http.ReqCustomerEvent;

import java.util.HashMap;

/**
 * 筛选查询的http请求
 *
 */
public class ReqQueryDataEvt extends ReqCustomerEvent{

	
	public ReqQueryDataEvt(String auth_code, HashMap<String, String> paramHashmap) {
		super(CUSTOMER_REQ_QUERYDATA);
		cmdAction = "/app/cm/client/cmdlg_query.action"; //筛选查询的action
		headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		try {
			headHashMap.put("auth-code", auth_code); //验证码
		} catch (Exception e) {
		}
		// The map is assigned by reference, so later changes by the caller also show in this
		// request.
		cmdHashMap = paramHashmap;
	}

}
