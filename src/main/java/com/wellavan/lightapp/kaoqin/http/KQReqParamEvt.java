/*
 * Builds the attendance-parameter request for the register list action with a form-encoded content
 * type and the auth-code header; jsonhashmap is ignored.
 */
package com.wellavan.lightapp.kaoqin.http;

import java.util.HashMap;

public class KQReqParamEvt extends KQReqEvent {

	public KQReqParamEvt(String auth_code, HashMap<String, String> jsonhashmap) {
		super(KQReqEvent.KQ_REQ_GET_PARAM);
		cmdAction = "/app/attendance/client/register_list.action";
		headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		try {
			headHashMap.put("auth-code", auth_code);
		} catch (Exception e) {
		}

	}

}
