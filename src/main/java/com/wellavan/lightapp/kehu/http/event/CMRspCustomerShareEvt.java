/*
 * Reads the optional code and message strings from the customer share response; they stay empty
 * when absent, and malformed JSON makes parserResponse return false.
 */
package com.wellavan.lightapp.kehu.http.event;

import com.wellavan.lightapp.kehu.http.CMRspEvent;

import org.json.JSONObject;

/**
 * 客户共享返回
 */
public class CMRspCustomerShareEvt extends CMRspEvent {
	public String code = "";
	public String message = "";
	

	public CMRspCustomerShareEvt() {
		super(CMRspEvent.CM_RSP_CUSTOMER_SHARE);
	}

	@Override
	public boolean parserResponse(String jsonstr) {
		boolean isOk = true;
		try {
			// A body that is not a JSON object throws here.
			JSONObject jsonObj = new JSONObject(jsonstr);
			boolean ishave = jsonObj.has("code");
			if(ishave){
				code = jsonObj.getString("code");
			}
			if (jsonObj.has("message")) {
				message = jsonObj.getString("message");
			}
		} catch (Exception e) {
			isOk = false;
		}
		return isOk;
	}

}
