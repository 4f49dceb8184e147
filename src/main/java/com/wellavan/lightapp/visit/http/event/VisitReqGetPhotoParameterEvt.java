/*
 * Builds the photo-parameter request. It carries no form fields, only the form-encoded content
 * type and the auth-code header.
 */
package com.wellavan.lightapp.visit.http.event;

import com.wellavan.lightapp.visit.http.VisitReqEvent;

public class VisitReqGetPhotoParameterEvt extends VisitReqEvent {

	public VisitReqGetPhotoParameterEvt(String auth_code) {
		super(VisitReqEvent.VISIT_REQ_GET_PHOTO_PARAMETER);
		this.cmdAction = "/app/visit/gaea/client/get_photo_parameter.action";
		this.headHashMap.put("Content-Type",
				"application/x-www-form-urlencoded");
		try {
		this.headHashMap.put("auth-code", auth_code);
		}catch (Exception exception) {
			
		}
	}
}
