package com.welmerex.custom.login.http.event;

/** The reply {code, message}, read as RspMobileBindEvt reads it. */
public class RspGetCustomUpdateFaceEvt extends RspMobileBindEvt {

	public RspGetCustomUpdateFaceEvt() {
		super(107);
	}
}
