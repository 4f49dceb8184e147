/*
 * Event asking for the latest client version; its command defaults to Command_GetClientVersion and
 * the default-latest-client flag to true.
 */
package com.welmerex.gaea.client.core.event;

public class DefaultLatestClientEvent extends EventObj {
	public Object pEvent_ = null;
	public int command_ = EventObj.Command_GetClientVersion;
	public boolean isDefaultLatestClient_ = true;
	public String appid_ = "";
	public String pushidentifier_ = "";

	public DefaultLatestClientEvent() {
		super(EventObj.MEVENT_DEFAULTLATESTCLIENTEVENT);
	}

}
