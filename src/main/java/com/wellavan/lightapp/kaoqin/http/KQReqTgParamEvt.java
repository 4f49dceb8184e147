/*
 * Builds the TG attendance-parameter request with a form-encoded content type and the auth-code
 * header; jsonhashmap is ignored and the body stays empty.
 */
package com.wellavan.lightapp.kaoqin.http;

import java.util.HashMap;

public class KQReqTgParamEvt extends KQReqEvent {

	public KQReqTgParamEvt(String auth_code, HashMap<String, String> jsonhashmap) {
		super(KQReqEvent.KQ_REQ_GET_TG_PARAM);
		cmdAction = "/app/std_attendance_bas/gaea/v1/getParameter.action";
		headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		try {
			headHashMap.put("auth-code", auth_code);			
		}catch(Exception e) {
		}

	}

}
