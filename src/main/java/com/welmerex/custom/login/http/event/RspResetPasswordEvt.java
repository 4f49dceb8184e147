package com.welmerex.custom.login.http.event;

/** The reply {code, message}, read as RspMobileBindEvt reads it. */
public class RspResetPasswordEvt extends RspMobileBindEvt {

	public RspResetPasswordEvt() {
		super(114);
	}
}
