/*
 * Builds the check-visit-status request, with a form-encoded content type, the auth code as a
 * header, and the given id sent as the form field conditions.cid.
 */
package com.wellavan.lightapp.visit.http.event;

import com.wellavan.lightapp.visit.http.VisitReqEvent;

public class VisitReqCheckVisitStatusEvt extends VisitReqEvent {

	public VisitReqCheckVisitStatusEvt(String auth_code,String id) {
		super(VisitReqEvent.VISIT_REQ_CHECK_VISIT_STATUS);
		this.cmdAction = "/app/visit/gaea/client/check_visit_status.action";
		this.headHashMap.put("Content-Type",
				"application/x-www-form-urlencoded");
		try {
		this.headHashMap.put("auth-code", auth_code);
		}catch (Exception exception) {
			
		}
		this.cmdHashMap.put("conditions.cid", id);
	}
}
