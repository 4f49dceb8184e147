/*
 * Parses the customer save response into a status code and message, a CMCustomerInfo for the saved
 * customer and a CMCameraUploadInfo with upload details; every key is optional and read from the
 * top level of the JSON object.
 */
package com.wellavan.lightapp.kehu.http.event;

import com.wellavan.lightapp.kehu.http.CMRspEvent;
import com.wellavan.lightapp.kehu.model.CMCameraUploadInfo;
import com.wellavan.lightapp.kehu.model.CMCustomerInfo;

import org.json.JSONObject;

/**
 * 
 * 客户提交接口 保存返回
 */
public class CMRspCustomerSaveEvt extends CMRspEvent {
	/**
	 * Stay empty when the response lacks code or message.
	 */
	public String code = "";
	public String message = "";

	private CMCustomerInfo newcustomerInfo;
	private CMCameraUploadInfo uploadInfo;
	

	public CMRspCustomerSaveEvt() {
		super(CMRspEvent.CM_RSP_CUSTOMER_SAVE);
	}

	@Override
	public boolean parserResponse(String jsonstr) {
		boolean isOk = true;
		try {
			// Both objects are created before the JSON is parsed, so after a call the getters
			// return non-null objects even if parsing failed; before any call they return null.
			newcustomerInfo = new CMCustomerInfo();
			uploadInfo = new CMCameraUploadInfo();
			JSONObject customer_obj = new JSONObject(jsonstr);
			boolean isHas = customer_obj.has("code");
			if(isHas){
				code = customer_obj.getString("code");
			}
			if (customer_obj.has("message")) {
				message = customer_obj.getString("message");
			}
			// Keys such as cm.id are literal top-level names containing a dot, not nested objects;
			// for {"cm.id":"42"} both newcustomerInfo.id and uploadInfo.cmid become 42.
			if (customer_obj.has("cm.id")) {
				newcustomerInfo.id = customer_obj.getString("cm.id");
				uploadInfo.cmid = customer_obj.getString("cm.id");
			}
			if (customer_obj.has("cm.trade_type")) {
				newcustomerInfo.trade_type = customer_obj.getString("cm.trade_type");
			}
			if (customer_obj.has("cm.code")) {
				newcustomerInfo.code = customer_obj.getString("cm.code");
			}
			if (customer_obj.has("cm.name")) {
				newcustomerInfo.name =customer_obj.getString("cm.name");
			}
			if (customer_obj.has("cm.name_py")) {
				newcustomerInfo.name_py = customer_obj.getString("cm.name_py");
			}
			if (customer_obj.has("cm.addr")) {
				newcustomerInfo.addr = customer_obj.getString("cm.addr");
			}
			if (customer_obj.has("cm.type_id")) {
				newcustomerInfo.type_id = customer_obj.getString("cm.type_id");
			}
			if (customer_obj.has("cm.district_id")) {
				newcustomerInfo.district_id = customer_obj.getString("cm.district_id");
			}
			if (customer_obj.has("cm.location")) {
				newcustomerInfo.location = customer_obj.getString("cm.location");
			}
			if (customer_obj.has("cm.lat")) {
				newcustomerInfo.lat = customer_obj.getString("cm.lat");
			}
			if (customer_obj.has("cm.lon")) {
				newcustomerInfo.lon = customer_obj.getString("cm.lon");
			}
			if (customer_obj.has("cm.manager_name")) {
				newcustomerInfo.manager_name = customer_obj.getString("cm.manager_name");
			}
			if (customer_obj.has("cm.cooperate_status")) {
				newcustomerInfo.cooperate_status = customer_obj.getString("cm.cooperate_status");
			}
			if (customer_obj.has("cm.approval_status")) {
				newcustomerInfo.approval_status = customer_obj.getString("cm.approval_status");
			}
			// tenant_id and upload_url fill only the upload info, not the customer record.
			if (customer_obj.has("tenant_id")) {
				uploadInfo.tenantid = customer_obj.getString("tenant_id");
			}
			if (customer_obj.has("upload_url")) {
				uploadInfo.url = customer_obj.getString("upload_url");
			}
		} catch (Exception e) {
			isOk = false;
		}
		return isOk;
	}

	
	/**
	 * Returns the customer record built by the latest parserResponse call.
	 */
	public CMCustomerInfo getCUstomerInfo() {
		return newcustomerInfo;
	}
	public CMCameraUploadInfo getUploadInfo() {
		return uploadInfo;
	}
}
