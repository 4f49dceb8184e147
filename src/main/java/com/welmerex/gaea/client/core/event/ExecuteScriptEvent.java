/*
 * Execute-script event carrying a script string, null until set, and a parameter map created along
 * with the event.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.os.LinkeHashMap;

public class ExecuteScriptEvent extends EventObj {

	public String script_;
	public LinkeHashMap postParam =new  LinkeHashMap();

	public ExecuteScriptEvent() {
		super(EventObj.MEVENT_EXECUTESCRIPT);
	}
	
}
