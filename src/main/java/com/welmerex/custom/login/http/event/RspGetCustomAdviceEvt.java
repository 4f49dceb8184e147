package com.welmerex.custom.login.http.event;

/** The reply {code, message}, read as RspMobileBindEvt reads it. */
public class RspGetCustomAdviceEvt extends RspMobileBindEvt {

	public RspGetCustomAdviceEvt() {
		super(104);
	}
}
