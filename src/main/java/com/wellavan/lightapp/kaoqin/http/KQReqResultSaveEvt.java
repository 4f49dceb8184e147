/*
 * Builds the attendance save request with form-encoded and auth-code headers, and copies every
 * entry of jsonhashmap into the body map.
 */
package com.wellavan.lightapp.kaoqin.http;

import java.util.HashMap;

public class KQReqResultSaveEvt extends KQReqEvent {

	public KQReqResultSaveEvt(String auth_code, HashMap<String, String> jsonhashmap) {
		super(KQReqEvent.KQ_REQ_RESULT_SAVE);
		cmdAction = "/app/attendance/client/register_save.action";
		headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		try {
			headHashMap.put("auth-code", auth_code);			
		}catch(Exception e) {
		}
		// This sits outside the try block, so a null jsonhashmap throws from the constructor.
		cmdHashMap.putAll(jsonhashmap);
	}

}
