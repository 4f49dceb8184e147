/*
 * Parses the customer detail response into per-field CMDetail entries and, when present, a list of
 * linkman records. parserResponse reads the cmdetail array, appending each entry to detailList and
 * its position to orderHashMap, then reads the linkman array into linkmanList. Any JSON error,
 * including a missing required key, stops parsing and returns false, keeping what was filled in
 * before it.
 */
package com.wellavan.lightapp.kehu.http.event;

import com.welmerex.gaea.client.util.Utils;
import com.wellavan.lightapp.kehu.http.CMRspEvent;
import com.wellavan.lightapp.kehu.model.CMDetail;
import com.wellavan.lightapp.kehu.model.CMLinkmanInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客户详情信息返回
 */
public class CMRspCustomerDetailEvt extends CMRspEvent {
	public ArrayList<CMLinkmanInfo> linkmanList;
	/**
	 * After parsing, holds the last entry built from the cmdetail array, which is also the last
	 * element of detailList; null if the array was absent or empty.
	 */
	public CMDetail cmDetail;
	// 字段code -> 在cmdetail数组中的位置
	public HashMap<String, Integer> orderHashMap = new HashMap<String,Integer>();
	/**
	 * Created with the object, so calling parserResponse again appends to it and to orderHashMap
	 * rather than replacing their contents.
	 */
	public ArrayList<CMDetail> detailList = new ArrayList<CMDetail>();

	public CMRspCustomerDetailEvt() {
		super(CMRspEvent.CM_RSP_CUSTOMER_DETAIL);
	}

	@Override
	public boolean parserResponse(String jsonstr) {
		boolean isOk = true;
		try {
			JSONObject cmdetail_obj = new JSONObject(jsonstr);
			if (cmdetail_obj.has("cmdetail")) {
				JSONArray array_cmdetail = cmdetail_obj.getJSONArray("cmdetail");
				for (int i = 0; i < array_cmdetail.length(); i++) {
					JSONObject obj_cmdetail = array_cmdetail.getJSONObject(i);
					cmDetail = new CMDetail();
					// code, field_type and label are required: getString throws when one is
					// missing, which aborts the whole parse.
					cmDetail.code = obj_cmdetail.getString("code");
					cmDetail.field_type = obj_cmdetail.getString("field_type");
					cmDetail.label = obj_cmdetail.getString("label");
					boolean ishave =  obj_cmdetail.has("max_len");
					if(ishave){
						cmDetail.max_len = obj_cmdetail.getString("max_len");
					}
					if (obj_cmdetail.has("must_input")) {
						cmDetail.must_input = obj_cmdetail.getString("must_input");
					}
					if (obj_cmdetail.has("select_item")) {
						cmDetail.select_item = obj_cmdetail.getString("select_item");
					}
					if (obj_cmdetail.has("max_pic")) {
						cmDetail.max_pic = Utils.parseToInt(obj_cmdetail.getString("max_pic"), 0);
					}
					if (obj_cmdetail.has("max_pic_size")) {
						cmDetail.max_pic_size = Utils.parseToInt(obj_cmdetail.getString("max_pic_size"), 0);
					}
					if (obj_cmdetail.has("allow_sel")) {
						// Only the exact string "1" yields true; "0", "true" or an empty value
						// give false, and an absent key leaves the CMDetail default.
						cmDetail.allow_sel = "1".equals(obj_cmdetail.getString("allow_sel"));
					}
					if (obj_cmdetail.has("value")) {
						cmDetail.value = obj_cmdetail.getString("value");
					}
					if (obj_cmdetail.has("display_value")) {
						cmDetail.displayvalue = obj_cmdetail.getString("display_value");
					}
					if (obj_cmdetail.has("readonly")) {
						cmDetail.readonly = "1".equals(obj_cmdetail.getString("readonly"));
					}
					if (obj_cmdetail.has("ignore")) {
						cmDetail.ignore = "1".equals(obj_cmdetail.getString("ignore"));
					}
					if (obj_cmdetail.has("pic_url")) {
						cmDetail.pic_url = obj_cmdetail.getString("pic_url");
					}
					if (obj_cmdetail.has("location_a")) {
						cmDetail.location_a = obj_cmdetail.getString("location_a");
					}
					if (obj_cmdetail.has("can_share")) {
						cmDetail.can_share = obj_cmdetail.getString("can_share");
					}
					if (obj_cmdetail.has("cm_id")) {
						cmDetail.cm_id = obj_cmdetail.getString("cm_id");
					}
					 // If two entries share a code the later index wins: for codes name, addr,
					 // name the map ends as name to 2 and addr to 1, while detailList keeps all
					 // three.
					 orderHashMap.put(cmDetail.code, i);
					 detailList.add(cmDetail);
				}
			}
			if (cmdetail_obj.has("linkman")) {
				JSONArray linkman_obj = cmdetail_obj.getJSONArray("linkman");
				// Created only when a linkman key exists, so linkmanList stays null otherwise.
				linkmanList = new ArrayList<CMLinkmanInfo>(1);
				for (int i = 0; i < linkman_obj.length(); i++) {
					JSONObject temp = linkman_obj.getJSONObject(i);
					CMLinkmanInfo linkmanInfo = new CMLinkmanInfo();
					// Each linkman must carry all eleven keys read below; one missing key fails
					// the whole response.
					linkmanInfo.id = temp.getString("id");
					linkmanInfo.name = temp.getString("name");
					linkmanInfo.job = temp.getString("job");
					linkmanInfo.mobile = temp.getString("mobile");
					linkmanInfo.tel = temp.getString("tel");
					linkmanInfo.sex = temp.getString("sex");
					linkmanInfo.birthday = temp.getString("birthday");
					linkmanInfo.fax = temp.getString("fax");
					linkmanInfo.email = temp.getString("email");
					linkmanInfo.remarks = temp.getString("remarks");
					linkmanInfo.is_main = temp.getString("is_main");
					linkmanList.add(linkmanInfo);
				}
			}
		} catch (Exception e) {

			isOk = false;
		}
		return isOk;
	}
}
