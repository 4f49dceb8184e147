/*
 * Requests that all applications close, with flags for also exiting the client or the app and a
 * string list that starts empty.
 */
package com.welmerex.gaea.client.core.event;

import java.util.ArrayList;

public class CloseAllApplicationEvent extends EventObj {
	public boolean isExitClient_, isExitApp_;
	public ArrayList<String> setList_;

	public CloseAllApplicationEvent(boolean isExitClient, boolean isExitApp) {
		super(EventObj.MEVENT_CLOSEALLAPPLICATIONEVENT);
		isExitClient_ = isExitClient;
		isExitApp_ = isExitApp;
		// Initial capacity 0, so the list allocates storage only when the first entry is added.
		setList_ = new ArrayList<String>(0);
	}
}
