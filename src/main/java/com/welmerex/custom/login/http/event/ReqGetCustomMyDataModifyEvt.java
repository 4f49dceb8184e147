/*
 * Builds a person-update request with the auth-code header. Mobile and email are each added only
 * when non-null and non-empty, so passing null or an empty string for one leaves that field out of
 * the form.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.ReqCustomLoginEvent;

public class ReqGetCustomMyDataModifyEvt extends ReqCustomLoginEvent {

	public ReqGetCustomMyDataModifyEvt(String auth_code, String mobile, String email) {
		super(GET_CUSTOM_MYDATA_MODIFY_EVENT);
		cmdAction = "/platform/gaea/person/updatePerson.action";
		headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		try {
			headHashMap.put("auth-code", auth_code);
		} catch( Exception e) {
		}
		if (mobile != null && mobile.length() > 0)
			cmdHashMap.put("personVo.mobile", mobile);

		if (email != null && email.length() > 0)
			cmdHashMap.put("personVo.email", email);

	}
}
