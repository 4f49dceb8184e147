/*
 * Parses the filter-conditions response into a list of titles and a list of FilterData, both
 * filled by CustomerUtil.parseFilterJson. Only when parsing succeeds is the raw JSON written to
 * the filter file under the global file root.
 */
package com.welmerex.customerselect.http.event;

import com.welmerex.customerselect.http.RspCustomerEvent;
import com.welmerex.customerselect.model.CustomerConfig;
import com.welmerex.customerselect.model.FilterData;
import com.welmerex.customerselect.util.CustomerUtil;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.FileUtil;

import java.util.ArrayList;

/**
 * 筛选条件查询返回的数据
 *
 */
public class RspFilterTypeEvt extends RspCustomerEvent{

	private ArrayList<String> filtertextList; //查询条件的title
	private ArrayList<FilterData> filterDataList; //查询条件的datalist
	
	public RspFilterTypeEvt() {
		super(CUSTOMER_RSP_FILTERTYPE);
	}
	
	@Override
	public boolean parserResponse(String jsonstr) {
		// New lists are made on every call, so a second parse never mixes with the results of an
		// earlier one.
		filtertextList = new ArrayList<String>(1);
		filterDataList = new ArrayList<FilterData>(1);
		boolean issuccess = CustomerUtil.parseFilterJson(jsonstr, filtertextList, filterDataList);
		
		if(issuccess){
			//写入json
			String jsonpath = Global.getGlobal().getFileRootPath() + CustomerConfig.PATH_FILTERDATA;
			// A failed parse skips this write, so this method leaves any earlier saved copy as it
			// was.
			FileUtil.writeFile(jsonpath, jsonstr);
		}
		
		return issuccess;
	}
	
	
	/**
	 * Returns null until parserResponse has run.
	 */
	public ArrayList<FilterData> getFilterDataList(){
		return this.filterDataList;
	}
	
	public ArrayList<String> getFilterTextList(){
		return this.filtertextList;
	}

}
