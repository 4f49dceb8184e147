/*
 * Builds the TG server-time request with a form-encoded content type and the auth-code header;
 * jsonhashmap is not read and no body parameters are set.
 */
package com.wellavan.lightapp.kaoqin.http;

import java.util.HashMap;

public class KQReqTgGetTimeEvt extends KQReqEvent {

	public KQReqTgGetTimeEvt(String auth_code, HashMap<String, String> jsonhashmap) {
		super(KQReqEvent.KQ_REQ_GET_TG_TIME);
		cmdAction = "/app/std_attendance_bas/gaea/v1/get_service_time.action";
		headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		try {
			headHashMap.put("auth-code", auth_code);			
		}catch(Exception e) {
		}
	}

}
