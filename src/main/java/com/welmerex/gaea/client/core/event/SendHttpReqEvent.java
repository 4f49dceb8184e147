/*
 * Asks to send an HTTP request through the given connection manager type.
 */
package com.welmerex.gaea.client.core.event;

public class SendHttpReqEvent extends EventObj{
	public int connectManagerType_;
	public int transID_;
	
	public SendHttpReqEvent(int connecttype) {
		super(43);
		connectManagerType_ = connecttype;
		// -1 marks that no transaction id has been assigned.
		transID_ = -1;
	}

}
