/*
 * Turns a JSON array of department records into DepInfo objects and keeps the raw reply text for
 * toString. parserResponse fills the list that getDepList returns, so the getter gives null until
 * a parse gets past reading the array.
 */
package com.welmerex.dailyreport.http.event;

import com.welmerex.dailyreport.model.DepInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RspGetDepListEvt extends RspDailyReportEvent {

	private String content;

	private ArrayList<DepInfo> depList;

	public RspGetDepListEvt() {
		super(208);
	}

	public ArrayList<DepInfo> getDepList() {
		return depList;
	}

	@Override
	public boolean parserResponse(String jsonstr) {
		try {
			this.content = jsonstr;

			// The reply must be a top-level array whose elements are objects with id, dep_name and
			// parent_name; a missing key throws and the method returns false. String.valueOf turns
			// numbers and JSON null into text, e.g. an id of 7 becomes "7".
			JSONArray depArray = new JSONArray(jsonstr);
			this.depList = new ArrayList<DepInfo>(depArray.length());
			for (int i = 0; i < depArray.length(); i++) {
				JSONObject depHolder = depArray.getJSONObject(i);
				DepInfo depinfo = new DepInfo();
				depinfo.id = String.valueOf(depHolder.get("id"));
				depinfo.dep_name = String.valueOf(depHolder.get("dep_name"));
				depinfo.parent_name = String.valueOf(depHolder
						.get("parent_name"));
				this.depList.add(depinfo);
			}
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public String toString() {
		if (this.content == null)
			return "";
		else
			return content;
	}

}
