/*
 * Parses the photo-parameter reply into public string fields: the image url, tenant id, upload
 * handler and directory, photo limit, the album-selection flag, maximum width, code and msg. Each
 * key is copied only when present, so a missing key keeps its empty-string default instead of
 * making the parse fail.
 */
package com.wellavan.lightapp.visit.http.event;

import com.wellavan.lightapp.visit.http.VisitRspEvent;

import org.json.JSONObject;

public class VisitRspGetPhotoParameterEvt extends VisitRspEvent {
	public String url = "";
	public String tenantId = "";
	public String uploadHandler = "";
	public String uploadDir = "";
	public String max_photo = "";
	public String is_can_select_photo = "";
	public String max_width = "";
	public String code = "";
	public String msg = "";

	public VisitRspGetPhotoParameterEvt() {
		super(VisitRspEvent.VISIT_RSP_GET_PHOTO_PARAMETER);
	}

	@Override
	public boolean parserResponse(String jsonstr) {
		// Any exception here, such as text that is not a JSON object, is caught and reported as
		// false. Fields assigned before the failure keep their new values.
		try {
			JSONObject jsonobject = new JSONObject(jsonstr);
			jsonobject.has("url");
			if (jsonobject.has("url")) {
				this.url = jsonobject.getString("url");
			}
			if (jsonobject.has("tenantId")) {
				this.tenantId = jsonobject.getString("tenantId");
			}
			if (jsonobject.has("uploadHandler")) {
				this.uploadHandler = jsonobject.getString("uploadHandler");
			}
			if (jsonobject.has("uploadDir")) {
				this.uploadDir = jsonobject.getString("uploadDir");
			}
			if (jsonobject.has("max_photo")) {
				this.max_photo = jsonobject.getString("max_photo");
			}
			if (jsonobject.has("is_can_select_photo")) {
				this.is_can_select_photo = jsonobject.getString("is_can_select_photo");
			}
			if (jsonobject.has("max_width")) {
				this.max_width = jsonobject.getString("max_width");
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
