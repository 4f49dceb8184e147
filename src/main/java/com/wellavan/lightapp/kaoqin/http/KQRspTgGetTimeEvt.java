/*
 * Parses a TG server-time reply, storing service_time in time when that key is present.
 */
package com.wellavan.lightapp.kaoqin.http;

import org.json.JSONObject;

public class KQRspTgGetTimeEvt extends KQRspEvent {

	public KQRspTgGetTimeEvt() {
		super(KQRspEvent.KQ_RSP_GET_TG_TIME);
	}
	
	public String time;
	/**
	 * 获取服务器时间
	 */
	@Override
	public boolean parserResponse(String jsonstr) {
		boolean parser = false;
		try {
			JSONObject jsonObject = new JSONObject(jsonstr);
			if(jsonObject.has("service_time"))
				time =  jsonObject.getString("service_time");
			// Any well-formed JSON object yields true, even without service_time, leaving time
			// null in that case.
			parser = true;
		} catch (Exception e) {
		}
		return parser;
	}
	public String getTime() {
		return time;
	}

}
