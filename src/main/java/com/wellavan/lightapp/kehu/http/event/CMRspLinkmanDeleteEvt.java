/*
 * Reads the optional code and message from the linkman delete response into public fields, which
 * default to empty strings; invalid JSON makes parserResponse return false.
 */
package com.wellavan.lightapp.kehu.http.event;

import com.wellavan.lightapp.kehu.http.CMRspEvent;

import org.json.JSONObject;

/**
 * 删除联系人返回
 */
public class CMRspLinkmanDeleteEvt extends CMRspEvent {
	public String code = "";
	public String message = "";
	

	public CMRspLinkmanDeleteEvt() {
		super(CMRspEvent.CM_RSP_LINKMAN_DELETE);
	}

	@Override
	public boolean parserResponse(String jsonstr) {
		boolean isOk = true;
		try {
			
			// The body must be a JSON object; an array or plain text fails here.
			JSONObject responseJson = new JSONObject(jsonstr);
			boolean ishave = responseJson.has("code");
			if(ishave){
				code = responseJson.getString("code");
			}
			if (responseJson.has("message")) {
				message = responseJson.getString("message");
			}
		} catch (Exception e) {
			isOk = false;
		}
		return isOk;
	}

}
