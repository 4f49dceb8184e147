/*
 * Builds a cache-check request with the auth-code header and the three stamp arguments as form
 * fields clientVer.dept, clientVer.emp and clientVer.cm. A failed check is retried once by
 * CustomLoginHttpThread.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.ReqCustomLoginEvent;

public class ReqCacheCheckEvt extends ReqCustomLoginEvent {
	
	public ReqCacheCheckEvt(String auth_code ,String deptStamp, String empStamp, String cmStamp) {
		super(GET_CUSTOM_CACHECHECK_EVENT);
		cmdAction = "/client/cache_check.action";
		headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		try {
			headHashMap.put("auth-code", auth_code);
		} catch( Exception e) {
		}
		
		cmdHashMap.put("clientVer.dept", deptStamp);
		cmdHashMap.put("clientVer.emp", empStamp);
		cmdHashMap.put("clientVer.cm", cmStamp);
	}
}
