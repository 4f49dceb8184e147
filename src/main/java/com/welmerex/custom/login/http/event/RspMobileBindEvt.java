/*
 * Parses a JSON reply with optional code and message keys. It returns true only when the reply
 * parses; absent keys leave their fields null.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.RspCustomLoginEvent;

import org.json.JSONObject;

public class RspMobileBindEvt extends RspCustomLoginEvent{

	public String code;
	public String message;
	
	public RspMobileBindEvt() {
		super(112);
	}

	/** For the replies of the same {code, message} form to other requests. */
	protected RspMobileBindEvt(int type) {
		super(type);
	}

	@Override
	public boolean parserResponse(String jsonstr) {
		// Stays false if JSON parsing or reading a key throws.
		boolean ok=false;
		try{
			JSONObject jsonObject = new JSONObject(jsonstr);
			boolean isHas;
			isHas = jsonObject.has("code");
			if(isHas){
				code = jsonObject.getString("code");
			}
			if(jsonObject.has("message")){
				message = jsonObject.getString("message");
			}
			ok=true;
		}catch(Exception e){
		}
		return ok;
	}

}
