/*
 * Builds a cache-data request to /client/cache_getData.action that accepts gzip and sends the
 * auth-code header. One constructor asks for one data type at a given version and records the
 * caller's position. The other sends a single multiDataVer field and leaves mPosition at 0.
 * CustomLoginHttpThread never retries this command type.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.ReqCustomLoginEvent;

public class ReqCacheGetdataEvt extends ReqCustomLoginEvent {

	public int mPosition;

	public ReqCacheGetdataEvt(String auth_code, String datatype, String dataver, int position) {
		super(GET_CUSTOM_CACHEGETDATA_EVENT);

		mPosition = position;
		cmdAction = "/client/cache_getData.action";
		headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		headHashMap.put("Accept-Encoding", "gzip");
		try {
			headHashMap.put("auth-code", auth_code);
		} catch( Exception e) {
		}
		cmdHashMap.put("dataType", datatype);
		cmdHashMap.put("dataVer", dataver);
	}
	
	public ReqCacheGetdataEvt(String auth_code, String multiDataVer) {
		super(GET_CUSTOM_CACHEGETDATA_EVENT);

		cmdAction = "/client/cache_getData.action";
		headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		headHashMap.put("Accept-Encoding", "gzip");
		try {
			headHashMap.put("auth-code", auth_code);
		} catch( Exception e) {
		}
		cmdHashMap.put("multiDataVer", multiDataVer);
	}
}
