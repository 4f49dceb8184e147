package com.welmerex.gaea.client.core.event;

public class ConnectStateEvent extends EventObj {

	public ConnectStateEvent() {
		super(EventObj.MEVENT_CONNECTSTATE);
	}
}
