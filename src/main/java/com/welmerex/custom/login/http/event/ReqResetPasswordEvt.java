/*
 * Builds a password reset request that sends only the validation code as a form field, with no
 * auth-code header.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.ReqCustomLoginEvent;

public class ReqResetPasswordEvt extends ReqCustomLoginEvent{

	public ReqResetPasswordEvt(String validCode) {
		super(GET_CUSTOM_RESETPASSWORD_EVENT);
		cmdAction = "/platform/gaea/person/jsonResetPassword.action";
		headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		cmdHashMap.put("validateCode", validCode);
	}
}
