/*
 * Parses a JSON array of list items, each with its pictures, into MainListItemInfo objects that
 * getMainInfoList returns. The raw reply is kept for toString whether or not parsing succeeds.
 * reqtype is only stored; parserResponse does not use it.
 */
package com.welmerex.dailyreport.http.event;

import com.welmerex.dailyreport.model.MainListItemInfo;
import com.welmerex.dailyreport.model.PictureGetInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RspGetMainListUpdateEvt extends RspDailyReportEvent {
	public int reqtype;
	private ArrayList<MainListItemInfo> maininfoList;
	private String content;

	public RspGetMainListUpdateEvt(int reqtype) {
		super(202);
		this.reqtype = reqtype;
	}

	@Override
	public boolean parserResponse(String jsonstr) {
		try {
			this.content = jsonstr;

			JSONArray jsonArray = new JSONArray(jsonstr);
			// Replaced on each call, so a second parse drops the earlier items; if the text is not
			// an array, this line is never reached and the old list stays.
			maininfoList = new ArrayList<MainListItemInfo>(1);

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject maininfoJson = jsonArray.getJSONObject(i);
				MainListItemInfo mainInfo = new MainListItemInfo();
				mainInfo.id = maininfoJson.getString("id");
				mainInfo.promulgator = maininfoJson.getString("promulgator");
				mainInfo.promu_name = maininfoJson.getString("promu_name");
				mainInfo.promu_pic_path = maininfoJson.getString("promu_pic_path");
				mainInfo.small_promu_pic_path = maininfoJson.getString("small_promu_pic_path");
				mainInfo.promu_pic_upd_time = maininfoJson.getString("promu_pic_upd_time");
				mainInfo.published_time = maininfoJson.getString("published_time");
				mainInfo.terminal_type = maininfoJson.getString("terminal_type");
				mainInfo.content = maininfoJson.getString("content");
				mainInfo.info_type = maininfoJson.getString("info_type");	
				// location_a, score and super_code may be absent and stay unset; every other item
				// key is required.
				if(maininfoJson.has("location_a")){
					mainInfo.location_a = maininfoJson.getString("location_a");
				}
				mainInfo.comment_times = maininfoJson.getString("comment_times");
				if(maininfoJson.has("score")){
					mainInfo.score = maininfoJson.getString("score");
				}
				if(maininfoJson.has("super_code")){
						mainInfo.super_code = maininfoJson.getString("super_code");
				}
				// A fresh list per item, so items never share picture lists; an empty "pictures"
				// array gives an empty list, but a missing one fails the parse.
				ArrayList<PictureGetInfo> picinfoList = new ArrayList<PictureGetInfo>();			
				JSONArray picArray = maininfoJson.getJSONArray("pictures");
				for(int j=0;j<picArray.length();j++){
					JSONObject picgetinfoJson = picArray.getJSONObject(j);
					PictureGetInfo picinfo = new PictureGetInfo();
					picinfo.id = picgetinfoJson.getString("id");
					picinfo.info_id = picgetinfoJson.getString("info_id");
					// Unlike the item keys, both picture paths are optional here, while id and
					// info_id are still required.
					if(picgetinfoJson.has("picture_path")){
						picinfo.picture_path = picgetinfoJson.getString("picture_path");
					}
					if(picgetinfoJson.has("small_picture_path")){
						picinfo.small_picture_path = picgetinfoJson.getString("small_picture_path");
					}
					picinfoList.add(picinfo);
				}
				mainInfo.pictureinfoList = picinfoList;
				
				maininfoList.add(mainInfo);
			}
			
			return true;
		} catch (Exception e) {
		}
		// Any exception lands here; items added before it stay in maininfoList, so getMainInfoList
		// can return a partial list after a false result.
		return false;
	}

	@Override
	public String toString() {
		if (this.content == null)
			return "";
		else
			return content;
	}

	public ArrayList<MainListItemInfo> getMainInfoList() {
		return maininfoList;
	}
}
