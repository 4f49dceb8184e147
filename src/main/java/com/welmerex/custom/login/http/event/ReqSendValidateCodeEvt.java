/*
 * Builds the send-validate-code request. The mobile, sign name and param go into personVo form
 * fields, sent with the auth-code header and a fixed re header whose value differs from those of
 * the forgot-password and validate-code requests.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.ReqCustomLoginEvent;

public class ReqSendValidateCodeEvt extends ReqCustomLoginEvent{

	public ReqSendValidateCodeEvt(String auth_code ,String validMobile,String signname,String param) {
		super(GET_CUSTOM_SENDVALIDATECODE_EVENT);
		cmdAction = "/platform/gaea/person/sendValidateCodeNew.action";
		headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		headHashMap.put("re", "sc");
		try {
			headHashMap.put("auth-code", auth_code);
		} catch( Exception e) {
		}
		cmdHashMap.put("personVo.mobile",validMobile);
		cmdHashMap.put("personVo.signName", signname);
		cmdHashMap.put("personVo.param", param);
	}
}
