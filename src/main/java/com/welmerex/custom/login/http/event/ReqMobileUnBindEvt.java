/*
 * Builds the mobile unbind request with the same fields and headers as the bind request, posted to
 * jsonMobileRebind.action under GET_CUSTOM_MOBILEUNBIND_EVENT.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.ReqCustomLoginEvent;

public class ReqMobileUnBindEvt extends ReqCustomLoginEvent{

	public ReqMobileUnBindEvt(String auth_code ,String validMobile ,String validCode) {
		super(GET_CUSTOM_MOBILEUNBIND_EVENT);
		cmdAction ="/platform/gaea/person/jsonMobileRebind.action";
		headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		try {
			headHashMap.put("auth-code", auth_code);
		} catch( Exception e) {
		}
		
		cmdHashMap.put("validateMobile",validMobile);
		cmdHashMap.put("validateCode",validCode);
	}
}
