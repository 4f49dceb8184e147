/*
 * Parses a save reply, copying code into status, message into msg, and rg_id, each only when its
 * key is present.
 */
package com.wellavan.lightapp.kaoqin.http;

import org.json.JSONObject;

public class KQRspResultSaveEvt extends KQRspEvent {

	public KQRspResultSaveEvt() {
		super(KQRspEvent.KQ_RSP_RESULT_SAVE);
	}

	/**
	 * These start as empty strings, so a missing key reads as "" rather than null; parserResponse
	 * returns false only when the text is not a JSON object.
	 */
	public String msg = "";
	public String status = "";
	public String rg_id = "";

	@Override
	public boolean parserResponse(String jsonstr) {
		boolean parser = false;
		try {
			JSONObject jsonObject = new JSONObject(jsonstr);
			if(jsonObject.has("code"))
				status =  jsonObject.getString("code");
			if(jsonObject.has("message"))
				msg =  jsonObject.getString("message");
			if(jsonObject.has("rg_id")){
				rg_id = jsonObject.getString("rg_id");
			}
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
	public String getRgId() {
		return rg_id;
	}

}
