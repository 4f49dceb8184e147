/*
 * Reads the optional code, message and id from the linkman save response into public strings that
 * stay empty when a key is absent; invalid JSON yields false.
 */
package com.wellavan.lightapp.kehu.http.event;

import com.wellavan.lightapp.kehu.http.CMRspEvent;

import org.json.JSONObject;

/**
 * 添加/编辑联系人返回
 */
public class CMRspLinkmanSaveEvt extends CMRspEvent {
	public String code = "";
	public String message = "";
	/**
	 * Empty unless the response has an id key.
	 */
	public String id = "";
	

	public CMRspLinkmanSaveEvt() {
		super(CMRspEvent.CM_RSP_LINKMAN_SAVE);
	}

	@Override
	public boolean parserResponse(String jsonstr) {
		boolean isOk = true;
		try {
			
			JSONObject responseJson = new JSONObject(jsonstr);
			boolean ishave = responseJson.has("code");
			if(ishave){
				code = responseJson.getString("code");
			}
			if (responseJson.has("message")) {
				message = responseJson.getString("message");
			}
			if(responseJson.has("id")){
				id = responseJson.getString("id");
			}
		} catch (Exception e) {
			isOk = false;
		}
		return isOk;
	}

}
