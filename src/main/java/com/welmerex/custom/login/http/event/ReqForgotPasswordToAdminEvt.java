/*
 * Builds a forgot-password-to-admin request carrying tenant id, name and mobile as personVo form
 * fields, with a Content-Type header and no auth-code.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.ReqCustomLoginEvent;

public class ReqForgotPasswordToAdminEvt extends ReqCustomLoginEvent {

	public ReqForgotPasswordToAdminEvt(String tenantId, String name, String mobile) {
		super(GET_CUSTOM_FORGOTPASSWORDTOADMIN_EVENT);
		cmdAction = "/platform/gaea/person/jsonForgotPasswordToAdmin.action";
		headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		cmdHashMap.put("personVo.tenantId", tenantId);
		cmdHashMap.put("personVo.name", name);
		cmdHashMap.put("personVo.mobile", mobile);
	}
}
