/*
 * Parses one page of filtered-query results. It copies count, curPage and totalPage as strings
 * when each key is present, and turns each entry of the data array into a CustomerInfo in
 * customerList.
 */
package com.welmerex.customerselect.http.event;

import com.welmerex.customerselect.http.RspCustomerEvent;
import com.welmerex.customerselect.model.CustomerInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 筛选查询返回的数据
 *
 */
public class RspQueryDataEvt extends RspCustomerEvent{

	public String count;
	public String curPage;
	public String totalPage;
	public ArrayList<CustomerInfo> customerList;
	
	public RspQueryDataEvt() {
		super(CUSTOMER_RSP_QUERYDATA);
	}

	@Override
	public boolean parserResponse(String jsonstr) {
		boolean isresult = true;
		JSONObject jsonObject = null;
		JSONArray datasJsonArray = null;
		JSONObject dataJsonObj = null;
		
		// Any exception ends parsing and makes the result false. Malformed JSON or an entry
		// missing id, name, py, code or addr both count. Fields that were set before the failure
		// keep their values.
		try {
			jsonObject = new JSONObject(jsonstr);
			if(jsonObject.has("count")){
				count = jsonObject.getString("count");
			}
			if(jsonObject.has("curPage")){
				curPage = jsonObject.getString("curPage");
			}
			if(jsonObject.has("totalPage")){
				totalPage = jsonObject.getString("totalPage");
			}
			if(jsonObject.has("data")){
				datasJsonArray = jsonObject.getJSONArray("data");
				// customerList stays null when the response has no data key. An empty data array
				// gives an empty list.
				customerList = new ArrayList<CustomerInfo>(1);
				for ( int i = 0; i < datasJsonArray.length(); i++ ) {
					dataJsonObj = datasJsonArray.getJSONObject(i);
					CustomerInfo customerinfo = new CustomerInfo();
					customerinfo.id = dataJsonObj.getString("id");
					customerinfo.name = dataJsonObj.getString("name");
					customerinfo.py = dataJsonObj.getString("py");
					customerinfo.code = dataJsonObj.getString("code");
					customerinfo.addr = dataJsonObj.getString("addr");
					// distance is optional and stays null when it is absent; the list adapter uses
					// that to choose the row style.
					if(dataJsonObj.has("distance")){
						customerinfo.distance = dataJsonObj.getString("distance");
					}
					customerList.add(customerinfo);
				}
			}
			
		} catch (Exception e) {
			isresult = false;
		}
		

		return isresult;
	}

}
