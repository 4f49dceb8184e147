/*
 * Close-push-identifier event carrying an identifier string that is empty until set.
 */
package com.welmerex.gaea.client.core.event;

public class ClosePushidentifierEvent extends EventObj {
	public String pushidentifier_ = "";

	public ClosePushidentifierEvent(){
		super(EventObj.MEVENT_CLOSEPUSHIDENTIFIEREVENT);
	}
}
