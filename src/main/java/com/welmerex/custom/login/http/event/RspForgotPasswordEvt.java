/*
 * Parses the forgot-password JSON reply into code, tenantId, userId and message; a key that is
 * absent leaves its field null.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.RspCustomLoginEvent;

import org.json.JSONObject;

public class RspForgotPasswordEvt extends RspCustomLoginEvent{

	public String code;
	public String tenantId;
	public String userId;
	public String message;
	
	public RspForgotPasswordEvt() {
		super(115);
	}

	@Override
	public boolean parserResponse(String jsonstr) {
		boolean ok=false;
		try{
			JSONObject jsonObject = new JSONObject(jsonstr);
			boolean isHas;
			isHas = jsonObject.has("code");
			if(isHas){
				code = jsonObject.getString("code");
			}
			if(jsonObject.has("tenantId")){
				tenantId = jsonObject.getString("tenantId");
			}
			if(jsonObject.has("userId")){
				userId = jsonObject.getString("userId");
			}
			if(jsonObject.has("message")){
				message = jsonObject.getString("message");
			}
			// Reached only when the text is valid JSON and every key present reads as a string;
			// any exception skips it, so the method returns false.
			ok=true;
		}catch(Exception e){
		}
		return ok;
	}

}
