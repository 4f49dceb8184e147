/*
 * Parses the check-visit-status reply, copying the visit_status, code and msg strings when each
 * key is present. An absent key leaves its field at the empty-string default. Text that is not a
 * JSON object makes parserResponse return false.
 */
package com.wellavan.lightapp.visit.http.event;

import com.wellavan.lightapp.visit.http.VisitRspEvent;

import org.json.JSONObject;

public class VisitRspCheckVisitStatusEvt extends VisitRspEvent {

	public String visit_status = "";
	public String code = "";
	public String msg = "";

	public VisitRspCheckVisitStatusEvt() {
		super(VisitRspEvent.VISIT_RSP_CHECK_VISIT_STATUS);
	}

	@Override
	public boolean parserResponse(String jsonstr) {
		try {
			JSONObject jsonobject = new JSONObject(jsonstr);
			if (jsonobject.has("visit_status")) {
				this.visit_status = jsonobject.getString("visit_status");
			}
			if (jsonobject.has("code")) {
				this.code = jsonobject.getString("code");
			}
			if (jsonobject.has("msg")) {
				this.msg = jsonobject.getString("msg");
			}
		} catch (Exception exception) {
			return false;
		}
		return true;
	}

}
