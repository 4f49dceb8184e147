/*
 * Builds the mobile binding request, sending the auth-code header and the mobile and validation
 * code as the validateMobile and validateCode form fields.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.ReqCustomLoginEvent;

public class ReqMobileBindEvt extends ReqCustomLoginEvent{

	public ReqMobileBindEvt(String auth_code ,String validMobile ,String validCode) {
		super(GET_CUSTOM_MOBILEBIND_EVENT);
		cmdAction ="/platform/gaea/person/jsonMobileBind.action";
		headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		try {
			headHashMap.put("auth-code", auth_code);
		} catch( Exception e) {
		}
		
		cmdHashMap.put("validateMobile",validMobile);
		cmdHashMap.put("validateCode",validCode);
	}
}
