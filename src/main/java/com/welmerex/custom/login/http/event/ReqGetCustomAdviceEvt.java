/*
 * Builds a feedback request that sends the given content and the global app id as form fields,
 * together with the auth-code header.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.ReqCustomLoginEvent;
import com.welmerex.gaea.client.os.Global;

public class ReqGetCustomAdviceEvt extends ReqCustomLoginEvent {

	public ReqGetCustomAdviceEvt(String auth_code, String content) {
		super(GET_CUSTOM_ADVICE_EVENT);
		cmdAction = "/app/tellimobii/jsonSave.action";
		headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		try {
			headHashMap.put("auth-code", auth_code);
		} catch( Exception e) {
		}
		// Read while the constructor runs, so a later change to the global app id does not reach a
		// request already built.
		String appId = Global.getGlobal().specifiedAppid_; 
		cmdHashMap.put("data.content", content);//反馈内容
		cmdHashMap.put("appId", appId);

	}
}
