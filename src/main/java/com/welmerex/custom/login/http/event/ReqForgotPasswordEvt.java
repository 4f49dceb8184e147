/*
 * Builds the forgot-password request. The mobile, sign name and param become personVo form fields,
 * a fixed re header is added, and no auth-code header is sent.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.ReqCustomLoginEvent;

public class ReqForgotPasswordEvt extends ReqCustomLoginEvent {

	public ReqForgotPasswordEvt(String validMobile,String signname,String param) {
		super(GET_CUSTOM_FORGOTPASSWORD_EVENT);
		cmdAction = "/platform/gaea/person/jsonForgotPasswordNew.action";
		headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		headHashMap.put("re", "pd");
		cmdHashMap.put("personVo.signName", signname);
		cmdHashMap.put("personVo.mobile", validMobile);
		cmdHashMap.put("personVo.param", param);
	}
}
