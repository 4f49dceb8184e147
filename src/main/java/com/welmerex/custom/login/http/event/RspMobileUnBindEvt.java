package com.welmerex.custom.login.http.event;

/** The reply {code, message}, read as RspMobileBindEvt reads it. */
public class RspMobileUnBindEvt extends RspMobileBindEvt {

	public RspMobileUnBindEvt() {
		super(113);
	}
}
