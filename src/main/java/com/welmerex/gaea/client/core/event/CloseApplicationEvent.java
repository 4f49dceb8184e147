/*
 * Close-application event; callers set the index of the application to close.
 */
package com.welmerex.gaea.client.core.event;

public class CloseApplicationEvent extends EventObj {
	public int closeAppIndex_;

	public CloseApplicationEvent() {
		super(EventObj.MEVENT_CLOSEAPPLICATION);
	}
}
