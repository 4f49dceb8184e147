/*
 * Ignores the reply body and always reports success; code is never set here.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.RspCustomLoginEvent;

public class RspSendMenuIdEvt extends RspCustomLoginEvent{

	public String code;
	
	public RspSendMenuIdEvt() {
		super(103);
		
	}

	@Override
	public boolean parserResponse(String jsonstr) {
		return true;
	}

}
