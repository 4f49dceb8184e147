/*
 * Builds a server-time request with a form-encoded content type and the given auth-code header;
 * jsonhashmap is not read, so the body map stays empty.
 */
package com.wellavan.lightapp.kaoqin.http;

import java.util.HashMap;

public class KQReqGetTimeEvt extends KQReqEvent {

	public KQReqGetTimeEvt(String auth_code, HashMap<String, String> jsonhashmap) {
		super(KQReqEvent.KQ_REQ_GET_TIME);
		cmdAction = "/app/attendance/client/get_service_time.action";
		headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		try {
			headHashMap.put("auth-code", auth_code);
		} catch (Exception e) {
		}

	}

}
