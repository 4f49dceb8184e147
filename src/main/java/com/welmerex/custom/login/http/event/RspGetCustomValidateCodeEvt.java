/*
 * Keeps the raw validate-code reply text as code, without parsing it, and always reports success.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.RspCustomLoginEvent;

public class RspGetCustomValidateCodeEvt extends RspCustomLoginEvent{

	public String code;
	
	public RspGetCustomValidateCodeEvt() {
		super(109);
	}

	@Override
	public boolean parserResponse(String jsonstr) {
		code=jsonstr;
		return true;
	}

}
