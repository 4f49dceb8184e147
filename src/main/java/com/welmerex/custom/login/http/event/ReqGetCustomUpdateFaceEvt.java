/*
 * Builds the face upload request, with icon in the file map under imgUpload. Unlike most requests
 * here, it sets no Content-Type header.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.ReqCustomLoginEvent;

public class ReqGetCustomUpdateFaceEvt extends ReqCustomLoginEvent {

	public ReqGetCustomUpdateFaceEvt(String auth_code, String icon) {
		super(GET_CUSTOM_UPDATEFACE_EVENT);
		cmdAction = "/platform/gaea/person/jsonUpdateFace.action";
		try {
			headHashMap.put("auth-code", auth_code);
		} catch( Exception e) {
		}

		fileHashMap.put("imgUpload", icon);
	}
}
