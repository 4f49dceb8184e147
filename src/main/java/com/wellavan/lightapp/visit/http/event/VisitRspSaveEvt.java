/*
 * Parses the save reply, copying code and message when each is present. Unlike the check-status
 * reply, it reads the key message, not msg. It returns false only when parsing throws.
 */
package com.wellavan.lightapp.visit.http.event;

import com.wellavan.lightapp.visit.http.VisitRspEvent;

import org.json.JSONObject;

public class VisitRspSaveEvt extends VisitRspEvent {
	public String code = "";
	public String message = "";

	public VisitRspSaveEvt() {
		super(VisitRspEvent.VISIT_RSP_SAVE);
	}

	@Override
	public boolean parserResponse(String jsonstr) {
		try {
			JSONObject jsonobject = new JSONObject(jsonstr);
			if (jsonobject.has("code")) {
				this.code = jsonobject.getString("code");
			}
			if (jsonobject.has("message")) {
				this.message = jsonobject.getString("message");
			}
		} catch (Exception exception) {
			return false;
		}
		return true;
	}
}
