package com.welmerex.custom.login.http.event;

/** The reply {code, message}, read as RspMobileBindEvt reads it. */
public class RspGetCustomMyDataModifyEvt extends RspMobileBindEvt {

	public RspGetCustomMyDataModifyEvt() {
		super(117);
	}
}
