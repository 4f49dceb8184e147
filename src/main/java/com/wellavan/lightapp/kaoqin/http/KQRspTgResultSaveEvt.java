/*
 * Parses a TG save reply, copying code into status and message into msg, each only when its key is
 * present.
 */
package com.wellavan.lightapp.kaoqin.http;

import org.json.JSONObject;

public class KQRspTgResultSaveEvt extends KQRspEvent {

	public KQRspTgResultSaveEvt() {
		super(KQRspEvent.KQ_RSP_RESULT_TG_SAVE);
	}
	
	/**
	 * Both start empty, so a missing key reads as ""; parserResponse returns false only when the
	 * text is not a JSON object.
	 */
	public String msg = "";
	public String status = "";
	@Override
	public boolean parserResponse(String jsonstr) {
		boolean parser = false;
		try {
			JSONObject jsonObject = new JSONObject(jsonstr);
			if(jsonObject.has("code"))
				status =  jsonObject.getString("code");
			if(jsonObject.has("message"))
				msg =  jsonObject.getString("message");
			parser = true;
		} catch (Exception e) {
		}
		return parser;
	}

	public String getMsg() {
		return msg;
	}

	public String getStatus() {
		return status;
	}
}
