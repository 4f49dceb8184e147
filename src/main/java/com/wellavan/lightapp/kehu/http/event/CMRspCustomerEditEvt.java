/*
 * Parses the customer edit response's metadata array into a fresh list of CMDetail field
 * descriptions, exposed through getDetailList; a parse error makes parserResponse return false.
 */
package com.wellavan.lightapp.kehu.http.event;

import com.welmerex.gaea.client.util.Utils;
import com.wellavan.lightapp.kehu.http.CMRspEvent;
import com.wellavan.lightapp.kehu.model.CMDetail;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 客户编辑接口返回
 */
public class CMRspCustomerEditEvt extends CMRspEvent {
	private ArrayList<CMDetail> detailList;
	

	public CMRspCustomerEditEvt() {
		super(CMRspEvent.CM_RSP_CUSTOMER_EDIT);
	}

	@Override
	public boolean parserResponse(String jsonstr) {
		boolean isOk = true;
		try {
			// Replaced on every call, so results never accumulate across calls; if parsing fails
			// midway the list keeps the entries added so far.
			detailList = new ArrayList<CMDetail>();
			JSONObject responseJson = new JSONObject(jsonstr);
			// metadata is required: without it getJSONArray throws and the method returns false
			// with an empty list.
			JSONArray jsonArray = responseJson.getJSONArray("metadata");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj_c = jsonArray.getJSONObject(i);
				CMDetail cmdetail = new CMDetail();
				// code, label and field_type must all be present; the remaining keys are optional
				// and leave CMDetail defaults when absent.
				cmdetail.code = obj_c.getString("code");
				cmdetail.label = obj_c.getString("label");
				cmdetail.field_type = obj_c.getString("field_type");
				boolean ishave =  obj_c.has("max_len");
				if(ishave){
					cmdetail.max_len = obj_c.getString("max_len");
				}
				if (obj_c.has("must_input")) {
					cmdetail.must_input = obj_c.getString("must_input");
				}
				if (obj_c.has("select_item")) {
					cmdetail.select_item = obj_c.getString("select_item");
				}
				if (obj_c.has("max_pic")) {
					cmdetail.max_pic = Utils.parseToInt(obj_c.getString("max_pic"), 0);
				}
				if (obj_c.has("max_pic_size")) {
					cmdetail.max_pic_size = Utils.parseToInt(obj_c.getString("max_pic_size"), 0);
				}
				if (obj_c.has("allow_sel")) {
					cmdetail.allow_sel = "1".equals(obj_c.getString("allow_sel"));
				}
				detailList.add(cmdetail);
			}
		} catch (Exception e) {
			isOk = false;
		}
		return isOk;
	}

	/**
	 * Null until parserResponse has run.
	 */
	public ArrayList<CMDetail> getDetailList() {
		return detailList;
	}
}
