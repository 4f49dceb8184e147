/*
 * Builds a status update request whose params string is added after the question mark as the whole
 * query string, as given. No form fields are sent, only the headers.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.ReqCustomLoginEvent;

public class ReqUpdateStatusEvt extends ReqCustomLoginEvent {

	public ReqUpdateStatusEvt(String auth_code, String params) {
		super(GET_CUSTOM_UPDATESTATUS_EVENT);
		cmdAction = "/app/location/locationset/locationset_updateStatus.action?" + params;
		headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		try {
			headHashMap.put("auth-code", auth_code);
		} catch( Exception e) {
		}
	}
}
