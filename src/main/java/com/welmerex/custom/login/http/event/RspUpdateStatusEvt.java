/*
 * Keeps the whole reply text as code, unparsed, and always reports success.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.RspCustomLoginEvent;

public class RspUpdateStatusEvt extends RspCustomLoginEvent{

	public String code;
	
	public RspUpdateStatusEvt() {
		super(102);
		
	}

	@Override
	public boolean parserResponse(String jsonstr) {
		code=jsonstr;
		return true;
	}

}
