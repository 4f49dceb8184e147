/*
 * Parses the TG parameter reply into a new KqTgParam. When code is "1", it reads the att_type list
 * and the photo and upload settings; otherwise it reads only message. If a required key is
 * missing, the JSON is parsed again to fill this event's own code and msg fields, and false is
 * returned.
 */
package com.wellavan.lightapp.kaoqin.http;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KQRspTgParamEvt extends KQRspEvent {

	public KQRspTgParamEvt() {
		super(KQRspEvent.KQ_RSP_GET_TG_PARAM);
	}
	public KqTgParam kqParam;
	public String code;
	public String msg;
	@Override
	public boolean parserResponse(String jsonstr) {
		boolean parser = false;
		try {
			JSONObject jsonObject = new JSONObject(jsonstr);
			kqParam = new KqTgParam();
			kqParam.code = jsonObject.getString("code");
			if(kqParam.code != null && "1".equals(kqParam.code)){
				//考勤类型
				JSONArray locArray = jsonObject.getJSONArray("att_type");
				for(int i=0; i< locArray.length(); i++) {
					JSONObject locpoint = locArray.getJSONObject(i);
					KqTgParam.TuoGangType point = kqParam.newKqTuoGangType();
					point.id = locpoint.getString("id");
					point.name = locpoint.getString("name");
					point.sequence = locpoint.getString("sequence");
					kqParam.types.add(point);
				}
				kqParam.std_att_id = jsonObject.getString("std_att_id");
				kqParam.max_photo = jsonObject.getString("max_photo");
				kqParam.max_width = jsonObject.getString("max_width");
				kqParam.is_can_select_photo = jsonObject.getString("is_can_select_photo");
				kqParam.url = jsonObject.getString("url");
				kqParam.tenantId = jsonObject.getString("tenantId");
				kqParam.uploadHandler = jsonObject.getString("uploadHandler");
				kqParam.uploadDir = jsonObject.getString("uploadDir");
			} else {
				// If message is missing here, this throws as well and sends control to the
				// fallback below.
				kqParam.message = jsonObject.getString("message");
			}
			parser = true;
		} catch (JSONException e) {
			try {
				JSONObject jsonObject = new JSONObject(jsonstr);
				code = jsonObject.getString("code");
				msg = jsonObject.getString("message");
			} catch (JSONException e1) {
			}
		}
		return parser;
	}
	public KqTgParam getKqParam() {
		return kqParam;
	}
	public String getCode() {
		return code;
	}
	public String getMsg() {
		return msg;
	}
}
