/*
 * Stores the raw reply text as code without parsing it, and always returns true.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.RspCustomLoginEvent;

public class RspSendValidateCodeEvt extends RspCustomLoginEvent{

	public String code;
	
	public RspSendValidateCodeEvt() {
		super(111);
	}

	@Override
	public boolean parserResponse(String jsonstr) {
		code=jsonstr;
		return true;
	}

}
