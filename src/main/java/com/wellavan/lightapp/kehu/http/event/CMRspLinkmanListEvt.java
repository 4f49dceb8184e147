/*
 * Parses a response that is a bare JSON array of linkman objects into a list of CMLinkmanInfo,
 * available from getLinkmanInfoList after parserResponse.
 */
package com.wellavan.lightapp.kehu.http.event;

import com.wellavan.lightapp.kehu.http.CMRspEvent;
import com.wellavan.lightapp.kehu.model.CMLinkmanInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 联系人列表返回
 */
public class CMRspLinkmanListEvt extends CMRspEvent {
	private ArrayList<CMLinkmanInfo> linkinfoList;

	public CMRspLinkmanListEvt() {
		super(CMRspEvent.CM_RSP_LINKMAN_LIST);
	}

	@Override
	public boolean parserResponse(String jsonstr) {
		boolean isOk = true;
		try {
			JSONArray array = new JSONArray(jsonstr);
			// The list is replaced only after the body parses as an array, so invalid JSON leaves
			// the previous list, or null on the first call.
			linkinfoList = new ArrayList<CMLinkmanInfo>(1);
			for (int i = 0; i < array.length(); i++) {
				JSONObject temp = array.getJSONObject(i);
				CMLinkmanInfo linkmanInfo = new CMLinkmanInfo();
				// Every key read below is required; one missing key aborts the loop, and the list
				// keeps the records built before it.
				linkmanInfo.id = temp.getString("id");
				linkmanInfo.name = temp.getString("name");
				linkmanInfo.job = temp.getString("job");
				linkmanInfo.mobile = temp.getString("mobile");
				linkmanInfo.tel = temp.getString("tel");
				linkmanInfo.birthday = temp.getString("birthday");
				linkmanInfo.fax = temp.getString("fax");
				linkmanInfo.email = temp.getString("email");
				linkmanInfo.remarks = temp.getString("remarks");
				linkmanInfo.is_main = temp.getString("is_main");
				linkinfoList.add(linkmanInfo);
			}
		} catch (Exception e) {
			isOk = false;
		}
		return isOk;
	}

	public ArrayList<CMLinkmanInfo> getLinkmanInfoList() {
		return linkinfoList;
	}

}
