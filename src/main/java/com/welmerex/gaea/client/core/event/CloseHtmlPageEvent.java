package com.welmerex.gaea.client.core.event;

/**
 * Tells the connection module that a page of an application was closed, so that requests it
 * started can be dropped.
 */
public class CloseHtmlPageEvent extends EventObj {

	public String appid_ = "";

	public String htmlPageUniqueIdentifier_ = "";

	public CloseHtmlPageEvent() {
		super(EventObj.MEVENT_CLOSEHTMLPAGEEVENT);
	}
}
