/*
 * Turns a JSON array of filter definitions into FilterData objects, each holding a text, a filter
 * string, an istree flag and a tree of FilterItem nodes read from "data" and up to three nested
 * "children" levels. The caller supplies both output lists, and they are filled in place and in
 * array order. Each text goes into filtertextList, and each finished FilterData goes into
 * filterDataList. Any parse error ends the work and returns false, but entries added before the
 * error stay in the lists.
 */
package com.welmerex.customerselect.util;

import com.welmerex.customerselect.model.FilterData;
import com.welmerex.customerselect.model.FilterItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerUtil {
	/**
	 * Returns true only when every element parsed; a missing key or wrong type throws inside the
	 * try and is swallowed.
	 */
	public static boolean parseFilterJson(String jsonstr, ArrayList<String> filtertextList, ArrayList<FilterData> filterDataList) {
		boolean result = false;
		try{
			JSONArray jsonArray = new JSONArray(jsonstr);
			for(int i=0; i<jsonArray.length(); i++){
				JSONObject jsonobj = jsonArray.getJSONObject(i);
				FilterData filterData = new FilterData();
				filterData.text = jsonobj.getString("text");
				// The text is recorded before "filter" and "istree" are read, so a failure on
				// those keys leaves a text with no matching FilterData.
				filtertextList.add(filterData.text);
				filterData.filter = jsonobj.getString("filter");
				filterData.istree = jsonobj.getBoolean("istree");
				
				// Without a "data" key the list stays empty rather than null, so consumers can
				// iterate filterItemList unconditionally.
				ArrayList<FilterItem> filterItemList = new ArrayList<FilterItem>(1);
				
				if(jsonobj.has("data")){
					JSONArray  dataJsonArray = jsonobj.getJSONArray("data");
					for(int j=0; j<dataJsonArray.length(); j++){
						// jsonobj is reused for the nested object; every field of the outer object
						// has already been read by this point.
						jsonobj = dataJsonArray.getJSONObject(j);
						FilterItem filterItem = new FilterItem();
						filterItem.id = jsonobj.getString("id");
						filterItem.name = jsonobj.getString("name");
						
						ArrayList<FilterItem> childItemList = new ArrayList<FilterItem>(1);
						if(jsonobj.has("children")){
							JSONArray childJsonArray = jsonobj.getJSONArray("children");
							for(int k=0; k<childJsonArray.length(); k++){
								jsonobj = childJsonArray.getJSONObject(k);
								FilterItem childFilterItem = new FilterItem();
								childFilterItem.id = jsonobj.getString("id");
								childFilterItem.name = jsonobj.getString("name");
								
								ArrayList<FilterItem> twochildItemList = new ArrayList<FilterItem>(1);
								if(jsonobj.has("children")){
									JSONArray twochildJsonArray = jsonobj.getJSONArray("children");
									for(int m=0; m<twochildJsonArray.length(); m++){
										jsonobj = twochildJsonArray.getJSONObject(m);
										FilterItem twochildFilterItem = new FilterItem();
										twochildFilterItem.id = jsonobj.getString("id");
										twochildFilterItem.name = jsonobj.getString("name");
										
										// This is the deepest level read: any "children" below a
										// third-level child are ignored.
										ArrayList<FilterItem> threechildItemList = new ArrayList<FilterItem>(1);
										if(jsonobj.has("children")){
											JSONArray threechildJsonArray = jsonobj.getJSONArray("children");
											for(int n=0; n<threechildJsonArray.length(); n++){
												jsonobj = threechildJsonArray.getJSONObject(n);
												FilterItem threechildFilterItem = new FilterItem();
												threechildFilterItem.id = jsonobj.getString("id");
												threechildFilterItem.name = jsonobj.getString("name");
												threechildItemList.add(threechildFilterItem);
											}
										}
										twochildFilterItem.childList = threechildItemList;
										twochildItemList.add(twochildFilterItem);
								    }
								}
								childFilterItem.childList = twochildItemList;
						        childItemList.add(childFilterItem);
							}
						}
						filterItem.childList = childItemList;
						filterItemList.add(filterItem);
					}
				}
				
			    filterData.filterItemList = filterItemList;
			    filterDataList.add(filterData);
			}
			
			// Reached only after all elements parsed without an exception.
			result = true;
		}catch(Exception ex){
		}
		return result;
	}
}
