/*
 * Parses a response whose body is a bare JSON array into a list of id strings returned by
 * getNoapproveids.
 */
package com.wellavan.lightapp.kehu.http.event;

import com.wellavan.lightapp.kehu.http.CMRspEvent;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 是否查看未审批客户返回
 */
public class CMRspCustomerLocationStatusEvt extends CMRspEvent {
	/**
	 * Initialised once, so repeated parses append to it; a failure partway keeps the ids read
	 * before it.
	 */
	private ArrayList<String> noapproveids = new ArrayList<String>();
	

	public CMRspCustomerLocationStatusEvt() {
		super(CMRspEvent.CM_RSP_CUSTOMER_LOCATIONSTATUS);
	}

	@Override
	public boolean parserResponse(String jsonstr) {
		boolean isOk = true;
		try {
			JSONArray array = new JSONArray(jsonstr);
			 for(int i=0;i<array.length();i++){     
	                String id = array.getString(i);
	                noapproveids.add(id);
	         } 
		} catch (Exception e) {
			isOk = false;
		}
		return isOk;
	}

	public ArrayList<String> getNoapproveids() {
		return noapproveids;
	}

}
