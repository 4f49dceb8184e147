package com.wellavan.lightapp.kehu.http.event;

import com.wellavan.lightapp.kehu.http.CMRspEvent;

import org.json.JSONObject;

/**
 * 客户标注位置返回
 */
public class CMRspCustomerLocationEvt extends CMRspEvent {
	public String code = "";
	public String message = "";
	// 标注后的位置 "lat,lon"
	public String location = "";
	// 标注地址
	public String location_a = "";
	// "1"表示重新标注待审批
	public String wait_approv = "";

	public CMRspCustomerLocationEvt() {
		super(CMRspEvent.CM_RSP_CUSTOMER_LOCATION);
	}

	@Override
	public boolean parserResponse(String jsonstr) {
		boolean isOk = true;
		try {
			JSONObject jsonObj = new JSONObject(jsonstr);
			if (jsonObj.has("code")) {
				code = jsonObj.getString("code");
			}
			if (jsonObj.has("message")) {
				message = jsonObj.getString("message");
			}
			if (jsonObj.has("location")) {
				location = jsonObj.getString("location");
			}
			if (jsonObj.has("location_a")) {
				location_a = jsonObj.getString("location_a");
			}
			if (jsonObj.has("wait_approv")) {
				wait_approv = jsonObj.getString("wait_approv");
			}
		} catch (Exception e) {
			isOk = false;
		}
		return isOk;
	}

}
