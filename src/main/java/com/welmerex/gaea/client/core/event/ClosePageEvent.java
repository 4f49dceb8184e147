/*
 * Close-page event whose target page stays null until a caller assigns it.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.HtmlPage;

public class ClosePageEvent extends EventObj {
	public HtmlPage htmlPage_ = null;

	public ClosePageEvent() {
		super(EventObj.MEVENT_CLOSEPAGE);
	}

}
