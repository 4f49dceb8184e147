package com.welmerex.custom.login.http.event;

/** The reply {code, message}, read as RspMobileBindEvt reads it. */
public class RspForgotPasswordToAdminEvt extends RspMobileBindEvt {

	public RspForgotPasswordToAdminEvt() {
		super(116);
	}
}
