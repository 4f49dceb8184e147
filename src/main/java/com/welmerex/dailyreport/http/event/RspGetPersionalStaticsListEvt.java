/*
 * Parses a JSON array of items, each with pictures, into MainListItemInfo objects for
 * getMainInfoList, keeping the raw reply for toString. It reads the same keys as the other list
 * parsers but needs both picture paths on every picture.
 */
package com.welmerex.dailyreport.http.event;

import com.welmerex.dailyreport.model.MainListItemInfo;
import com.welmerex.dailyreport.model.PictureGetInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RspGetPersionalStaticsListEvt extends RspDailyReportEvent {
	/**
	 * Null until parserResponse has read a valid top-level array.
	 */
	private ArrayList<MainListItemInfo> maininfoList;
	private String content;
	
   	public RspGetPersionalStaticsListEvt() {
       	super(212);
   	}
    
	public ArrayList<MainListItemInfo> getMainInfoList() {
		return maininfoList;
	}

	//解析数据并返回boolean类型参数
	@Override
    public boolean parserResponse(String jsonstr) {
    	try {
			// Stored first so toString returns the reply text even if parsing then fails.
			this.content = jsonstr;
			JSONArray jsonArray = new JSONArray(jsonstr);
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
				// Only location_a, score and super_code may be missing; any other absent key makes
				// the method return false.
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
				
				ArrayList<PictureGetInfo> picinfoList = new ArrayList<PictureGetInfo>();				
				// A missing "pictures" key fails the parse; an empty array gives an empty list.
				JSONArray detailArray = maininfoJson.getJSONArray("pictures");

				for(int j=0;j<detailArray.length();j++){
					JSONObject picgetinfoJson = detailArray.getJSONObject(j);
					PictureGetInfo picinfo = new PictureGetInfo();
					picinfo.id = picgetinfoJson.getString("id");
					picinfo.info_id = picgetinfoJson.getString("info_id");
					// Here picture_path and small_picture_path are required, so a picture lacking
					// either makes the whole reply fail to parse.
					picinfo.picture_path = picgetinfoJson.getString("picture_path");
					picinfo.small_picture_path = picgetinfoJson.getString("small_picture_path");
					picinfoList.add(picinfo);
				}
				mainInfo.pictureinfoList = picinfoList;
				
				maininfoList.add(mainInfo);
			}
	    	return true;
		} catch (Exception e) {
		}
		// Items added before a failure stay in maininfoList after false is returned.
		return false;
    }
    
	public String toString(){
		if(this.content==null)
    		return "";
		else
			return content;
	}
}
