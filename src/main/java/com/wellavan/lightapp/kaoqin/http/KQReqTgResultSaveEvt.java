/*
 * Builds the TG attendance save request with form-encoded and auth-code headers, and copies every
 * entry of jsonhashmap into the body map.
 */
package com.wellavan.lightapp.kaoqin.http;

import java.util.HashMap;

public class KQReqTgResultSaveEvt extends KQReqEvent {

	public KQReqTgResultSaveEvt(String auth_code, HashMap<String, String> jsonhashmap) {
		super(KQReqEvent.KQ_REQ_RESULT_TG_SAVE);
		cmdAction = "/app/std_attendance_bas/gaea/v1/attendance_save.action";
		headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		try {
			headHashMap.put("auth-code", auth_code);			
		}catch(Exception e) {
		}
		// This runs outside the try block, so a null jsonhashmap makes the constructor throw.
		cmdHashMap.putAll(jsonhashmap);
	}

}
