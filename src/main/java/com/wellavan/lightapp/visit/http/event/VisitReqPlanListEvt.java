/*
 * Builds the plan-list request with the content type and auth-code header, then copies every
 * parameter the caller supplied into the form fields.
 */
package com.wellavan.lightapp.visit.http.event;

import com.wellavan.lightapp.visit.http.VisitReqEvent;

import java.util.HashMap;

public class VisitReqPlanListEvt extends VisitReqEvent {

	public VisitReqPlanListEvt(String auth_code, HashMap<String, String> paramHashmap) {
		super(VisitReqEvent.VISIT_REQ_PLAN_LIST);
		this.cmdAction = "/app/visit/gaea/client/plan_list.action";
		this.headHashMap.put("Content-Type",
				"application/x-www-form-urlencoded");
		try {
		this.headHashMap.put("auth-code", auth_code);
		}catch (Exception exception) {
			
		}
		// Entries are copied once, here, so later changes to paramHashmap do not reach the
		// request; a null map throws from putAll.
		this.cmdHashMap.putAll(paramHashmap);
	}
}
