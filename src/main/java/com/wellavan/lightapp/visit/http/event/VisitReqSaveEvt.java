/*
 * Builds the save-visit request with the content type and auth-code header. Each VisitInfo field
 * is copied into a form field named with a data. prefix. visitInfo must not be null, because its
 * fields are read directly and a null argument throws.
 */
package com.wellavan.lightapp.visit.http.event;

import com.wellavan.lightapp.visit.http.VisitReqEvent;
import com.wellavan.lightapp.visit.model.VisitInfo;

public class VisitReqSaveEvt extends VisitReqEvent {

	public VisitReqSaveEvt(String auth_code, VisitInfo visitInfo) {
		super(VisitReqEvent.VISIT_REQ_SAVE);
		this.cmdAction = "/app/visit/gaea/client/visit_save.action";
		this.headHashMap.put("Content-Type",
				"application/x-www-form-urlencoded");
		try {
		this.headHashMap.put("auth-code", auth_code);
		}catch (Exception exception) {
			
		}
		// A field goes in under "data." plus its own name, so visit_type becomes data.visit_type.
		// A null field is stored as a null map value, since HashMap accepts nulls.
		this.cmdHashMap.put("data.visit_type", visitInfo.visit_type);
		this.cmdHashMap.put("data.id", visitInfo.id);
		this.cmdHashMap.put("data.content", visitInfo.content);
		this.cmdHashMap.put("data.customer", visitInfo.customer);
		this.cmdHashMap.put("data.visitor", visitInfo.visitor);
		this.cmdHashMap.put("data.lc_type", visitInfo.lc_type);
		this.cmdHashMap.put("data.visit_llc", visitInfo.visit_llc);
		this.cmdHashMap.put("data.visit_lla", visitInfo.visit_lla);
		this.cmdHashMap.put("data.visit_log", visitInfo.visit_log);
		this.cmdHashMap.put("data.visit_pics", visitInfo.visit_pics);
		this.cmdHashMap.put("data.tenantId", visitInfo.tenantId);
		this.cmdHashMap.put("data.uploadHandler", visitInfo.uploadHandler);
		this.cmdHashMap.put("data.uploadDir", visitInfo.uploadDir);
		
		// Cell-tower identifiers of the device: cell id, country code, network code and area code.
		this.cmdHashMap.put("data.cellid", visitInfo.cellid);
		this.cmdHashMap.put("data.mcc", visitInfo.mcc);
		this.cmdHashMap.put("data.mnc", visitInfo.mnc);
		this.cmdHashMap.put("data.lac", visitInfo.lac);
		
		// The device's radio type, operating system and phone model.
		this.cmdHashMap.put("data.radioType", visitInfo.radioType);
		this.cmdHashMap.put("data.os", visitInfo.os);
		this.cmdHashMap.put("data.phoneModel", visitInfo.phoneModel);
	}
}
