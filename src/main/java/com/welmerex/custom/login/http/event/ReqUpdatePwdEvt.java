/*
 * Builds a password update request to jsonPwdUpdate.action in two forms. The two-argument form
 * sends the new password with the auth-code header. The three-argument form sends it with tenantId
 * and userCode and no auth-code, so the argument count picks the form.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.ReqCustomLoginEvent;

public class ReqUpdatePwdEvt extends ReqCustomLoginEvent {

	public ReqUpdatePwdEvt(String auth_code, String newpwd) {
		super(GET_CUSTOM_UPDATEPWD_EVENT);
		cmdAction = "/platform/gaea/jsonPwdUpdate.action";
		headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		try {
			headHashMap.put("auth-code", auth_code);
		} catch( Exception e) {
		}
		cmdHashMap.put("newpwd", newpwd);

	}
	
	public ReqUpdatePwdEvt(String newpwd, String tenantId, String userId) {
		super(GET_CUSTOM_UPDATEPWD_EVENT);
		cmdAction = "/platform/gaea/jsonPwdUpdate.action";
		headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		cmdHashMap.put("newpwd", newpwd);
		cmdHashMap.put("tenantId", tenantId);
		// The userId argument goes out under the field name userCode.
		cmdHashMap.put("userCode", userId);

	}
}
