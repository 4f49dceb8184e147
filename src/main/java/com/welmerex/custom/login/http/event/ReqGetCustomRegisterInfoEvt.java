/*
 * Builds the tenant registration request. The constructor sets only the path and Content-Type, so
 * setRegisterInfo must be called before posting or no form fields are sent. CustomLoginHttpThread
 * never retries this command type.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.ReqCustomLoginEvent;
import com.welmerex.custom.login.model.CustomLoginRegisterInfo;

public class ReqGetCustomRegisterInfoEvt extends ReqCustomLoginEvent {

	public ReqGetCustomRegisterInfoEvt() {
		super(GET_CUSTOM_REGISTERINFO_EVENT);
		cmdAction = "/doJsonSaveTenant.action";
		headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
	}
	
	/**
	 * Copies eight fields of info under matching names, including the regiterOrigin spelling. A
	 * null info throws NullPointerException, and a second call overwrites the earlier values.
	 */
	public void setRegisterInfo(CustomLoginRegisterInfo info) {
		cmdHashMap.put("name", info.name);
		
		cmdHashMap.put("code", info.code);
		
		cmdHashMap.put("mobile", info.mobile);
		
		cmdHashMap.put("tempRandStr", info.tempRandStr);
		
		cmdHashMap.put("regiterOrigin", info.regiterOrigin);
			
		cmdHashMap.put("freetrial", info.freetrial);
		
		cmdHashMap.put("freetrialName", info.freetrialName);
		
		cmdHashMap.put("originUrl", info.originUrl);
	}
}
