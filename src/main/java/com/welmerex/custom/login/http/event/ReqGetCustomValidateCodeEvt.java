/*
 * Builds a validate-code request whose mobile and param go into the path's query string through
 * String.format, not into the form. A null argument appears there as the text null.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.ReqCustomLoginEvent;

public class ReqGetCustomValidateCodeEvt extends ReqCustomLoginEvent {

	public ReqGetCustomValidateCodeEvt(String mobile, String param) {
		super(GET_CUSTOM_VALIDATECODE_EVENT);
		cmdAction = String.format("/doJsonValidateCodeNew.action?mobile=%s&param=%s", mobile, param);
		headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		headHashMap.put("re", "vc");
	}
}
