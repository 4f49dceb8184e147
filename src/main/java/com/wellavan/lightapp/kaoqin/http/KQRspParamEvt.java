/*
 * Parses the attendance-parameter reply into code and message, a KqParam built from the rg_parm
 * object with one KqPoint per lc_info entry, and a KqResult built from rg_info. The top-level code
 * and message are optional. Once rg_parm or rg_info is present, every key read inside it is
 * required. Callers reach the parsed objects through the public fields or the two getters.
 */
package com.wellavan.lightapp.kaoqin.http;

import org.json.JSONArray;
import org.json.JSONObject;

public class KQRspParamEvt extends KQRspEvent {

	public KQRspParamEvt() {
		super(KQRspEvent.KQ_RSP_GET_PARAM);
	}
	public String code;
	public String message;
	public KqParam kqParam;
	public KqResult kqResult;

	@Override
	public boolean parserResponse(String jsonstr) {
		boolean parser = false;
		try {
			JSONObject jsonObject = new JSONObject(jsonstr);
			if(jsonObject.has("code"))
				code =  jsonObject.getString("code");
			if(jsonObject.has("message"))
				message =  jsonObject.getString("message");
			if(jsonObject.has("rg_parm")){
				kqParam = new KqParam();
				JSONObject paramJsonObj = jsonObject.getJSONObject("rg_parm");
				//地点结果
				JSONArray locArray = paramJsonObj.getJSONArray("lc_info");
				for(int i=0; i< locArray.length(); i++) {
					JSONObject locpoint = locArray.getJSONObject(i);
					// Each point is added only after all six of its keys are read, so a missing
					// key leaves the earlier points in the list and drops this one.
					KqPoint point = kqParam.newKqPoint();
					point.lc_id = locpoint.getString("lc_id");
					point.lc_name = locpoint.getString("lc_name");
					point.address = locpoint.getString("address");
					point.lc_type = locpoint.getString("lc_type");
					point.location = locpoint.getString("location");
					point.deviation = locpoint.getString("deviation");
					kqParam.kqPoints.add(point);
				}
				kqParam.on_absenteeism_offset = paramJsonObj.getString("on_absenteeism_offset");
				kqParam.off_absenteeism_offset = paramJsonObj.getString("off_absenteeism_offset");
				kqParam.isphoto = paramJsonObj.getString("isphoto");
				kqParam.first_on_time = paramJsonObj.getString("first_on_time");
				kqParam.first_off_time = paramJsonObj.getString("first_off_time");
				kqParam.second_on_time = paramJsonObj.getString("second_on_time");
				kqParam.second_off_time = paramJsonObj.getString("second_off_time");
				kqParam.third_on_time = paramJsonObj.getString("third_on_time");
				kqParam.third_off_time = paramJsonObj.getString("third_off_time");
				kqParam.max_photo = paramJsonObj.getString("max_photo");
				kqParam.max_width = paramJsonObj.getString("max_width");
				kqParam.is_can_select_photo = paramJsonObj.getString("is_can_select_photo");
				kqParam.url = paramJsonObj.getString("url");
				kqParam.tenantId = paramJsonObj.getString("tenantId");
				kqParam.uploadHandler = paramJsonObj.getString("uploadHandler");
				kqParam.uploadDir = paramJsonObj.getString("uploadDir");
								
			}
			// rg_info is read after rg_parm, so a failure inside rg_parm leaves kqResult null.
			if(jsonObject.has("rg_info")){
				JSONObject resultJsonObj = jsonObject.getJSONObject("rg_info");
				kqResult = new KqResult();
				kqResult.f_off_rg = resultJsonObj.getString("f_off_rg");
				kqResult.f_on_rg = resultJsonObj.getString("f_on_rg");
				kqResult.s_off_rg = resultJsonObj.getString("s_off_rg");
				kqResult.s_on_rg = resultJsonObj.getString("s_on_rg");
				kqResult.t_off_rg = resultJsonObj.getString("t_off_rg");
				kqResult.t_on_rg = resultJsonObj.getString("t_on_rg");
				kqResult.rg_id = resultJsonObj.getString("rg_id");
				
			}
			// Reached only if every required key was found; a reply with neither rg_parm nor
			// rg_info still returns true with kqParam and kqResult null.
			parser = true;
		} catch (Exception e) {
		}
		return parser;
	}
	public KqParam getKqParam() {
		return kqParam;
	}
	public KqResult getKqResult() {
		return kqResult;
	}
	
}
