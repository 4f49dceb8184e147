/*
 * Reads logFlag and logContent from the register-info JSON reply into public fields.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.RspCustomLoginEvent;

import org.json.JSONObject;

public class RspGetCustomRegisterInfoEvt extends RspCustomLoginEvent{

	public String logFlag;
	public String logContent;
	
	public RspGetCustomRegisterInfoEvt() {
		super(110);
	}

	@Override
	public boolean parserResponse(String jsonstr) {
		try{
			JSONObject jsonObject = new JSONObject(jsonstr);
			boolean isHas;
			isHas = jsonObject.has("logFlag");
			if(isHas){
				logFlag = jsonObject.getString("logFlag");
			}
			if(jsonObject.has("logContent")){
				logContent = jsonObject.getString("logContent");
			}
		}catch(Exception e){
		}
		// Always reports success: a parse error is swallowed, and the fields stay null or partly
		// filled.
		return true;
	}

}
